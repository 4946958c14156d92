package britevan.gui.analyzer;

/**
 The basic bar chart limits mask is queried as part of painting the charts to get information about the status of
 the limits. The limits mask is interpreted as follows:
 <ul>
 <li>A disabled mask is not drawn</li>
 <li>When enabled, if the high limit exists, it is drawn </li>
 <li>When enabled, if the low limit exists, it is drawn </li>
 </ul>

 To indicate that the low limit does not exist (or is invalid), return BasicBarChartLimitsMask.NO_LIMIT.
 */
public interface BasicBarChartLimitsMask {
  /**
   * Integer.MIN_VALUE marks a missing low limit; it is compared directly, so no real limit may use
   * this value.
   */
  int NO_LIMIT = Integer.MIN_VALUE;

  /**
   When true, draws a limits mask on top of the bar chart.
   @return True to enable the mask.
   */
  boolean isMaskEnabled();

  int getLowLimit(int index);

  int getHighLimit(int index);
}
