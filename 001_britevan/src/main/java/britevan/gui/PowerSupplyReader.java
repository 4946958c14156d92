/*
 * Renders the status of both batteries held by the power supply monitor singleton as an HTML
 * table, with a label column and one column per battery. Values come from each BatteryBean's
 * formatted getters, so a battery with no measurement yet shows "----" in its cells. Rows for
 * current, cycle count, serial number and manufacturing date appear only when the power supply
 * revision supports reconditioning.
 */
package britevan.gui;

import britevan.util.Text;

/*
 * Returns battery details as an html string
 */
public class PowerSupplyReader {
  
  /**
   * Reads the monitor's latest beans on each call, so the table shows whatever measurementReceived
   * last stored; nothing is cached between calls.
   */
  public static String readBatteryData(){
    PowerSupplyMonitor psm = PowerSupplyMonitor.instance();
    StringBuffer buf = new StringBuffer("<table>");

    // Battery numbers are 1-based: getBatteryBean subtracts FirstBattery, so 1 and 2 map to array
    // slots 0 and 1, and a still-empty slot yields a new bean with Unknown status, so these calls
    // need no null checks.
    PowerSupplyMonitor.BatteryBean b0 = psm.getBatteryBean( 1 ); 
    PowerSupplyMonitor.BatteryBean b1 = psm.getBatteryBean( 2 );
    
    // name
    buf.append("<tr><td colspan=3> &nbsp; </td></tr>");
    buf.append("<tr><td width=\"40%\"> &nbsp; </td><td width=\"30%\">"+Text.Battery+" 1</td><td width=\"40%\">"+Text.Battery+" 2</td></tr>");
    buf.append("<tr><td colspan=3> &nbsp; </td></tr>");
    // status
    buf.append("<tr><td width=\"40%\">"+Text.Battery_Status+"</td><td width=\"30%\">"+b0.getStatus().getName()+"</td><td width=\"30%\">"+b1.getStatus().getName()+"</td></tr>");
    // charge
    buf.append("<tr><td width=\"40%\">"+ Text.Percent_Charged +"</td><td width=\"30%\">"+b0.getPercentChargeString()+"</td><td width=\"30%\">"+b1.getPercentChargeString()+"</td></tr>");
    // runtime
    buf.append("<tr><td width=\"40%\">"+ Text.Run_Time_to_Empty +"</td><td width=\"30%\">"+b0.getRunTimeString()+"</td><td width=\"30%\">"+b1.getRunTimeString()+"</td></tr>");
    // gauge error
    buf.append("<tr><td width=\"40%\">"+ Text.Fuel_Gauge_Error +"</td><td width=\"30%\">"+b0.getMaxErrorString()+"</td><td width=\"30%\">"+b1.getMaxErrorString()+"</td></tr>");
    // temp
    buf.append("<tr><td width=\"40%\">"+ Text.Temperature +"</td><td width=\"30%\">"+b0.getTempString()+"</td><td width=\"30%\">"+b1.getTempString()+"</td></tr>");
    // voltage
    buf.append("<tr><td width=\"40%\">"+ Text.Voltage +"</td><td width=\"30%\">"+b0.getVoltString()+"</td><td width=\"30%\">"+b1.getVoltString()+"</td></tr>");
    // True only when the PS_Rev component revision is known and compares at or above 18; a null
    // revision hides these four rows.
    if ( psm.isReconditioningSupported() ) {
      // current
      buf.append("<tr><td width=\"40%\">"+ Text.Current +"</td><td width=\"30%\">"+b0.getCurrentString()+"</td><td width=\"30%\">"+b1.getCurrentString()+"</td></tr>");
      // cycle count
      buf.append("<tr><td width=\"40%\">"+ Text.Cycle_Count +"</td><td width=\"30%\">"+b0.getCycleCountString()+"</td><td width=\"30%\">"+b1.getCycleCountString()+"</td></tr>");
      // serial no.
      buf.append("<tr><td width=\"40%\">"+ Text.Serial_numberSymbol +"</td><td width=\"30%\">"+b0.getSerialNumString()+"</td><td width=\"30%\">"+b1.getSerialNumString()+"</td></tr>");
      // mfg date
      buf.append("<tr><td width=\"40%\">"+ Text.Mfg_Date +"</td><td width=\"30%\">"+b0.getMfgDateString()+"</td><td width=\"30%\">"+b1.getMfgDateString()+"</td></tr>");
    }

    buf.append("</table>");
    return buf.toString();
  }

}
