/*
 * List screen for editing rows in place. Selecting a row opens a ValueField on that row's value,
 * labelled with its one-based channel index. Any change to that value refreshes the list and
 * reopens the field on the event thread. Insert adds a row from the NewItemCreator after the
 * selection, and Delete removes the selected row. Their buttons keep the count between 1 and 40.
 * Hiding the field, including on uninstall, removes the listener from the value it showed.
 */
package britevan.gui.menu;

import britevan.gui.ScreenManager;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.gui.widgets.DefaultEListCellRenderer;
import britevan.gui.widgets.EListModel;
import britevan.gui.widgets.ValueField;
import britevan.util.EventDispatchThread;
import britevan.util.Text;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class FreqChanListScreen extends ListScreen
{
	private ValueField valueField;
	/**
	 * Assigned only when makeRightMenu runs; updateButtonStates dereferences both buttons, so the
	 * menu must exist before installScreen calls it.
	 */
	MenuItem insertButton;
	MenuItem deleteButton;

	private NewItemCreator newItemCreator;

	public FreqChanListScreen(EListModel model,
							  int defaultSelectedIndex,
							  ItemSelectionListener selectionListener,
							  String text,
							  NewItemCreator newItemCreator)
	{
		super(model,
				defaultSelectedIndex,
				selectionListener,
				text,
				new DefaultEListCellRenderer());
		this.newItemCreator = newItemCreator;
	}

	public void installScreen(ScreenManager manager)
	{
		super.installScreen(manager);
		updateButtonStates();
	}

	public void uninstallScreen(ScreenManager manager)
	{
		hideValueField();
		super.uninstallScreen(manager);
	}

	private void showValueField()
	{
		// Hiding first detaches the listener from the previous value, so at most one value is
		// watched at a time.
		hideValueField();
		if (list.getSelectedIndex() != -1)
		{
			ValueInterface v = (ValueInterface) listModel.getItem(list.getSelectedIndex());
			// Overwrites the row value's label with its one-based position; for example, the third
			// row is labelled with index 3.
			v.setLabel((Text.Chan_Index + " ") + (list.getSelectedIndex() + 1));
			valueField = new ValueField(v);
			valueField.showField();
			v.addValueListener(changeListenerForCurrentValue);
		}
	}

	private void hideValueField()
	{
		if (valueField != null)
		{
			valueField.getValue().removeValueListener(changeListenerForCurrentValue);
			valueField.hideField();
			valueField = null;
		}
	}

	private ValueListener changeListenerForCurrentValue = new ValueListener()
	{
		public void valueChanged(ValueInterface value)
		{
			listModel.fireListDataChanged();
			// Reopening is deferred until this callback returns, so the listener is not removed
			// and re-added from inside its own notification.
			EventDispatchThread.invokeLater(new Runnable()
			{
				public void run()
				{
					showValueField();
				}
			}, "FreqChanListScreen.changeListenerForCurrentValue");
		}
	};

	private void updateButtonStates()
	{
		int numRows = listModel.size();
		// Delete is enabled only with two or more rows, and Insert only below 40 rows.
		deleteButton.setEnabled(numRows > 1);
		insertButton.setEnabled(numRows < 40);
	}

	protected Menu makeRightMenu()
	{
		return new Menu("", new MenuItem[]
				{
						makeSelectButton(Text.Ok),
						insertButton = makeInsertRowButton(),
						deleteButton = makeDeleteRowButton(),
						null,
						null,
						null,
						makeCancelButton()
				});
	}

	protected void selectedItemChanged()
	{
		super.selectedItemChanged();
		showValueField();
	}

	private MenuItem makeInsertRowButton()
	{
		return new PushButton(Text.Insert_Row, "", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int index = list.getSelectedIndex();
				// No selection inserts at 0 in an empty list and at 1 otherwise. With row 2 of 5
				// selected, the new row goes in at 3.
				if (index == -1)
				{
					index = 0;
				}
				if (listModel.size() > 0)
				{
					index = index + 1;
				}
				listModel.insertItem(index, newItemCreator.createNewItem());
				list.select(index);
				showValueField();
				updateButtonStates();
			}
		});
	}

	private MenuItem makeDeleteRowButton()
	{
		return new PushButton(Text.Delete_Row, "", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int selectedIndex = list.getSelectedIndex();
				if (selectedIndex == -1)
				{
					return;
				}
				listModel.deleteItem(selectedIndex);
				// Deleting the last row selects the new last row; for example, deleting index 4 of
				// 5 selects index 3. An emptied list would select -1.
				int newIndex = selectedIndex >= listModel.size() ? listModel.size() - 1 : selectedIndex;
				list.select(newIndex);
				showValueField();
				updateButtonStates();
			}
		});
	}
}
