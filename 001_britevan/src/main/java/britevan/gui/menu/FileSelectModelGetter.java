/*
 * Builds the list model for file selection. Each getModel call creates a new read-only model, so a
 * directory is listed again every time. Names come either from a given array or from the
 * directory, optionally filtered by suffix, and are sorted with StringComparator.
 */
package britevan.gui.menu;

import britevan.gui.widgets.AbstractEListModel;
import britevan.gui.widgets.EListModel;
import britevan.util.Arrays;
import britevan.util.FileSystemHelper;
import britevan.util.StringComparator;

import java.io.File;

public class FileSelectModelGetter implements ListButton.ModelGetter
{
	private final String directory;
	private final String endsWithPattern;
	private final String[] fileList;

	public FileSelectModelGetter(String directory)
	{
		this(directory, null);
	}

	public FileSelectModelGetter(String directory, String endsWithPattern)
	{
		this.directory = directory;
		this.endsWithPattern = endsWithPattern;
		this.fileList = null;
	}

	public FileSelectModelGetter(String directory, String endsWithPattern, String[] fileList)
	{
		this.directory = directory;
		this.endsWithPattern = endsWithPattern;
		this.fileList = fileList;
	}

	public FileSelectModelGetter(String[] fileList)
	{
		this.directory = null;
		this.endsWithPattern = null;
		this.fileList = fileList;
	}

	public EListModel getModel()
	{
		return new FileSelectModel(directory, endsWithPattern, fileList);
	}

	static class FileSelectModel extends AbstractEListModel
	{
		private String[] files;

		FileSelectModel(String directory, String endsWithPattern, String[] arFileList)
		{
			// A supplied array takes precedence, and the directory and pattern are then ignored.
			if (arFileList != null)
			{
				files = arFileList;
				Arrays.sort(files, new StringComparator());
			}
			else
			{
				File file = new File(directory);
				// A missing path or one that is not a directory gives an empty list instead of an
				// error.
				if (!file.isDirectory())
				{
					files = new String[0];
				}
				else
				{
					if (endsWithPattern != null)
					{
						files = file.list(new FileSystemHelper.EndsWithFilenameFilter(endsWithPattern));
					}
					else
					{
						files = file.list();
					}
					Arrays.sort(files, new StringComparator());
				}
			}
		}

		public int size()
		{
			return files.length;
		}

		public Object getItem(int index)
		{
			return files[index];
		}

		/**
		 * Insert and delete always throw, so the list cannot be changed through this model.
		 */
		public void insertItem(int index, Object item)
		{
			throw new RuntimeException("Unmodifiable");
		}

		public void deleteItem(int index)
		{
			throw new RuntimeException("Unmodifiable");
		}
	}
}
