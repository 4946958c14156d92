package britevan.measurement;

import britevan.gui.valueobject.ValueInterface;

/**
 * An actuator is a value object that can send and recieve values
 * from the magic box
 */

public interface Actuator extends ValueInterface {
	/**
	 * Topic and property name identify the setting when it is sent or received.
	 */
	String getTopic();
	String getPropertyName();
	void send();
	void receive(Command cmd);
	Command buildInitialGet(Command existingCommand);
}
