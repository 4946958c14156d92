package britevan.gui;

/**
 * Multiplex two formats onto the front panel. E.g. switch between dBm and Volts, switch between Hz and seconds, etc.
 */
public class MultiplexingNumberStrategy extends NumberFieldStrategy
{
	private NumberFieldStrategy strategy1;
	private NumberFieldStrategy strategy2;
	private String separator;

	public MultiplexingNumberStrategy(NumberFieldStrategy strategy1, NumberFieldStrategy strategy2, String separator)
	{
		this.strategy1 = strategy1;
		this.strategy2 = strategy2;
		this.separator = separator;
	}

	/**
	 * Shows both formats of the same value side by side, e.g. "a" + separator + "b".
	 */
	public String format(long value)
	{
		return strategy1.format(value) + separator + strategy2.format(value);
	}
}
