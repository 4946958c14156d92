/*
 * Base for typed setting values. It keeps a label, an optional long label, a boxed value object, a
 * display palette and a listener list. Subclasses store through changeValue, which replaces the
 * object and then notifies the registered ValueListeners through a ValueChangeSupport. The static
 * factories choose the subclass from the argument types: int or boolean gives IntegerValue, long
 * gives LongValue, and two strings give StringValue. The palette and listeners play no part in
 * equals.
 */
package britevan.gui.valueobject;

import britevan.measurement.Palette;
import britevan.measurement.ValueChangeSupport;
import britevan.util.LogManager;
import britevan.util.Logger;

public abstract class Value implements ValueInterface
{

  private static final Logger logger =
    LogManager.getLogger(Value.class);

  /**
   * Each value starts with the default palette, which factories such as createLicenseKeyValue
   * replace.
   */
  private Palette palette = Palette.createDefault();

  /**
   * Created with this value as the event source, one per instance.
   */
  private ValueChangeSupport valueChangeSupport = new ValueChangeSupport(this);

  private String label;

  private String longLabel;

  private Object value;


  protected Object getValueObject()
  {
    return value;
  }


  public static Value createLicenseKeyValue(final String label, final String longLabel)
  {
    // As with createValue(String, String), the longLabel argument becomes the initial string
    // value, not the long label; the hex palette is set afterwards.
    final Value retValue = new StringValue( label, longLabel );
    retValue.setPalette( Palette.createHex() );
    return retValue;
  }


  public static Value createIpAddressValue(String label, String longLabel)
  {
    return new IpAddressValue(label, longLabel);
  }


  public static Value createValue(String label, String longLabel)
  {
    return new StringValue(label, longLabel);
  }


  public static Value createValue(String label, int value)
  {
    return new IntegerValue(label, value);
  }


  public static Value createValue(String label, String longLabel, int value)
  {
    return new IntegerValue(label, longLabel, value);
  }


  public static Value createValue(String label, boolean value)
  {
    return new IntegerValue(label, value);
  }


  public static Value createValue(String label, long value)
  {
    return new LongValue(label, value);
  }


  protected Value(String label, Object value)
  {
    this.label = label;
    this.value = value;
  }


  protected Value(String label, String longLabel, Object value)
  {
    this.label = label;
    this.longLabel = longLabel;
    this.value = value;
  }


  public void fireValueChanged()
  {
    valueChangeSupport.fireValueChanged(this);
  }


  public void addValueListener(ValueListener valueChangeListener)
  {
    valueChangeSupport.addValueListener(valueChangeListener);
  }


  public void removeValueListener(ValueListener valueChangeListener)
  {
    valueChangeSupport.removeValueListener(valueChangeListener);
  }


  public boolean hasListener(ValueListener listener)
  {
    return valueChangeSupport.hasListener(listener);
  }


  public int getNumListeners()
  {
    return valueChangeSupport.getNumListeners();
  }


  public String getLabel()
  {
    return label;
  }


  public void setLabel(String label)
  {
    this.label = label;
  }


  public Palette getPalette()
  {
    return palette;
  }


  public void setPalette(Palette palette)
  {
    this.palette = palette;
  }


  public String getLongLabel()
  {
    // A null long label falls back to the short label.
    return longLabel == null ? label : longLabel;
  }


  public void setLongLabel(String longLabel)
  {
    this.longLabel = longLabel;
  }


  /**
   * No-op by default.
   */
  public void send()
  {
  }


  public abstract void setValue(int i);


  public abstract void setValue(String s);


  public abstract void setValue(long l);


  public abstract boolean booleanValue();


  public abstract int intValue();


  public abstract long longValue();


  public abstract boolean isValid(String value);


  public abstract boolean isValid();


  /**
   * Fires even when the new object equals the old one, because no comparison is made.
   */
  protected void changeValue(Object newValue)
  {
    this.value = newValue;
    fireValueChanged();
  }

/**
 * NOTE: increment() and decrement() are not implemented here; these defaults
 * just log an error for subclasses that do not override them.
 **/

  public void increment(int jumpSizeKey)
  {
      logger.error("Expected an implementation for increment() in " + getClass().getName(),
      new Exception());
  }


  public void decrement(int jumpSizeKey)
  {
      logger.error("Expected an implementation for decrement() in " + getClass().getName(),
      new Exception());
  }


  public Conversion[] getConversions()
  {
    // No conversions by default: a fresh empty array.
    return new Conversion[]{};
  }


  /**
   * Two values are equal when their value objects, labels and long labels all match, where null
   * matches only null. The palette and listeners are ignored.
   */
  public boolean equals(Object o)
  {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Value)) {
      return false;
    }

    final Value value = (Value)o;

    if (this.value != null ? !this.value.equals(value.value) :
          value.value != null) {
      return false;
    }
    if (label != null ? !label.equals(value.label) : value.label != null) {
      return false;
    }
    if (longLabel != null ? !longLabel.equals(value.longLabel) :
          value.longLabel != null) {
      return false;
    }

    return true;
  }


  public int hashCode()
  {
    int result;
    // Mixes the label, long label and value hashes with the multiplier 29, using 0 for nulls.
    // These are the same fields that equals compares.
    result = 29 * ((label != null) ? label.hashCode() : 0);
    result = 29 * result + ((longLabel != null) ? longLabel.hashCode() : 0);
    result = 29 * result + ((value != null) ? value.hashCode() : 0);
    return result;
  }


  public String toString()
  {
    // Delegates to the value object's text.
    return value.toString();
  }
}
