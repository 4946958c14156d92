package britevan.gui.umts;

import britevan.gui.analyzer.BasicBarChartModel;
import britevan.measurement.TraceMeasurement;
import britevan.measurement.UMTSMeasurementSettings;
import britevan.measurement.umts.UMTSMeasurement;
import britevan.util.Text;

import java.awt.Color;
import java.awt.Image;

/**
 * Bar chart model holding one bar per control channel, in fixed order: CPICH first, then P-CCPCH,
 * S-CCPCH, PICH, P-SCH and S-SCH. Index arguments are passed straight to the bar array, so an
 * index outside 0..getNumBars()-1 throws ArrayIndexOutOfBoundsException.
 */
class ControlChannelBarChartModel implements BasicBarChartModel {

  static final Color niceGreen = new Color(0, 220, 0);
  static final Color purple = new Color(170, 0, 192);
  static final Color lightBlue = new Color(140, 160, 255);
  static final Color mediumGray = new Color(96, 96, 96);
  private UMTSMeasurement measurement;
  /**
   * Array order is the display order and also the search order of findTraceBar, so the first bar
   * whose spread factor and channel match wins the label and color. The numbers passed to each bar
   * are reading ids on the measurement, except the trailing 1 on P-CCPCH (a fixed channel number)
   * and 256 on PICH (a fixed spread factor).
   */
  private Bar[] bars = {
    new CPICHReadingBar(Text.CPICH, Color.red),
    new FixedTraceLocationCPICHRelativeReadingBar(Text.P_CCPCH, Color.yellow, 
      12, 1),
    new ConfigurableTraceLocationCPICHRelativeReadingBarWithVariableSF(Text.S_CCPCH, 
      niceGreen, 13, 
      29, 
      32, 
      31),
    new ConfigurableTraceLocationCPICHRelativeReadingBarWithFixedSF(Text.PICH,
      lightBlue, 
      9, 
      30, 
      33,
      256),
    new CPICHRelativeReadingBar(Text.P_SCH, Color.blue, 10),
    new CPICHRelativeReadingBar(Text.S_SCH, purple, 11)
  };

  public int getNumBars() {
    return bars.length;
  }

  public int getValue(int index) {
    return bars[index].getValue();
  }

  /**
   * A bar counts as active only when its reading holds real data and it is enabled, so a disabled
   * S-CCPCH or PICH never reads as active.
   */
  public boolean isActive(int index) {
    Bar bar = bars[index];
    return bar.isActive() && bar.isEnabled();
  }

  /**
   * Disabled bars are drawn in gray rather than their own color.
   */
  public Color getColor(int index) {
    Bar bar = bars[index];
    return bar.isEnabled() ? bar.color : mediumGray;
  }

  public String getLabel(int index) {
    return bars[index].label;
  }

  public Image getBottomOfBarImage(int index) {
    return null;
  }

  public String getValueUnits() {
    // Units follow the relative setting, which matches ReadingBar.getValue: relative values are
    // offsets in dB, absolute values are powers in dBm.
    return settings().isRelative() ? "dB" : "dBm";
  }

  private static UMTSMeasurementSettings settings() {
    return UMTSMeasurementSettings.instance();
  }


  // custom methods specific to this implementation

  public void setMeasurement(TraceMeasurement measurement) {
    // The cast throws ClassCastException for a measurement that is not a UMTSMeasurement; null is
    // accepted and makes every bar inactive.
    this.measurement = (UMTSMeasurement) measurement;
  }

  /**
   * @param spreadFactor    The spread factor of the channel.
   * @param channelNumber   The channel number.
   * @return  The <code>Color</code> for the enabled control channel with the given
   *          spread factor and channel number,
   *          or <code>null</code>  if no such bar is found.
   */
  public Color getColorForChannel(int spreadFactor, int channelNumber) {
    Bar bar = findTraceBar(spreadFactor, channelNumber);
    if (bar != null) return bar.color;
    else return null;
  }

