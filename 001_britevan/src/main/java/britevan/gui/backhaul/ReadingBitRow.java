package britevan.gui.backhaul;

import britevan.gui.TabDelimitable;

/**
 * A labelled row that selects some values from one measurement reading; subclasses decide how they
 * are read and summarized.
 */
public abstract class ReadingBitRow implements TabDelimitable
{
/**
Descriptive Label (EG: Loss of Signal)
**/
private String label;

/**
Which reading should we get bits from
**/
private int reading;

/**
Indices of the values to select from the reading.
**/
private int[] indices;

/**
<param> label Descriptive Label (EG: Loss of Signal)
<param> reading is the number of the reading holding the values
<param> indices are the Indices of the value to select from that reading
**/
public ReadingBitRow(String label, int reading, int[] indices)
{
	this.label = label;
	this.reading = reading;
	// The array is stored as given and getIndices returns it directly, so changes by the caller
	// show through.
	this.indices = indices;
}

public String getLabel()
{
	return label;
}

public int getReading()
{
	return reading;
}

public int[] getIndices()
{
	// Returns the stored array itself, so callers should not modify it.
	return indices;
}

/**
@return array showing which of the indices present in the selected measurement reading were set
**/
public abstract boolean[] getValues();

/**
@return Summary status from indices of selected measurement reading
**/
public abstract StatusProvider[] getStatusProviders();

/**
@return String of this row's reading
**/
public abstract String toTabDelimitedString();

}
