/*
 * Builds a list-actuator button for the time/frequency reference setting. Its drop-down list shows
 * each entry in two equal columns: the entry's long label, and a text saying whether that
 * reference value gives frequency and time or frequency only.
 */
package britevan.gui;

import britevan.gui.valueobject.Value;
import britevan.gui.widgets.DefaultEListCellRenderer;
import britevan.measurement.ListActuator;
import britevan.measurement.TimeFreqRefMeasurementSettings;
import britevan.util.Text;

public class TimeFreqRefButtonFactory {
    public static ListActuatorButton createTimeFreqRefButton() {
	ListActuator timeFreqRef =
	    TimeFreqRefMeasurementSettings.instance().getTimeFreqRef();
	ListActuatorButton b = new ListActuatorButton(timeFreqRef, "freq.time.ref");
	b.setCellRenderer
	    (new FreqTimeColumnRenderer(timeFreqRef));
	return b;
    }
    
    static class FreqTimeColumnRenderer extends DefaultEListCellRenderer {
	public FreqTimeColumnRenderer(ListActuator actuator) {
	    // The two column widths of 50 match the two strings that columnValues returns for each
	    // entry.
	    super(new int[]{ 50, 50 });
	}
	
	protected String[] columnValues(Object entry) {
	    // Entries must be Value objects; any other entry type throws ClassCastException.
	    Value v = (Value)entry;
	    return
		new String[]{ v.getLongLabel(),
			      makeFrequencyTimeLabel(v.intValue()) };
	}
	
	private String makeFrequencyTimeLabel(int timeFreqRef) {
	    String xlabel = "";
	    // Only the reference values 30 and 31 get the frequency-and-time text; any other value,
	    // such as 12, falls to the default.
	    switch(timeFreqRef) {
	    case 30 : 
	    case 31 : 
		xlabel = Text.Frequency_ampersand_Time;
		break;
	    default: xlabel = Text.Frequency_Only;
	    }
	    return xlabel;
	}
    }
}
