/*
 * Builds a bordered status panel with a primary side on the left and a secondary side on the
 * right, laid out as one TableLayout grid. The constructor only stores the enable flags, the two
 * row arrays and the row height, and createComponent does all the building. It appends rows from
 * top to bottom: a title row, a rule, one LED row per ledRows entry, a second rule, then text
 * summary rows in primary/secondary pairs. A disabled side gets gray labels and gray LEDs. Summary
 * cells work out their text and color again each time they paint, from the reading rows' current
 * values.
 */
package britevan.gui.backhaul;

import britevan.gui.BorderWrapper;
import britevan.gui.ELabel;
import britevan.gui.Glue;
import britevan.gui.TabDelimitable;
import britevan.gui.tablelayout.TableLayout;
import britevan.gui.tablelayout.TableLayoutConstraints;
import britevan.util.Text;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;

import javax.swing.JPanel;

public class StatusPanel
{
	/**
	 * Nine columns: column 3 carries the vertical divider, while columns 0–2 and 5–7 hold the
	 * label, LED and summary span of the primary and secondary sides.
	 */
	private static final float statusColumnSizes[] = { -1f, 13f, 0.24f, 1f, 7f, -1f, 13f, 0.24f, 10f };

	private boolean isPrimaryEnabled;
	private boolean isSecondaryEnabled;
	private ReadingBitRow[] textRows;
	private ReadingBitRow[] ledRows;
	private int rowHeight;
 
	public StatusPanel(boolean isPrimaryEnabled, boolean isSecondaryEnabled, 
				ReadingBitRow[] textRows, ReadingBitRow[] ledRows, int rowHeight)
	{
		this.isPrimaryEnabled = isPrimaryEnabled;
		this.isSecondaryEnabled = isSecondaryEnabled;
		this.textRows = textRows;
		this.ledRows = ledRows;
		this.rowHeight = rowHeight;
	}
	
	public Container createComponent()
	{  
		float[][] rowAndColumnInfoLeft = new float[2][];
		rowAndColumnInfoLeft[0] = statusColumnSizes;
		// The layout starts with no rows, and each row is inserted below with insertRow as its
		// content is added.
		rowAndColumnInfoLeft[1] = new float[0];
		TableLayout tiLeft = new TableLayout(rowAndColumnInfoLeft);
		JPanel panelLeft = new JPanel(tiLeft);
		panelLeft.setBackground(null);
		
		// ii is the index of the last inserted row; each section increments it before inserting,
		// so the first row is 0.
		int ii = -1;

		// STATUS
		ii++;
		tiLeft.insertRow(ii, -2f);
		panelLeft.add(
			new ELabel(Text.Status, 
				getColor(isPrimaryEnabled), 
				PanelProperties.TITLE_FONT), "0,0");
		panelLeft.add(
			new ELabel(Text.Primary, 
				getColor(isPrimaryEnabled), 
				PanelProperties.TITLE_FONT), "1,0,2,0");
		panelLeft.add(
			new ELabel(Text.Status, 
				getColor(isSecondaryEnabled), 
				PanelProperties.TITLE_FONT), "5,0");
		panelLeft.add(
			new ELabel(Text.Secondary, 
				getColor(isSecondaryEnabled), 
				PanelProperties.TITLE_FONT), "6,0,7,0");

		// HORIZONTAL RULE
		ii++;
		tiLeft.insertRow(ii, PanelProperties.RULE_SIZE);
		panelLeft.add(
			new Glue(1,
				PanelProperties.RULE_SIZE,
				PanelProperties.RULE_COLOR), 
				TableLayoutConstraints.newSpan(0, ii, statusColumnSizes.length - 1, ii));
				
		// SPACE
		ii++;
		tiLeft.insertRow(ii, 5f);
		
		// This is row 2; the vertical divider added at the end starts from this spacer.
		int beginStatusRows = ii;	
		
		for (int ss = 0; ss < ledRows.length; ++ss)
		{
			String label = ledRows[ss].getLabel();

			ii++;
			tiLeft.insertRow(ii, rowHeight);

			// Index 0 drives the primary LED and must exist; index 1, when present and non-null,
			// adds the secondary label and LED, otherwise the secondary cells of this row stay
			// empty.
			StatusProvider[] statusProviders = ledRows[ss].getStatusProviders();
			
			// adding primary status row label
			panelLeft.add(createStatusRowLabel(label, isPrimaryEnabled), 
				TableLayoutConstraints.newCell(0, ii));

			// adding primary LED
			panelLeft.add(new LED(getStatusLEDType(isPrimaryEnabled), statusProviders[0]),
				TableLayoutConstraints.newCell(1, ii));
					
			if (statusProviders.length > 1 && statusProviders[1] != null)
			{
				// adding secondary status row label
				panelLeft.add(createStatusRowLabel(label, isSecondaryEnabled), 
					TableLayoutConstraints.newCell(5, ii));
			
				// adding secondary LED
				panelLeft.add(new LED(getStatusLEDType(isSecondaryEnabled), statusProviders[1]),
					TableLayoutConstraints.newCell(6, ii));
			}
		}
		
		// SPACE
		ii++;
		tiLeft.insertRow(ii, 5f);
		
		// HORIZONTAL RULE
		ii++;
		tiLeft.insertRow(ii, 1f);
		panelLeft.add(
			new Glue(1,
				1,
				PanelProperties.RULE_COLOR), 
				TableLayoutConstraints.newSpan(0, ii, statusColumnSizes.length - 1, ii));

		// SPACE
		ii++;
		tiLeft.insertRow(ii, 5f);
		
		
		Color SummaryTextLabelColor = (isPrimaryEnabled) ? PanelProperties.TEXT_COLOR : Color.gray;
		Color SummaryTextLabelColor2 = (isSecondaryEnabled) ? PanelProperties.TEXT_COLOR : Color.gray;
		
		// add text summary rows
		for (int ss = 0; ss < textRows.length; ss += 2)
		{
			ii++;    
			tiLeft.insertRow(ii, rowHeight);

			// adding primary summary label
			panelLeft.add(createSummaryLabel(
				textRows[ss].getLabel(), SummaryTextLabelColor), 
				TableLayoutConstraints.newCell(0, ii));


			// The summary cell reads the signal state from ledRows[0], at value index 0 for
			// primary and 1 for secondary, so ledRows must not be empty when a side is enabled.
			if (isPrimaryEnabled)
				addAlarmsAndErrorsText(panelLeft, 1, ii, textRows[ss], ledRows[0], 0);

			// adding secondary summary label
			panelLeft.add(createSummaryLabel(
				textRows[ss+1].getLabel(), SummaryTextLabelColor2), 
				TableLayoutConstraints.newCell(5, ii));

			if (isSecondaryEnabled)
				addAlarmsAndErrorsText(panelLeft, 6, ii, textRows[ss+1], ledRows[0], 1);
		}
		
		// SPACE
    	ii++;
    	tiLeft.insertRow(ii, -1f);

    	// Spans column 3 from the spacer above the LED rows down to this last row, drawing the
    	// vertical line between the two sides.
    	panelLeft.add(new Glue(1, 1, PanelProperties.RULE_COLOR),
		TableLayoutConstraints.newSpan(
			3, beginStatusRows, 3, ii));

		return new BorderWrapper(panelLeft
			, PanelProperties.STATUS_PANEL_BORDER
			, true, 5, 1);
	}

