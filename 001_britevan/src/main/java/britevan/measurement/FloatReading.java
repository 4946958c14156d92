package britevan.measurement;

import java.io.DataInput;
import java.io.IOException;

/**
 * Reading holding a single float value, unpacked from an int
 * that is divided by a divisor.
 */
public class FloatReading extends Reading {
  private float value;
  private float divisor;
  
  public FloatReading() {
    this(10f);
  }
  
  public FloatReading(float divisor) {
    this.divisor = divisor;
  }
  
  public void unpack(DataInput input) throws IOException {
    // The wire value is an int scaled up by the divisor. For example, 1234 with the default
    // divisor of 10 gives 123.4.
    value = (float)(input.readInt())/divisor;
  }
  
  public float floatValue() {
    return value;
  }
  
  public void setValue(float value) {
    this.value = value;
  }
  
  public double doubleValue() {
    return value;
  }
}
