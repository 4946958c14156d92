/*
 * Frequency actuator whose web-plug conversion is built by
 * WebplugConversions.createCenterFrequency for the same parent and key; send(Conversion, String)
 * converts user text to a long, stores it, then sends it.
 */
package britevan.measurement;

import britevan.gui.valueobject.Conversion;
import britevan.util.Text;

public class CenterFrequencyActuator extends FrequencyActuator {

   public static FrequencyActuator createCenterFrequencyActuator(String parent, String key) {
      return new CenterFrequencyActuator(parent, key);
   }

   protected CenterFrequencyActuator(String parent, String key) {
      super(parent, key, Text.Frequency);
      setWebPlugConversion(WebplugConversions.createCenterFrequency(this, parent, key));
   }

   /**
    * Sets the center frequency from text in the given units and sends it.
    */
   public void send(Conversion conversion, String text) {
      setValue(conversion.longValue(text));
      send();
   }

   String getOffsetPropertyName() {
      // Relies on the constructor having installed a CenterFrequencyConversion; the cast fails
      // otherwise.
      return ((WebplugConversions.CenterFrequencyConversion) getWebPlugConversion()).getPropertyOffsetName();
   }
}
