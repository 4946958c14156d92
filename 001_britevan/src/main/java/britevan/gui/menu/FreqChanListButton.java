/*
 * List button whose popup is a FreqChanListScreen over the model from its getter, with a
 * NewItemCreator for new rows. It does not draw the selected item. The settings model it hands to
 * the parent is a new one made here under the key "unused", so selections are not stored through
 * it.
 */
package britevan.gui.menu;

import britevan.gui.Screen;
import britevan.gui.widgets.EListModel;
import britevan.measurement.SettingsModel;

public class FreqChanListButton extends ListButton
{
	private final NewItemCreator newItemCreator;

	public FreqChanListButton(String text,
							  String alternateLabel,
							  ModelGetter modelGetter,
							  ItemSelectionListener listener,
							  NewItemCreator newItemCreator)
	{
		super(text, alternateLabel, modelGetter, new SettingsModel("unused"), "unused", listener);
		setDrawSelectedItem(false);
		this.newItemCreator = newItemCreator;
	}

	Screen createPopupScreen()
	{
		EListModel model = getModel();
		// Preselects the first row, or -1 when the list is empty.
		int selectedIndex = model.size() == 0 ? -1 : 0;

		return new FreqChanListScreen(model,
				selectedIndex,
				selectionListener,
				getText(),
				newItemCreator);
	}
}
