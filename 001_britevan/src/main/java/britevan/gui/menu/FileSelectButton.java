/*
 * List button for choosing a file name that is kept as a string in a settings model. Its list
 * comes from a directory, optionally filtered by a name suffix, or from a fixed array of names.
 * The popup is a text-entry screen seeded with the stored name, and entering a value writes it to
 * the model. The screen's second right menu item opens a list screen of the files. Picking a file
 * there copies its name back into the entry screen rather than into the model.
 */
package britevan.gui.menu;

import britevan.gui.Screen;
import britevan.gui.valueobject.Value;
import britevan.gui.widgets.EListModel;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.SettingsModel;
import britevan.util.Text;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class FileSelectButton extends ListButton
{
	private final String screenTitle;
	/**
	 * Set only by createAlphaEditScreen; MySelectListener writes into it, so a list pick needs the
	 * popup to have been created first.
	 */
	private AlphaEditScreen alphaEditScreen;
	/**
	 * Null when a constructor without a listener is used; it is still handed to addExitListener.
	 */
	private AlphaEditScreen.AlphaEditScreenExitListener exitListener = null;

	public FileSelectButton(String name,
							String screenTitle,
							String alternateLabel,
							SettingsModel model,
							String modelKey,
							String directory)
	{
		this(name, screenTitle, alternateLabel, model, modelKey, directory, null);
	}

	public FileSelectButton(String name,
							String screenTitle,
							String alternateLabel,
							SettingsModel model,
							String modelKey,
							String[] fileList)
	{
		this(name, screenTitle, alternateLabel, model, modelKey, fileList, null);
	}

	public FileSelectButton(String name,
							String screenTitle,
							String alternateLabel,
							SettingsModel model,
							String modelKey,
							String directory,
							AlphaEditScreen.AlphaEditScreenExitListener exitListener)
	{
		super(name, alternateLabel, model, modelKey);
		this.screenTitle = screenTitle;
		this.exitListener = exitListener;
		setModelGetter(createModelGetter(directory, null));
		this.setSelectionListener(new MySelectListener());
	}

	public FileSelectButton(String name,
							String screenTitle,
							String alternateLabel,
							SettingsModel model,
							String modelKey,
							String directory,
							AlphaEditScreen.AlphaEditScreenExitListener exitListener,
							String endsWithPattern)
	{
		super(name, alternateLabel, model, modelKey);
		this.screenTitle = screenTitle;
		this.exitListener = exitListener;
		setModelGetter(createModelGetter(directory, endsWithPattern));
		this.setSelectionListener(new MySelectListener());
	}

	public FileSelectButton(String name,
							String screenTitle,
							String alternateLabel,
							SettingsModel model,
							String modelKey,
							String[] fileList,
							AlphaEditScreen.AlphaEditScreenExitListener exitListener)
	{
		super(name, alternateLabel, model, modelKey);
		this.screenTitle = screenTitle;
		this.exitListener = exitListener;
		setModelGetter(createModelGetter(fileList));
		this.setSelectionListener(new MySelectListener());
	}

	private ModelGetter createModelGetter(String directory, String endsWithPattern)
	{
		return new FileSelectModelGetter(directory, endsWithPattern);
	}

	private ModelGetter createModelGetter(String[] fileList)
	{
		return new FileSelectModelGetter(fileList);
	}

	protected Screen createPopupScreen()
	{
		return createAlphaEditScreen(getSelectedFile());
	}

	private AlphaEditScreen createAlphaEditScreen(String selectedFile)
	{
		AlphaEditScreen screen = new AlphaEditScreen(Value.createValue(screenTitle, selectedFile),
				makeCustomEntryListener());
		// Each popup gets a fresh entry screen, and the field keeps the latest one for the
		// selection listener.
		screen.addExitListener(exitListener);
		MenuItem showListButton = createShowListButton(screen);
		screen.setSecondRightMenuItem(showListButton);
		alphaEditScreen = screen;
		return screen;
	}

	private MenuItem createShowListButton(final AlphaEditScreen alphaEditScreen)
	{
		return new PushButton(Text.Choose_n_File_dotdotdot, "", new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// Preselects the row matching the text currently typed, or -1 when that text is
				// not one of the listed names.
				int selectedIndex = indexOfItemInModel(alphaEditScreen.getValue());
				// The list screen shares this button's model, selection listener and renderer, so
				// a pick reaches MySelectListener and updates the entry screen's text.
				MeasurementFactory.instance().getScreenManager().pushScreen(
						new ListScreen(getModel(),
								selectedIndex,
								selectionListener,
								screenTitle,
								cellRenderer));
			}
		});
	}

	private AlphaEditScreen.EntryListener makeCustomEntryListener()
	{
		return new AlphaEditScreen.EntryListener()
		{
			public void valueEntered(String value)
			{
				// Only a value entered on the entry screen is stored in the settings model.
				setSelectedFile(value);
			}
		};
	}

	/**
	 * Linear search by equals over the current model; returns -1 when nothing matches or the model
	 * is empty.
	 */
	private int indexOfItemInModel(Object item)
	{
		EListModel model = getModel();
		for (int i = 0; i < model.size(); i++)
		{
			if (model.getItem(i).equals(item))
			{
				return i;
			}
		}
		return -1;
	}

	@Override
	protected int getSelectedIndexFromModel()
	{
		return indexOfItemInModel(getSelectedFile());
	}

	private String getSelectedFile()
	{
		String value = getSettingsModel().getString(getSettingsModelProperty());
		// A missing model value becomes "", so the entry screen, the index search and the item
		// text never receive null.
		return value != null ? value : "";
	}

	private void setSelectedFile(String file)
	{
		getSettingsModel().set(getSettingsModelProperty(), file);
	}

	@Override
	protected String getSelectedItemText()
	{
		return getSelectedFile();
	}

	private class MySelectListener implements ItemSelectionListener
	{
		public void itemSelected(ItemSelectionEvent event)
		{
			int index = event.getIndex();
			// -1 means nothing was selected, and the entry screen is left unchanged.
			if (index != -1)
			{
				String file = (String) getModel().getItem(index);
				alphaEditScreen.setValue(file);
			}
		}
	}
}
