package britevan.gui.marker;

import britevan.gui.NumberFieldStrategy;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.LongActuator;
import britevan.measurement.TraceMeasurement;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Text;

import java.awt.Component;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.Icon;

/**
 * Basic Marker implementation.
 *
 * Draws a {@link britevan.gui.marker.MarkerIcon MarkerIcon}
 * (or two in the case of delta markers)
 * at the point in the measurement that the marker is located at,
 * maintained by a {@link MarkerModel}.
 * A Marker must be placed on top of a {@link TraceAnalyzer TraceAnalyzer}.
 */
public
class Marker
{
  static Class markerClass;

  /**
   * The class object is loaded by name and cached in markerClass, so the logger is keyed by this
   * class.
   */
  private final static Logger logger
      = LogManager.getLogger(markerClass != null ? markerClass
      : (markerClass = loadClass("britevan.gui.marker.Marker")));

  /**
   * NO_DATA marks a trace value that could not be read; getDescription shows it as '?'.
   */
  private static final int NO_DATA = Integer.MIN_VALUE;

  /**
   * Trace coordinate value signaling that a trace point is not drawn.
   */
  public static final int NOT_DRAWN = Integer.MIN_VALUE;

  private MarkerIcon normalIcon;
  private MarkerIcon deltaIcon;

  private TraceAnalyzer analyzer;

  private final Vector markerListeners = new Vector();

  /**
   * Marker power gets locked when delta marker is turned on.
   */
  private int lockedNormalValue;
  /**
   * the measurement we're working on.
   * It has a setMeasurement() method which updates this field.
   */
  private TraceMeasurement measurement;
  /** Set to true when delta markers-dx is displayed relative */
  private boolean relativeDelta;
  /** The model for the marker.  This class is its controller. */
  private MarkerModel markerModel;


  /**
   * Construct a Marker.
   * We listen for model updates so we can notify the marker listeners.
   *
   * @param analyzer this marker is on
   * @param markerModel the MarkerModel representing an
   *    individual marker
   * @param relativeDelta true if the delta values are relative to normal
   */
  public Marker(
      TraceAnalyzer analyzer,
      MarkerModel markerModel,
      boolean relativeDelta)
  {
    this.analyzer = analyzer;
    this.normalIcon = MarkerIcon.getIcon(markerModel.getMarkerIndex(),
        false, analyzer);
    this.deltaIcon = MarkerIcon.getIcon(markerModel.getMarkerIndex(),
        true, analyzer);
    this.markerModel = markerModel;
    this.relativeDelta = relativeDelta;

    ValueListener valueListener = new ValueListener()
    {
      public void valueChanged(final ValueInterface vi)
      {
        fireMarkerUpdated();
      }
    };
    markerModel.getNormalValue().addValueListener(valueListener);
    markerModel.getDeltaValue().addValueListener(valueListener);
    markerModel.getMode().addValueListener(valueListener);
  }


  /**
   * Get the model for this marker.
   * @return the marker model
   */
  public MarkerModel getModel()
  {
    return markerModel;
  }
  

  /**
   * Get the analyzer.
   *
   * @return the <code>TraceAnalyzer</code> value
   */
  protected TraceAnalyzer getAnalyzer()
  {
    return analyzer;
  }

  /**
   *  Determine if the <code>Marker</code> is visible or not. 
   *
   * @return <code>true</code> if the current marker model 
   *    is showing the normal marker.
   */
  public boolean isVisible()
  {
    return showingNormal();
  }

  public boolean isDeltaVisible()
  {
    return showingDelta();
  }

  /**
   * Clamps xValue into the trace's start and stop range; a value below start becomes start and a
   * value above stop becomes stop.
   */
  long boundValue(long xValue)
  {
    long startValue = getStartValueFromTrace();
    long stopValue = getStopValueFromTrace();

    if (xValue < startValue)
    {
      xValue = startValue;
    }
    if (xValue > stopValue)
    {
      xValue = stopValue;
    }
    return xValue;
  }