  /**
   * @param spreadFactor    The spread factor of the channel.
   * @param channelNumber   The channel number.
   * @return  The label for the enabled control channel with the given
   *          spread factor and channel number,
   *          or <code>null</code>  if no such bar is found.
   */
  public String getLabelForChannel(int spreadFactor, int channelNumber) {
    Bar bar = findTraceBar(spreadFactor, channelNumber);
    if (bar != null) return bar.label;
    else return null;
  }

  // returns the first enabled TraceBar that matches:
  private Bar findTraceBar(int spreadFactor, int channelNumber) {
    for (int i=0; i<bars.length; i++) {
      Bar bar = bars[i];
      if (bar instanceof TraceBar) {
        boolean match = ((TraceBar) bar).matches(spreadFactor, channelNumber);
        if (match && bar.isEnabled()) return bar;
      }
    }
    return null;
  }


  //========================================================
  //=  smarts for bars, and their children
  //========================================================

  private abstract class Bar {
    final String label;
    final Color color;
    public Bar(String label, Color color) { this.label = label; this.color = color; }
    public abstract boolean isActive();
    public abstract boolean isEnabled();
    public abstract int getValue();
  }

  // A TraceBar is one that corresponds to a control channel that can be found in the trace.
  private interface TraceBar {
    // returns the channel number of this control channel
    int getChannel();
    /** the spread factor of this control channel */
    int getSpreadFactor();
    /**
     * @param spreadFactor    The spread factor to compare with.
     * @param channelNumber   The channel number to compare with.
     * @return a value to indicate if this control channel has the given
     * spread factor channel number.
     */
    boolean matches(int spreadFactor, int channelNumber);
  } 

  /**
   * Bar whose value comes from measurement readings. getAbsPower gives an absolute power, and in
   * relative mode reading 2 is subtracted from it. For example, an absolute power of -20000 and a
   * reading 2 of -10000 give -10000.
   */
  private abstract class ReadingBar extends Bar {
    protected final int readingId;
    public ReadingBar(String label, Color color, int readingId) {
      super(label, color);
      this.readingId = readingId;
    }
    public int getValue() {
      int absPower = getAbsPower();
      return settings().isRelative() 
        ? (absPower - measurement.getIntegerReadingValue(2) )
        : absPower;
    }
    /**
     * Only the bar's own reading is checked, not reading 8, which CPICH-relative bars also add in.
     * Returns false until a measurement has been set.
     */
    public boolean isActive() {
      if (measurement == null) return false;
      int absPower = measurement.getIntegerReadingValue(readingId);
      // these reading values mark missing or out-of-range data
      return !(   (absPower == -333)
               || (absPower == -333000) 
               || (absPower == Integer.MIN_VALUE) );
    }
    public boolean isEnabled() {
      return true;
    }
    protected abstract int getAbsPower();
  }

  /**
   * The CPICH bar reads its absolute power directly from reading 8 and sits in the trace at spread
   * factor 256, channel 0.
   */
  private class CPICHReadingBar extends ReadingBar implements TraceBar {
    public CPICHReadingBar(String label, Color color) {
      super(label, color, 8);
    }
    protected int getAbsPower() {
      return measurement.getIntegerReadingValue(readingId);
    }
    public int getChannel() { return 0; }
    public int getSpreadFactor() { return 256; }
    public boolean matches(int spreadFactor, int channelNumber) {
      return (getSpreadFactor() == spreadFactor) && (getChannel() == channelNumber);
    }
  }

  // reading bar relative to the CPICH
  private class CPICHRelativeReadingBar extends ReadingBar {
    public CPICHRelativeReadingBar(String label, Color color, int readingId) {
      super(label, color, readingId);
    }
    /**
     * The bar's own reading is an offset from the CPICH, so reading 8 is added to it to give an
     * absolute power.
     */
    protected int getAbsPower() {
      return measurement.getIntegerReadingValue(8)
           + measurement.getIntegerReadingValue(readingId);
    }
  }

