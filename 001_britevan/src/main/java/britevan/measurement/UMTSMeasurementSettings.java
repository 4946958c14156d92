/*
 * Holds the settings for a UMTS analysis as one shared instance. Each actuator is a final field
 * created during field initialization. The constructor then registers most of them with add(),
 * sets defaults and ranges, and wires two listeners that keep dependent values in range. Width
 * caps the zoom position so that position plus width stays within 512 after either one changes.
 * The S-CCPCH spread factor sets the valid channel range. The centre frequency takes its units,
 * channel standard and steps from the shared display-global settings, and refresh() runs last.
 */
package britevan.measurement;

import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.util.Text;
import britevan.util.chanstd.BandSelector;

public class UMTSMeasurementSettings extends MeasurementSettings
{
   /**
    * Measurement topic; DISPLAY_TOPIC prefixes it to give "display.umtsAn", used by the view,
    * position, width, reference and stashed loss actuators.
    */
   public static final String TOPIC = "umtsAn";
   public static final String DISPLAY_TOPIC = "display." + TOPIC;

   /**
    * Int values stored by viewMode for its Zoom and Full entries.
    */
   final public static int VIEWMODE_ZOOM = 0;
   final public static int VIEWMODE_FULL = 1;

   /**
    * Int values of the reference list; isRelative tests against REF_REL, which the constructor
    * sets as the default.
    */
   final public static int REF_REL = 0;
   final public static int REF_ABS = 1;

   /**
    * Created lazily by the synchronized instance() and dropped by clearInstance().
    */
   private static UMTSMeasurementSettings instance = null;

   /**
    * Field initializers like this run after super(TOPIC) returns and before the rest of the
    * constructor body, so every actuator exists by the time add() is called.
    */
   private final ListActuator viewMode = new ListActuator(DISPLAY_TOPIC,
                                                          "viewMode",
                                                          Text.View,
                                                          new Value[] { Value
                                                                           .createValue(
                                                                                        Text.Zoom,
                                                                                        VIEWMODE_ZOOM),
                                                                       Value
                                                                           .createValue(
                                                                                        Text.Full,
                                                                                        VIEWMODE_FULL) });

   /**
    * Zoom start position; the constructor bounds it to 0..511 with step 5 and clamps it against
    * width.
    */
   private final LongActuator position = new LongActuator(DISPLAY_TOPIC,
                                                          "position",
                                                          Text.Position);

   /**
    * Zoom width choices are 32, 64 and 128. The constructor makes 128 the default, which allows
    * start positions up to 384.
    */
   private final ListActuator width = new ListActuator(DISPLAY_TOPIC,
                                                       "width",
                                                       Text.Width,
                                                       new Value[] {
                                                                    Value
                                                                        .createValue(
                                                                                     "32",
                                                                                     32),
                                                                    Value
                                                                        .createValue(
                                                                                     "64",
                                                                                     64),
                                                                    Value
                                                                        .createValue(
                                                                                     "128",
                                                                                     128) });

   /**
    * Off/On switch built by makeBooleanActuator, with Off stored as 0 and On as 1.
    */
   private final ListActuator sccpchEnabled = makeBooleanActuator(
                                                                  "sccpchEnabled",
                                                                  Text.S_CCPCH_n_Enable);

   private final ListActuator pichEnabled = makeBooleanActuator(
                                                                "pichEnabled",
                                                                Text.PICH_n_Enable);

   /**
    * Each entry's int equals its label, running through powers of two from 4 to 256. Any change
    * resets the S-CCPCH channel range to 0..factor-1.
    */
   private final ListActuator sccpchSpreadFactor = new ListActuator(
                                                                    UMTSMeasurementSettings.TOPIC,
                                                                    "sccpchSf",
                                                                    Text.Spread_n_Factor,
                                                                    new Value[] {
                                                                                 Value
                                                                                     .createValue(
                                                                                                  "4",
                                                                                                  4),
                                                                                 Value
                                                                                     .createValue(
                                                                                                  "8",
                                                                                                  8),
                                                                                 Value
                                                                                     .createValue(
                                                                                                  "16",
                                                                                                  16),
                                                                                 Value
                                                                                     .createValue(
                                                                                                  "32",
                                                                                                  32),
                                                                                 Value
                                                                                     .createValue(
                                                                                                  "64",
                                                                                                  64),
                                                                                 Value
                                                                                     .createValue(
                                                                                                  "128",
                                                                                                  128),
                                                                                 Value
                                                                                     .createValue(
                                                                                                  "256",
                                                                                                  256) });