  /**
   * The delta is bounded in absolute terms and then stored back through setDeltaValue, which
   * converts it to relative again when relativeDelta is set.
   */
  void boundMarker()
  {
    setNormalValue(boundValue(getNormalValue()));
    // The normal value has to be bounded first, because the relative delta is measured from the
    // normal value stored by the line before.
    setDeltaValue(boundValue(getAbsoluteDeltaValue()));
  }

  
  public void setAbsoluteValue(final long x)
  {
    if (showingDelta())
    {
      setDeltaValue(x);
    }
    else
    {
      setNormalValue(x);
    }
  }


  public long getAbsoluteValue()
  {
    return showingDelta()
        ? getAbsoluteDeltaValue()
        : getNormalValue();
  }

  
  private long getNormalValue()
  {
    return markerModel.getNormalValue().longValue();
  }
    
  public void setNormalValue(final long x)
  {
    setIfChanged(markerModel.getNormalValue(), x);
  }


  /**
   * x is always absolute; with relativeDelta the model stores the offset from the normal value.
   * For example, normal 1000 and x 1200 stores 200.
   */
  public void setDeltaValue(final long x)
  {
    long v = x;

    if (relativeDelta)
    {
      v -= getNormalValue();
    }

    setIfChanged(markerModel.getDeltaValue(), v);
  }


  /**
   * Reverses setDeltaValue: a stored 200 with normal 1000 gives 1200 when relativeDelta is set.
   */
  private long getAbsoluteDeltaValue()
  {
    long result = markerModel.getDeltaValue().longValue();

    if (relativeDelta)
    {
      result += getNormalValue(); 
    }

    return result;
  }


  /**
   * Sends only on a real change, so equal values cause no actuator traffic and no listener round
   * trip.
   */
  private void setIfChanged(LongActuator actuator, final long value)
  {
    if (actuator.longValue() != value)
    {
      actuator.send(value);
    }
  }
  
  int getAbsolutePowerLevel()
  {
    if (showingDelta())
    {
      return getDeltaPowerLevel();
    }
    else
    {
      return getPowerLevel();
    }
  }


  /**
   * Calling this while the delta is off also updates lockedNormalValue.
   */
  private int getPowerLevel()
  {
    if (showingDelta())
    {
      return lockedNormalValue;
    }
    else
    {
      return lockedNormalValue = getTraceValue(getNormalValue());
    }
  }


  /**
   * Delta power minus the normal power, or 0 when no delta is shown.
   */
  long getRelativeDeltaPowerLevel()
  {
    return showingDelta()
        ? getDeltaPowerLevel() - getPowerLevel()
        : 0;
  }
  
  
  private int getDeltaPowerLevel()
  {
    return getTraceValue(getAbsoluteDeltaValue());
  }
  
  
  /**
   * Returns NO_DATA for any x that is not a point of the trace instead of reading outside the
   * array.
   */
  private int getTraceValue(final long x)
  {
    final int xIndex = measurement.getIndexForXValue(x);
    if (xIndex < 0 || xIndex >= measurement.getTraceLength())
    {
      return NO_DATA;
    }
    else
    {
      return measurement.getTrace()[xIndex];
    }
  }


  /**
   * Get the <code>MarkerModel</code> for this <code>Marker</code>.
   *
   * @return the <code>MarkerModel</code> that represents this
   *         <code>Marker</code>.
   */
  public MarkerModel getMarkerModel()
  {
    return markerModel;
  }


  public void addMarkerListener(final MarkerListener markerListener)
  {
    markerListeners.addElement(markerListener);
  }


  public void removeMarkerListener(final MarkerListener markerListener)
  {
    markerListeners.removeElement(markerListener);
  }


  /**
   * Listeners are read by index from the shared Vector on each call.
   */
  private void fireMarkerUpdated()
  {
    for (int n = 0; n < markerListeners.size(); n++)
    {
      ((MarkerListener) markerListeners.elementAt(n)).markerUpdated();
    }
  }


