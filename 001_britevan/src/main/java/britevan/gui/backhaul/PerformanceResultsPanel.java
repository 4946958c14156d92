/*
 * Lays out a table of performance rows, one line per row: the label, two numeric readings and the
 * units of the second reading. It builds the table with one TableLayout row per entry. Each
 * reading label rereads its value from the row whenever it paints, so no listeners are needed to
 * keep the values current. The rows array is also exposed for tab-delimited export.
 */
package britevan.gui.backhaul;

import britevan.gui.ELabel;
import britevan.gui.TabDelimitable;
import britevan.gui.tablelayout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JPanel;

public class PerformanceResultsPanel extends ResultPanel
{
private PerformanceRow[] rows;
private TabDelimitable[] tabDelimitables;

public PerformanceResultsPanel(int historyPanelSizeInWindows, String longTitle, String shortTitle, String units, PerformanceRow[] rows)
{
	// The short title is passed twice with the units: once joined by a space and once joined by ":
	// ".
	super(historyPanelSizeInWindows, longTitle, shortTitle + " " + units, shortTitle + ": " + units);
	this.rows = rows;
	// The same array object as rows, viewed through its TabDelimitable interface, so export sees
	// exactly the rows that are displayed.
	tabDelimitables = rows;
}


TabDelimitable[] getTabDelimitedFields()
{
	return tabDelimitables;
}

protected Component createResultsSubPanel()
{
	float[] rowSizing = new float[rows.length];

	for (int i = 0; i < rowSizing.length; ++i)
	{
		rowSizing[i] = -2.0f;
	}

	float[][] sizes = new float[][]
	{
	{0.4f, 2, 0.3f, 2, 0.3f, 2, -2.0f},
	rowSizing
	};

	JPanel p = new JPanel(new TableLayout(sizes));
	// A null background makes the panel take its parent's background.
	p.setBackground(null);

	Font font = new Font("SansSerif", Font.PLAIN, 12);
	Color color = Color.white;

	for (int i = 0; i < rows.length; ++i)
	{
		addRow(p, color, font, i, rows[i]);
	}

	return p;
}

public TwoFieldRow[] getRows()
{
	return rows;
}


private void addRow(Container p, Color color, Font font, int i, final TwoFieldRow row)
{
	// These anonymous readers capture the final row, so each paint asks that row for its current
	// values.
	ColumnValue field1 = new ColumnValue()
	{
		public String getValue()
		{
			return row.getColumn1Value();
		}
	};
	ColumnValue field2 = new ColumnValue()
	{
		public String getValue()
		{
			return row.getColumn2Value();
		}
	};

	ELabel field1Label = createDynamicLabel(field1, color, font);
	field1Label.setHAlignment(4);

	ELabel field2Label = createDynamicLabel(field2, color, font);
	field2Label.setHAlignment(4);

	// Content goes only in columns 0, 2, 4 and 6. Columns 1, 3 and 5 stay empty as gaps, and the
	// row index i gives the table row.
	p.add(new ELabel(row.getLabel(), color, font), "0," + i);
	p.add(field1Label, "2," + i);
	p.add(field2Label, "4," + i);
	p.add(new ELabel(row.getColumn2Units(), color, font), "6," + i);
}

/**
A label that refreshes its text from the column value each time it is painted.
**/
protected ELabel createDynamicLabel(final ColumnValue value, Color color, Font font)
{
	return new ELabel(value.getValue(), color, font)
	{

		public void paint(Graphics g)
		{
			// Get current column value
			setTextNoRepaint(value.getValue());
			super.paint(g);
	}
	};
}

interface ColumnValue
{
	String getValue();
}
}
