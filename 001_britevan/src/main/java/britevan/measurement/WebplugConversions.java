/*
 * Factory methods build conversions that move an actuator value, which may be a long, a list index
 * or a string, to and from a named property of a Command. Calling send() queues the conversion in
 * one static buffer keyed by its set topic. The buffer is then flushed, at once or, when a
 * subclass asks for a delay outside unit-test mode, from a timer. A flush builds one set command
 * per topic, lets each queued conversion write its properties, and hands the command to the
 * MeasurementFactory command processor. receive() reads the property back into the actuator, and
 * trackers skip incoming values that match the oldest value they sent.
 */
package britevan.measurement;

import britevan.gui.WrappedTimer;
import britevan.util.RuntimeConfiguration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class WebplugConversions {
   /**
    * Shared by every conversion, so one flush sends values that other conversions queued, not just
    * the caller's.
    */
   private static CommandBuffer commandBuffer = new CommandBuffer();

   /**
    * Sends the value unscaled, but its sets go out under the "global" topic instead of its own.
    */
   public static WebplugConversion createGlobal(LongActuator actuator, String topic, String propertyName) {
      return new GlobalLongConversion(actuator, topic, propertyName);
   }

   public static WebplugConversion createIdentity(LongActuator actuator, String topic, String propertyName) {
      return new LongConversion(actuator, topic, propertyName);
   }
   
   public static WebplugConversion create(ListActuator actuator, String topic, String propertyName) {
      return new ListConversion(actuator, topic, propertyName);
   }
   
   /**
    * Example with this factor: an actuator value of 2500999 is sent as 2500 because the division
    * truncates, and a received 2500 becomes 2500000.
    */
   private final static int KILOHERTZ_MULTIPLIER = 1000;
   
   public static WebplugConversion createKilohertz(LongActuator actuator, String topic, String propertyName) {
      return new LongConversion(actuator, topic, propertyName, KILOHERTZ_MULTIPLIER);
   }

   public static WebplugConversion createGlobalKilohertz(LongActuator actuator, String topic, String propertyName) {
      return new GlobalLongConversion(actuator, topic, propertyName, KILOHERTZ_MULTIPLIER);
   }

   /**
    * With factor 100, the value 123456 goes out as 1234, and a received 1234 becomes 123400.
    */
   public static WebplugConversion createHectohertz(LongActuator actuator, String topic, String propertyName) {
      return new LongConversion(actuator, topic, propertyName, 100);
   }

   /**
    * Splits the value into a thousands part and a remainder offset, so no digits are lost in the
    * round trip.
    */
   public static WebplugConversion createCenterFrequency(LongActuator actuator, String topic, String propertyName) {
      return new CenterFrequencyConversion(actuator, topic, propertyName);
   }

   /**
    * It has a null topic, so send() returns before queuing and receive ignores every command.
    */
   public static WebplugConversion createNull() {
      return new NullWebplugConversion();
   }
   
   /**
    * The topic and property name come from the actuator itself, not from the caller.
    */
   public static WebplugConversion createInject(ListActuator actuator) {
      return new InjectConversion(actuator, actuator.getTopic(), actuator.getPropertyName());
   }

   public static WebplugConversion createAlarmError(ListActuator actuator) {
      return new AlarmErrorConversion(actuator, actuator.getTopic(), actuator.getPropertyName());
   }
   
   public static WebplugConversion create(StringActuator actuator,
                                        String topic,
                                        String propertyName) {
      return new StringConversion(actuator, topic, propertyName);
   }
   
   /**
    * Internal command-wrapping class.
    */
   private static abstract class AbstractWebplugConversion implements WebplugConversion {
      private final String topic;
      private final String propertyName;
      /**
       * Calls doSend, which flushes the whole shared buffer; the constructor sets it not to
       * repeat.
       */
      private WrappedTimer sendTimer = 
         new WrappedTimer(1000, new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            doSend();
         }});

      protected AbstractWebplugConversion(String top, String prop){
         topic = top;
         propertyName = prop;
         sendTimer.setRepeats(false);
      }

      public String getTopic() {
         return topic;
      }
      
      public String getPropertyName() {
         return propertyName;
      }
      
      /**
       * The method is final, so every send goes through queuing. The conversion is queued before
       * the flush so that its value travels with anything else already pending.
       */
      public final void send() {
         if(getTopic() == null) {
            return;
         }
         commandBuffer.addToSendQueue(this);
         // In unit-test mode the send is always immediate, even if the subclass asks for a delay.
         if(shouldDelaySending() && !RuntimeConfiguration.isUnitTestMode()) {
            sendTimer.start();
         }
         else {
            doSend();
         }
      }

      /**
       * Flushes every queued conversion, including those queued by other instances.
       */
      protected void doSend() {
         commandBuffer.flush();
      }

      protected boolean shouldDelaySending() {
         return false;
      }
      
      /**
       * Both methods write the value. The prepare step also runs at flush time and, in the
       * subclasses that use trackers, records the sent value for echo skipping.
       */
      protected abstract void prepareSetCommand(Command command);
      protected abstract void addCurrentValueToCommand(Command command);
      /**
       * Addressed to the set topic, which may differ from the conversion's own topic.
       */
      protected final Command createSetCommand() {
         return Command.makeSetCommand(getTopicForSets());
      }
   
      public abstract void receive(Command c);
      
      /**
       * Adds this conversion's current value to the caller's get command and returns that same
       * command.
       */
      public Command buildInitialGet(Command get) {
         addCurrentValueToCommand(get);
         return get;
      }
   
      /**
       * The buffer groups conversions by this value, so subclasses that return "global" share a
       * single set command.
       */
      protected String getTopicForSets() {
         return getTopic();
      }
      
      protected static CommandProcessor getCommandProcessor() {
         return MeasurementFactory.instance().getCommandProcessor();
      }
   }
   
   private static class CommandBuffer {
      /**
       * Used as the key in place of a null set topic, because Hashtable keys cannot be null.
       */
      private final Object NULL = new Object();
      /**
       * Maps each set topic to a Vector of conversions in queue order. dumpBuffer replaces the
       * whole table.
       */
      private Hashtable queues = new Hashtable();
      
      /**
       * call with any Conversions you want to eventually send
       * and send them all at once with flush().  Conversions queued
       * under the same set topic are combined into a single command.
       */
      public synchronized void addToSendQueue(AbstractWebplugConversion conversion) {
         Object topic = conversion.getTopicForSets();
         if(topic == null) {
            topic = NULL;
         }
         Vector existing = (Vector) queues.get(topic);
         if(existing == null) {
            existing = new Vector();
            queues.put(topic, existing);
         }
         // If the same conversion is queued twice before a flush, it is written once, and it uses
         // the actuator value current at flush time.
         if(!existing.contains(conversion)) {
            existing.addElement(conversion);
         }
      }

      /**
       * Swaps in an empty table under the lock, so sends made during a flush go to the next batch
       * while the loop works on this copy.
       */
      private synchronized Hashtable dumpBuffer() {
         Hashtable current = queues;
         queues = new Hashtable();
         return current;
      }
      
      /**
       * One set command goes out per topic, in Hashtable enumeration order. Each value is read
       * from its actuator at flush time, not at send time.
       */
      public void flush() {
         Hashtable toSend = dumpBuffer();
         CommandProcessor processor = 
            MeasurementFactory.instance().getCommandProcessor();
         for(Enumeration e = toSend.keys(); e.hasMoreElements();) {
            String topic = (String) e.nextElement();
            // Example: two conversions whose set topic is "global" give one command that carries
            // both properties.
            Command command = Command.makeSetCommand(topic);
            Vector conversions = (Vector) toSend.get(topic);
            for(int i = 0; i < conversions.size(); ++i) {
               AbstractWebplugConversion conversion = 
                  (AbstractWebplugConversion) conversions.elementAt(i);
               conversion.prepareSetCommand(command);
            }
            processor.send(command);
         }
      }
   }
   
   /**
    * Tracks values that have been sent so that their echoes can be
    * ignored when they are received back.
    */
   private static class CommandTracker {
      /**
       * Holds the values written into set commands, oldest first.
       */
      private final Vector sent = new Vector();
      
      public void sending(Object o) {
         sent.addElement(o);
      }
      
      /**
       * @return true iff the current command should be acted upon
       */
      public boolean receiving(Object o) {
         // Only the oldest entry is compared, and it is removed whether or not it matches.
         // Example: with sent values [5, 7], receiving 5 returns false and leaves [7]; then
         // receiving 6 returns true and empties the list, so a later echo of 7 is applied. An
         // empty list always returns true.
         if(sent.size() > 0) {
            Object first = sent.elementAt(0);
            sent.removeElementAt(0);
            if(first.equals(o)) {
               return false;
            }
         }
         return true;
      }
   }
   
   static class CenterFrequencyConversion extends AbstractWebplugConversion {
      private final String propertyOffset;
      private final LongActuator actuator;
      /**
       * Fixed at 1000 no matter which factory method is used.
       */
      private final int factor = KILOHERTZ_MULTIPLIER;
      private final CommandTracker tracker = new CommandTracker();

      public CenterFrequencyConversion(LongActuator actuator,
                                    String topic, 
                                    String propertyName) {
         super(topic, propertyName);
         this.actuator = actuator;
         // Derives the offset property name by suffix, so "freq" becomes "freqOffset".
         propertyOffset = propertyName + "Offset";
      }

      /**
       * Tracks the whole actuator value as a Long, which matches the Long that receive rebuilds
       * from both properties.
       */
      protected void prepareSetCommand(Command command) {
         addCurrentValueToCommand(command);
         Long value = new Long(actuator.longValue());
         tracker.sending(value);
      }
      
      protected void addCurrentValueToCommand(Command command) {
         // Example: 2400123 is written as offset 123 and main value 2400. For -1500, Java's %
         // keeps the dividend's sign, giving -500 and -1, which rebuilds to -1500.
         command.addProperty(propertyOffset, actuator.longValue() % factor);
         command.addProperty(getPropertyName(), actuator.longValue() / factor);
      }
      
      /**
       * Sets always go to "global", whatever the conversion's own topic.
       */
      protected String getTopicForSets() {
         return "global";
      }

      public void receive(Command c) {
         // Only the main property is checked; the offset is read without its own check.
         if(!c.propertyExists(getPropertyName())) {
            return;
         }
         // Example: 2400 * 1000 + 123 gives 2400123.
         long value = 
            c.getLong(getPropertyName()) * factor
            + c.getLong(propertyOffset);
         if(tracker.receiving(new Long(value))) {
            actuator.setValue(value);
         }
      }

      public String getPropertyOffsetName() {
         return propertyOffset;
      }
   }

   private static class AlarmErrorConversion extends ListConversion {
      public AlarmErrorConversion(ListActuator actuator,
                                 String topic,
                                 String propertyName) {
         super(actuator, topic, propertyName);
      }

      /**
       * Adds injectState 0 to the shared set command before the list value is written.
       */
      protected void prepareSetCommand(Command command) {
         command.addProperty("injectState", 0L);
         super.prepareSetCommand(command);
      }
   }
   
   private static class InjectConversion extends ListConversion {
      public InjectConversion(ListActuator actuator, 
                                    String topic, 
                                    String propertyName) {
         super(actuator, topic, propertyName);
      }

      protected void prepareSetCommand(Command command) {
         // Adds alarmMode 1 to the shared set command before the list value is written.
         command.addProperty("alarmMode", 1L);
         super.prepareSetCommand(command);
      }
   }
   
   private static class StringConversion extends AbstractWebplugConversion {
      private final StringActuator actuator;
      
      public StringConversion(StringActuator actuator,
                            String topic,
                            String propertyName) {
         super(topic, propertyName);
         this.actuator = actuator;
      }
      protected void prepareSetCommand(Command command) {
         addCurrentValueToCommand(command);
      }
      protected void addCurrentValueToCommand(Command command) {
         // Sends the actuator's string form. With no tracker, echoes of this value are applied
         // back.
         command.addProperty(getPropertyName(), actuator.toString());
      }
      public void receive(Command c) {
         if(!c.propertyExists(getPropertyName())) {
            return;
         }
         actuator.setValue(c.getProperty(getPropertyName()));
      }
   }
   
   private static class ListConversion extends AbstractWebplugConversion {
      private final ListActuator actuator;
      private final CommandTracker tracker = new CommandTracker();
      
      public ListConversion(ListActuator actuator,
                            String topic,
                            String propertyName) {
         super(topic, propertyName);
         this.actuator = actuator;
      }
      protected boolean shouldDelaySending() {
         return false;
      }
      protected void prepareSetCommand(Command command) {
         addCurrentValueToCommand(command);
         // Reads the value back from the command, so the tracker stores the object the command
         // holds. receive compares incoming getProperty results against it.
         tracker.sending(command.getProperty(getPropertyName()));
      }
      protected void addCurrentValueToCommand(Command command) {
         // The property carries the actuator's list position as an int.
         command.addProperty(getPropertyName(), 
                           actuator.intValue());
      }
      public void receive(Command c) {
         // Short-circuit: commands that lack the property never reach the tracker, so they don't
         // pop its entries.
         if(!(c.propertyExists(getPropertyName())
            && tracker.receiving(c.getProperty(getPropertyName())))) {
            return;
         }
         britevan.gui.valueobject.ValueInterface value = 
            actuator.getValue((int) c.getLong(getPropertyName()));
         actuator.setValueObject(value);
      }
   }
   
   private static class GlobalLongConversion extends LongConversion {
      public GlobalLongConversion(LongActuator actuator, 
                                    String topic, 
                                    String propertyName) {
         // A factor of 1 means the value is neither scaled on send nor on receive.
         this(actuator, topic, propertyName, 1);
      }
      public GlobalLongConversion(LongActuator actuator,
                                    String topic, 
                                    String propertyName, 
                                    int factor) {
         super(actuator, topic, propertyName, factor);
      }
      protected String getTopicForSets() {
         return "global";
      }
   }
   
   public static class LongConversion extends AbstractWebplugConversion {
      private final LongActuator actuator;
      private final int factor;
      private final CommandTracker tracker = new CommandTracker();
      
      protected LongConversion(LongActuator actuator, 
                                    String topicName, 
                                    String propertyName) {
         this(actuator, topicName, propertyName, 1);
      }
      protected LongConversion(LongActuator actuator,
                                    String topicName, 
                                    String propertyName, 
                                    int factor) {
         super(topicName, propertyName);
         this.actuator = actuator;
         this.factor = factor;
      }
      protected LongActuator getActuator() {
         return actuator;
      }
      protected int getFactor() {
         return factor;
      }
      /**
       * Integer division truncates, so the round trip is not exact. With factor 1000, 1999 goes
       * out as 1 and comes back as 1000.
       */
      protected long sendValue(long value) {
         return value / factor;
      }
      protected long receiveValue(long value) {
         return value * factor;
      }
      /**
       * Stores the scaled value read back from the command, which is the same form that arrives in
       * receive.
       */
      protected void prepareSetCommand(Command command) {
         addCurrentValueToCommand(command);
         tracker.sending(command.getProperty(getPropertyName()));
      }
      protected void addCurrentValueToCommand(Command command) {
         command.addProperty(getPropertyName(), 
                           sendValue(actuator.longValue()));
      }
      public void receive(Command c){
         String propertyName = getPropertyName();
         // As in the list conversion, commands without this property leave the tracker untouched.
         if(!(c.propertyExists(propertyName)
            && tracker.receiving(c.getProperty(getPropertyName())))) {
            return;
         }
         // The received value is multiplied by the factor before it reaches the actuator.
         actuator.setValue(receiveValue(c.getLong(propertyName)));
      }
   }
   /**
    * Built with a null topic, so send() returns early and nothing is ever queued.
    */
   private static class NullWebplugConversion extends AbstractWebplugConversion {
      public NullWebplugConversion() {
         super(null, null);
      }
      /**
       * Empty, so even a direct call never flushes the shared buffer.
       */
      protected void doSend() {

      }
      public void receive(Command c) {
         
      }
      protected void prepareSetCommand(Command command) {
         
      }
      protected void addCurrentValueToCommand(Command command) {
         
      }
   }
}
