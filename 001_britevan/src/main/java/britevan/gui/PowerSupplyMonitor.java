package britevan.gui;

import britevan.measurement.Measurement;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.MeasurementListener;
import britevan.measurement.PowerSupplyMeasurement;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Text;
import britevan.util.UIHelper;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Vector;

/**
 * keep monitor of battery status and DC Power events
 */
public class PowerSupplyMonitor implements MeasurementListener {

  /** logging */
  private static final Logger logger = LogManager.getLogger(PowerSupplyMonitor.class);

  /** indices for getBatteryBean method */
  private static final int FirstBattery = 1;
  /**
   * Battery numbers run from FirstBattery to FirstBattery + MaxBatteryCount - 1, so 1 and 2; the
   * arrays below are sized by this count and indexed from 0.
   */
  private static final int MaxBatteryCount = 2;

  /** singleton */
  private static final PowerSupplyMonitor instance = new PowerSupplyMonitor();
  
  /** DC Power Input constants */
  public static final int Power_Auto = 0;

  /** if we have obtained a measurement */
  public static boolean active = false;

  /** physical power supply state that we track */
  private int dcPowerIn;
  /**
   * These fields are written by measurementReceived and read by the getters without
   * synchronization, so a reader can see values from two different measurements.
   */
  private boolean onAcPower;
  private boolean powerFirmwareInstalled = false;
  private boolean firmwareChecked = false;
  private boolean dcBiasTeeOn = false;
  private int batteryCount;
  private boolean[] batteryPresent = new boolean[MaxBatteryCount];

  /** latest status */
  private BatteryBean[] powerSupplyMeasurements = new BatteryBean[MaxBatteryCount];

  /** change listeners */
  private final Vector changeListeners = new Vector();

  /**
   * change listener
   */
  public interface ChangeListener { public void stateChanged(); }

  /**
   * init (singleton)
   */
  PowerSupplyMonitor() {
  }

  /**
   * get instance
   * @return the singleton
   */
  public static PowerSupplyMonitor instance() {
    return instance;
  }

  /**
   * add change listener
   * @param listener
   */
  public void addChangeListener( ChangeListener listener ) {
    synchronized ( changeListeners ) {
      changeListeners.addElement( listener );
    }
  }

  /**
   * remove change listener
   * @param listener
   */
  public void removeChangeListener( ChangeListener listener ) {
    synchronized ( changeListeners ) {
      changeListeners.removeElement( listener );
    }
  }

  /**
   * fire change event
   */
  private void fireChangeEvent() {
    // Listeners run while the lock is held, so a listener that adds or removes a listener on
    // another thread blocks until the loop ends; one on the same thread, as the battery
    // recondition screen's removes itself, changes the list but not the copy the loop runs over.
    synchronized ( changeListeners ) {
      Object[] listeners = changeListeners.toArray();
      for ( int i = 0; i < listeners.length; i++ ) {
        ( (ChangeListener)listeners[ i ] ).stateChanged();
      }
    }
  }

  /**
   * measurement received
   * @param measurement
   */
  public void measurementReceived( Measurement measurement ) {
    if (logger.isDebugEnabled()) {
        logger.debug("PowerSupplyMonitor.measurementReceived: " + measurement);
    }
    // The cast throws ClassCastException if any other measurement type is delivered to this
    // listener.
    PowerSupplyMeasurement psMeasurement = (PowerSupplyMeasurement)measurement;

    // set system bean
    this.onAcPower = psMeasurement.getBooleanReadingValue( 0 );
    this.dcPowerIn = psMeasurement.getIntegerReadingValue( 13 );
    this.dcBiasTeeOn = psMeasurement.getBooleanReadingValue( 8 );
    // Presence is taken from battery numbers 1 and 2, stored at array slots 0 and 1.
    batteryPresent[0] = psMeasurement.isBatteryPresent( 1 );
    batteryPresent[1] = psMeasurement.isBatteryPresent( 2 );
    batteryCount = psMeasurement.getNewBatteryCount();
    // System-wide fields and the active flag are updated even when the battery number below is
    // rejected, so only the per-battery bean is skipped.
    active = true;

    // which battery this measurement describes
    int index = psMeasurement.getIntegerReadingValue( 7 );
    // Accepts only 1 or 2; anything else would index outside powerSupplyMeasurements after the
    // shift below.
    if ( index < FirstBattery || index >= FirstBattery + MaxBatteryCount ) {
      logger.error("returning, no new bean created for which battery: " + index);
      return;
    }
    // Converts the 1-based battery number to an array slot, e.g. battery 2 becomes slot 1.
    index = batteryIndex( index );

    // remember battery status
    powerSupplyMeasurements[index] = new BatteryBean( psMeasurement );
    // The firmware flag is read from the first accepted measurement only and never refreshed
    // afterwards.
    if ( !firmwareChecked ) {
	  this.powerFirmwareInstalled = psMeasurement.isPowerFirmwareInstalled();
	  this.firmwareChecked = true;
    }

    // send events
    fireChangeEvent();
  }