   /**
    * S-CCPCH channel number. Its range is set by the spread factor listener and its default is 6.
    */
   private final LongActuator sccpchLocation = new LongActuator(
                                                                UMTSMeasurementSettings.TOPIC,
                                                                "sccpchCh",
                                                                Text.Channel);

   /**
    * PICH channel number, with a fixed range of 0..255 and a default of 32.
    */
   private final LongActuator pichLocation = new LongActuator(
                                                              UMTSMeasurementSettings.TOPIC,
                                                              "pichCh",
                                                              Text.Channel);

   /**
    * Abs is listed first, but the constructor sets REF_REL as the starting value.
    */
   private final ListActuator reference = new ListActuator(
                                                           DISPLAY_TOPIC,
                                                           "reference",
                                                           Text.Ref_Level,
                                                           new Value[] {
                                                                        Value
                                                                            .createValue(
                                                                                         Text.Abs,
                                                                                         REF_ABS),
                                                                        Value
                                                                            .createValue(
                                                                                         Text.Rel,
                                                                                         REF_REL) });

   // center frequency
   private final FrequencyActuator centerFreq = CenterFrequencyActuator
                                                   .createCenterFrequencyActuator(
                                                                                  TOPIC,
                                                                                  "cf");

   /**
    * Manual scrambling code, bounded to 0..511 in the constructor. scramblingCodeAuto is the
    * separate Auto (1) / Manual (0) choice for it; no stash link between the two is set up here.
    */
   private final LongActuator scramblingCode = new LongActuator(
                                                                TOPIC,
                                                                "sc",
                                                                Text.Scramble_Code);
   private final ListActuator scramblingCodeAuto = new ListActuator(
                                                                    TOPIC,
                                                                    "scAuto",
                                                                    Text.Scramble_Code,
                                                                    new Value[] {
                                                                                 Value
                                                                                     .createValue(
                                                                                                  Text.Auto,
                                                                                                  1),
                                                                                 Value
                                                                                     .createValue(
                                                                                                  Text.Manual,
                                                                                                  0) });

   /**
    * Entries are listed slowest first. The stored int is 2 for slow, 1 for normal and 0 for fast,
    * so a larger value means a slower measurement.
    */
   private final ListActuator speedOfTheMeasurement = new ListActuator(
                                                                       TOPIC,
                                                                       "measSpeed",
                                                                       Text.Meas_Time,
                                                                       new Value[] {
                                                                                    Value
                                                                                        .createValue(
                                                                                                     Text.Slow,
                                                                                                     2),
                                                                                    Value
                                                                                        .createValue(
                                                                                                     Text.Normal,
                                                                                                     1),
                                                                                    Value
                                                                                        .createValue(
                                                                                                     Text.Fast,
                                                                                                     0) });

   /**
    * Offset accepted from -20000 to 20000, in the raw units the createPower actuator works in.
    */
   private final LongActuator thresholdOffset = LongActuator
                                                   .createPower(
                                                                TOPIC,
                                                                "threshOffset",
                                                                Text.Auto_Thres_n_Offset,
                                                                new RangeValidator(
                                                                                   -20000,
                                                                                   20000,
                                                                                   2));

   /**
    * Level accepted from -45000 up to 0, so only zero or negative values validate.
    */
   private final LongActuator thresholdLevel = LongActuator.createPower(
                                                                        TOPIC,
                                                                        "threshLv",
                                                                        Text.Threshold,
                                                                        new RangeValidator(
                                                                                           -45000,
                                                                                           0,
                                                                                           2));

   /**
    * Auto (1) / Manual (0) choice for the threshold; this class sets up no listener or stash link
    * between it and thresholdLevel.
    */
   private final ListActuator thresholdAuto = new ListActuator(
                                                               TOPIC,
                                                               "threshAuto",
                                                               Text.Threshold,
                                                               new Value[] {
                                                                            Value
                                                                                .createValue(
                                                                                             Text.Auto,
                                                                                             1),
                                                                            Value
                                                                                .createValue(
                                                                                             Text.Manual,
                                                                                             0) });

