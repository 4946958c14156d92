/*
 * Holds the global display options as a single instance built on first use: channel and frequency
 * step sizes, automatic or manual frequency stepping, whether values show as frequency or channel,
 * the channel standard, RF input loss and a GPS/location toggle. The constructor registers seven
 * of these actuators with the base settings under the "display.global" topic. It then applies
 * defaults, validators and conversions, and calls refresh(). Other code reaches the actuators
 * through the getters on instance(). clearInstance() drops the instance, so the next instance()
 * call rebuilds it with defaults.
 */
package britevan.measurement;

import britevan.gui.cdma.LocationMonitorWindow;
import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.util.Text;
import britevan.util.chanstd.Band;

/**
 * Contains commands for controlling options which affect how
 * measurements are displayed.
 * <p>
 * Contains Actuator objects that control display options.
 */

public
class DisplayGlobalMeasurementSettings extends MeasurementSettings
{

   private static final String TOPIC = "display.global";

   private static DisplayGlobalMeasurementSettings instance;

   private LongActuator channelStep =
      new LongActuator(TOPIC, "ccStep", Text.Chan_Step, 50) {
         // Forwards only a changed value, so sending the step already held does nothing.
         public void send (long newValue)
         {
            if (longValue() != newValue) {
               super.send(newValue);
            }
         }
      };
      
   private FrequencyActuator frequencyStep =
      new FrequencyActuator(TOPIC, "cfStep", Text.Freq_Step);
      
   private ListActuator frequencyAutoStepEnabled =
      new ListActuator(TOPIC, "cfStepAuto", Text.Freq_Step, new Value[] {
         Value.createValue(Text.Auto, 1),
         Value.createValue(Text.Manual, 0)
      });

   private ListActuator chanFreqUnits =
      new ListActuator(TOPIC, "freqChanUnits", Text.Units, new Value[] {
         Value.createValue("Freq", 0),
         Value.createValue("Chan", 1)
      });

   /**
    * One list entry per band from Band, built by createChanStd.
    */
   private ListActuator chanStd =
      createChanStd(TOPIC, "chanStd", Text.Chan_Std);

   /**
    * Index of the default entry in the chanStd list, which is position 1 in Band.getBands().
    */
   private static final int US_PCS = 1;

   private ListActuator gpsLocationToggle =
      new ListActuator(TOPIC, "location", Text.Show_GPS_n_Location, new Value[] {
         Value.createValue(Text.On, 1),
         Value.createValue(Text.Off, 0)
      });

   private LongActuator stashingInLoss =
      LongActuator.createStashingLoss(TOPIC, "atten", 0);
            
   private ListActuator inLossToggle =
      new ListActuator(TOPIC, "inLossToggle", Text.RF_IN_Loss, createOnOffValueSet());


   private
   DisplayGlobalMeasurementSettings ()
   {
      super(TOPIC);
      add(channelStep);
      add(frequencyStep);
      add(frequencyAutoStepEnabled);
      add(chanFreqUnits);
      add(chanStd);
      add(inLossToggle);
      add(stashingInLoss);

      // Starts Off (0); the listener below shows the location monitor window when the value
      // becomes true and hides it otherwise.
      gpsLocationToggle.setValue(0);
      gpsLocationToggle.setWebPlugConversion(WebplugConversions.createNull());
      gpsLocationToggle.addValueListener(new ValueListener() {
         public void valueChanged (ValueInterface source)
         {
            if (source.booleanValue()) {
               LocationMonitorWindow.showWindow();
            }
            else {
               LocationMonitorWindow.hideWindow();
            }
         }
      });

      // Frequency step in 100 Hz increments
      frequencyStep.setWebPlugConversion(
         WebplugConversions.createHectohertz(
            frequencyStep, frequencyStep.getTopic(), frequencyStep.getPropertyName()));
      // Up/down steps move by 100 from a default of 50000, and the validator keeps the value
      // between 100 and 1,000,000,000.
      frequencyStep.setIncrement(100);
      frequencyStep.setValue(50000);
      frequencyStep.setValidator(
         new RangeValidator(100L, 1000000000L, 2));
      frequencyStep.setPalette(Palette.createUnsignedDecimal());

      // Channel step stays within 1..100; its default of 50 comes from the field initialiser.
      channelStep.setValidator(new RangeValidator(1L, 100L));

      // Default units are channels (1), so isChannelSelected() is true on a fresh instance.
      chanFreqUnits.setValue(1);
      chanStd.setValue(US_PCS);

      // Called last, after every default, validator and conversion is in place.
      refresh();
   }


   public static
   ListActuator createChanStd (
         String topic, String name, String label)
   {
      // Each band gets value i equal to its index in Band.getBands(), its toString() as short
      // label and getLongName() as long label; e.g. the band at index 1 gets value 1, which is the
      // entry US_PCS selects.
      Value[] values = new Value[Band.getBands().length];
      for (int i = 0;  i < values.length;  i++) {
         values[i] = Value.createValue(Band.getBands()[i].toString(), i);
         values[i].setLongLabel(Band.getBands()[i].getLongName());
      }
      return new ListActuator(topic, name, label, values);
   }


   public static
   DisplayGlobalMeasurementSettings instance ()
   {
      // Built on first use; later calls return the same object until clearInstance() runs.
      if (instance == null) {
         instance = new DisplayGlobalMeasurementSettings();
      }
      return instance;
   }


   public static
   void clearInstance ()
   {
      instance = null;
   }


   public
   LongActuator getChannelStep ()
   {
      return channelStep;
   }


   public
   FrequencyActuator getFrequencyStep ()
   {
      return frequencyStep;
   }


   public
   ListActuator getFrequencyAutoStepEnabled ()
   {
      return frequencyAutoStepEnabled;
   }


   public
   ListActuator getChanFreqUnits ()
   {
      return chanFreqUnits;
   }


   public
   boolean isChannelSelected ()
   {
      // True only for the Chan entry's value 1; the Freq entry (0) gives false.
      return getChanFreqUnits().intValue() == 1;
   }


   public
   ListActuator getChanStd ()
   {
      return chanStd;
   }


   public
   ListActuator getGpsLocationToggle ()
   {
      return gpsLocationToggle;
   }


   public
   ListActuator getInLossToggle ()
   {
      return inLossToggle;
   }


   public
   LongActuator getStashingInLoss ()
   {
      return stashingInLoss;
   }

}
