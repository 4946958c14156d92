/*
 * Lazily created shared settings for the "cdmaAn" topic, refreshed once when built;
 * clearInstance() makes the next instance() call build and refresh a new one.
 */
package britevan.measurement;

public class CdmaMeasurementSettings extends CommonCdmaMeasurementSettings{
   private static CdmaMeasurementSettings instance;
   public static final String TOPIC_CDMA = "cdmaAn";

   protected CdmaMeasurementSettings() {
      super(TOPIC_CDMA);
      refresh();
   }

   public static CdmaMeasurementSettings instance() {
      if (instance == null) {
         instance = new CdmaMeasurementSettings();
      }
      return instance;
   }

   public static void clearInstance() {
      instance = null;
   }
}
