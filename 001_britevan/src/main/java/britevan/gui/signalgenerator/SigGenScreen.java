/*
 * Builds the signal-generator screen: a left menu with frequency/channel, amplitude and modulation
 * submenus, plus a display panel that mirrors the SigGenMeasurementSettings singleton.
 * installScreen refreshes both settings singletons, builds the menus (which assign the button
 * fields), sets the reverse-fundamental button's starting state, then registers the units and
 * modulation listeners. Those listeners write to the button fields, so menu building must come
 * before listener registration. uninstallScreen removes the same two listeners, disposes the
 * display panel's five listeners and deactivates the command processor, so the singletons stop
 * calling into this screen.
 */
package britevan.gui.signalgenerator;

import britevan.gui.ActuatorEditor;
import britevan.gui.BorderWrapper;
import britevan.gui.FrequencyChannelButtonFactory;
import britevan.gui.HydroBorder;
import britevan.gui.ListActuatorButton;
import britevan.gui.MeasurementScreen;
import britevan.gui.Screen;
import britevan.gui.ScreenManager;
import britevan.gui.TimeFreqRefButtonFactory;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuButton;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.SigGenButtonFactory;
import britevan.gui.menu.SimpleMenuButton;
import britevan.gui.tablelayout.TableLayout;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.gui.widgets.DefaultEListCellRenderer;
import britevan.gui.widgets.EListCellRenderer;
import britevan.measurement.DisplayGlobalMeasurementSettings;
import britevan.measurement.FrequencyActuator;
import britevan.measurement.ListActuator;
import britevan.measurement.LongActuator;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.SigGenMeasurementSettings;
import britevan.util.HydroBorderPainterConfig;
import britevan.util.OptionSecurity;
import britevan.util.Resources;
import britevan.util.Text;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

public class SigGenScreen extends Screen implements OptionSecurity { 

/**
 * Resource bundle looked up by this class's name; installScreen reads the "subpanelBorder" and
 * "border" border configs from it.
 */
private static final Resources res = Resources.getResources(SigGenScreen.class.getName());

/**
 * Assigned in createFreqChanButton, together with freqChanStepButton, before
 * createRightMenuWithTimeRef places both of them in the right menu.
 */
private ActuatorEditor freqChannelButton;
private ActuatorEditor freqChanStepButton;
MenuItem modulationButton;

private DisplayPanel display;

private ListActuatorButton modulationFormatButton;

ActuatorEditor pnOffsetButton;

/**
 * When the frequency/channel units change, createFreqChanStepButton is called again, because it
 * chooses between the channel step and the frequency step. The new button is put in slot 1 of the
 * right menu panel, which is then repainted.
 */
private final ValueListener unitsChangedListener = new ValueListener() {
		public void valueChanged(ValueInterface v) {
			getScreenManager().getRightMenuPanel().setMenuItem(createFreqChanStepButton(), 1);
			getScreenManager().getRightMenuPanel().repaint();
		}
	};
		
	/**
	 * Enables the PN offset button for non-CW formats and the reverse
	 * fundamental channel power button for the CDMA formats 800 and 802.
	 */
	private final ValueListener modulationListener = new ValueListener() {
		public void valueChanged(ValueInterface vi) {
			pnOffsetButton.setEnabled(!SigGenMeasurementSettings.instance().isCwModulated());
			setRevFundEnabled(vi);
		}
	};
	
	/**
	 * Example: a format value of 802 enables the button, while 801 disables it. It dereferences
	 * reverseFundamentalChannelPowerButton, so it needs createModulationButton to have run first.
	 */
	private void setRevFundEnabled(ValueInterface vi) {
		if (isCdmaOaModulation(vi)) {
			reverseFundamentalChannelPowerButton.setEnabled(true);
		} else {
			reverseFundamentalChannelPowerButton.setEnabled(false);
		}
	}

