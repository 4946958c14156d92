package britevan.gui.dtf;

import britevan.gui.valueobject.Conversion;
import britevan.gui.widgets.DefaultEListCellRenderer;
import britevan.measurement.DtfMeasurementSettings;
import britevan.measurement.ListActuator;
import britevan.measurement.SystemMeasurementSettings;
import britevan.util.Text;

import java.util.Hashtable;

/**
 * Draws each cable entry as two columns, the description and the converted velocity, from a
 * per-cable cache. The cache is rebuilt whenever the DTF units setting changes.
 */
public class CableListCellRenderer extends DefaultEListCellRenderer {
    
    private static final int[] columnWidths = {50, 50};
    
    private Hashtable lines = new Hashtable();
    private ListActuator cableList;
    /**
     * Holds the DTF units value the cache was built with; a different current value marks the
     * cache stale.
     */
    private int cachedUnits;
    
	
	public CableListCellRenderer( ListActuator list )
	{
		super(columnWidths);
	    this.cableList = list;
	    cacheCableProperties();
	}

    private void cacheCableProperties() {
        Cable[] cables = (Cable[]) cableList.getValueList();
    
	    Conversion velocityConversion =
            DtfMeasurementSettings.instance().getCableVelocity().getConversion();
    	    
	    for (int i = 0; i < cables.length; i++) {
            final Cable cable = cables[i];
            
            String[] cableLine = new String[2];
            cableLine[0] = cable.getDescription();
            // The velocity text goes through the current cable-velocity Conversion, so it reflects
            // the units in effect when the cache was built.
            cableLine[1] = Text.Vel + " " +
                velocityConversion.toString(cable.getVelocity());
                
            // A rebuild overwrites the entries for the same cable objects without clearing the
            // table first.
            lines.put(cable, cableLine);
        }
        
        cachedUnits = SystemMeasurementSettings.instance().getDtfUnits().intValue();
    }

    protected String[] columnValues( Object item )
	{
	    if (cacheisStale()){
	        cacheCableProperties();
		}

		// An item that was never cached returns null.
		return (String[]) lines.get(item);			
	}

    private boolean cacheisStale() {
        return SystemMeasurementSettings.instance().getDtfUnits().intValue() != cachedUnits;
    }
}