   // input loss actuators (and stashing loss actuator)
   private final LongActuator rfInLoss = LongActuator.createLoss(
                                                                 TOPIC,
                                                                 "atten",
                                                                 Text.RF_IN_Loss,
                                                                 0);

   /**
    * Shares the property name "atten" with rfInLoss but lives under DISPLAY_TOPIC, so the two keep
    * separate values. makeStashedLossActuatorSet below ties both to lossToggle, and both default
    * to 0.
    */
   private final LongActuator stashiedLoss = LongActuator
                                                .createStashingLoss(
                                                                    DISPLAY_TOPIC, // topic
                                                                    "atten", // property name
                                                                    0); // default

   // input loss on/off toggle
   private final ListActuator lossToggle = new ListActuator("display.global", "lossToggle", Text.RF_IN_Loss, createOnOffValueSet());

   /**
    * Averaging off/on under TOPIC; numAverages is the count that goes with it, created with 100
    * passed to createNumAverages.
    */
   private final ListActuator averaging = ListActuator
                                             .createAveragingOffOn(TOPIC);

   private final LongActuator numAverages = LongActuator.createNumAverages(
                                                                           TOPIC,
                                                                           100);

   /**
    * Public, so code can build instances outside instance(), each with its own actuators. The body
    * runs in this order: register actuators, link the loss stash, set defaults and ranges, attach
    * listeners, configure the frequency, refresh.
    */
   public UMTSMeasurementSettings()
   {
      super(TOPIC);

      // Unlike the other actuators, position and width are not passed to add(); they are
      // configured further down.
      add(viewMode);
      add(sccpchEnabled);
      add(pichEnabled);

      add(sccpchLocation);
      add(pichLocation);
      add(reference);
      add(centerFreq);
      add(scramblingCode);
      add(scramblingCodeAuto);
      add(speedOfTheMeasurement);
      add(thresholdOffset);
      add(thresholdLevel);
      add(thresholdAuto);

      // Loss actuators are registered before the stash link is made. lossToggle uses the topic
      // "display.global" rather than this measurement's topic.
      add(rfInLoss);
      add(stashiedLoss);
      add(lossToggle);
      add(averaging);
      add(numAverages);
      add(sccpchSpreadFactor);

      // set up stashed values
      makeStashedLossActuatorSet(lossToggle, rfInLoss, stashiedLoss);
      // Relative is the starting mode, so isRelative() returns true until the reference changes.
      reference.setValue(REF_REL);

      // 0..511 covers the whole 512-position span, and one increment moves 5 positions.
      position.setValidator(new RangeValidator(0, 511));
      position.setIncrement(5);
      position.setWebPlugConversion(WebplugConversions.createNull());

      // Width is set to 128 before the shared listener is attached, so this assignment triggers no
      // clamping.
      width.setValue(128);
      width.setWebPlugConversion(WebplugConversions.createNull());

      // One listener serves both position and width: whichever changes, position is pulled back to
      // 512 - width if it is larger. Example: width 128 with position 400 gives maxPos 384, so 384
      // is sent. With width 32 the same 400 stays, since maxPos is then 480.
      final ValueListener widthPositionListener = new ValueListener()
      {
         public void valueChanged(ValueInterface sender)
         {
            // if the current position exceeds the max pos we must limit
            // otherwise there won't be enough width
            int maxPos = 512 - width.intValue();
            // The listener only ever lowers the position. If send(maxPos) fires listeners again,
            // the re-check finds position equal to maxPos and does nothing more.
            if (position.intValue() > maxPos)
               position.send(maxPos);
         }
      };

      position.addValueListener(widthPositionListener);
      width.addValueListener(widthPositionListener);

      // Long labels name the channel type, since both location actuators share the short label
      // Channel.
      sccpchSpreadFactor.setLongLabel(Text.S_CCPCH_Spread_Factor);
      sccpchLocation.setLongLabel(Text.S_CCPCH_Channel);
      pichLocation.setLongLabel(Text.PICH_Channel);

      // Re-derives the S-CCPCH channel range whenever the spread factor changes. For example, 16
      // gives 0..15 and 256 gives 0..255. Only the validator is replaced; a current channel above
      // the new limit is not changed here, and this constructor sets no range on sccpchLocation
      // before the first change.
      sccpchSpreadFactor.addValueListener(new ValueListener()
      {
         public void valueChanged(ValueInterface sender)
         {
            sccpchLocation.setValidator(new RangeValidator(0, sccpchSpreadFactor.intValue() - 1));
         }
      });

      // The PICH range is fixed and does not depend on the spread factor.
      pichLocation.setValidator(new RangeValidator(0, 255));
      sccpchLocation.setValue(6);
      pichLocation.setValue(32);

      // 0..511 admits 512 scrambling codes.
      scramblingCode.setValidator(new RangeValidator(0, 511));

      // setup valdiating/scaling domains for frequencies
      DisplayGlobalMeasurementSettings dgms = DisplayGlobalMeasurementSettings
         .instance();
      // The configurator is not stored. Its constructor receives centerFreq, the units, channel
      // standard, channel step and frequency step from DisplayGlobalMeasurementSettings, and the
      // global band selector.
      new FreqChanActuatorConfigurator(
                                       centerFreq, // cf
                                       dgms.getChanFreqUnits(), // units
                                       dgms.getChanStd(), // chanstd
                                       dgms.getChannelStep(), // chan step
                                       dgms.getFrequencyStep(), // freq step
                                       BandSelector.getGlobalBandSelector()); // band
                                                                              // select
      refresh();
   }


