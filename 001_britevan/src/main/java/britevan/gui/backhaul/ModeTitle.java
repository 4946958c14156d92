/*
 * Shows a bordered header with the current test mode and a one-line summary of the receiver
 * settings for a T1 or E1 backhaul measurement. For T1 it also shows the current loop state. The
 * panel listens to the settings' values only while it is in a displayed hierarchy: addNotify
 * registers and refreshes, and removeNotify unregisters. Every change it hears rebuilds the title
 * and config texts from the settings in valueChanged, so the text always reflects the settings at
 * that moment.
 */
package britevan.gui.backhaul;

import britevan.gui.BorderWrapper;
import britevan.gui.ELabel;
import britevan.gui.tablelayout.TableLayout;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.CommonBackhaulMeasurementSettings;
import britevan.measurement.E1MeasurementSettings;
import britevan.measurement.T1MeasurementSettings;
import britevan.util.Text;
import britevan.util.UIHelper;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ModeTitle extends JPanel implements ValueListener
{
	/**
	 * The full text key is "T1." or "E1." followed by this prefix and a mode number, for example
	 * "T1.TestMode.title.2".
	 */
	final static String TEST_MODE_TITLE_KEY_PREFIX = "TestMode.title.";
	private final ELabel titleLabel;
	private final ELabel configLabel;
	private CommonBackhaulMeasurementSettings measurementSettings;
	private JLabel loopStatusLabel;
	/**
	 * Created only in T1 mode. It refreshes just the loop status label when either loop state
	 * value changes.
	 */
	ValueListener loopStateListener;
	private boolean doingT1 = false;

	public ModeTitle(CommonBackhaulMeasurementSettings measurementSettings)
	{
		super(new BorderLayout());
		// The type is checked once here. Every later branch treats a non-T1 settings object as
		// E1MeasurementSettings and casts it without another check.
		if (measurementSettings instanceof T1MeasurementSettings)
		{
			doingT1 = true;
		}
		this.measurementSettings = measurementSettings;
		setBackground(PanelProperties.TEST_MODE_BORDER.getBackgroundColor());
		float[][] sizes = new float[][]{
			{-2.0f, -1.0f, 0.5f},
			{-2.0f, -2.0f}
		};

		JPanel p = new JPanel(new TableLayout(sizes));

		p.add(new ELabel(Text.Test_Mode_colon, Color.yellow, PanelProperties.TEST_MODE_FONT), "0,0");
		// Both labels are filled from the settings at construction, before any listener is
		// registered. They are refreshed later through setChunk(0, ...).
		titleLabel = new ELabel(getCurrentModeText(), Color.yellow, PanelProperties.TEST_MODE_FONT);
		p.add(titleLabel, "1,0,2,0");
		configLabel = new ELabel(getCurrentConfigText(), Color.yellow, PanelProperties.TEST_MODE_CONFIG_FONT);
		// For T1 the last column is left free for the loop status label
		String constraint = (doingT1) ? "0,1,1,1" : "0,1,2,1";
		p.add(configLabel, constraint);

		if (doingT1)
		{
			setupLoopingForT1(p);
		}

		add(new BorderWrapper(p, PanelProperties.TEST_MODE_BORDER, true), BorderLayout.NORTH);
	}

	private void setupLoopingForT1(JPanel p)
	{
		// The text starts empty and is set right away from the current emulate/loopback state, so
		// the label never shows stale text once added.
		loopStatusLabel = new JLabel("", SwingConstants.RIGHT);
		loopStatusLabel.setFont(PanelProperties.TEST_MODE_CONFIG_FONT);
		loopStatusLabel.setForeground(Color.yellow);
		updateLoopStateLabel((T1MeasurementSettings)measurementSettings);
		p.add(loopStatusLabel, "2,1,1,1");
		loopStateListener = new ValueListener()
		{
			public void valueChanged(ValueInterface value)
			{
				updateLoopStateLabel((T1MeasurementSettings)measurementSettings);
			}
		};
	}

	/**
	 * Registers this panel on each value that feeds the title and config texts. Each listener
	 * added here has a matching removal in removeNotify, so the two methods must be changed
	 * together.
	 */
	public void addNotify()
	{
		measurementSettings.getRxInput().addValueListener(this);
		measurementSettings.getLineCode().addValueListener(this);
		measurementSettings.getTestPattern().addValueListener(this);
		measurementSettings.getFraming().addValueListener(this);
		measurementSettings.getControlMode().addValueListener(this);
		if (doingT1)
		{
			addValueListenersForT1((T1MeasurementSettings)measurementSettings);
		}
		else
		{
			((E1MeasurementSettings) measurementSettings).getTimeslot().addValueListener(this);
		}
		// Changes made while the panel was detached were not heard, so the texts are rebuilt
		// before the component is shown.
		updateConfigLabel();
		super.addNotify();
	}

	private void addValueListenersForT1(T1MeasurementSettings t1)
	{
		t1.getLoopState().addValueListener(loopStateListener);
		t1.getLoopbackLoopState().addValueListener(loopStateListener);

		t1.getChannel().addValueListener(this);
		t1.getEsfCode().addValueListener(this);
	}


	/**
	 * Removes exactly the listeners that addNotify added, including the separate loop state
	 * listener for T1. Without this, the settings values would keep a reference to a panel that is
	 * no longer displayed.
	 */
	public void removeNotify()
	{
		measurementSettings.getRxInput().removeValueListener(this);
		measurementSettings.getLineCode().removeValueListener(this);
		measurementSettings.getTestPattern().removeValueListener(this);
		measurementSettings.getFraming().removeValueListener(this);
		measurementSettings.getControlMode().removeValueListener(this);
		if (doingT1)
		{
			removeValueListenersForT1((T1MeasurementSettings)measurementSettings);
		}
		else
		{
			((E1MeasurementSettings) measurementSettings).getTimeslot().removeValueListener(this);
		}
		super.removeNotify();
	}
	private void removeValueListenersForT1(T1MeasurementSettings t1) {
		t1.getLoopState().removeValueListener(loopStateListener);
		t1.getLoopbackLoopState().removeValueListener(loopStateListener);

		t1.getChannel().removeValueListener(this);
		t1.getEsfCode().removeValueListener(this);
	}

	private void updateLoopStateLabel(T1MeasurementSettings settings)
	{
		// Emulate mode is tested first, so if both modes report true, the emulate loop state is
		// shown. In any other mode the label is blanked.
		if (settings.isEmulateMode())
		{
			loopStatusLabel.setText(settings.getLoopState().toString());
		}
		else if (settings.isLoopbackMode())
		{
			loopStatusLabel.setText(settings.getLoopbackLoopState().toString());
		}
		else
		{
			loopStatusLabel.setText("");
		}
	}


	private void updateConfigLabel()
	{
		titleLabel.setChunk(0, getCurrentModeText());
		configLabel.setChunk(0, getCurrentConfigText());
		if (doingT1)
		{
			updateLoopStateLabel((T1MeasurementSettings)measurementSettings);
		}
	}

	/**
	 * Starts with the Rx input label. In delay mode nothing else is added, so the text is just
	 * that label. Otherwise it appends line code, framing and the selected pattern's long label,
	 * each separated by ", ", followed by the T1 or E1 extras.
	 */
	String getCurrentConfigText()
	{
		StringBuffer b = new StringBuffer();
		b.append(measurementSettings.getRxInput().getSelectedValue().getLabel());
		if (!measurementSettings.isDelayMode())
		{
			b.append(", ");
			b.append(UIHelper.stripNewlines(measurementSettings.getLineCode().toString()));
			b.append(", ");
			b.append(UIHelper.stripNewlines(measurementSettings.getFraming().toString()));
			b.append(", ");
			b.append(UIHelper.stripNewlines(measurementSettings.getTestPattern().getValueList()[
					measurementSettings.getTestPattern().getSelectedValueIndex()].getLongLabel()));
			if (doingT1)
			{
				addT1String(b, (T1MeasurementSettings)measurementSettings);
			}
			else
			{
				addE1String(b,(E1MeasurementSettings) measurementSettings);
			}
		}
		return b.toString();
	}

	private void addE1String(StringBuffer b, E1MeasurementSettings measurementSettings)
	{
		// E1 always ends with the TX pattern. The timeslot, with its own trailing separator, goes
		// before it only in channel mode.
		b.append(", ");
		if (measurementSettings.isChannelMode())
		{
			b.append(Text.Timeslot + ":");
			b.append(measurementSettings.getTimeslot().toString());
			b.append(", ");
		}
		b.append(Text.TX_Pattern + ":");
		b.append(measurementSettings.getInvertedPattern().toString());
	}

	private void addT1String(StringBuffer b, T1MeasurementSettings t1Settings)
	{
		// The ESF code is appended only in loopback or emulate mode, and the channel only in
		// channel mode, so either, both or neither may appear.
		if (t1Settings.isLoopbackMode() || t1Settings.isEmulateMode())
		{
			b.append(", ");
			b.append(UIHelper.stripNewlines(t1Settings.getEsfCode().toString()));
		}
		if (t1Settings.isChannelMode())
		{
			b.append(", ");
			b.append(Text.Chan + ":");
			b.append(UIHelper.stripNewlines(t1Settings.getChannel().toString()));
		}
	}

	/**
	 * The single handler for every value registered with this panel. It rebuilds both texts and,
	 * for T1, the loop status.
	 */
	public void valueChanged(ValueInterface valueInterface)
	{
		updateConfigLabel();
	}

	public String getCurrentModeText()
	{
		// The key comes from the current control mode's integer. For example, E1 in mode 3 looks
		// up "E1.TestMode.title.3".
		return Text.get(getPrefix() + TEST_MODE_TITLE_KEY_PREFIX
				+ measurementSettings.getControlMode().intValue());
	}

	private String getPrefix() {
		return (doingT1) ? "T1." : "E1.";
	}

	protected String getModeTitle(int i)
	{
		return Text.get(getPrefix() + TEST_MODE_TITLE_KEY_PREFIX + i);
	}

	ELabel getTitleLabel()
	{
		return titleLabel;
	}

	JLabel getLoopStatusLabel()
	{
		return loopStatusLabel;
	}
}
