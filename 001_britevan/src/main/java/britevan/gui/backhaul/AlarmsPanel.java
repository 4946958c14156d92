/*
 * Alarm LED panel that passes -1 as its result key to LEDResultPanel and builds its component
 * under the Text.Alarms title with the value 170f.
 */
package britevan.gui.backhaul;

import britevan.util.Text;

import java.awt.Container;

public class AlarmsPanel extends LEDResultPanel
{
    public AlarmsPanel(String topic, String panelName, ReadingBitRow[] resultRows, int numCols)
    {
        super(-1, topic, panelName, resultRows, numCols);
    }
    
    public Container createComponent()
    {
        return super.createComponent(Text.Alarms, 170f);
    }
}
