/*
 * Declares two int-index lookups, one returning long, one int.
 */
package britevan.measurement;

public interface IndexToValueMapper
{
	public long getXValueForIndex(int index);

	public int linearizeXValue(int index);
}
