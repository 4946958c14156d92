/*
 * Base class for actuators that wraps a ValueInterface and forwards value, label, palette,
 * conversion, validity and step calls to it. Subclasses supply topic, property name, send,
 * receive, the initial get and the typed setters. They also supply listener management, and can
 * fire changes through the shared valueChangeSupport.
 */
package britevan.measurement;

import britevan.gui.valueobject.Conversion;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;

public abstract class AbstractActuator implements Actuator {

	/**
	 * Built with this actuator as its source. It is protected so subclasses can fire through the
	 * same support object that setValueObject uses.
	 */
	protected final ValueChangeSupport valueChangeSupport = new ValueChangeSupport(this);

	private ValueInterface value;

	/**
	 * Rejects a null value object with IllegalArgumentException at construction.
	 */
	AbstractActuator(ValueInterface value) {
		super();
		if (value == null) {
			throw new IllegalArgumentException("cannot construct an actuator with a null value");
		}
		this.value = value;
	}

	protected ValueInterface getValueObject() {
		return value;
	}

	public abstract String getTopic();
	public abstract String getPropertyName();
	public abstract void send();
	public abstract void receive(Command command);
	public abstract Command buildInitialGet(Command command);
	/**
	 * Passes the step count straight to the wrapped value object, which applies its own stepping
	 * rules.
	 */
	public void increment(int min) {
		value.increment(min);
	}
	public void decrement(int min) {
		value.decrement(min);
	}
	public Palette getPalette() {
		return value.getPalette();
	}
	public void setPalette(Palette palette) {
		value.setPalette(palette);
	}
	public Conversion[] getConversions() {
		return value.getConversions();
	}
	public int intValue() {
		return value.intValue();
	}
	public long longValue() {
		return value.longValue();
	}
	public boolean booleanValue() {
		return value.booleanValue();
	}
	public String getLabel() {
		return getValueObject().getLabel();
	}
	public String toString() {
		return getValueObject().toString();
	}
	public void setValue(String valueStr) {
		getValueObject().setValue(valueStr);
	}
	public abstract void setValue(int intValue);
	public abstract void setValue(long longValue);
	public abstract void fireValueChanged();
	public void setLabel(String longLabel) {
		getValueObject().setLabel(longLabel);
	}
	public abstract void addValueListener(ValueListener listener);
	public abstract boolean hasListener(ValueListener listener);
	public abstract void removeValueListener(ValueListener listener);
	public void setLongLabel(String longerLabel) {
		getValueObject().setLongLabel(longerLabel);
	}
	public String getLongLabel() {
		return getValueObject().getLongLabel();
	}
	/**
	 * After swapping the wrapped object, fires a change carrying the new value object, so
	 * listeners learn the value source has been replaced.
	 */
	public void setValueObject(ValueInterface v) {
		this.value = v;
		valueChangeSupport.fireValueChanged(value);
	}
	public boolean isValid(String valueString) {
		return value.isValid(valueString);
	}
	public boolean isValid() {
		return value.isValid();
	}
}
