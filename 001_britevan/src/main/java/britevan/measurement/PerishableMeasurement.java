/*
 * Base for measurements that can go stale when settings change. hasCurrentSettings returns true in
 * unit test mode and otherwise defers to actuatorsMatchCurrentSettings, which defaults to true and
 * which subclasses can override, checking each setting with resultEqualsSetting.
 */
package britevan.measurement;

import britevan.util.Logger;
import britevan.util.RuntimeConfiguration;

public abstract class PerishableMeasurement
        implements Measurement
{
  public boolean hasCurrentSettings()
  {
    if (RuntimeConfiguration.isUnitTestMode())
    {
      return true;
    }
    return actuatorsMatchCurrentSettings();
  }

  protected boolean actuatorsMatchCurrentSettings()
  {
    return true;
  }

  /**
   * A null setting counts as a match. A mismatch returns false and logs both values at info level
   * when a logger is given.
   */
  protected boolean resultEqualsSetting(Logger logger, Actuator setting, long result)
  {
    if (setting == null)
    {
      return true;
    }
    else if (setting.longValue() != result)
    {
      if (logger != null && logger.isInfoEnabled())
      {
        logger.info("result/setting mismatch for " + setting.getPropertyName()
                + ": result=" + result + ", setting=" + setting.longValue());
      }
      return false;
    }
    return true;
  }



  abstract public int getIntegerReadingValue(int readingId);
  abstract public double getDoubleReadingValue(int readingId);
  abstract public long getLongReadingValue(int readingId);
  abstract public float getFloatReadingValue(int readingId);
  abstract public int getIntegerArrayReadingValue(int i, int j);
  abstract public String getMeasurementTitle();
  abstract public void recycle();
}