   /**
    * Synchronized on the class, so threads racing on the first call share one instance;
    * clearInstance() uses the same lock.
    */
   public static synchronized UMTSMeasurementSettings instance()
   {
      if (instance == null)
         instance = new UMTSMeasurementSettings();
      return instance;
   }


   /**
    * The next instance() call builds a new object with fresh actuators; listeners attached to the
    * old actuators stay attached to those.
    */
   public static synchronized void clearInstance()
   {
      instance = null;
   }


   /**
    * Called from field initializers, so it relies only on the static TOPIC; instance fields
    * declared after the calling field are still null at that point.
    */
   private ListActuator makeBooleanActuator(String propertyName, String label)
   {
      return new ListActuator(TOPIC, propertyName, label, new Value[] {
                                                                       Value
                                                                           .createValue(
                                                                                        Text.Off,
                                                                                        0),
                                                                       Value
                                                                           .createValue(
                                                                                        Text.On,
                                                                                        1) });
   }


   public ListActuator getViewMode()
   {
      return viewMode;
   }


   public LongActuator getPosition()
   {
      return position;
   }


   public ListActuator getWidth()
   {
      return width;
   }


   public ListActuator getAveraging()
   {
      return averaging;
   }


   public LongActuator getNumAverages()
   {
      return numAverages;
   }


   public ListActuator getSCCPCHEnabled()
   {
      return sccpchEnabled;
   }


   public ListActuator getPICHEnabled()
   {
      return pichEnabled;
   }


   public LongActuator getSCCPCHLocation()
   {
      return sccpchLocation;
   }


   public LongActuator getPICHLocation()
   {
      return pichLocation;
   }


   public ListActuator getReference()
   {
      return reference;
   }


   /**
    * True when the reference's int equals REF_REL (0); REF_ABS (1) gives false.
    */
   public boolean isRelative()
   {
      return reference.intValue() == REF_REL;
   }


   public FrequencyActuator getCenterFreq()
   {
      return centerFreq;
   }


   public LongActuator getScramblingCode()
   {
      return scramblingCode;
   }


   public ListActuator getScramblingCodeAuto()
   {
      return scramblingCodeAuto;
   }


   public ListActuator getSpeedOfTheMeasurement()
   {
      return speedOfTheMeasurement;
   }


   public LongActuator getThresholdOffset()
   {
      return thresholdOffset;
   }


   public LongActuator getThresholdLevel()
   {
      return thresholdLevel;
   }


   public ListActuator getThresholdAuto()
   {
      return thresholdAuto;
   }


   /**
    * Live loss under TOPIC; getStashedLoss returns the DISPLAY_TOPIC copy that has the same
    * property name.
    */
   public LongActuator getRFInLoss()
   {
      return rfInLoss;
   }


   public ListActuator getSCCPCHSpreadFactor()
   {
      return sccpchSpreadFactor;
   }


   public LongActuator getStashedLoss()
   {
      return stashiedLoss;
   }


   /**
    * Toggle whose state is tied to the loss pair by makeStashedLossActuatorSet in the constructor.
    */
   public ListActuator getLossToggle()
   {
      return lossToggle;
   }

}