	private boolean isCdmaOaModulation(ValueInterface vi) {
		return vi.intValue() == 800 || vi.intValue() == 802 ;
	}

private ActuatorEditor reverseFundamentalChannelPowerButton;

public void installScreen(ScreenManager screenManager) {
	super.installScreen(screenManager);
	// Refreshing before buildLeftMenu means the editors created there start from current values.
	DisplayGlobalMeasurementSettings.instance().refresh();	// fetch current values
	SigGenMeasurementSettings.instance().refresh();			// fetch current values
	screenManager.installLeftMenu(buildLeftMenu());
	pressHomeButton();
	// Sets the starting enabled state, since modulationListener is only registered afterwards and
	// fires only on later changes.
	setRevFundEnabled(SigGenMeasurementSettings.instance().getModulationFormat().getSelectedValue()); 
	display = new DisplayPanel(res.getBorderConfig("subpanelBorder"));
	DisplayGlobalMeasurementSettings.instance().getChanFreqUnits().addValueListener(unitsChangedListener);
	SigGenMeasurementSettings.instance().getModulationFormat().addValueListener(modulationListener);
	BorderWrapper wrapper = new BorderWrapper(display, res.getBorderConfig("border"), true);
	// Activates the command processor under the same "source" topic that optionName reports.
	MeasurementFactory.instance().getCommandProcessor().setActive(getTopic());
	screenManager.installDisplay(wrapper);
}

public void uninstallScreen(ScreenManager screenManager) {
	// dispose detaches the panel from the five actuators it listens to. Without it, actuator
	// changes would still update the labels of a panel that is no longer shown.
	display.dispose();
	DisplayGlobalMeasurementSettings.instance().getChanFreqUnits().removeValueListener(unitsChangedListener);
	SigGenMeasurementSettings.instance().getModulationFormat().removeValueListener(modulationListener);
	MeasurementFactory.instance().getCommandProcessor().setInactive();
	}
  
private String getTopic() {
	return "source";
}


/**
 * Seven menu slots; only the first three hold buttons, and the last four are null.
 */
Menu buildLeftMenu() {
	return new Menu(Text.Sig_Gen, new MenuItem[] {
		createFreqChanButton(),
		createLevelButton(),
		createModulationButton(),
		null,
		null,
		null,
		null});
}

MenuButton createLevelButton() {
	return new SimpleMenuButton(Text.Amplitude, getContextString("referenceLevel"), createLevelMenu());
}

/**
 * The loss button goes in the seventh slot, after three null entries.
 */
Menu createLevelMenu() {
	return new Menu(Text.Amplitude, new MenuItem[] {
			SigGenButtonFactory.createRfButton(this),
			SigGenButtonFactory.createAmplitudeButton(this),
			createAmplitudeStepButton(),
			null,
			null,
			null,
			SigGenButtonFactory.createLossButton(this)
}, 1);
}

ActuatorEditor createAmplitudeStepButton() {
	return new ActuatorEditor(SigGenMeasurementSettings.instance().getAmplitudeStep(), getContextString("amplitude.step"));

}

/**
 * The two fields must be assigned before createRightMenuWithTimeRef runs, because that method
 * reads them.
 */
private MenuButton createFreqChanButton() {
	freqChannelButton = SigGenButtonFactory.createFrequencyButton(this);
	freqChanStepButton = createFreqChanStepButton();
	return new SimpleMenuButton(Text.Freq_slash_Chan_slash_n_Time_Ref, getContextString("frequencyChannel"), createRightMenuWithTimeRef(getScreenManager()));
}

/**
 * Example: if channel mode is selected, the editor is bound to getChanStep with the "channel.step"
 * context; otherwise it is bound to getFrequencyStep with "frequency.step".
 */
ActuatorEditor createFreqChanStepButton() {
	if (DisplayGlobalMeasurementSettings.instance().isChannelSelected())
		return new ActuatorEditor(SigGenMeasurementSettings.instance().getChanStep(), getContextString("channel.step"));
	return new ActuatorEditor(SigGenMeasurementSettings.instance().getFrequencyStep(), getContextString("frequency.step"));
}

/**
 * The array holds seven items, and the fifth one is null. The frequency and step buttons come from
 * fields, so they are null if createFreqChanButton has not run.
 */
public Menu createRightMenuWithTimeRef(ScreenManager screenManager) {
		return new Menu(Text.Freq_slash_Chan,
		new MenuItem[] {
			freqChannelButton,
			freqChanStepButton,
			TimeFreqRefButtonFactory.createTimeFreqRefButton(),   
			SigGenButtonFactory.createPersistButton(this, Text.Persist_n_Sig_Gen),
			null, 
			FrequencyChannelButtonFactory.createChanStdSelectButton(getContextString("chan.std")),
			MeasurementScreen.createFreqChanUnitsButton(),
		},
		0);
}

/**
 * The PN offset and reverse-fundamental editors are always created and stored, even when the
 * option is missing. That way modulationListener and setRevFundEnabled always have targets; only
 * the top-level Modulation button gets disabled.
 */
private MenuItem createModulationButton() {
	modulationFormatButton = SigGenButtonFactory.createModulationFormatButton(this, Text.Format);
	pnOffsetButton = createPnOffsetButton();
	reverseFundamentalChannelPowerButton = createFundamentalChannelPowerButton();
	modulationButton = new SimpleMenuButton(Text.Modulation, getContextString("modulation"), new Menu(Text.Modulation, new MenuItem[] {
		modulationFormatButton,
		pnOffsetButton,
		reverseFundamentalChannelPowerButton,
		}));
	if (!modulationAvailable())
		modulationButton.setEnabled(false);
	return modulationButton;
}

//tao cai nut cho cai dat gia tri ref fun cha pwr
protected ActuatorEditor createFundamentalChannelPowerButton() {
	// Its enabled state is set by setRevFundEnabled, not here.
	return new ActuatorEditor(SigGenMeasurementSettings.instance().getRfchPwr(), getContextString("rfchPwr"));
	
}

ActuatorEditor createPnOffsetButton() {
	ActuatorEditor pnEditor =new ActuatorEditor(SigGenMeasurementSettings.instance().getPNOffset(), getContextString("pnOffset"));
	// Sets the starting state only; modulationListener re-evaluates it after each format change.
	pnEditor.setEnabled(!SigGenMeasurementSettings.instance().isCwModulated());
	return pnEditor;
}

boolean modulationAvailable() { 
	// Controls whether the Modulation submenu can be opened.
	return MeasurementFactory.instance().optionAvailable("cdmaSource");
}

