/*
 * Builds a screen's level menu from an autoscale button, reference-level and scale-division
 * editors and a GPS location toggle. The autoscale button and the two editors share the same two
 * actuators. Help context strings come from the screen by key. The dtf mode is copied into the
 * autoscale button when it is created. So setDtfMode must come before createMinimalLevelMenu, and
 * later calls do not reach buttons already built.
 */
package britevan.gui.menu;

import britevan.gui.ActuatorEditor;
import britevan.gui.MultiStateActuatorButton;
import britevan.gui.Screen;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.measurement.DisplayGlobalMeasurementSettings;
import britevan.measurement.LongActuator;
import britevan.util.Text;

public class LevelButtonFactory
{
	private final Screen screen;
	private final TraceAnalyzer analyzer;
	private final boolean invertedScale;
	private boolean dtfMode;
	private LongActuator scaleDiv;
	private LongActuator refLevel;

	public LevelButtonFactory(Screen screen,
							  TraceAnalyzer analyzer,
							  LongActuator refLevel,
							  LongActuator scaleDiv,
							  boolean invertedScale)
	{
		this.screen = screen;
		this.analyzer = analyzer;
		this.invertedScale = invertedScale;
		this.scaleDiv = scaleDiv;
		this.refLevel = refLevel;
	}

	public MenuButton createMinimalLevelMenu()
	{
		return new SimpleMenuButton(Text.Level_slash_n_Location,
				screen.getContextString("level"),
				new Menu(Text.Level,
						new MenuItem[]
{
							createAutoscaleButton(),
							createRefLevelButton(refLevel),
							createScaleDivButton(scaleDiv),
							createGpsLocationButton(screen)
						},
						1));
	}

	private MenuItem createAutoscaleButton()
	{
		AutoscaleButton autoscaleButton = new AutoscaleButton(Text.Autoscale,
				screen.getContextString("level.autoScale"),
				refLevel, scaleDiv, analyzer, invertedScale);
		// Copies the factory's current flag once; this button does not see later factory changes.
		autoscaleButton.setDtfMode(dtfMode);
		return autoscaleButton;
	}

	private MenuItem createScaleDivButton(LongActuator scaleDiv)
	{
		return new ActuatorEditor(scaleDiv, screen.getContextString("level.scaleDivision"));
	}

	private MenuItem createRefLevelButton(LongActuator refLevel)
	{
		return new ActuatorEditor(refLevel, screen.getContextString("level.referenceLevel"));
	}

	/**
	 * Create a gps location button.
	 *
	 * @param screen The screen where the button will be shown on.
	 * @return The new button
	 */
	public static MenuItem createGpsLocationButton(Screen screen)
	{
		// Static, so any screen can add it; it edits the GPS location toggle held by the global
		// display settings singleton.
		return new MultiStateActuatorButton(DisplayGlobalMeasurementSettings.instance().getGpsLocationToggle(),
				screen.getContextString("showGpsLocation"));
	}

	public void setDtfMode(boolean dtfMode)
	{
		this.dtfMode = dtfMode;
	}
}