  /**
   * is the power firmware installed
   * @return true if it is
   */
  public boolean isPowerFirmwareInstalled() {
    return this.powerFirmwareInstalled;
  }

  /**
   * on AC Power vs. battery
   * @return whether we are on AC power
   */
  public boolean isOnAcPower() {
    return onAcPower;
  }

  /**
   * get state of DC bias tee
   * @return on if it is
   */
  public boolean isDcBiasTeeOn() {
    return dcBiasTeeOn;
  }

  /**
   * get index of first battery
   * @return 1
   */
  public int getFirstBattery() {
    return FirstBattery;
  }

  /**
   * get max battery count 
   * @return 2
   */
  public int getBatteryCount() {
    // Returns the fixed maximum of 2, not the number reported by the hardware; use
    // getCurrentBatteryCount for that.
    return MaxBatteryCount;
  }

  /**
   * get count of batteries (1 or 2)
   * @return number of batteries (not necessarily same as BatteryCount)
   */
  public int getCurrentBatteryCount() {
     return this.batteryCount;
  }

  /**
   * get battery bean for the nth battery
   * @param index
   * @return an empty bean if not available
   */
  public BatteryBean getBatteryBean( int index ) {
    // No range check here: a value outside 1..2 throws ArrayIndexOutOfBoundsException.
    index = batteryIndex( index );
    BatteryBean ret = powerSupplyMeasurements[index];
    // Before any measurement for this battery, callers get a fresh bean with Unknown status, whose
    // string getters all return "----".
    if ( ret == null ) ret = new BatteryBean(); // won't get null pointer errors
    return ret;
  }

  /**
   * get array index for battery index
   * @param index battery index
   * @return native index
   */
  private int batteryIndex( int index ) {
    return index - FirstBattery;
  }

  /**
   * get dc power in value
   * @return integer
   */
  public int getDcPowerIn() {
    return this.dcPowerIn;
  }

  /**
   * get the dc power in constant as a display string
   * @return display string
   */
  public String getDcPowerInString() {
    // Only Power_Auto has a named constant; 1 to 3 are matched as literals and every other value
    // shows as unknown.
    switch ( dcPowerIn ) {
      case Power_Auto: return Text.DC_Power_In_Auto;
      case 1: return Text.Recondition_Battery;
      case 2: return Text.Charging;
      case 3: return Text.Discharging;
      default: return Text.Unknown;
    }
  }

  /**
   * bean holds current battery status of one battery
   */
  public static class BatteryBean {

    /** percentage formatting */
    private static final PercentageStrategy percentageStrategy = new PercentageStrategy(0);

    /** number format */
    private static final NumberFormat numFormat = NumberFormat.getInstance();

    /** kelvin to celsius */
    private static final int kelvinToCelsius = 2731;
 
    /** physical state of power supply monitor */
    private int temp;               ///< Battery temperature in .1 Kelvin
    private int volt;               ///< Battery terminal voltage (mV)
    private PowerSupplyMeasurement.BatteryStatus status;   // battery status
    private int charge;             ///< Battery absolute percent charge
    private int runTime;            ///< Time remaining until discharged (min)
    private int maxError;           ///< Fuel-Gauge error
    private boolean onBattery;    ///< Inferred from the AC power state
    private int current;            ///< Battery current (mA)
    private int cycleCount;         ///< Battery discharge cycle count
    private int serialNum;          ///< Battery serial number
    private int mfgDate;            ///< Battery manufacturing date (seconds since January 1, 1970)

    /**
     * init from a battery measurement
     * @param measurement from the power supply event
     */
    public BatteryBean( PowerSupplyMeasurement measurement ) {
      this.temp = measurement.getIntegerReadingValue( 1 );
      this.volt = measurement.getIntegerReadingValue( 2 );
      this.status = measurement.getBatteryStatus();
      this.charge = measurement.getIntegerReadingValue( 5 );
      this.runTime = measurement.getIntegerReadingValue( 3 );
      this.maxError = measurement.getIntegerReadingValue( 4 );
      this.onBattery = ! measurement.getBooleanReadingValue( 0 );
      this.current = measurement.getIntegerReadingValue( 9 );
      this.cycleCount = measurement.getIntegerReadingValue( 10 );
      this.serialNum = measurement.getIntegerReadingValue( 11 );
      this.mfgDate = measurement.getIntegerReadingValue( 12 );
    }

