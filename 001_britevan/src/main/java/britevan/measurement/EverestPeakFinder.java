/*
 * Finds peaks in an integer trace by taking the tallest local maximum in a range, bounding it
 * where the smoothed trace starts rising again by a threshold, and recursing into the gaps left
 * and right of it. processTrace sets the shared state the helpers read (min/max,
 * traceStart/traceEnd) and collects Peak objects in the peaks vector. It then sorts them by raw
 * height, tallest first, and keeps up to MAX_PEAKS x-values. getNumPeaks and getPeakXValue read
 * those results, so processTrace must run before them.
 */
package britevan.measurement;

import britevan.util.Arrays;
import britevan.util.Comparator;
import britevan.util.FastMath;

import java.util.Vector;

public class EverestPeakFinder implements PeakFinder {
  /**
   * Caps how many peaks are reported; more may be found, but only the tallest 32 after sorting are
   * kept.
   */
  private static final int MAX_PEAKS = 32;
  /**
   * peakIndex is the position of the maximum; start and end are the bounds found on the smoothed
   * trace, which limit the ranges later searched for other peaks.
   */
  private static class Peak {
    private final int peakIndex;
    private final int start;
    private final int end;
    public Peak(int peakIndex, int start, int end) {
      this.peakIndex = peakIndex;
      this.start = start;
      this.end = end;
    }
  }
  
  private int smoothingFilterWidth;
  /**
   * Threshold in 1/256ths of the trace's overall range: with the default 7 and max-min of 1024, a
   * rise of more than 28 ends a peak's side.
   */
  private int minPeakHeight;

  private int traceStart;
  private int traceEnd;
  
  private final Vector peaks = new Vector();
  private int minValue;
  private int maxValue;
  /**
   * Results of the last processTrace call; null until the first call.
   */
  private long[] peakXValues;
  
  public EverestPeakFinder() {
    this(2, 7);
  }
  
  public EverestPeakFinder(int smoothingFilterWidth, int minPeakHeight) {
    this.smoothingFilterWidth = smoothingFilterWidth;
    this.minPeakHeight = minPeakHeight;
  }
  
  
  public void processTrace(int[] trace, int start, int length, IndexToValueMapper xValueMapper) {
    final int[] minMax = getMinMax(trace, start, length);
    minValue = minMax[0];
    maxValue = minMax[1];
    traceStart = start;
    traceEnd = start + length - 1;
    // Sized like the whole input so its indices line up with trace; only start..start+length-1 are
    // filled.
    final int[] smoothedTrace= new int[trace.length];
    FastMath.movingAverage(trace, start, smoothedTrace, start, length, smoothingFilterWidth);
    
    //keep recursively finding peaks until there are no more left
    findPeaks(trace, smoothedTrace, traceStart, traceEnd);
    
    // The vector is emptied after copying, so each processTrace call starts with no peaks found.
    Peak[] peakArray = new Peak[peaks.size()];
    peaks.copyInto(peakArray);
    peaks.removeAllElements();
    
    Arrays.sort(peakArray, new PeakComparator(trace));

    //find how many peaks to return
    int numPeaks = Math.min(peakArray.length, MAX_PEAKS);
    peakXValues = new long[numPeaks];
    for (int i = 0; i < numPeaks; i++) {
      Peak peak = peakArray[i];
      peakXValues[i] = xValueMapper.getXValueForIndex(peak.peakIndex);
    }
  }

  private static class PeakComparator implements Comparator {
    private final int[] trace;
    public PeakComparator(int[] trace) {
      this.trace = trace;
    }
    public int compare(Object o1, Object o2) {
      Peak p1 = (Peak) o1;
      Peak p2 = (Peak) o2;
      // p2 minus p1 sorts in descending order of the raw trace value at each peak.
      return trace[p2.peakIndex] - trace[p1.peakIndex];
    }
    
  }

  private void findPeaks(int[] trace, int[] smoothedTrace, int minAllowedOffset, int maxAllowedOffset) {

    // A gap below 2 means the bounds are adjacent or equal, leaving no interior index.
    if ((maxAllowedOffset - minAllowedOffset) < 2)
      //nothing between these two points to be a peak
      return;
    Peak curPeak = scanForPeak(trace, smoothedTrace, minAllowedOffset, maxAllowedOffset);
    if (curPeak == null)
      return;

    // Neighbouring ranges share their bounds, so a scan can find an already recorded maximum
    // again; stopping here ends that branch of the recursion.
    if (peakExists(curPeak))
      return;

    addPeak(curPeak);

    // The left range is cut at the end of the nearest peak already found below curPeak.start, or
    // at traceStart if there is none.
    int leftEnd = findFirstPeakEndBelow(curPeak.start);
    
    //recurvise on the point to the left of the peak peak
    findPeaks(trace, smoothedTrace, leftEnd, curPeak.start);
    // Nearest start of a known peak above curPeak.end, or traceEnd if none.
    int rightStart = findFirstPeakStartAbove(curPeak.end);
    //recurivse on the right side of the peak.
    findPeaks(trace, smoothedTrace, curPeak.end, rightStart);
  }

