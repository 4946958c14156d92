/*
 * Supplies constant power-supply readings from plain fields that callers can change through
 * setters; nothing here changes them on its own. setBattery writes currentBattery, a field
 * declared in the superclass and not read here.
 */
package britevan.measurement;

/**
 * Generates a stream of Power Supply messages that do not actually
 * represent a real power supply.
 *
 */
public class FixedPowerSupplyMeasurementGenerator extends PowerSupplyMeasurementGenerator {
  /**
   * Protected rather than private, so subclasses can switch AC power and the bias tee directly;
   * the other readings go through setters.
   */
  protected boolean acPower = false;
  private int percentCharge = 30;
  private int batteryStatus = 3;
  private int maxError = 20;
  private int estRunTime = 17;
  /**
   * Starting values for the readings; no scaling is applied to them here.
   */
  private int voltage = 11770;
  private int temperature = 2340;
  
  protected boolean dcBiasTeeOn = false;
  
  public boolean isAcPower() {
    return acPower;
  }

  public void setAcPower(boolean acPower) {
    this.acPower = acPower;
  }

  public int getPercentCharge() {
    return percentCharge;
  }

  public void setPercentCharge(int percentCharge) {
    this.percentCharge = percentCharge;
  }

  public int getBatteryStatus() {
    return batteryStatus;
  }

  public void setBatteryStatus(int batteryStatus) {
    this.batteryStatus = batteryStatus;
  }

  public int getMaxError() {
    return maxError;
  }

  public void setMaxError(int maxError) {
    this.maxError = maxError;
  }

  public int getEstRunTime() {
    return estRunTime;
  }

  public void setEstRunTime(int estRunTime) {
    this.estRunTime = estRunTime;
  }

  public int getVoltage() {
    return voltage;
  }

  public void setVoltage(int voltage) {
    this.voltage = voltage;
  }

  public int getTemperature() {
    return temperature;
  }

  public void setTemperature(int temperature) {
    this.temperature = temperature;
  }

  public void setBattery(int currentBattery) {
    this.currentBattery = currentBattery;
  }

  public boolean isDcBiasTeeOn() {
    return dcBiasTeeOn;
  }

  public void setDcBiasTeeOn(boolean dcBiasTeeOn) {
    this.dcBiasTeeOn = dcBiasTeeOn;
  }

  

}
