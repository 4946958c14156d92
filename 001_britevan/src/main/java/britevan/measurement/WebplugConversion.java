/*
 * Contract for syncing one actuator value with a property of topic commands.
 */
package britevan.measurement;

public interface WebplugConversion {
   public String getTopic();
   public String getPropertyName();
   public Command buildInitialGet(Command get);
   public void send();
   public void receive(Command command);
}
