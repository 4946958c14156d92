/*
 * Draws a band index in two columns taking 70% and 30% of the cell width: the item's long label,
 * then the scanner format label of the band at that index.
 */
package britevan.gui.widgets;

import britevan.gui.valueobject.Value;
import britevan.measurement.ListActuator;
import britevan.util.chanstd.Band;
import britevan.util.chanstd.BandNotFoundException;

public class ChanStdCellRenderer extends DefaultEListCellRenderer {
  public ChanStdCellRenderer(ListActuator actuator) {
    super(new int[] { 70, 30 });
  }

  protected String[] columnValues(Object item) {
    int bandIndex = ((Value) item).intValue();
    String formatLabel = "";
    try {
      formatLabel = Band.getBandByIndex(bandIndex).getChannelScannerFormatLabel();
    } catch (BandNotFoundException e) {
      // An unknown band index still renders, with error text in the second column.
      formatLabel = "[ERROR: Band not found]";
    }
    return new String[] { ((Value) item).getLongLabel(), formatLabel };
  }

}
