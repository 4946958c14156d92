/*
 * Generates E1 measurement payloads. writePayload always emits 133 four-byte ints, and unpack
 * turns a stream back into a measurement through E1Measurement.unpack. When fixedData is set, the
 * payload is the public field values in declaration order followed by 31 filler ints. Otherwise
 * every int comes from one Random kept across calls. All the payload fields are public and
 * mutable, so a caller can change what the next fixed payload carries.
 */
package britevan.measurement;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Random;

public class E1MeasurementGenerator extends MeasurementGenerator
{
	/**
	 * Read at every writePayload call. It is false by default, which gives random payloads.
	 */
	public boolean                fixedData                       = false;
	/**
	 * Created without a seed, so the random payloads differ between instances and runs.
	 */
	private Random                random                          = new Random();
	// Data Fields
	public int                    currentAlarmIndicators          = 0x05555555, currentStatusIndicators =
	                                                                0xAAAAAAAA, currentErrorIndicators = 0x05555555,
	        currentMiscellaneousIndicators = 0xAAAAAAAA, receivedLevelPeakToPeak = 4, receivedLevelDbdsx = 5,
	        receivedFrequency = 6, elapsedTime = 7, primaryBpvErrorCount = 8, primaryBpvErrorRateMantissa = 9,
	        primaryBpvErrorRateExpnt = 10, primaryBpvErrorSeconds = 11, secondaryBpvErrorCount = 12,
	        secondaryBpvErrorRateMantissa = 13, secondaryBpvErrorRateExpnt = 10, secondaryBpvErrorSeconds = 15,
	        primaryFasErrorCount = 16, primaryFasErrorMantissa = 17, primaryFasErrorExpnt = 10,
	        primaryFasErrorSeconds = 19, secondaryFasErrorCount = 20, secondaryFasErrorMantissa = 21,
	        secondaryFasErrorExpnt = 10, secondaryFasErrorSeconds = 23, primaryMfasErrorCount = 24,
	        primaryMfasErrorMantissa = 25, primaryMfasErrorExpnt = 10, primaryMfasErrorSeconds = 27,
	        secondaryMfasErrorCount = 28, secondaryMfasErrorMantissa = 29, secondaryMfasErrorExpnt = 10,
	        secondaryMfasErrorSeconds = 31, primaryCrc4ErrorCount = 32, primaryCrc4ErrorMantissa = 33,
	        primaryCrc4ErrorExpnt = 10, primaryCrc4ErrorSeconds = 35, secondaryCrc4ErrorCount = 36,
	        secondaryCrc4ErrorMantissa = 37, secondaryCrc4ErrorExpnt = 10, secondaryCrc4ErrorSeconds = 39,
	        primaryEbitErrorCount = 40, primaryEbitErrorMantissa = 41, primaryEbitErrorExpnt = 10,
	        primaryEbitErrorSeconds = 43, secondaryEbitErrorCount = 44, secondaryEbitErrorMantissa = 45,
	        secondaryEbitErrorExpnt = 10, secondaryEbitErrorSeconds = 47, primarySignalLoss = 48,
	        primaryFrameSyncLoss = 49, primaryAIS = 50, primaryFas = 51, primaryMfas = 52, primaryTs16Ais = 53,
	        secondarySignalLoss = 54, secondaryFrameSyncLoss = 55, secondaryAIS = 56, secondaryFas = 57,
	        secondaryMfas = 58, secondaryTs16Ais = 59, primaryErrorFree = 60, primaryErrored = 61,
	        primarySeverelyErrored = 62, primaryAvailable = 63, primaryUnavailable = 64, primaryDegradedMinimum = 65,
	        secondaryErrorFree = 66, secondaryErrored = 67, secondarySeverelyErrored = 68, secondaryAvailable = 69,
	        secondaryUnavailable = 70, secondaryDegradedMinimum = 71, clockSlips = 72, clockSlipRateMantissa = 73,
	        clockSlipRateExponent = 10, peakPositiveWander = 75, peakNegativeWander = 76, positiveFrameSlips = 77,
	        negativeFrameSlips = 78, bitErrors = 79, bitErrorMantissa = 80, bitErrorExponent = 81,
	        bitErroredSeconds = 82, patternSyncLoss = 83, testPattern = 84, testDataRate = 85;
	// Derived Data
	public int                    primaryPercentErrorFreeSeconds  = 1,
	        primaryPercentErroredSeconds                          = 2, primaryPercentSeverelyErroredSeconds                         = 3,
	        primaryPercentAvailableSeconds                        = 4, primaryPercentUnavailableSeconds                             = 5,
	        primaryPercentDegradedMinutes                         = 6, secondaryPercentErrorFreeSeconds                             = 7,
	        secondaryPercentErroredSeconds                        = 8, secondaryPercentSeverelyErroredSeconds                       = 9,
	        secondaryPercentAvailableSeconds                      = 10, secondaryPercentUnavailableSeconds                          = 11,
	        secondaryPercentDegradedMinutes                       = 12;
	// Delay Data
	public int                    delayUnitIntervals              = 98, delayMicroseconds                                           = 99,
	        delayKiloFeet                                         = 100, delayMiles                                                 = 10;
	/**
	 * Both branches write exactly 133 ints, which is 532 bytes. The fixed branch has 102 field
	 * writes, 30 pattern ints and a trailing 1. Because the counts are equal, the payload length
	 * is the same whichever branch runs, and a change to either count breaks that.
	 */
	protected void writePayload(DataOutput out) throws IOException
	{
		// Toggling fixedData between calls switches the content of the next payload only; the
		// length stays the same.
		if (fixedData)
		{
			// The writes follow the field declarations: the data fields, then the derived
			// percentages, then the delay values. Changing the order or count changes the byte
			// layout that unpack later hands to E1Measurement.unpack.
			out.writeInt(currentAlarmIndicators);
			out.writeInt(currentStatusIndicators);
			out.writeInt(currentErrorIndicators);
			out.writeInt(currentMiscellaneousIndicators);
			// Values are written as they are held, with no scaling, range check or conversion. The
			// many exponent fields that default to 10 therefore appear as 10.
			out.writeInt(receivedLevelPeakToPeak);
			out.writeInt(receivedLevelDbdsx);
			out.writeInt(receivedFrequency);
			out.writeInt(elapsedTime);
			out.writeInt(primaryBpvErrorCount);
			out.writeInt(primaryBpvErrorRateMantissa);
			out.writeInt(primaryBpvErrorRateExpnt);
			out.writeInt(primaryBpvErrorSeconds);
			out.writeInt(secondaryBpvErrorCount);
			out.writeInt(secondaryBpvErrorRateMantissa);
			out.writeInt(secondaryBpvErrorRateExpnt);
			out.writeInt(secondaryBpvErrorSeconds);
			out.writeInt(primaryFasErrorCount);
			out.writeInt(primaryFasErrorMantissa);
			out.writeInt(primaryFasErrorExpnt);
			out.writeInt(primaryFasErrorSeconds);
			out.writeInt(secondaryFasErrorCount);
			out.writeInt(secondaryFasErrorMantissa);
			out.writeInt(secondaryFasErrorExpnt);
			out.writeInt(secondaryFasErrorSeconds);
			out.writeInt(primaryMfasErrorCount);
			out.writeInt(primaryMfasErrorMantissa);
			out.writeInt(primaryMfasErrorExpnt);
			out.writeInt(primaryMfasErrorSeconds);
			out.writeInt(secondaryMfasErrorCount);
			out.writeInt(secondaryMfasErrorMantissa);
			out.writeInt(secondaryMfasErrorExpnt);
			out.writeInt(secondaryMfasErrorSeconds);
			out.writeInt(primaryCrc4ErrorCount);
			out.writeInt(primaryCrc4ErrorMantissa);
			out.writeInt(primaryCrc4ErrorExpnt);
			out.writeInt(primaryCrc4ErrorSeconds);
			out.writeInt(secondaryCrc4ErrorCount);
			out.writeInt(secondaryCrc4ErrorMantissa);
			out.writeInt(secondaryCrc4ErrorExpnt);
			out.writeInt(secondaryCrc4ErrorSeconds);
			out.writeInt(primaryEbitErrorCount);
			out.writeInt(primaryEbitErrorMantissa);
			out.writeInt(primaryEbitErrorExpnt);
			out.writeInt(primaryEbitErrorSeconds);
			out.writeInt(secondaryEbitErrorCount);
			out.writeInt(secondaryEbitErrorMantissa);
			out.writeInt(secondaryEbitErrorExpnt);
			out.writeInt(secondaryEbitErrorSeconds);
			out.writeInt(primarySignalLoss);
			out.writeInt(primaryFrameSyncLoss);
			out.writeInt(primaryAIS);
			out.writeInt(primaryFas);
			out.writeInt(primaryMfas);
			out.writeInt(primaryTs16Ais);
			out.writeInt(secondarySignalLoss);
			out.writeInt(secondaryFrameSyncLoss);
			out.writeInt(secondaryAIS);
			out.writeInt(secondaryFas);
			out.writeInt(secondaryMfas);
			out.writeInt(secondaryTs16Ais);
			out.writeInt(primaryErrorFree);
			out.writeInt(primaryErrored);
			out.writeInt(primarySeverelyErrored);
			out.writeInt(primaryAvailable);
			out.writeInt(primaryUnavailable);
			out.writeInt(primaryDegradedMinimum);
			out.writeInt(secondaryErrorFree);
			out.writeInt(secondaryErrored);
			out.writeInt(secondarySeverelyErrored);
			out.writeInt(secondaryAvailable);
			out.writeInt(secondaryUnavailable);
			out.writeInt(secondaryDegradedMinimum);
			out.writeInt(clockSlips);
			out.writeInt(clockSlipRateMantissa);
			out.writeInt(clockSlipRateExponent);
			out.writeInt(peakPositiveWander);
			out.writeInt(peakNegativeWander);
			out.writeInt(positiveFrameSlips);
			out.writeInt(negativeFrameSlips);
			out.writeInt(bitErrors);
			out.writeInt(bitErrorMantissa);
			out.writeInt(bitErrorExponent);
			out.writeInt(bitErroredSeconds);
			out.writeInt(patternSyncLoss);
			out.writeInt(testPattern);
			out.writeInt(testDataRate);
			// The derived percentages come straight from their own public fields; nothing here
			// computes them from the counts above.
			out.writeInt(primaryPercentErrorFreeSeconds);
			out.writeInt(primaryPercentErroredSeconds);
			out.writeInt(primaryPercentSeverelyErroredSeconds);
			out.writeInt(primaryPercentAvailableSeconds);
			out.writeInt(primaryPercentUnavailableSeconds);
			out.writeInt(primaryPercentDegradedMinutes);
			out.writeInt(secondaryPercentErrorFreeSeconds);
			out.writeInt(secondaryPercentErroredSeconds);
			out.writeInt(secondaryPercentSeverelyErroredSeconds);
			out.writeInt(secondaryPercentAvailableSeconds);
			out.writeInt(secondaryPercentUnavailableSeconds);
			out.writeInt(secondaryPercentDegradedMinutes);
			// The four delay values close the field section, bringing the field writes to 102.
			out.writeInt(delayUnitIntervals);
			out.writeInt(delayMicroseconds);
			out.writeInt(delayKiloFeet);
			out.writeInt(delayMiles);
			// Writes 30 ints taken from the low four bits of the index. i = 0..15 gives 0..15, and
			// i = 16..29 wraps to give 0..13.
			for (int i = 0; i < 30; i++)
			{
				out.writeInt(i & 0x0F);
			}
			// The last fixed int, which brings the total to 133.
			out.writeInt(1);
		}
		else
		{
			// The 133 here matches the fixed branch's count. nextInt covers the whole int range,
			// negatives included, so these values follow none of the field layouts above.
			for (int i = 0; i < 133; i++)
			{
				out.writeInt(random.nextInt());
			}
		}
	}
	/**
	 * Decoding is left entirely to E1Measurement.unpack. Any IOException from the stream passes
	 * straight up to the caller.
	 */
	protected Measurement unpack(DataInput in) throws IOException
	{
		return E1Measurement.unpack(in);
	}
}
