/*
 * Offers a single unit that expresses a frequency as a whole number of channels of the current
 * band's channel width, read from the BandSelector on every call so a band change takes effect at
 * once.
 */
package britevan.measurement;

import britevan.gui.valueobject.Conversion;
import britevan.util.chanstd.Band;
import britevan.util.chanstd.BandSelector;

public class ChannelCountUnits extends UnitsFactory {

   // Member variables
   private BandSelector bandSelector;

   // Constructor
   public ChannelCountUnits(BandSelector bandSelector) {
      this.bandSelector = bandSelector;
   }

   private ChannelCountConversion channelCountConversion = new ChannelCountConversion();

   public Conversion[] getUnits() {
      return new Conversion[]{channelCountConversion};
   }

   public String toString(long frequency) {
      return channelCountConversion.toString(frequency);
   }

   public Conversion getDefaultUnits() {
      return channelCountConversion;
   }

   /**
    * Ignored, since the channel-count conversion is the only unit offered.
    */
   public void setDefaultUnits(Conversion units) {
   }

   int getIncrement() {
      // One step is one channel width, truncated to int.
      return (int) Band.getCurrentBandChannelWidth(bandSelector);
   }

   private class ChannelCountConversion extends Conversion {
      public String getLabel() {
         return "";
      }

      // Converts a channel count to a frequency
      public long longValue(String value) {
         return channelToFrequency(Integer.parseInt(value));
      }

      public String toString(long iuValueFreq) {
         return Integer.toString(frequencyToChannels(iuValueFreq));
      }

      private int frequencyToChannels(long iuValueFreq) {
         long bandWidth = getBandWidth();
         long frequencyChannels = iuValueFreq / bandWidth;
         // Rounds to the nearest channel, halves up: with width 30000, 44999 gives 1 and 45000
         // gives 2; a zero width throws ArithmeticException.
         if (iuValueFreq % bandWidth >= bandWidth / 2L) {
            frequencyChannels += 1L;
         }
         return (int) frequencyChannels;
      }

      private long getBandWidth() {
         return Band.getCurrentBandChannelWidth(bandSelector);
      }

      private long channelToFrequency(int numChannels) {
         // numChannels is widened to long by the long width, so the product is computed in long
         // arithmetic.
         return numChannels * getBandWidth();
      }
      public long increment( int n ) {
         throw new RuntimeException("Method ChannelCountConversion.increment() not implemented");
      }

   }

}