	public String optionName() {
		return getTopic();
	}

/**
 * A label that can draw a solid bar under its text. DisplayPanel uses two of these as a
 * radio-style indicator for RF on and off.
 */
private static class UnderliningJLabel extends JLabel {

	public UnderliningJLabel(String text) {
		super(text);
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (underline) {
			g.setColor(getForeground());
			g.setFont(getFont());
			// The bar is 3 px tall, starts 2 px below the font ascent and spans the full label
			// width. For example, an ascent of 22 fills rows 24 to 26.
			g.fillRect(0, g.getFontMetrics().getAscent() + 2, getSize().width, 3);
		}
	}

	public boolean isUnderline() {
		return underline;
	}

	public void setUnderline(boolean underline) {
		// Does not repaint by itself; DisplayPanel.valueChanged calls repaint after updateLabels.
		this.underline = underline;
	}

	private boolean underline;

}

/**
 * Read-only summary of frequency, amplitude, output loss, modulation format and RF state. Every
 * change to the five watched actuators rewrites all the labels.
 */
private static class DisplayPanel extends JPanel implements ValueListener {
	DisplayPanel(HydroBorderPainterConfig borderConfig) {
		// The first array gives the columns and the second the rows. Later placements such as
		// "0,1,1,1" span both columns of the second row.
		super(new TableLayout(new float[][] {{.5f, -1.0f}, {-1.0f, .25f, .25f}}));
		Color bgColor = borderConfig.getBackgroundColor();
		// The outer panel has no background of its own; each subpanel gets the border config's
		// background colour instead.
		setBackground(null);
		// One border instance is shared by all four subpanels: a 4 px outer gap, the HydroBorder,
		// then a 4 px inner gap.
		CompoundBorder border = BorderFactory.createCompoundBorder(
		BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder(4, 4, 4, 4),
			new HydroBorder(borderConfig, true)),
			BorderFactory.createEmptyBorder(4, 4, 4, 4));
		JPanel freqPanel = new JPanel(new TableLayout(new float[][] {
			{-1.0f},
			{.1f, .3f, .3f, -1.0f}}));
		freqPanel.setBorder(border);
		freqPanel.setBackground(bgColor);
		// Starts empty; updateLabels fills it from freqChan.getLabel().
		freqPanel.add(freqChanLabel = newLabelLabel(""), "0, 1");
		freqPanel.add(freqChanValue = newValueLabel(bigValueFont), "0, 2");
		add(freqPanel, "0,0");
		JPanel panel = new JPanel(new TableLayout(new float[][] {
			{-1.0f},
			{.1f, .3f, .3f, -1.0f}}));
		panel.setBorder(border);
		panel.setBackground(bgColor);
		panel.add(newLabelLabel(Text.Amplitude), "0, 1");
		panel.add(amplitudeValue = newValueLabel(bigValueFont), "0, 2");
		panel.add(outLossTextAndValue = newValueLabel(smallValueFont), "0, 3");
		add(panel, "1,0");
		panel = new JPanel(new GridLayout(2, 1));
		panel.setBorder(border);
		panel.setBackground(bgColor);
		panel.add(newLabelLabel(Text.Modulation + " " + Text.Format));
		panel.add(modulationValue = newValueLabel(smallValueFont));
		add(panel, "0,1,1,1");
		panel = new JPanel(new TableLayout(new float[][] {
			{-1.0f, 20f, -1.0f},
			{.5f , -1.0f}}));
		panel.setBorder(border);
		panel.setBackground(bgColor);
		panel.add(newLabelLabel(Text.RF), "0,0,2,0");
		panel.add(rfOnButton = new UnderliningJLabel(Text.On), "0,1,r,c");
		rfOnButton.setForeground(Color.white);
		rfOnButton.setBackground(bgColor);
		rfOnButton.setFont(bigValueFont);
		panel.add(rfOffButton = new UnderliningJLabel(Text.Off), "2,1,l,c");
		rfOffButton.setForeground(Color.white);
		rfOffButton.setBackground(bgColor);
		rfOffButton.setFont(bigValueFont);
		add(panel, "0,2,1,2");
		// The same five actuators are removed in dispose. A listener added here without a matching
		// removal there would keep this panel attached after the screen is uninstalled.
		freqChan.addValueListener(this);
		amplitude.addValueListener(this);
		rfOnOff.addValueListener(this);
		modulationFormat.addValueListener(this);
		rfOutLoss.addValueListener(this);
		// Fills the labels immediately, because listeners fire only on later changes. This works
		// inside the constructor because field initializers such as the fonts and actuators run
		// after super(...) returns.
		updateLabels();
	}

