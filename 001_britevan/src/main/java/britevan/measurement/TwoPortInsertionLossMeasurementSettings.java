/*
 * Builds and holds, as one lazily created shared instance, the settings for a two-port insertion
 * loss measurement. addAdditionalActuators creates these actuators and registers them with add():
 * a source level with an Auto/Manual choice, a stashed manual value, an optimize mode list and a
 * reference level. The getters hand out those same objects. When the measurement factory reports
 * no "source" measurement, the Auto/Manual choice is locked, so any value requested through its
 * setValue is replaced by getValue(1). Source levels are held as whole thousandths of a dB and
 * shown in dB through a factor of 1000.
 */
package britevan.measurement;

import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.util.Text;

public class TwoPortInsertionLossMeasurementSettings extends
                                                     CommonLossMeasurementSettings
{
   /**
    * Topic for the source level, Auto/Manual and optimize mode actuators; the display topic
    * prefixes it to give "display.antInsLoss", which the stashed manual value uses.
    */
   public static final String TOPIC_TWO_PORT_INSERTIONLOSS = "antInsLoss";
   public static final String TOPIC_TWO_PORT_INSERTIONLOSS_DISPLAY = "display."
                                                                     + TOPIC_TWO_PORT_INSERTIONLOSS;

   /**
    * Package-visible property name of the manual source level; the Auto/Manual choice uses the key
    * below.
    */
   final static String COMMAND_PROCESSOR_KEY_SRCLVL = "srcAmp";

   final static String COMMAND_PROCESSOR_KEY_SRCLVL_AUTO = "autoSrcAmp";

   // reference level limits, in thousandths of a dB
   private static final int MAX_SRC_AMP = 2500 * 60;
   /**
    * The upper limit works out to 2500 * 60 = 150000, i.e. 150 dB, and the lower to -100000, i.e.
    * -100 dB. These bound only the reference level actuator; the source level range comes from
    * configureSourceLevel.
    */
   private static final int MIN_SRC_AMP_FOR_TWO_PORT = -100 * 1000;

   /**
    * Optimize mode list stored under "optMode": entry value 0 selects accuracy, 1 selects range.
    */
   public static final String KEY_OPT_MODE = "optMode";
   public final int VALUE_OPT_MODE_ACCURACY = 0;
   public final int VALUE_OPT_MODE_RANGE = 1;

   /**
    * Set by instance() on first use and reset to null by clearInstance().
    */
   private static TwoPortInsertionLossMeasurementSettings instance = null;

   /**
    * The actuator fields are assigned in addAdditionalActuators, not in the constructor, so they
    * stay null until that method has run.
    */
   private LongActuator refLevelForTwoPort;
   private LongActuator sourceLevel;
   private LongActuator stashedManualValue;
   private RestrictedListActuator sourceLevelAutoManual;
   private ListActuator optMode;

   // Constructor made private to this class for 'intended' singleton
   // implementation
   private TwoPortInsertionLossMeasurementSettings()
   {
      // Passes only the topic upward and does nothing else itself.
      super(TOPIC_TWO_PORT_INSERTIONLOSS);
   }


   /**
    * Order matters here: both source level actuators must exist and be configured before
    * makeStashedActuatorSet links them, and the Auto/Manual lock is decided before anything is
    * registered.
    */
   protected void addAdditionalActuators()
   {
      // Auto carries value 1 and Manual value 0; the stash link below keys on 0, the manual state.
      sourceLevelAutoManual = new RestrictedListActuator(
                                                         TOPIC_TWO_PORT_INSERTIONLOSS,
                                                         COMMAND_PROCESSOR_KEY_SRCLVL_AUTO,
                                                         Text.Source_Lev,
                                                         new Value[]
                                                         {
                                                          Value
                                                             .createValue(
                                                                          Text.Auto,
                                                                          1),
                                                          Value
                                                             .createValue(
                                                                          Text.Manual,
                                                                          0)
                                                         });
      // Manual source level under the measurement topic; the stashed copy lives under the display
      // topic instead, so the two hold separate values.
      sourceLevel = new LongActuator(
                                     TOPIC_TWO_PORT_INSERTIONLOSS,
                                     COMMAND_PROCESSOR_KEY_SRCLVL,
                                     Text.Source_Lev,
                                     new FactorConversion("dB", 1000)); // convert
                                                                        // from
                                                                        // thousanths

      // we need to stash the values for auto on and off
      stashedManualValue = new LongActuator(
                                            TwoPortInsertionLossMeasurementSettings.TOPIC_TWO_PORT_INSERTIONLOSS_DISPLAY,
                                            "stashedSourceLevel", // propertyName,
                                            "", // label
                                            new FactorConversion("dB", 1000));// convert
                                                                              // from
                                                                              // thousanths
      // set up range, increment etc
      configureSourceLevel(sourceLevel);
      // Both actuators get the same step and range, so a value moved between them is valid in
      // either.
      configureSourceLevel(stashedManualValue);

      // make the two stashed components of the auto-manual group
      makeStashedActuatorSet(
                             sourceLevelAutoManual, // auto manual state
                             sourceLevel, // manual value
                             stashedManualValue, // stashed manual
                             0); // input iff auto state is
                                 // manual

      // optimize mode
      optMode = new ListActuator(
                                 TOPIC_TWO_PORT_INSERTIONLOSS,
                                 KEY_OPT_MODE,
                                 Text.Optimize,
                                 new Value[]
                                 {
                                  Value
                                     .createValue(Text.Accy, VALUE_OPT_MODE_ACCURACY),
                                  Value
                                     .createValue(Text.Range, VALUE_OPT_MODE_RANGE)
                                 });

      // reference level
      refLevelForTwoPort = LongActuator.createRefLevelActuator(
                                                               DISPLAY_TOPIC,
                                                               0,
                                                               "dB",
                                                               MIN_SRC_AMP_FOR_TWO_PORT,
                                                               MAX_SRC_AMP,
                                                               getScaleDiv());

      // without the source measurement, only auto is allowed
      if (!MeasurementFactory.instance().measurementAvailable(
                                                              "source"))
         sourceLevelAutoManual.setOnlyAllowAuto(true);

      // put it together
      add(refLevelForTwoPort);
      add(sourceLevel);
      add(sourceLevelAutoManual);
      // The stashed value is registered alongside the live one, not merely linked to it.
      add(stashedManualValue);
      add(optMode);
   }


   /**
    * Steps are 1000 thousandths, so one increment moves 1 dB, and the validator bounds values to
    * -100000..100000, i.e. -100 dB to +100 dB. Example: -3500 shows as -3.5 dB and one increment
    * takes it to -2500, i.e. -2.5 dB.
    */
   private void configureSourceLevel(LongActuator actuator)
   {
      actuator.setIncrement(1000);
      actuator.setValidator(new RangeValidator(
                                               -100000L,
                                               100000L,
                                               2));
      actuator.setPalette(Palette.createSignedDecimal());
   }


   /**
    * Creates the object on the first call and returns that same object until clearInstance() is
    * called.
    */
   public static TwoPortInsertionLossMeasurementSettings instance()
   {
      if (instance == null)
         instance = new TwoPortInsertionLossMeasurementSettings();
      return instance;
   }


   /**
    * The next instance() call then builds a fresh object with new actuators; references already
    * handed out keep the old ones.
    */
   public static void clearInstance()
   {
      instance = null;
   }


   public LongActuator getRefLevel()
   {
      return refLevelForTwoPort;
   }


   public LongActuator getSourceLevel()
   {
      return sourceLevel;
   }


   /**
    * Typed as ValueInterface rather than LongActuator, so callers see only that interface's
    * methods.
    */
   public ValueInterface getStashedManualValue()
   {
      return stashedManualValue;
   }


   /**
    * Declared as ListActuator, so callers reach the restricted subclass through its base type.
    */
   public ListActuator getSourceLevelAutoManual()
   {
      return sourceLevelAutoManual;
   }


   public ListActuator getOptMode()
   {
      return optMode;
   }

   /**
    * ListActuator whose setValue can be locked to a single entry; this class uses it only for the
    * source level Auto/Manual choice.
    */
   private static class RestrictedListActuator extends ListActuator
   {
      /**
       * False by default, so values pass through unchanged until setOnlyAllowAuto(true) is called.
       */
      private boolean onlyAllowAuto;

      public RestrictedListActuator(
                                    String newTopic,
                                    String newPropertyName,
                                    String newLabel,
                                    Value[] newValues)
      {
         super(
               newTopic,
               newPropertyName,
               newLabel,
               newValues);
      }

      public void setOnlyAllowAuto(boolean onlyAllowAuto)
      {
         this.onlyAllowAuto = onlyAllowAuto;
      }


      /*package*/void setValue(Value newValue)
      {
         // When locked, the requested value is discarded and getValue(1) is stored through
         // setValueObject; otherwise the request is stored as given.
         if (onlyAllowAuto)
            super.setValueObject(getValue(1));
         else
            super.setValueObject(newValue);
      }
   }

}
