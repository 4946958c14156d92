/*
 * Keeps an actuator's step increment in proportion to its value, or to its absolute distance from
 * a second actuator, and recomputes it on every value change it hears. The round factor, 10 for
 * ten-percent or 100 for one-percent steps, is passed to RelativeFactorConversion. The constructor
 * runs valueChanged once so the increment is set before any event arrives.
 */
package britevan.measurement;

import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;

public class PercentValueListener  implements ValueListener
{
  public static PercentValueListener createTenPercentValueListener(LongActuator l)
  {
    return new PercentValueListener(l, null, 10);
  }

  public static PercentValueListener createOnePercentValueListener(LongActuator l)
  {
    return new PercentValueListener(l, null, 100);
  }

  public static PercentValueListener createTenPercentValueListener(LongActuator l,
                                                                   LongActuator other)
  {
    return new PercentValueListener(l, other, 10);
  }

  public static PercentValueListener createOnePercentValueListener(LongActuator l,
                                                                   LongActuator other)
  {
    return new PercentValueListener(l, other, 100);
  }

  /**
   * The event's value is ignored, which is why the constructor can pass null; both actuators get
   * the same increment.
   */
  public void valueChanged(ValueInterface value)
  {
    int increment = calcIncrement();
    actuator.setIncrement(increment);
    if (otherActuator != null) {
      otherActuator.setIncrement(increment);
    }
  }

  private int calcIncrement()
  {
    int base;
    if (otherActuator != null) {
      // Order does not matter: values 2000 and 3500 give -1500, flipped to a base of 1500.
      base = (int) (actuator.longValue() - otherActuator.longValue());
      if(base < 0){
        base = -base;
      }
    } else {
      base = actuator.intValue();
    }
    return RelativeFactorConversion.
            calculateTruncatedPercentIncrement(base, roundFactor);
  }

  private PercentValueListener(LongActuator actuator, LongActuator other,
                               int roundFactor)
  {
    this.actuator = actuator;
    this.roundFactor = roundFactor;
    this.otherActuator = other;

    //set the initial state
    valueChanged(null);
  }

  private final LongActuator actuator;
  private final LongActuator otherActuator;
  private final int roundFactor;

}