  private long getStartValueFromTrace()
  {
    return analyzer.getTraceStartValue();
  }


  private long getStopValueFromTrace()
  {
    return analyzer.getTraceStopValue();
  }

  /**
   * Convenience method.
   * @return <code>true</code> if the current marker model is normal.
   */
  private boolean showingNormal()
  {
    return markerModel.showingNormal();
  }


  /**
   * Convenience method for delta drawing.
   * @return <code>true</code> if the current marker model is
   * showing the delta.
   */
  private boolean showingDelta()
  {
    return markerModel.showingDelta();
  }

  
  /**
   * Make this marker represent a physical trace measurement.
   */
  public void setMeasurement(final TraceMeasurement measurement)
  {
    this.measurement = measurement;
    boundMarker();
  }


  /**
   * Get the marker description.  This is a String for display
   * with the graph.  The values are drawn from this marker
   * and its <code>TraceAnalyzer</code>.
   *
   * @return <code>String</code> marker info
   */
  public String getDescription()
  {
    StringBuffer result = new StringBuffer(64);
    if (showingNormal() && analyzer != null
        && analyzer.getMeasurement() != null)
    {
      long markerXValue = getNormalValue();
      int markerPower = getPowerLevel();
      result
          .append(Text.MKR)
          .append(normalIcon.getLabel())
          .append(": ");
      // Only the normal power is checked; a delta that has no data is formatted like any other
      // value.
      if (markerPower == NO_DATA)
      {
        result.append('?');
      }
      else
      {
        formatValue(result, markerXValue, analyzer.getYAxisNormalStrategy(),
            markerPower, false);
        if (showingDelta())
        {
          // The stored delta is used, so with relativeDelta the offset from the normal marker is
          // shown and gets a '+' when it is not negative.
          long deltaXValue = markerModel.getDeltaValue().longValue();
          long deltaPower = getRelativeDeltaPowerLevel();
          result
              .append(" (")
              .append(Text.DELTA_SYMBOL)
              .append(' ');
          if (relativeDelta && deltaXValue >= 0)
          {
            result.append('+');
          }
          formatValue(result,
              deltaXValue, analyzer.getYAxisDeltaStrategy(), deltaPower, true);
          result.append(')');
        }
      }
    }
    return result.toString();
  }

  /**
   * signed puts '+' before a y value that is not negative; negative values carry their own sign
   * from the formatter.
   */
  private void formatValue(
      StringBuffer sb, long xValue, NumberFieldStrategy yStrategy,
      long yValue, boolean signed)
  {
    sb.append(analyzer.getXAxisStrategy().format(xValue));
    sb.append(", ");
    if (signed && yValue >= 0)
    {
      sb.append('+');
    }
    sb.append(yStrategy.format(yValue));
  }


  public void paint(
      final Component canvas, final Graphics g,
      final int[] traceXpts, final int[] traceYpts)
  {
    drawMarker(canvas, g, new Painter()
        {
          public void paint(
              final Component canvas, final Graphics g,
              final long xValue, final int xIndex,
              final boolean delta)
          {
            // traceXpts and traceYpts must be indexed like the trace, because xIndex is a trace
            // index.
            final int measurementX = traceXpts[xIndex];
            final int measurementY = traceYpts[xIndex];
            if (measurementX == NOT_DRAWN)
            {
              return;  // do nothing, but don't blow up
            }

            // The icon's bottom centre is placed on the trace point.
            final Icon icon = delta ? deltaIcon : normalIcon;
            icon.paintIcon(canvas, g,
                measurementX - icon.getIconWidth() / 2,
                measurementY - icon.getIconHeight());

          }
        }
    );
  }


