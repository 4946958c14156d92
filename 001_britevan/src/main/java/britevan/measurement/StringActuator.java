/*
 * Wraps a Value carrying a string and forwards topic, property name, initial get, send and receive
 * to a WebplugConversion built for this actuator. Instances are made only through
 * makeStringActuator, which rejects a null initial value before creating the Value.
 */
package britevan.measurement;

import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueListener;

/**
 * Minimal actuator holding a string value. Only the webplug operations are
 * supported; the numeric and listener operations throw.
 */
public class StringActuator extends AbstractActuator 
{
	private WebplugConversion webPlug;

	/**
	 * Private so that creation goes through the null check in makeStringActuator.
	 */
	private StringActuator(String topic, String propertyName, Value initialValue) {
		super(initialValue);
		// The conversion is given this actuator along with its topic and property name.
		webPlug = WebplugConversions.create(this, topic, propertyName);
	}
	
	public static StringActuator makeStringActuator(String topic, String propertyName, String initialLabel, String initialValue) {
		if (initialValue == null) {
			throw new IllegalArgumentException("initialValue cannot be null");
		}
		return new StringActuator(topic, propertyName, Value.createValue(initialLabel, initialValue));
	}
	
	public String getTopic() {
		return webPlug.getTopic();
	}

	public String getPropertyName() {
		return webPlug.getPropertyName();
	}

	public Command buildInitialGet(Command command) {
		return webPlug.buildInitialGet(command);
	}

	public void send() {
		webPlug.send();
	}

	public void receive(Command command) {
		webPlug.receive(command);
	}
	
	public void setValue(int value) {
		throw new RuntimeException("not implemented");
	}
	public void setValue(long value) {
		throw new RuntimeException("not implemented");
	}

	public void addValueListener(ValueListener listener) {
		throw new RuntimeException("not implemented");
	}
	public void removeValueListener(ValueListener listener) {
		throw new RuntimeException("not implemented");
	}
	public boolean hasListener(ValueListener listener) {
		throw new RuntimeException("not implemented");
	}
	public void fireValueChanged() {
		throw new RuntimeException("not implemented");
	}

	public int intValue() {
		throw new RuntimeException("not implemented");
	}

	public long longValue() {
		throw new RuntimeException("not implemented");
	}

	public boolean booleanValue() {
		throw new RuntimeException("not implemented");
	}

}