  /**
   * CPICH-relative bar that sits at a fixed spread factor of 256 and a fixed channel given at
   * construction.
   */
  private class FixedTraceLocationCPICHRelativeReadingBar extends CPICHRelativeReadingBar implements TraceBar {
    private final int channel;
    public FixedTraceLocationCPICHRelativeReadingBar(String label, Color color, int readingId, int channel) {
      super(label, color, readingId);
      this.channel = channel;
    }
    public int getChannel() {
      return channel;
    }
    public int getSpreadFactor() {
      return 256;
    }
    public boolean matches(int spreadFactor, int channelNumber) {
      return (getSpreadFactor() == spreadFactor) && (getChannel() == channelNumber);
    }
  }

  // A <code>ConfigurableTraceLocationCPICHRelativeReadingBar</code> is a bar whose
  // channel number is not fixed.  The "configurable" part comes because there are actuators and
  // readings that can be used to find what channel number this bar represents.
  private abstract class ConfigurableTraceLocationCPICHRelativeReadingBar 
                                                        extends CPICHRelativeReadingBar implements TraceBar {
    private final int channelActuatorReadingId;
    private final int enabledReadingId;
    public ConfigurableTraceLocationCPICHRelativeReadingBar(String label, Color color, 
                                                          int readingId, 
                                                          int channelActuatorReadingId,
                                                          int enabledReadingId) {
      super(label, color, readingId);
      this.channelActuatorReadingId = channelActuatorReadingId;
      this.enabledReadingId = enabledReadingId;
    }
    /**
     * Unlike the base bar, this reads the measurement and so throws NullPointerException if no
     * measurement has been set; the model's isActive and getColor both call it.
     */
    public boolean isEnabled() {    
      return measurement.getBooleanReadingValue(enabledReadingId);
    }
    /**
     * The channel number is taken from the measurement each time, so matching follows the current
     * setting.
     */
    public int getChannel() {
      return measurement.getIntegerReadingValue(channelActuatorReadingId);
    }
    public boolean matches(int spreadFactor, int channelNumber) {
      return (getSpreadFactor() == spreadFactor) && (getChannel() == channelNumber);
    }
    /** getSpreadFactor method is left abstract.  
    * (subclass must override with more specific implementation)
    */
    public abstract int getSpreadFactor(); 
  }

  // A <code>ConfigurableTraceLocationCPICHRelativeReadingBarWithVariableSF</code>
  // is another type of <code>ConfigurableTraceLocationCPICHRelativeReadingBar</code> that
  // represents a control channel with a variable spread factor supplied by a "reading".
  private class ConfigurableTraceLocationCPICHRelativeReadingBarWithVariableSF 
                                              extends ConfigurableTraceLocationCPICHRelativeReadingBar {
    private final int sfReadingId;
    public ConfigurableTraceLocationCPICHRelativeReadingBarWithVariableSF(String label, Color color, 
                                                          int readingId, 
                                                          int channelActuatorReadingId, 
                                                          int enabledReadingId, 
                                                          int sfReadingId) {
      super(label, color, readingId, channelActuatorReadingId, enabledReadingId);
      this.sfReadingId = sfReadingId;
    }

    /**
     * The spread factor comes from a reading, so a bar can change position in the trace between
     * measurements.
     */
    public int getSpreadFactor() {
      return measurement.getIntegerReadingValue(sfReadingId);
    }
  }

  // A <code>ConfigurableTraceLocationCPICHRelativeReadingBarWithFixedSF</code>
  // is another type of <code>ConfigurableTraceLocationCPICHRelativeReadingBar</code> that
  // represents a control channel with a fixed spread factor.
  private class ConfigurableTraceLocationCPICHRelativeReadingBarWithFixedSF 
                                              extends ConfigurableTraceLocationCPICHRelativeReadingBar {
    private final int sf;
    public ConfigurableTraceLocationCPICHRelativeReadingBarWithFixedSF(String label, Color color, 
                                                          int readingId, 
                                                          int channelActuatorReadingId, 
                                                          int enabledReadingId, 
                                                          int sf) {
      super(label, color, readingId, channelActuatorReadingId, enabledReadingId);
      this.sf = sf;
    }

    public int getSpreadFactor() {
      return sf;
    }
  }

}
