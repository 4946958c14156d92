package britevan.gui.menu;

import britevan.measurement.SettingsModel;
import britevan.util.LogManager;
import britevan.util.Logger;

/**
 * Listen for input data events from a Field and do something with them.
 */
public class FieldListener
{
	private Logger logger = LogManager.getLogger(FieldListener.class);

	/**
	 * Standard field listener for a model property. Don't expect other FieldListeners to
	 * pull in a settings model through this constructor
	 *
	 * @param model    standard settings model
	 * @param property unique key for field
	 * @param divisor  divide submitted values by this parameter
	 */
	public FieldListener(SettingsModel model, String property, int divisor)
	{
		// The divisor is only stored here; updateModelValue writes the value to the model without
		// dividing by it.
		this.model = model;
		this.property = property;
		this.divisor = divisor;
	}

	/**
	 * Standard field listener for a model property. Don't expect other FieldListeners to
	 * pull in a settings model through this constructor
	 *
	 * @param model    standard settings model
	 * @param property unique key for field
	 */
	public FieldListener(SettingsModel model, String property)
	{
		this.property = property;
		this.model = model;
		this.divisor = 1;
	}


	/**
	 * The value is written as given, with no scaling.
	 */
	public void submit(long value)
	{
		updateModelValue(value);
	}

	/**
	 * Called by the field when any data is entered.
	 *
	 * @param value  encoded data
	 * @param digits number of valid digits
	 */
	public void submit(long value, int digits)
	{
		submit(value);
	}

	protected void updateModelValue(long value)
	{
		model.set(property, value);
	}


	public SettingsModel getModel()
	{
		return model;
	}

	public String getProperty()
	{
		return property;
	}

	/**
	 * Always logs an error and then throws, so callers must not request a get command through this
	 * class.
	 */
	public void sendGetCommand()
	{
		logger.error("field listener should not send get commands");
		throw new IllegalStateException("field listener should not send get commands");
	}

	protected final SettingsModel model;
	protected final int divisor;
	protected final String property;

}
