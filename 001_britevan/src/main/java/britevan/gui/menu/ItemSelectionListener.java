/*
 * Callback that receives an ItemSelectionEvent whenever a list item is chosen.
 */
package britevan.gui.menu;

public interface ItemSelectionListener
{
	void itemSelected(ItemSelectionEvent event);
}
