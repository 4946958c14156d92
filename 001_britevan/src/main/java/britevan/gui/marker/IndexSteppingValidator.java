package britevan.gui.marker;

import britevan.gui.analyzer.TraceAnalyzer;
import britevan.measurement.AbstractValidator;
import britevan.measurement.TraceMeasurement;

/**
 * An {@link AbstractValidator} which steps according to the
 * underlying trace's x-values' indices.
 */
public class IndexSteppingValidator
    extends AbstractValidator
{
  
  /**
   * Create a new instance.
   * @param analyzer the trace analyzer delivering relative values,
   *    providing a trace, and to be validated
   */
  public IndexSteppingValidator(final TraceAnalyzer analyzer)
  {
    this.analyzer = analyzer;
  }

  /**
   * Moves by dX trace points rather than by dX units, one point per step; dX of 0 returns x
   * unchanged. A step that finds no valid neighbour leaves the value where it is, so later steps
   * in the same call also stay put.
   */
  protected long doIncrement(final long x, final int dX)
  {
    long result = x;
    int steps = Math.abs(dX);
    final int direction = dX < 0 ? -1 : +1;
    for (; steps-- > 0; result = step(result, direction));

    return result;
  }


  /**
   * Decrementing by dX is incrementing by -dX, so the sign of dX picks the direction here as well.
   */
  protected long doDecrement(final long x, final int dX)
  {
    return doIncrement(x, -dX);
  }

  /**
   * Make a single step.
   * @param x the current value
   * @param direction +1 to go up, -1 to go down
   * @return the next valid value if found, the current value if not found
   */
  private long step(final long x, final int direction)
  {
    long result = x;
    
    final TraceMeasurement measurement = analyzer.getTraceMeasurement();
    if (measurement == null)
    {
      return result;  // nothing to step on
    }

    // A negative index means x is not a point of the trace; the step is then refused and x is
    // returned as given.
    final int xIndex
        = measurement.getIndexForXValue(convertRelativeToAbsolute(x));
    if (xIndex >= 0)
    {
      // At either end of the trace xIndex + direction falls outside the trace, and the isValid
      // check rejects the result so the value stays at the end point.
      final long nextX = convertAbsoluteToRelative(
          measurement.getXValueForIndex(xIndex + direction));
      if (isValid(nextX))
      {
        result = nextX;
      }
    }

    return result;
  }


  /**
   * With no measurement every value is accepted, so stepping and validation do not block input
   * before a trace arrives.
   */
  public boolean isValid(final long x)
  {
    final TraceMeasurement measurement = analyzer.getTraceMeasurement();
    if (measurement == null)
    {
      return true;
    }

    final int xIndex
        = measurement.getIndexForXValue(convertRelativeToAbsolute(x));
    return (xIndex >= 0 && xIndex < measurement.getTraceLength());
  }


  /**
   * Only text that parses as an int is checked; longer numbers, decimals and blank text are
   * reported as invalid.
   */
  public boolean isValid(final String text)
  {
    try
    {
      final int ival = Integer.parseInt(text);
      return isValid(ival);
    }
    catch (NumberFormatException e)
    {
      // doesn't look like an int according to parseInt
      return false;
    }
  }


  /**
   * An invalid x is replaced by the trace point nearest to it; on a tie the lower index wins
   * because only a strictly smaller distance replaces the best one.
   */
  public long validValue(final long x)
  {
    if (isValid(x))
    {
      return x;
    }
    else
    {
      final TraceMeasurement measurement = analyzer.getTraceMeasurement();
      long bestX = 0;
      long bestDeltaX = Long.MAX_VALUE;

      for (int i = 0, n = measurement.getTraceLength(); i < n; i++)
      {
        final long xFromN = convertAbsoluteToRelative(
            measurement.getXValueForIndex(i));
        final long deltaX = Math.abs(x - xFromN);
        if (deltaX < bestDeltaX)
        {
          bestDeltaX = deltaX;
          bestX = xFromN;
        }
      }

      // bestX is already relative, so it is returned as it is.
      return bestX;
    }
  }


  /**
   * Convert relative to absolute.  This implementation does nothing;
   * override for delta markers
   * @param x a value in relative mode
   * @return an absolute value
   */
  protected long convertRelativeToAbsolute(final long x)
  {
    return x;
  }
  
  
  /**
   * Convert absolute to relative.  This implementation does nothing;
   * override for delta markers
   * @param x a value in some absolute frame
   * @return a relative value
   */
  protected long convertAbsoluteToRelative(final long x)
  {
    return x;
  }
  
  
  /** The analyzer we check for valid X values. */
  private TraceAnalyzer analyzer;

}
//end of class IndexSteppingValidator
