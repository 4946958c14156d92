/*
 * A single yes/no query that StatusPanel hands to each LED, one per side.
 */
package britevan.gui.backhaul;

interface StatusProvider 
{
	boolean isEnabled();
}