    /**
     * init to null (unknown)
     */
    public BatteryBean() {
      status = PowerSupplyMeasurement.BatteryStatus.Unknown;
    }

    /**
     * get temperature
     * @return nnn.n °C
     */
    public String getTempString() {
      if ( !isDataAvailable() ) return "----";
      int tempDelta = temp - kelvinToCelsius;
      // Example: temp 2981 gives delta 250, shown as "25.0°C". Below zero, delta -15 gives
      // "-1.5°C", but delta -5 gives "0.5°C" because the integer division drops the sign.
      return (tempDelta / 10) + "." + (Math.abs( tempDelta % 10)) + "°C";
    }

    /**
     * get voltage
     * @return volts
     */
    public String getVoltString() {
      if ( !isDataAvailable() ) return "----";
      // millivolts padded to three digits
      return (volt / 1000) + "." + String.valueOf( 1000 + Math.abs( volt % 1000 ) ).substring( 1 ) + " V";
    }

    /**
     * get status
     * @return status
     */
    public PowerSupplyMeasurement.BatteryStatus getStatus() {
      return status;
    }

    /**
     * get percent charge
     * @return int 0 to 100
     */    
    public int getPercentCharge() {
      return charge;
    }

    /**
     * get percent charge
     * @return percent strategy is cheating
     */    
    public String getPercentChargeString() {
      if ( !isDataAvailable() ) return "----";
      // The value is multiplied by 100 before formatting, so 85 is passed as 8500 to the
      // percentage strategy.
      return percentageStrategy.format( charge * 100 );
    }

    /**
     * time remaining until discharge
     * @return minutes
     */
    public String getRunTimeString() {
      if ( !isDataAvailable() ) return "----";
      if ( !onBattery ) return Text.External_DC_Power;
      // 2000 minutes is about 33 hours.
      if (runTime > 2000) return Text.Not_in_use;// Runtime of over 33 hrs means not in use
      else return runTime + " min";
    }

    /**
     * Fuel-Gauge error
     * @return percentage with Recondition on overflow
     */
    public String getMaxErrorString() {
      if ( !isDataAvailable() ) return "----";
      int value = maxError * 100;
      // After scaling, anything above 10000, that is an error over 100, is shown as a recondition
      // message instead of a percentage.
      if ( value > 10000 ) return Text.Recondition_Battery;
      else return percentageStrategy.format( value );
    }

    /**
     * current
     * @return mA
     */
    public String getCurrentString() {
      if ( !isDataAvailable() ) return "----";
      return numFormat.format( current ) + " mA";
    }

    /**
     * cycle count
     * @return string
     */
    public String getCycleCountString() {
      if ( !isDataAvailable() ) return "----";
      return numFormat.format( cycleCount );
    }

    /**
     * serial number
     * @return string
     */
    public String getSerialNumString() {
      if ( !isDataAvailable() ) return "----";
      return numFormat.format( serialNum );
    }

    /**
     * mfg date (converted from seconds since 1970 to date)
     * @return mfg date
     */
    public String getMfgDateString() {
      if ( !isDataAvailable() ) return "----";
      // Seconds are widened to long before multiplying by 1000 so the millisecond value does not
      // overflow int.
      return DateFormat.getDateInstance().format( new Date( mfgDate * 1000L ) );
    }

    /**
     * is battery data available
     * @return true if present
     */
    public boolean isDataAvailable() {
      // Only Present counts as data; every other status makes the string getters return "----".
      return status == PowerSupplyMeasurement.BatteryStatus.Present;
    }
  } // BatteryBean


  /**
   * is reconditioning supported by this system
   * @return true if fw supports it
   */
  public boolean isReconditioningSupported() {
    String psRevisionString = MeasurementFactory.instance().getComponentRevision("PS_Rev");
    // A missing revision string counts as unsupported.
    return psRevisionString != null && UIHelper.compareVersionNumbers(psRevisionString, "18") >= 0;// reconditioning is supported starting with revision 18
  } 

  /**
   * can recondition now
   * @return true if exactly 1 battery is present
   */
  public boolean canReconditionNow() {
    // Reconditioning is allowed only when the hardware reports exactly one battery.
    return (getCurrentBatteryCount() == 1);
  }
}
