/*
 * Immutable record of a list selection: the new index, its value, the source model and the
 * previous index. The three-argument constructor sets the previous index to -1. Listeners treat an
 * index of -1 as no selection.
 */
package britevan.gui.menu;

import britevan.gui.widgets.EListModel;

public class ItemSelectionEvent
{
	private final int index;
	private final Object value;
	private final EListModel model;
	private final int oldIndex;

	public ItemSelectionEvent(int index, Object value, EListModel model, int oldIndex)
	{
		this.index = index;
		this.value = value;
		this.model = model;
		this.oldIndex = oldIndex;
	}

	public ItemSelectionEvent(int index, Object value, EListModel model)
	{
		this(index, value, model, -1);
	}

	public int getIndex()
	{
		return index;
	}

	public Object getValue()
	{
		return value;
	}

	public EListModel getModel()
	{
		return model;
	}

	public int getOldIndex()
	{
		return oldIndex;
	}
}
