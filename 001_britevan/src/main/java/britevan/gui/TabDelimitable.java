package britevan.gui;

////////////////////////////////////////////////////////////////////////////////
// This class stands as a interface requiring its implementers to provide
// custom implementations of tab delimited strings.
////////////////////////////////////////////////////////////////////////////////
public interface TabDelimitable
{
	/**
	 * returns a tab-delimited string representation of the object
	 * @return the tab-delimited string
	 */
	public String toTabDelimitedString();
}