  public void paintUsingVerticalLine(
      final Component canvas, final Graphics g,
      final int x0, final int y0, final int w, final int h,
      final boolean xAxisLinear)
  {
    drawMarker(canvas, g, new Painter()
        {
          public void paint(
              final Component canvas, final Graphics g,
              final long xValue, final int xIndex,
              final boolean delta)
          {
            final int traceLength = measurement.getTraceLength();
            final int measurementX
                = xAxisLinear ? xIndex : measurement.linearizeXValue(xIndex);
            // Maps the index onto the pixel width, so index 0 draws at x0 and the last index at x0
            // + w - 1; this needs a trace of at least two points.
            final int x = x0 + (w - 1) * measurementX / (traceLength - 1);
            final int bottomY = y0 + h;

            g.setColor(normalIcon.getColor());
            if (delta)
            {
              // The delta line is dashed with 3-pixel dashes every 6 pixels; the normal line is
              // solid.
              for (int y = y0 + 2; y < bottomY; y += 6)
              {
                g.drawLine(x, y, x, y + 2);
              }
            }
            else
            {
              g.drawLine(x, y0, x, y0 + h);
            }

            // Brackets above and below around vertical line,
            // hope we don't fall outside the painting box.
            g.drawLine(x - 2, y0 - 5, x, y0 - 1);
            g.drawLine(x + 2, y0 - 5, x, y0 - 1);
            g.drawLine(x - 2, bottomY + 5, x, bottomY + 1);
            g.drawLine(x + 2, bottomY + 5, x, bottomY + 1);
          }
        }
    );
  }


  private interface Painter
  {
    /**
     * Paint the part of the marker for which this class is responsible,
     * from the x value and index computed from that.
     * @param canvas the graphics was created from
     * @param g the graphics to paint with
     * @param xValue the marker value
     * @param xIndex the trace index found for xValue
     * @param delta true in delta mode
     */
    void paint(Component canvas, Graphics g, long xValue, int xIndex,
        boolean delta);
  }

  /**
   * Draw the marker using the provided Painter which paints a marker
   * vertical line or an icon.  Does nothing if the Marker is not visible.
   *
   * @param canvas the graphics was created from
   * @param g the graphics to paint with
   * @param painter a Painter to draw the part of this marker that is
   *    visible at the marker position
   */
  private void drawMarker(final Component canvas, final Graphics g,
      final Painter painter)
  {
    if (showingNormal() && analyzer != null
        && analyzer.getMeasurement() != null)
    {
      // Bounding before each draw keeps both markers inside the current trace range.
      boundMarker();
      drawMarkerPart(canvas, g, false, painter);  // normal marker
      if (showingDelta())
      {
        drawMarkerPart(canvas, g, true, painter);  // delta marker
      }
    }
  }


  /**
   * Draw part of the marker using the provided Painter which paints a marker
   * vertical line or an icon.
   *
   * @param canvas the graphics was created from
   * @param g the graphics to paint with
   * @param delta <code>true</code> for delta, <code>false</code> for normal
   * @param painter a Painter to draw the part of this marker that is
   *    visible at the marker position
   */
  private void drawMarkerPart(final Component canvas, final Graphics g,
      final boolean delta, final Painter painter)
  {
    long markerValue = delta
        ? getAbsoluteDeltaValue()
        : getNormalValue();
    // Parts outside the visible range are skipped; a normal marker hidden this way does not stop
    // the delta from being drawn.
    if (markerValue >= analyzer.getViewStartValue()
        && markerValue <= analyzer.getViewStopValue())
    {
      int xIndex = measurement.getIndexForXValue(markerValue);
      if (xIndex < 0)
      {
        logger.warn("Value " + markerValue
            + " not found in measurement with getIndexForXValue(), "
            + "most likely the measurement is invalid.");
        return;
      }
      painter.paint(canvas, g, markerValue, xIndex, delta);
    }
  }


  /**
   * Load a class with the given name.
   * This calls, internally, Class.forName().
   * @param className the name of the class to load
   * @return the Class object
   */
  static Class loadClass(final String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // A missing class is rethrown as an error, since the static logger cannot be created without
      // it.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
// end of class Marker
