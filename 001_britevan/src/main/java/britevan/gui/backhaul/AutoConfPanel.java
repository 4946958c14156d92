/*
 * Displays auto configuration results as one row per setting the model returns, with the setting's
 * label beside a value label that starts as dashes. The panel registers itself with the model only
 * while it is displayed, through addNotify and removeNotify. On each model change it copies the
 * model's string values into the value labels and strips their newlines.
 */
package britevan.gui.backhaul;

import britevan.gui.BorderWrapper;
import britevan.gui.ELabel;
import britevan.gui.Glue;
import britevan.measurement.ListActuator;
import britevan.util.UIHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class AutoConfPanel extends JPanel implements AutoConfSettingsModel.ModelChangeListener
{
    private ELabel[] values;
	AutoConfSettingsModel autoConfSettingsModel;

    public AutoConfPanel(AutoConfSettingsModel autoConfSettingsModel)
    {
        super(new BorderLayout());
        this.autoConfSettingsModel = autoConfSettingsModel;
        ListActuator [] settings = autoConfSettingsModel.getSettings();
        Container thePanel = new JPanel(new BorderLayout());
        // The two extra grid rows hold the spacer pairs added before and after the settings; for
        // example, 3 settings give a 5 by 2 grid.
        JPanel settingsPanel = new JPanel(new GridLayout(settings.length + 2, 2));
        settingsPanel.setBackground(null);

        thePanel.add(new ELabel("Auto Configuration Results",
                    Color.white, PanelProperties.TITLE_FONT, SwingConstants.LEFT, 0), BorderLayout.NORTH);
        thePanel.add(new Glue(1, PanelProperties.RULE_SIZE, PanelProperties.RULE_COLOR), BorderLayout.CENTER);
        settingsPanel.add(new Glue(0, 5, null));
        settingsPanel.add(new Glue(0, 5, null));
        values = new ELabel[settings.length];
        for (int i = 0; i < settings.length; i++)
        {
        	ListActuator setting = settings[i];
            // The initial dashes match the model's NOT_CHANGED placeholder until the first model
            // change replaces them.
            values[i] = new ELabel("--------", Color.white, PanelProperties.SUMMARY_FONT);
            settingsPanel.add(new ELabel(setting.getLabel(), Color.white, PanelProperties.SUMMARY_FONT));
            settingsPanel.add(values[i]);
        }
        settingsPanel.add(new Glue(0, 35, null));
        settingsPanel.add(new Glue(0, 35, null));
        thePanel.add(settingsPanel, BorderLayout.SOUTH);
        add(new BorderWrapper(thePanel, PanelProperties.MEASUREMENT_PANEL_BORDER, true),
            BorderLayout.CENTER);
    }

    protected ELabel[] getValues()
    {
        return values;
    }
    /**
     * Registering here rather than in the constructor ties the subscription to the panel being
     * displayed; the model holds a single listener, so another panel registering later replaces
     * this one.
     */
    public void addNotify()
    {
        autoConfSettingsModel.addListener(this);
        super.addNotify();
    }

    public void removeNotify()
    {
        // removeListener clears whatever listener the model holds, whether or not it is this
        // panel.
        autoConfSettingsModel.removeListener();
        super.removeNotify();
    }

	public void modelChanged(AutoConfSettingsModel model)
	{
		String [] stringValues = model.getStringValues();
		// The loop follows values rather than stringValues; the model's array has four entries,
		// including auto config, so only the first three, which match the displayed settings, are
		// used.
		for (int i = 0; i < values.length; i++)
		{
			values[i].setChunk(0, UIHelper.stripNewlines(stringValues[i]));
		}
	}
}
