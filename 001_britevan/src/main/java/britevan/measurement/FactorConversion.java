/*
 * Converts between user text and internal long values by multiplying or dividing by a fixed
 * BigDecimal factor. Output goes through a locale number format with no grouping and 0 to 9
 * fraction digits, followed by the label. The static factories build anonymous subclasses that
 * show at least one fraction digit, and one of them whose step size follows another actuator's
 * value divided by 10.
 */
package britevan.measurement;

import britevan.gui.valueobject.Conversion;

import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * Conversion from some unit to internal units based on a constant multiplier.
 */
public class FactorConversion extends UnitsConversion {
  protected final BigDecimal factor;
  protected final NumberFormat format;
  
  public FactorConversion(String label, BigDecimal factor) {
    super(label);
    this.factor = factor;
    format = NumberFormat.getNumberInstance();
    format.setGroupingUsed(false);
    setMinimumFractionDigits(0);
    setMaximumFractionDigits(9);  
  }
  
  public FactorConversion(String label, long factor) {
    this(label, BigDecimal.valueOf(factor));
  }
  
  public FactorConversion(String label, String factor) {
    this(label,new BigDecimal(factor));
  }

  public FactorConversion setMinimumFractionDigits(int digits) {
    format.setMinimumFractionDigits(digits);
    return this;
  }
  
  public FactorConversion setMaximumFractionDigits(int digits) {
    format.setMaximumFractionDigits(digits);
    return this;
  }
  
  /**
   * Returns a FactorConversion that displays a percent value.
   */
  public static Conversion createPercent(int factor) {
    return createFixedPoint("%", factor);
  }
  
  /**
   * Returns a FactorConversion that always displays at least one fraction digit.
   */
  public static Conversion createFixedPoint(String label, int factor) {
    // The double-brace initializer runs after the constructor, overriding the minimum of 0
    // fraction digits set there.
    return new FactorConversion(label, factor) {{
        format.setMinimumFractionDigits(1);
    }};
  }

  public static Conversion createFixedPoint(String label, int factor, final LongActuator actuator) {
    return new FactorConversion(label, factor) {{
        format.setMinimumFractionDigits(1);
    }
  
    public long increment(int index, int increment) {
      // The passed increment is ignored in favour of one tenth of the actuator's current value.
      return super.increment(index, getIncrement());
    }
    public int getIncrement() {
      return actuator.intValue()/10;
    }};
  }
  
  public long longValue(String userValue) {
    BigDecimal value = new BigDecimal(userValue);
    value = value.setScale(9, BigDecimal.ROUND_HALF_UP);
    // The product is truncated toward zero by longValue: with factor 10, "1.25" gives 12.5, stored
    // as 12.
    return value.multiply(factor).longValue();
  }
  
  public String toString(long internalValue) {
    // Divides to 9 decimal places, rounding half up, before formatting: with factor 10 and label
    // "%", 125 becomes "12.5 %".
    return new StringBuffer().append(format.format(BigDecimal.valueOf(internalValue).divide(factor, 9, BigDecimal.ROUND_HALF_UP))).append(" ").append(getLabel()).toString();
  }

  public long getFactor() {
    return factor.longValue();
  }


}
