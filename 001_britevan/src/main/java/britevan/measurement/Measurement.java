package britevan.measurement;

import java.io.Serializable;

/**
 * Readings are addressed by index, and each typed getter reads the same indexed reading.
 */
public interface Measurement extends Serializable
{
	/** This method is called by the client when this Measurement is no longer needed. */
	public void recycle();

	/**
	 * Returns the value of the index'th reading as an int.
	 * @param index The index of the reading to return.
	 * @return The value of the index'th reading as an int.
	 */
	public int getIntegerReadingValue(int index);


	/**
	 * Returns the value of an element in the specified integer array reading as an int.
	 * @param index The index of the reading to return.
	 * @param arrayIndex The index into the integer array reading.
	 * @return The value of the element in the integer array reading as an int.
	 */
	public int getIntegerArrayReadingValue(int index, int arrayIndex);


	/**
	 * Returns the value of the index'th reading as a double.
	 * @param index The index of the reading to return.
	 * @return The value of the index'th reading as a double.
	 */
	public double getDoubleReadingValue(int index);


	/**
	 * Returns the value of the index'th reading as a long.
	 * @param index The index of the reading to return.
	 * @return The value of the index'th reading as a long.
	 */
	public long getLongReadingValue(int index);


	/**
	 * Returns the value of the index'th reading as a float.
	 * @param index The index of the reading to return.
	 * @return The value of the index'th reading as a float.
	 */
	public float getFloatReadingValue(int index);

	/**
	 * Retrieves a String which can be used as a title for the measurement.
	 *
	 * @return A measurement title.
	 */
	public String getMeasurementTitle();


	/**
	 * Indicates whether or not this measurement object has captured the current measurement
	 * settings.
	 * @return true if this measurement object has captured the current measurement settings,
	 * false otherwise.
	 */
	public boolean hasCurrentSettings();
}
