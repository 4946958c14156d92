package britevan.gui.backhaul;

import britevan.gui.TabDelimitable;
import britevan.gui.analyzer.Analyzer;

import java.text.NumberFormat;

class PerformanceRow implements TwoFieldRow, TabDelimitable
{
private String label;
private int column1Reading;
private int column2Reading;
/**
 * Shows percentages with exactly two decimals, e.g. 12.5 becomes "12.50".
 */
private NumberFormat percentFormat = NumberFormat.getNumberInstance();
private Analyzer analyzer;
private String longLabel;

/**
<param> label Descriptive Label (EG: Frames)
<param> longLabel for use in exported data
<param> field1Reading is the number of the reading holding the actual value
<param> field2Reading is the number of the reading holding the percentage value
**/
public PerformanceRow(Analyzer analyzer, String label, String longLabel, int field1Reading, int field2Reading)
{
	this.analyzer = analyzer;
	this.label = label;
	this.longLabel = longLabel;
	this.column1Reading = field1Reading;
	this.column2Reading = field2Reading;
	percentFormat.setMinimumFractionDigits(2);
	percentFormat.setMaximumFractionDigits(2);
}

public String getLabel()
{
	return label;
}

public String getColumn1Value()
{
	// With no current measurement both columns are empty strings rather than failing.
	if (analyzer.getMeasurement() == null)
		return "";
	// column1Reading and column2Reading are reading numbers within the current measurement, not
	// table columns.
	return String.valueOf(analyzer.getMeasurement().getIntegerReadingValue(column1Reading));
}

public String getColumn1Units()
{
	return "";
}

public String getColumn2Value()
{
	if (analyzer.getMeasurement() == null)
		return "";
	return percentFormat.format(analyzer.getMeasurement().getFloatReadingValue(column2Reading));
}

public String getColumn2Units()
{
	return "%";
}


/**
 * Uses the long label so the exported line reads "longLabel<TAB>count<TAB>percent".
 */
public String toTabDelimitedString()
{
	StringBuffer s = new StringBuffer();
	s.append(longLabel).append('\t').
		append(getColumn1Value()).append('\t').
		append(getColumn2Value());
	return s.toString();
}

}