	private Color getColor(boolean enabled)
	{
		return enabled ? PanelProperties.TEXT_COLOR : Color.gray;
	}
	
	private Color getStatusLabelColor(boolean enabled)
	{
		return enabled ? PanelProperties.TEXT_COLOR : Color.gray;
	}
	
	private LED.Type getStatusLEDType(boolean enabled)
	{
		return enabled ? LED.Type.green : LED.Type.gray;
	}
	
	private ELabel createStatusRowLabel(String text, boolean enabled)
	{
		return new ELabel(text, getStatusLabelColor(enabled), 
			PanelProperties.TITLE_FONT, 3, 2);
	}
	
	private ELabel createSummaryLabel(String text, Color c)
	{
		return new ELabel(text, c, PanelProperties.SUMMARY_FONT, 3, 2);
	}
	
	private void addAlarmsAndErrorsText(Container container, int x, int y, 
		final ReadingBitRow row, final ReadingBitRow ledRow, final int i)
	{
		container.add(createSummaryCellHistoryText(row, ledRow, i), 
			TableLayoutConstraints.newSpan(x, y, x+1, y));
	}
	
	private Component createSummaryCellHistoryText(
		final ReadingBitRow r, final ReadingBitRow ledRow, final int idx)
	{
		// the text will reflect the state of the value at the time of being painted,
		// it will always be painted when the value changes

		ELabel l = new ELabel(1)
		{
			// Sets text and color from the current values on every paint and then paints; the
			// NoRepaint setters are used because the label is already painting.
			public void paint(Graphics g)
			{
				// values[0] is passed as wasReceived, values[1] as wereReceived, and the LED row's
				// value at idx as isSignal.
				configureSummaryLabelForState(this, r.getValues()[0],
					r.getValues()[1], ledRow.getValues()[idx]);
				super.paint(g);
			}
		};
		l.setVAlignment(2);
		return l;
	}
	
	void configureSummaryLabelForState(ELabel l, 
		boolean wasReceived, boolean wereReceived, boolean isSignal) 
	{
		final String txt;
		final Color col;

		// Checks run in priority order: lost signal wins, then a current detection, then a past
		// one, and only when all are clear does the label show OK in green; for example isSignal
		// true, wasReceived false and wereReceived true give Were_Detected in red.
		if (!isSignal) 
		{
			// Is Signal LED is red
			txt = Text.No_Signal;
			col = Color.red;
		}
		else if (wasReceived) 
		{
			txt = Text.Detected;
			col = Color.red;
		}
		else if (wereReceived) 
		{
			txt = Text.Were_Detected;
			col = Color.red;
		}
		else 
		{
			txt = Text.OK;
			col = Color.green;
		}

		l.setTextNoRepaint(txt);
		l.setAttributesNoRepaint(0, col, PanelProperties.SUMMARY_FONT);
	}

	/**
	 * Returns the ledRows array itself, so callers get the same rows the LEDs are built from.
	 */
	public TabDelimitable[] getTabDelimitedFields()
	{
		// these rows have the LEDs in them
		return ledRows;
	}
    
}
