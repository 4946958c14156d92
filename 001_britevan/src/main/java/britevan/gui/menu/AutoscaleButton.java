/*
 * Sets the reference level and scale division so the analyzer's current trace fits the graph. On
 * each press it reads the trace's min and max from the analyzer. It splits that span over the ten
 * divisions less the margins and rounds the division up to whole thousands. It then sends a level
 * and the division to the two actuators. The inverted flag and dtf mode change the margins, the
 * top value and how the level is placed; each press reads them as set by the setters at that
 * moment.
 */
package britevan.gui.menu;

import britevan.gui.analyzer.TraceAnalyzer;
import britevan.measurement.LongActuator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Push button that autoscales the reference level and scale division to the current trace.
 */
public class AutoscaleButton
		extends PushButton
		implements ActionListener
{
	// number of vertical divisions on the graph
	private static final int NUM_GRAPH_TRACE_DIVISIONS = 10;

	private final TraceAnalyzer analyzer;
	private boolean invertedScale;
	private boolean dtfMode;
	private LongActuator scaleDiv;
	private LongActuator refLevel;

	public AutoscaleButton(String label,
						   String contextString,
						   LongActuator refLevel,
						   LongActuator scaleDiv,
						   TraceAnalyzer analyzer,
						   boolean invertedScale)
	{
		super(label, contextString);

		this.analyzer = analyzer;
		this.invertedScale = invertedScale;

		addActionListener(this);
		this.refLevel = refLevel;
		this.scaleDiv = scaleDiv;
	}

	public void actionPerformed(ActionEvent event)
	{
		int[] minMax = analyzer.getTraceMinMax();
		if (minMax == null)
		{
			// With no min/max available the press does nothing, and neither actuator is sent a
			// value.
			return;
		}
		final int TopMargin = 1;                    // numDivisions empty space
		final int BottomMargin = dtfMode ? 0 : 1;   // on the top and bottom of the graph
		final int min = minMax[0];
		final int max = dtfMode ? 45000 : minMax[1];
		// Example, not dtf: min -62300, max -20100 gives 42200 / 8 = 5275, which rounds up to
		// 6000. Without inversion the level is thousandRoundDown(-62300) - 6000 = -63000 - 6000 =
		// -69000.
		int divisionLength = (max - min) / (NUM_GRAPH_TRACE_DIVISIONS - TopMargin - BottomMargin);
		// The span is zero when max equals min, and negative in dtf mode when min exceeds 45000;
		// forcing 1 makes the rounding yield a 1000 division.
		if (divisionLength <= 0)
		{
			divisionLength = 1;
		}
		divisionLength = thousandRoundUp(divisionLength);

		int levelValue;
		if (dtfMode)
		{
			// In dtf mode the top is fixed at 45000, which is already a multiple of 1000, and the
			// level sits ten divisions below it.
			levelValue = thousandRoundDown(max) - 10 * divisionLength;
		}
		else
		{
			levelValue = invertedScale ? (thousandRoundUp(max) + divisionLength * TopMargin)
					: (thousandRoundDown(min) - divisionLength * TopMargin);
		}
		refLevel.send(levelValue);
		scaleDiv.send(divisionLength);
	}

	static int thousandRoundUp(int value)
	{
		return round(value, 1);
	}

	static int thousandRoundDown(int value)
	{
		return round(value, -1);
	}

	/**
	 * Java's % keeps the sign and / truncates toward zero. When dir points toward zero (sign !=
	 * dir), truncation alone is enough; otherwise it steps one thousand further. Examples: up
	 * 1500→2000, up -1500→-1000, down -62300→-63000.
	 */
	private static int round(int value, int dir)
	{
		int mod = value % 1000;
		int sign = value < 0 ? -1 : 1;
		if (mod == 0)
		{
			return value;
		}
		else if (sign != dir)
		{
			return (value / 1000) * 1000;
		}
		else
		{
			return (value / 1000 + dir) * 1000;
		}
	}

	public void setInverted(boolean inverted)
	{
		invertedScale = inverted;
	}

	public void setDtfMode(boolean dtf)
	{
		dtfMode = dtf;
	}

	public boolean isDtfMode()
	{
		return dtfMode;
	}
}
