/*
 * Serves as the base for measurements whose integer trace spans evenly from a start x value to a
 * stop x value that subclasses supply. It converts between x values and trace indices by linear
 * interpolation over length minus one intervals, so the first index maps to the start and the last
 * index to the stop. It also finds the trace extremes, negates traces, keeps a traceInverted flag
 * and supplies EverestPeakFinder as the default peak finder.
 */
package britevan.measurement;

public abstract class TraceMeasurement extends PerishableMeasurement
        implements IndexToValueMapper
{
    static final long serialVersionUID = 5556608269358243090L;
    
    private boolean traceInverted;
    
    public abstract int[] getTrace();
    
    /**
     * Scans the whole trace and returns {min, max}; an empty trace gives {Integer.MAX_VALUE,
     * Integer.MIN_VALUE}.
     */
    public int[] getTraceMinMax()
    {
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        
        final int[] trace = getTrace();
        
        for(int i = getTraceLength() - 1; i >= 0; i--)
        {
            final int val = trace[i];
            min = Math.min(min, val);
            max = Math.max(max, val);
        }
        
        final int ar[] = new int[]{min, max};
        
        return ar;
    }
    
    public int getTraceLength()
    {
        return getTrace().length;
    }
    
    public abstract long getTraceStartValue();
    
    public abstract long getTraceStopValue();

    public abstract int getIntegerReadingValue(final int readingIndex);
    
    public abstract int getIntegerArrayReadingValue(final int readingIndex, final int pos);
    
    public abstract double getDoubleReadingValue(final int readingIndex);
    
    public abstract long getLongReadingValue(final int readingIndex);
    
    public PeakFinder createPeakFinder()
    {
        return new EverestPeakFinder();
    }
    
    
/* (non-Javadoc)
 * @see IndexToValueMapper#getIndexForXValue(long)
 */
    public int getIndexForXValue(final long xValue)
    {
        // The result is rounded to the nearest index and is not clamped to the trace. For example,
        // with start 1000, stop 2000, 256 points and x 1500: tmp = 500 * 255 = 127500, the
        // quotient is 127 and the remainder 500 is at least half of 1000, giving 128. A zero span
        // always maps to 0.
        final long tracestart = getTraceStartValue();
        final long span = getTraceStopValue() - tracestart;
        
        if (span == 0)
            return 0;
        
        final long tmp = (xValue - tracestart) * (getTraceLength() - 1);
        int index = (int) (tmp / span);
        
        final long rem = tmp % span;
        if (rem >= (span / 2))
        {
            index++;
        }
        
        return index;
    }
/* (non-Javadoc)
 * @see IndexToValueMapper#linearizeXValue(int)
 */
    public int linearizeXValue(final int index)
    {
        return index;
    }
/* (non-Javadoc)
 * @see IndexToValueMapper#getXValueForIndex(int)
 */
    public long getXValueForIndex(final int index)
    {
        // The inverse mapping truncates toward zero. With start 1000, stop 2000 and 256 points,
        // index 128 gives 1000 + 128000 / 255 = 1501. It needs at least two points, since it
        // divides by length minus one.
        final long tracestart = getTraceStartValue();
        final long tracewidth = getTraceStopValue() - tracestart;
        return tracestart + (index * tracewidth / (getTraceLength() - 1));
    }
    
    /**
     * Returns a new array with each element negated and leaves the input untouched.
     */
    public static int[] inverted(final int[] vert)
    {
        final int[] tmp = new int[vert.length];
        for(int i = 0; i < vert.length; i++)
        {
            tmp[i] = - vert[i];
        }
        return tmp;
    }
    
    public boolean isTraceInverted()
    {
        return traceInverted;
    }
    
    /**
     * This class only stores the flag; TwoPortInsertionLossMeasurement sets it to true in its
     * constructor.
     */
    public void setTraceInverted(final boolean traceInverted)
    {
        this.traceInverted = traceInverted;
    }
    
    public long getTraceCenterValue()
    {
        return getTraceStartValue() + getSpan() / 2;
    }
    
    public long getSpan()
    {
        return getTraceStopValue() - getTraceStartValue();
    }
}
