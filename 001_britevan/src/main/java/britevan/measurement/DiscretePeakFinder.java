/*
 * Picks up to maxPeaks trace points in falling order of y value by rescanning the range once per
 * peak, then turns their indices into x values through the mapper. The results stay in fields
 * until the next processTrace call.
 */
package britevan.measurement;

public class DiscretePeakFinder implements PeakFinder {

	private final int maxPeaks;
	private long[] peakXValues;
	private int peakCount;
	
	public DiscretePeakFinder(int maxPeaks) {
		this.maxPeaks = maxPeaks;
	}

	public void processTrace(int[] yValues, int start, int length, IndexToValueMapper mapper) {
		peakCount = 0;
		final int[] indices  = new int[maxPeaks];
        // Starting at Integer.MAX_VALUE lets the first scan accept any value; each later scan
        // takes only values not above the previous peak. For y={3,7,7,1} with maxPeaks 2, the
        // peaks are indices 1 and 2.
        int max = Integer.MAX_VALUE;

        while(peakCount < maxPeaks) {
            int index = findNextValueNotGreaterThan(max, indices, yValues, start, length);
            // -1 means every index in the range is already a peak, so a short trace ends with
            // fewer than maxPeaks peaks.
            if(index < 0) break;
			indices[peakCount++] = index;
            max = yValues[index];
        }

		peakXValues = new long[peakCount];
		for (int i = 0; i < peakCount; i++) {
			peakXValues[i] = mapper.getXValueForIndex(indices[i]);
		}
	}

    // Index of the largest value not above max that is not yet a peak, or -1.
    private int findNextValueNotGreaterThan (int max, final int[] indices, 
					     final int[] array, final int start, final int length)
    {
        int index, peakValue = 0, peakIndex = -1;
		int endPos = start + length;

        for (index = start; index < endPos; index++) {
            int val = array[index];
			if (val <= max) {
				// The strict greater-than keeps the earliest index among equal values.
				if (peakIndex == -1 || val > peakValue) {
					boolean isPeak = true;
					for (int j = 0; j < peakCount; j++) {
						if (index == indices[j]) {
							isPeak = false;
							break;
						}
					}
					if (isPeak) {
						peakValue = val;
						peakIndex = index;
					}
				}
			}
        }
        
        return peakIndex;
    }
	
	public int getNumPeaks() {
		return peakCount;
	}

	/**
	 * i must be below getNumPeaks().
	 */
	public long getPeakXValue(int i) {
		return peakXValues[i];
	}

}
