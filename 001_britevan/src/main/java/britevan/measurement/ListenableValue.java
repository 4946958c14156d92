package britevan.measurement;

import britevan.gui.valueobject.ValueListener;

/**
 * A ListenableValue provides support for listening to value changes in a nonspecific
 * way, independent of the actual listener address.
 * This could be considered a ValueListener with a hasListener(ValueListener) method.
 */

public interface ListenableValue
{
	/**
	 * Registers a listener for changes to this value.
	 */
	public void addValueListener(ValueListener listener);

	public void removeValueListener(ValueListener listener);

	/**
	 * Lets callers avoid registering the same listener twice.
	 */
	public boolean hasListener(ValueListener listener);

	/**
	 * Notifies all registered listeners of the current value.
	 */
	public void fireValueChanged();

}
