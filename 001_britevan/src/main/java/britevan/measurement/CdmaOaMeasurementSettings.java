/*
 * Lazily created shared settings for the "cdmaOa" topic, holding seven long actuators that each
 * pair a key with a display label. The constructor adds them, gives four of them value ranges and
 * step sizes, then calls refresh(). The getters hand out those same actuator objects, and
 * clearInstance() makes the next instance() call build a new one.
 */
package britevan.measurement;

import britevan.util.Text;

public class CdmaOaMeasurementSettings extends CommonCdmaMeasurementSettings {
   private static CdmaOaMeasurementSettings instance;
   public static final String TOPIC_CDMA_OA = "cdmaOa";

   /**
    * These key strings are passed to the actuators below, tying each actuator to that key under
    * TOPIC.
    */
   public static final String KEY_CDMAOA_PWR_THLD      = "maxMp";
   public static final String KEY_CDMAOA_PLT_DOM       = "minPltDom";
   public static final String KEY_CDMAOA_AMP_CAP       = "ampCapState";
   public static final String KEY_CDMAOA_PLT_PWR       = "pilotPwr";
   public static final String KEY_CDMAOA_MAX_PA        = "ampCap";
   public static final String KEY_CDMAOA_DELTA_PAGE_PWR= "pagePwr";
   public static final String KEY_CDMAOA_DELTA_SYNC_PWR= "syncPwr";
   public static final String KEY_CDMAOA_FEET_METER    = "feetMeter";

   //reset metrics command
   public static final String KEY_CDMAOA_RESET_METRICS = "resetMetrics";
   public static final int    VALUE_CDMAOA_RESET_METRICS = 1;

   /**
    * Field initializers run after the superclass constructor returns and before the add() calls
    * below; amp cap and pilot power are watt-power actuators built with the text arguments "0.1"
    * and "300" or "100".
    */
   private LongActuator resetMetrics = new LongActuator(TOPIC,
                             KEY_CDMAOA_RESET_METRICS, Text.Reset_n_Metrics);
   private LongActuator ampCap = LongActuator.createWattsPower(TOPIC,
                             KEY_CDMAOA_MAX_PA, Text.Max_PA_Pwr, "0.1", "300");
   private LongActuator pilotPower = LongActuator.createWattsPower(TOPIC,
                             KEY_CDMAOA_PLT_PWR, Text.Pilot_Pwr, "0.1", "100");
   private LongActuator pagePower = LongActuator.createPower(TOPIC,
                             KEY_CDMAOA_DELTA_PAGE_PWR, Text.DeltaSymbol_Page_Pwr);
   private LongActuator syncPower = LongActuator.createPower(TOPIC,
                             KEY_CDMAOA_DELTA_SYNC_PWR, Text.DeltaSymbol_Sync_Pwr);
   private LongActuator pilotDominance = LongActuator.createPower(TOPIC,
                             KEY_CDMAOA_PLT_DOM, Text.Plt_Dom);
   private LongActuator multipathPower = LongActuator.createPower(TOPIC,
                             KEY_CDMAOA_PWR_THLD, Text.Mp_Pwr);

   protected CdmaOaMeasurementSettings() {
      super(TOPIC_CDMA_OA);
      add(resetMetrics);
      add(ampCap);
      add(pilotPower);
      add(pagePower);
      add(syncPower);
      add(pilotDominance);
      add(multipathPower);

      // Page and sync deltas accept -50000 to 10000 and move in steps of 1000; these bounds are in
      // the actuators' stored long values.
      pagePower.setValidator(new RangeValidator(-50000L, 10000L));
      syncPower.setValidator(new RangeValidator(-50000L, 10000L));
      pagePower.setIncrement(1000);
      syncPower.setIncrement(1000);

      // Pilot dominance spans 0 to 20000 with steps of 100; multipath power spans 0 to 2000 with
      // steps of 10.
      pilotDominance.setValidator(new RangeValidator(0L, 20000L));
      pilotDominance.setIncrement(100);

      multipathPower.setValidator(new RangeValidator(0L, 2000L));
      multipathPower.setIncrement(10);

      // Refresh comes last, after every actuator has been added and given its validator and
      // increment.
      refresh();
   }

   public static CdmaOaMeasurementSettings instance() {
      if (instance == null) {
         instance = new CdmaOaMeasurementSettings();
      }
      return instance;
   }

   public static void clearInstance() {
      instance = null;
   }

   public LongActuator getResetMetrics() {
      return resetMetrics;
   }

   public LongActuator getAmpCap() {
      return ampCap;
   }

   public LongActuator getPilotPower() {
      return pilotPower;
   }

   public LongActuator getPagePower() {
      return pagePower;
   }

   public LongActuator getSyncPower() {
      return syncPower;
   }

   public LongActuator getPilotDominance() {
      return pilotDominance;
   }

   public LongActuator getMultipathPower() {
      return multipathPower;
   }
}