	public void dispose() {
		freqChan.removeValueListener(this);
		amplitude.removeValueListener(this);
		rfOnOff.removeValueListener(this);
		modulationFormat.removeValueListener(this);
		rfOutLoss.removeValueListener(this);
	}

	private JLabel newLabelLabel(String s) {
		JLabel l = new JLabel(s, JLabel.CENTER);
		l.setFont(labelFont);
		l.setForeground(Color.white);
		l.setBackground(null);
		return l;
	}

	private JLabel newValueLabel(Font f) {
		JLabel l = new JLabel("", JLabel.CENTER);
		l.setFont(f);
		l.setForeground(Color.white);
		l.setBackground(null);
		return l;
	}

	private void updateLabels() {
		freqChanLabel.setText(freqChan.getLabel());
		freqChanValue.setText(freqChan.toString());
		amplitudeValue.setText(amplitude.toString());
		modulationValue.setText(modulationFormat.getSelectedValue().getLongLabel());
		outLossTextAndValue.setText(Text.RF_OUT_Loss + " " + rfOutLoss);
		// Any nonzero value counts as on. Exactly one of the two indicators is underlined.
		boolean on = rfOnOff.intValue() != 0;
		selectRadioButton(rfOffButton, !on);
		selectRadioButton(rfOnButton, on);
		// The whole panel is hidden while the centre frequency's long value is 0.
		setVisible(freqChan.longValue() != 0);
	}

	private void selectRadioButton(UnderliningJLabel b, boolean select) {
		b.setUnderline(select);
	}

	private Font labelFont = new Font("SansSerif", Font.BOLD, 24);
	private Font bigValueFont = new Font("SansSerif", Font.PLAIN, 24);
	private Font smallValueFont = new Font("SansSerif", Font.PLAIN, 16);

	private JLabel freqChanLabel, freqChanValue, amplitudeValue;
	private UnderliningJLabel rfOffButton, rfOnButton;
	private JLabel outLossTextAndValue;
	private JLabel modulationValue;
	/**
	 * Each actuator is captured once, when the panel is built, from the settings singleton.
	 */
	private final FrequencyActuator freqChan = SigGenMeasurementSettings.instance().getCenterFrequency();
	private final LongActuator amplitude = SigGenMeasurementSettings.instance().getAmplitude();
	private final ListActuator rfOnOff = SigGenMeasurementSettings.instance().getRFOnOff();
	private final ListActuator modulationFormat = SigGenMeasurementSettings.instance().getModulationFormat();
	private final LongActuator rfOutLoss = SigGenMeasurementSettings.instance().getRfOutLoss();

	public void valueChanged(ValueInterface v) {
		updateLabels();
		repaint();
	}
}

/**
 * Immutable triple of format id, short name and long name. toString gives the short name, while
 * the shared renderer shows the long name in lists.
 */
static class ModulationFormat {
	static final EListCellRenderer renderer = new DefaultEListCellRenderer() {
		protected String stringValue(Object valueObject) {
			return ((ModulationFormat)valueObject).getLongName();
		}
	};

	public ModulationFormat(int formatID, String shortName, String longName) {
		formatID_ = formatID;
		shortName_ = shortName;
		longName_ = longName;
	}
	
	public int getFormatID() {
		return formatID_;
	}

	public String getShortName() {
		return shortName_;
	}

	public String getLongName() {
		return longName_;
	}

	public String toString() {
		return shortName_;
	}

	private final int formatID_;
	private final String shortName_;
	private final String longName_; 
}



}//class ends