  private boolean peakExists(Peak p) {
    for (int i = 0; i < peaks.size(); i++) {
      Peak p2 = (Peak) peaks.elementAt(i);
      if (p2.peakIndex == p.peakIndex)
        return true;
    }
    return false;
  }
  
  private void addPeak(Peak p) {
    peaks.addElement(p);
  }

  private Peak scanForPeak(int[] trace, int[] smoothedTrace, int start, int end) {
    
    int maxIdx = -1;
    int maxValue = Integer.MIN_VALUE;
    // Both bounds are inclusive; the strict > keeps the first of equally tall local maxima.
    for (int i = start; i <= end; i++) {
      if (trace[i] > maxValue) {
        if (localMaximum(i, trace)) {
          maxValue = trace[i];
          maxIdx = i;
        }
      }
    }
    if (maxIdx < 0)
      return null;
    
    // Moves the index to the middle of a run of equal values so a flat top is reported at its
    // centre.
    maxIdx = centerOnPlateau(maxIdx, trace);
    
    //maxIdx is now the max idx
    int leftIdx = start;
    int minY = Integer.MAX_VALUE;
    
    // Walks left tracking the running minimum of the smoothed trace and stops once it climbs above
    // that minimum by the threshold, i.e. at the next rise; with no such rise the side runs to
    // start.
    for (int i = maxIdx; i >= start; i--) {
      if (smoothedTrace[i] < minY) {
        minY = smoothedTrace[i];
      }
      if (smoothedTrace[i] > (minY + (minPeakHeight * (this.maxValue - this.minValue))/256)) {
        leftIdx = i;
        break;
      }
    }
    
    int rightIdx = end;
    minY = Integer.MAX_VALUE;
    for (int i = maxIdx; i <= end; i++) {
      if (smoothedTrace[i] < minY) {
        minY = smoothedTrace[i];
      }
      if (smoothedTrace[i] > (minY +  (minPeakHeight * (this.maxValue - this.minValue))/256)) {
        rightIdx = i;
        break;
      }
    }
    return new Peak(maxIdx, leftIdx, rightIdx);
  }
  
  private int centerOnPlateau(int peakIndex, int[] trace) {
    int peakValue = trace[peakIndex];
    int lowerIndex = peakIndex, upperIndex = peakIndex;
    // Both loops stop one index past the plateau; for a plateau 10..12 they end at 9 and 13,
    // giving 9 + 4/2 = 11.
    while(lowerIndex >= traceStart && trace[lowerIndex] == peakValue)
      lowerIndex--;
    while(upperIndex <= traceEnd && trace[upperIndex] == peakValue)
      upperIndex++;
    return lowerIndex + (upperIndex - lowerIndex)/2;
  }
  
  private boolean localMaximum(int x, int[] trace) {
    int minX = x - 1;
    if (minX < 0)
      minX = 0;
    // The window is x-1..x+1, clipped to 0 at the left (so at x=0 it is 0..2) and to traceEnd at
    // the right; equal neighbours still count as a maximum.
    int maxX = minX + 3; //always check 3 values
    if (maxX > traceEnd + 1) {
      maxX = traceEnd + 1;
      //do not backfill maxX if we are near the end of an array
    }
    
    for (int i = minX; i < maxX; i++) {
      if (trace[i] > trace[x])
        return false;
    }
    return true;
  }

  private int findFirstPeakEndBelow(int x) {
    // Starts from the distance to traceStart and shrinks it to the closest peak end strictly below
    // x: for x=50, traceStart 0 and ends 20 and 45, the result is 45.
    int min = x - traceStart;
    for (int i = 0; i < peaks.size(); i++) {
      int delta = x - ((Peak) peaks.elementAt(i)).end;
      if (delta > 0 && delta < min)
        min = delta;
    }
    return x - min;
  }

  private int findFirstPeakStartAbove(int x) {
    // Mirror of the search below: distance to traceEnd shrunk to the closest peak start strictly
    // above x.
    int min = traceEnd - x;
    for (int i = 0; i < peaks.size(); i++) {
      int delta = ((Peak) peaks.elementAt(i)).start - x;
      if (delta > 0 && delta < min)
        min = delta;
    }
    return x + min;
  }
  
  private static int[] getMinMax(int[] trace, int start, int length) {
    int minValue = java.lang.Integer.MAX_VALUE;
    int maxValue = java.lang.Integer.MIN_VALUE;
    // end is exclusive; with length 0 the result stays at Integer.MAX_VALUE and Integer.MIN_VALUE.
    int end = start + length;
    for (int i = start; i < end; i++) {
      int val = trace[i];
      if (val < minValue)
        minValue = val;
      if (val > maxValue)
        maxValue = val;
    }
    return new int[] { minValue, maxValue };
  }

  
  public int getNumPeaks() {
    return peakXValues.length;
  }

  public long getPeakXValue(int peakOffset) {
    return peakXValues[peakOffset];
  }

  public String toString() {
    return new StringBuffer().append("Everest").append(" sm=").append(smoothingFilterWidth).append(" minPkH=").append(minPeakHeight)
        .toString();
  }
}
