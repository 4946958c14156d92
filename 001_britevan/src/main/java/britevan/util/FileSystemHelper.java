/*
 * Wraps filesystem and removable-storage work for the application. Device work follows one path:
 * determineDevice reads /var/run/stab to find an hd* name for a node, createStorageDevice turns it
 * into a StorageDevice with a mount directory from the britevan.system resources, and callers
 * mount it, do the file work, then unmount in a finally block. Removing, moving, copying, tar,
 * format and mount run as shell commands through SystemProcess, with Unix or Windows command words
 * picked from RuntimeConfiguration; results come back as the process's exit code, exception and
 * put() entries. Directory semaphores are background threads that retry mkdir and sit in a shared
 * static table while pending, so other code can poll isDirSemaphoreClear.
 */
package britevan.util;

import com.sun.jimi.core.Jimi;

import britevan.measurement.SettingsModel;

import java.awt.Image;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class to help with filesystem related stuff.
 */
public class FileSystemHelper {

	/**
	 * String: Device name.
	 */
	public static final int DF_DEVICE = 0;

	/**
	 * String: Capacity.
	 */
	public static final int DF_CAPACITY = 1;

	/**
	 * String: Used.
	 */
	public static final int DF_USED = 2;

	/**
	 * String: Available.
	 */
	public static final int DF_FREE = 3;

	/**
	 * String: % full
	 */
	public static final int DF_PERCENT_USED = 4;

	/**
	 * String: Mount directory.
	 */
	public static final int DF_DIRECTORY = 5;

	/**
	 * Device indexes, used both as the stab node number passed to determineDevice and as the index
	 * into DEVICE_MOUNT_DIR_KEYS and DEVICE_TYPES.
	 */
	public static final int PCMCIA = 0;
	public static final int CF = 1;

	public static final String WINDOWS_DIR = "c:";

	public static final String LINUX_DIR = "/tmp";

	public static final String SCREEN_EXTENSION = ".png";
	public static final String DATA_EXTENSION = ".xls";

	/**
	 * Parallel arrays indexed by PCMCIA and CF; the mount-directory keys are looked up in the
	 * system resources by createStorageDevice and unmountAll.
	 */
	public static final String DEVICE_MOUNT_DIR_KEYS[] = {"mount.directory.pcmcia", "mount.directory.cf"};
	public static final String DEVICE_TYPES[] = {"screen.system.media.pcmcia", "screen.system.media.cf"};
	public static final int DATA = 0;
	public static final int SCREEN = 1;

	/**
	 * File-exists policy codes; getFileExistsOptions lists its labels in the same order (Prompt 0,
	 * Overwrite 1, Auto_Incr 2, Timestamp 3, Append 4), so the index of a chosen label equals its
	 * constant.
	 */
	public static final int OVERWRITE = 1;
	public static final int PROMPT = 0;
	public static final int AUTOINCREMENT = 2;
	public static final int TIMESTAMP = 3;
	public static final int APPEND = 4;

	public static final int FILENAME_AUTO = 1;
	public static final int FILENAME_USER = 0;
	public static final int FILENAME_ASK = 2;

	public static SettingsModel globalSettingsModel = null;

	public static final String DEFAULT_FILENAME = "file";

	private static final Logger logger =
		LogManager.getLogger(FileSystemHelper.class);
	private static final Resources systemResources =
		Resources.getResources("britevan.system");

	/**
	 * Zero-pads to two digits for getTimestamp, so 7 becomes "07" and 12 stays "12".
	 */
	private static final DecimalFormat twoZeroes = new DecimalFormat("00");

	/**
	 * Gives the pending semaphore for the key, or null; the catch also turns the
	 * NullPointerException from a table that was never created into null, which
	 * isDirSemaphoreClear reads as clear.
	 */
	public static DirSemaphore getDirSemaphore(String key) {
		try {
			return (DirSemaphore)dirSemaphores.get(key);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The table is created lazily on first add; entries are keyed by getKey, so a second semaphore
	 * with the same key replaces the first.
	 */
	public static void addDirSemaphore(DirSemaphore dirSemaphore) {
		try {
			if (dirSemaphores == null) {
				dirSemaphores = new Hashtable(3);
			}
			dirSemaphores.put(dirSemaphore.getKey(), dirSemaphore);
		} catch (Exception e) {
			logger.debug("addDirSemaphore(): e> " + e);
		}
	}

	/**
	 * Removes by key, so whatever semaphore is currently stored under this key is dropped, even if
	 * it is not this instance.
	 */
	public static void removeDirSemaphore(DirSemaphore dirSemaphore) {
		try {
			if (dirSemaphores == null) {
				return;
			}
			dirSemaphores.remove(dirSemaphore.getKey());
		} catch (Exception e) {
		}
	}

	/**
	 * Returns as soon as the thread starts; the semaphore enters the table only when its run()
	 * begins on the new thread.
	 */
	public static void initializeDirSemaphore(String key, String dirname) {
		try {
			DirSemaphore dirSemaphore = new DirSemaphore(key, dirname);

			new Thread(dirSemaphore).start();
		} catch (Exception e) {
		}
	}

	public static String[] getFileExistsOptions() {
		return new String[] {Text.Prompt, Text.Overwrite, Text.Auto_Incr,
							 Text.Timestamp, Text.Append};
	}

	/**
	 * True when nothing is registered under the key.
	 */
	public static boolean isDirSemaphoreClear(String key) {
		try {
			return getDirSemaphore(key) == null;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Embedded gives an empty string, Linux "/tmp", anything else "c:"; getLocalDirectory below
	 * makes the same choice but gives null on embedded.
	 */
	public static final String getBaseDirectory() {
		if (RuntimeConfiguration.isEmbedded()) {
			return "";
		} else if (RuntimeConfiguration.isLinux()) {
			return LINUX_DIR;
		} else {
			return WINDOWS_DIR;
		}
	}

	/**
	 * Ready only means /var/run/stab lists an hd* name on that node; nothing is mounted here.
	 */
	public static final boolean isDeviceReady(int deviceType) {
		return (determineDevice(deviceType) != null);
	}

	public static String getLocalDirectory() {
		String path = null;
		if (!RuntimeConfiguration.isEmbedded()) {
			if (RuntimeConfiguration.isLinux()) {
				path = LINUX_DIR;
			} else {
				path = WINDOWS_DIR;
			}
		}
		return path;
	}

	public static String[] getDeviceFileList(int device) {
		return getDeviceFileList(device, "", true);
	}

	public static String[] getDeviceFileList(int device, String extension) {
		return getDeviceFileList(device, extension, true);
	}

	/**
	 * Mounts the device, lists its mount directory and unmounts in the finally; null when no
	 * device is found or on any error.
	 */
	public static String[] getDeviceFileList(int device, String extension, boolean includeExtension) {
		StorageDevice storageDevice = null;
		try {
			storageDevice = createStorageDevice(device);

			if (storageDevice == null) {
				return null;
			}
			storageDevice.mount();
			return getFileList(storageDevice.getDirectory(), extension, includeExtension);
		} catch (Exception e) {
			logger.warn("getDeviceFileList(): "+e);
			return null;
		} finally {
			try {
				storageDevice.unmount();
			} catch (Exception ignore) {
			} // end of try-catch
		}
	}

	/**
	 * Cuts at the last dot, so "run.data.xls" becomes "run.data"; a name with no dot (index ends
	 * at -1) or only a leading dot (".profile", index 0) is returned whole.
	 */
	private static String stripFileExtension(String filename) {
		try {
			int index = filename.length() - 1;
			for (; index >= 0; index--) {
				if (filename.charAt(index) == '.') {
					break;
				}
			}
			if (index <= 0) {
				return filename;
			}
			return filename.substring(0, index);
		} catch (Exception e) {
			return filename;
		}
	}

	public static String[] getFileList(String directory) {
		return getFileList(directory, "", true);
	}

	public static String[] getFileList(String directory, String extension) {
		return getFileList(directory, extension, true);
	}

	/**
	 * Null when the path is missing, is not a directory, or an error occurs; extensions are
	 * stripped after sorting, so the order follows the full names.
	 */
	public static String[] getFileList(String directory, String extension, boolean includeExtension) {
		File dir = null;
		String list[] = null;

		try {
			dir = new File(directory);
			if (dir == null) {
				return null;
			} else if (!dir.exists()) {
				return null;
			} else if (!dir.isDirectory()) {
				return null;
			}
			// Matching is a plain, case-sensitive suffix test, so "" accepts every entry and
			// ".xls" does not match "DATA.XLS".
			list = dir.list(new EndsWithFilenameFilter(extension));
			Arrays.sort(list, new StringComparator());

			if (!includeExtension) {
				for (int index = 0; index < list.length; index++) {
					list[index] = stripFileExtension(list[index]);
				}
			}
			return list;
		} catch (Exception e) {
			logger.warn("getFileList("+directory+"): "+e);
			return null;
		} // end of try-catch
	}

	public static class EndsWithFilenameFilter implements FilenameFilter {

		String pattern = null;

		public EndsWithFilenameFilter(String pattern) {
			this.pattern = pattern;
		}

		public boolean accept(File f, String s) {
			return (s.endsWith(pattern));
		}

	}

	/**
	 * Accepts only entries that are directories, tested by joining the parent's absolute path and
	 * the name, and whose name is not in excludeList.
	 */
	public static class DirectoryFilenameFilter implements FilenameFilter {

		String[] excludeList = {};

		public DirectoryFilenameFilter(String[] excludeList) {
			this.excludeList = excludeList;
		}

		public boolean accept(File f, String s) {
			if (!(new File(f.getAbsolutePath()+File.separator+s).isDirectory())) {
				return false;
			}
			for (int index = 0; index < excludeList.length; index++) {
				if (s.equals(excludeList[index])) {
					return false;
				}
			}
			return true;
		}

	}

	/**
	 * Runs mount with no arguments and checks the device as a plain substring of its output.
	 */
	public static boolean isMounted(String device) {
		SystemProcess process = new SystemProcess("mount");

		process.execute(true);

		return (process.processOutputContains(device));
	}

	public static SystemProcess mount(String device) {
		return mount(device, null);
	}

	/**
	 * The command is "mount <device>" or, with a directory, "mount <device> <directory>"; the
	 * process is returned so callers can read its exit code.
	 */
	public static SystemProcess mount(String device, String directory) {
		StringBuffer commandLine = new StringBuffer(("mount "+device));

		if (directory != null) {
			commandLine.append(" "+directory);
		}

		SystemProcess process = new SystemProcess(commandLine.toString());

		process.execute(true);

		return process;
	}

	public static SystemProcess unmount(String device) {
		SystemProcess process = new SystemProcess("umount "+device);

		process.execute(true);

		return process;
	}

	/**
	 * Skips df's header line (element 0), then counts tokens across all later lines in one running
	 * position and returns the token at that position. For a data line "/dev/hda1 31000 12000
	 * 19000 39% /mnt/cf", DF_USED (2) gives "12000"; since the count runs on across lines, fields
	 * still line up when df wraps a long device name onto its own line.
	 */
	public static String getDeviceString(String deviceName, int index) {
		SystemProcess process = new SystemProcess("df "+deviceName);
		process.execute(true);

		Vector output = process.getProcessOutput();
		if (output == null) {
			return null;
		}
		int outputLength = output.size();
		int position = 0;
		for (int lineIndex = 1; lineIndex < outputLength; lineIndex++) {
			StringTokenizer tokenizer = new StringTokenizer((String)output.elementAt(lineIndex));
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				if (position++ == index) {
					return token;
				}
			}
		}

		return null;
	}

	/**
	 * -1 when the field is missing (null fails parseInt) or not a whole number; the
	 * DF_PERCENT_USED field "39%" also gives -1.
	 */
	public static int getDeviceStorage(String deviceName, int index) {
		String value = getDeviceString(deviceName, index);
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return -1;
		}
	}

	public static int getDeviceStorageCapacity(String deviceName) {
		return getDeviceStorage(deviceName, DF_CAPACITY);
	}
	public static int getDeviceStorageUsed(String deviceName) {
		return getDeviceStorage(deviceName, DF_USED);
	}
	public static String getDirectoryFromDevice(String deviceName) {
		return getDeviceString(deviceName, DF_DIRECTORY);
	}

	/**
	 * Only regular files have a size here; directories and missing paths both throw
	 * FileNotFoundException.
	 */
	public static long getFileSize(String filename) throws FileNotFoundException {
		File file = new File(filename);
		if (file.isFile()) {
			return file.length();
		} else {
			throw new FileNotFoundException("File '"+filename+"' was not found or is not a file.");
		}
	}


	/**
	 * A bare name becomes its first partition, so "hdc" becomes "/dev/hdc1"; a value starting with
	 * "/" is used as given.
	 */
	public static SystemProcess format(String device) {
		if (!device.startsWith("/")) {
			device = "/dev/"+device+"1";
		}
		String commandLine = "mkdosfs "+device;

		SystemProcess format = new SystemProcess(commandLine);
		format.execute(true);

		return format;
	}

	/**
	 * Copies byte by byte until read() returns -1, replacing any existing file; only the output
	 * stream is closed, so the caller keeps ownership of the input stream.
	 */
	private static void writeToFile(String filename, InputStream is) throws IOException {
		File file = new File(filename);
		FileOutputStream outputStream = null;

		try {
			outputStream = new FileOutputStream(file);
			int ch;
			while ((ch = is.read()) != -1) {
				outputStream.write(ch);
			}
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException ignore) {
				}
			} // end of if ()
		}
	}

	/**
	 * Maps a device index to "/dev/<hdX>1" plus its configured mount directory; with stab listing
	 * hdc on node 1, CF gives "/dev/hdc1" and the "mount.directory.cf" directory. Null when stab
	 * has no hd* name for the node or the StorageDevice constructor throws InstantiationException.
	 */
	public static StorageDevice createStorageDevice(int device)
	{
		String availableDevice = determineDevice(device);

		if (availableDevice == null) {
			return null;
		}

		String pathString = "/dev/"+availableDevice+"1";
		String directoryPathString = systemResources.getString(FileSystemHelper.DEVICE_MOUNT_DIR_KEYS[device]);
		InstantiationException exception = null;
		try {
			return new StorageDevice(pathString, directoryPathString);
		} catch (InstantiationException e) {
			exception = e;
		}
		logger.error("createStorageDevice("+device+")", exception);
		// If we got here, then we caught an exception
		return null;
	}

	public static boolean fileExists(String filename) {
		return (new File(filename)).exists();
	}

	/**
	 * A negative device type means a plain local check; otherwise the device is mounted around the
	 * exists() test, and false covers no device, a failed mount, or any error.
	 */
	public static boolean fileExists(String filename, int deviceType) {
		if (deviceType < 0) {
			return fileExists(filename);
		}

		StorageDevice device = null;
		try {
			device = createStorageDevice(deviceType);
			if (device == null) {
				return false;
			} else if (!device.mount()) {
				return false;
			}

			return fileExists(filename);
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (device != null) {
					device.unmount();
				}
			} catch (IOException ignore) {
			} catch (InterruptedException ignore) {
			} // end of try-catch
		}
	}

	/**
	 * Obtain a system-wide unique number, suitable for a file name (no slashes, etc.)
	 */
	public static long getUniqueID() {
		// Reads, increments and stores the counter in the global settings, so a stored 41 makes
		// this call return 42 and store 42.
		long ID = SettingsModel.getGlobalSettingsModel().getLong("display.global.systemUniqueID");
		SettingsModel.getGlobalSettingsModel().set("display.global.systemUniqueID", ++ID);
		return ID;
	}

	/**
	 * Embedded targets get the current milliseconds as digits; others get local time as four-digit
	 * year, month, day, an underscore, then hour, minute, second, each two digits.
	 */
	public static String getTimestamp() {
		boolean ok = false;
		if (!RuntimeConfiguration.isEmbedded()) {
			ok = true;
		}

		if (!ok) {
			return ""+System.currentTimeMillis();
		}
		Calendar now = Calendar.getInstance();
		StringBuffer nameBuffer = new StringBuffer("");
		nameBuffer.append(String.valueOf(now.get(Calendar.YEAR)));
		// Calendar.MONTH is zero-based
		nameBuffer.append(twoZeroes.format(now.get(Calendar.MONTH) + 1));
		nameBuffer.append(twoZeroes.format(now.get(Calendar.DAY_OF_MONTH)));
		nameBuffer.append("_");
		nameBuffer.append(twoZeroes.format(now.get(Calendar.HOUR_OF_DAY)));
		nameBuffer.append(twoZeroes.format(now.get(Calendar.MINUTE)));
		nameBuffer.append(twoZeroes.format(now.get(Calendar.SECOND)));
		return nameBuffer.toString();
	}

	/**
	 * No device means no mount; on success the process has exit code 0 and the filename under
	 * "imageName".
	 */
	public static SystemProcess saveImage(String filename, Image image) {
		return saveImage(null, filename, image, true);
	}

	/**
	 * With mountStorageRoot the device is mounted by node alone, otherwise at the StorageDevice's
	 * directory. A mount exit code of 32 is logged but writing goes ahead; any other nonzero code
	 * is returned before writing. After a successful write to a device, the unmount process is
	 * returned, so callers see the unmount result rather than the write result.
	 */
	public static SystemProcess saveImage(StorageDevice storageDevice,
										  String filename,
										  Image image,
										  boolean mountStorageRoot) {
		SystemProcess process = null;

		if (storageDevice != null) {
			if (mountStorageRoot) {
				process = FileSystemHelper.mount(storageDevice.getDevice());
			} else {
				process = FileSystemHelper.mount(storageDevice.getDevice(), storageDevice.getDirectory());
			}
			if (process.getExitCode() != 0) {
				logger.warn(process.getLogMessage());
				if (process.getExitCode() != 32) {
					return process;
				}
			}
		} // end of if ()

		try {
			Jimi.putImage(image, filename);
		} catch (Exception e) {
			logger.error("saveImage("+storageDevice+", "+filename+", image, "+mountStorageRoot+"): ", e);
			process = new SystemProcess("Jimi.putImage(image,"+filename+")");
			process.setException(e);
			process.setExitCode(1);
			if (storageDevice != null) {
				try {
					unmount(storageDevice.getDevice());
				} catch (Exception ignore) {} // end of try-catch
			} 
			return process;
		}


		if (storageDevice != null) {
			process = FileSystemHelper.unmount(storageDevice.getDevice());
		} else {
			process = new SystemProcess("Jimi.putImage(image,"+filename+")");
			process.setExitCode(0);
			process.put("imageName", filename);
		}

		return process;
	}

	/**
	 * Proceeds only when mount exits 0 or 32; a failed write returns a process holding the
	 * exception and goes back before the unmount step, while success returns the unmount process.
	 */
	public static SystemProcess saveFile(StorageDevice storageDevice, String filename, InputStream is) {
		SystemProcess process = FileSystemHelper.mount(storageDevice.getDevice(), storageDevice.getDirectory());
		if (!(process.getExitCode() == 0 || process.getExitCode() == 32)) {
			return process;
		}

		try {
			writeToFile(filename, is);
		} catch (IOException e) {
			process = new SystemProcess("FileSystemHelper.writeToFile("+filename+")");
			process.setException(e);
			return process;
		}

		return FileSystemHelper.unmount(storageDevice.getDevice());
	}

	/**
	 * Mounts the device if one is given, opens copyTo as a UTF-16 little-endian writer
	 * ("UnicodeLittle", which writes a byte-order mark), and copies any temp file into it. Exit
	 * code 1 marks a mount or open failure and 3 a copy failure. The writer is handed back open:
	 * the caller writes the rest, closes it, and unmounts the device.
	 */
	public static PrintWriter getPrintWriter(StorageDevice storageDevice, String copyTo, String tempPathString, SystemProcess process) {
		PrintWriter out = null;
		try {
			if (storageDevice != null) {
				if (!storageDevice.mount()) {
					process.setExitCode(1);
					process.setException(new IOException("Unable to mount device."));
					return null;
				}
			}

			String encoding = "UnicodeLittle";
			out = new PrintWriter(new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(copyTo)), encoding));
			if (out == null) {
				process.setException(new NullPointerException("Unable to create a writable file. '"+copyTo+"'."));
				process.setExitCode(2);
			} // end of if ()

			// Copy data from the temp file to the target file, then remove the temp file
			if (tempPathString != null) {
				Reader fileIn = null;
				try {
					fileIn = new InputStreamReader(new BufferedInputStream(new FileInputStream(tempPathString)), encoding);
					int ch;
					while ((ch = fileIn.read()) != -1) {
						out.write(ch);
					}
					// A '.' and a newline are written right after the copied temp data, ahead of
					// anything the caller adds.
					out.write('.');
					out.write('\n');
				} catch (Exception e) {
					process.setException(e);
					process.setExitCode(3);
					return out;
				} finally {
					try {
						fileIn.close();
					} catch (Exception ignore) {
					} 
					// The temp file is deleted through removeFile even when the copy failed.
					FileSystemHelper.removeFile(tempPathString);
				}
			}
		} catch (Exception e) {
			process.setException(e);
			process.setExitCode(1);
		}

		return out;
	}

	/**
	 * Passes each configured mount directory, not a device node, to umount, for both device
	 * indexes.
	 */
	public static void unmountAll() {
		for (int i = 0, length = DEVICE_MOUNT_DIR_KEYS.length; i < length; ++i) {
			unmount(systemResources.getString(DEVICE_MOUNT_DIR_KEYS[i]));
		} // end of for ()
	}


	/**
	 * Return the name of the storage device 'hdX' at the deviceNode.
	 *
	 * @param deviceNode the stab node number of the device (PCMCIA or CF)
	 */
	public static String determineDevice(int deviceNode) {
		// Scans stab lines that start with the node's digits and returns the first token starting
		// with "hd". The test is a prefix match, so node 1 also matches lines starting with "10".
		String deviceName = null;
		File maybeCF = new File("/var/run/stab");
		if (!maybeCF.exists()) {
			logger.debug("determineDevice("+deviceNode+"): /var/run/stab not found.");
			return null;
		}
		try {
			BufferedReader in = new BufferedReader(new FileReader(maybeCF));
			String line;
			while ((line = in.readLine()) != null) {
				logger.debug("determineDevice("+deviceNode+"): out> "+line);
				// Only look at lines whose node matches the deviceNode we're looking for.
				if (line.startsWith(String.valueOf(deviceNode))) {
					StringTokenizer st = new StringTokenizer(line);
					while (st.hasMoreTokens()) {
						deviceName = st.nextToken();
						if (deviceName.startsWith("hd")) {
							return deviceName;
						}
					}
					// Resets so that a matching line with no hd* token does not leave its last
					// token as the result; scanning goes on with later lines.
					deviceName = null;
				}
			}
		} catch (Exception e) {
			logger.error("determineDevice("+deviceNode+")", e);
			return null;
		}

		return deviceName;
	}

	/**
	 * Remove a file from the filesystem; to be used with caution.
	 */
	public static final SystemProcess removeFile(String filename) {
		// Paths are joined into the command line unquoted, so callers must pass names without
		// whitespace; the same holds for the tar, move and copy helpers below.
		String commandLine = "";
		if (RuntimeConfiguration.isEmbedded() || RuntimeConfiguration.isLinux()) {
			commandLine = "rm -f ";
		} else {
			commandLine = "del ";
		}
		commandLine += filename;

		SystemProcess process = new SystemProcess(commandLine);
		process.execute(true);
		process.put("filename", filename);
		return process;
	}

	public static SystemProcess untar(String tarFilename, String targetDirectory) {
		return untar(tarFilename, targetDirectory, null);
	}

	public static SystemProcess untar(String tarFilename, String targetDirectory, SystemProcess.ProcessOutputListener listener) {
		return tar(tarFilename, "", "--directory="+targetDirectory+" -xvf ", listener);
	}


	public static SystemProcess tar(String tarFilename, String targetDirectory, String commandLineOptions) {
		return tar(tarFilename, targetDirectory, commandLineOptions, null);
	}

	/**
	 * The listener is added before executeWithNotification so it is registered for the output of
	 * this run; the filename and target are stored on the process for callers.
	 */
	public static SystemProcess tar(String tarFilename, String targetDirectory, String commandLineOptions, SystemProcess.ProcessOutputListener listener) {
		String commandLine = "";
		if (RuntimeConfiguration.isEmbedded() || RuntimeConfiguration.isLinux()) {
			commandLine = "tar "+commandLineOptions;
		} else {
			commandLine = "move ";
		}
		commandLine += tarFilename+" "+targetDirectory;

		SystemProcess process = new SystemProcess(commandLine);
		if (listener != null) {
			process.addProcessOutputListener(listener);
		}
		process.executeWithNotification(true);
		process.put("tarFilename", tarFilename);
		process.put("targetDir", targetDirectory);
		return process;
	}

	/**
	 * Move a file.
	 */
	public static final SystemProcess moveFile(String filename, String toPath) {
		String commandLine = "";
		if (RuntimeConfiguration.isEmbedded() || RuntimeConfiguration.isLinux()) {
			commandLine = "mv -f ";
		} else {
			commandLine = "move ";
		}
		commandLine += filename+" "+toPath;

		SystemProcess process = new SystemProcess(commandLine);
		process.execute(true);
		process.put("source", filename);
		process.put("target", toPath);
		return process;
	}

	/**
	 * Remove a directory from the filesystem; to be used with caution.
	 */
	public static final SystemProcess removeDirectory(String directoryPath) {
		String commandLine = "";
		if (RuntimeConfiguration.isEmbedded() || RuntimeConfiguration.isLinux()) {
			commandLine = "rm -Rf ";
		} else {
			commandLine = "rmdir ";
		}
		commandLine += directoryPath;

		SystemProcess process = new SystemProcess(commandLine);
		process.execute(true);
		process.put("directory", directoryPath);
		return process;
	}

	/**
	 * Copy a file from one location to another.
	 */
	public static final SystemProcess copyFile(String sourceFile, String targetFile) {
		String commandLine = "";
		if (RuntimeConfiguration.isEmbedded() || RuntimeConfiguration.isLinux()) {
			commandLine = "cp -f ";
		} else {
			commandLine = "copy ";
		}
		commandLine += sourceFile+" "+targetFile;

		SystemProcess process = new SystemProcess(commandLine);
		process.execute(true);
		process.put("source", sourceFile);
		process.put("target", targetFile);
		return process;
	}

	/**
	 * Copy directory-cum-subdirectories from one location to another.
	 */
	public static final SystemProcess copyDirectory(String sourceDirectory, String targetDirectory) {
		String commandLine = "";
		if (RuntimeConfiguration.isEmbedded() || RuntimeConfiguration.isLinux()) {
			commandLine = "cp -Rf ";
		} else {
			commandLine = "copy ";
		}
		commandLine += sourceDirectory+" "+targetDirectory;

		SystemProcess process = new SystemProcess(commandLine);
		process.execute(true);
		process.put("source", sourceDirectory);
		process.put("target", targetDirectory);
		return process;
	}

	/**
	 * Copies the specified filename to a file on a storage device.
	 *
	 * @param sourceFile the <em>absolute path</em> of the file to copy.
	 * @param targetFile the target filename
	 * @param targetDeviceType the device type to copy the data
	 */
	public static final SystemProcess copyFile(String sourceFile, String targetFile, int targetDeviceType) {
		if (targetDeviceType < 0) {
			return copyFile(sourceFile, targetFile);
		}

		StorageDevice storageDevice = null;

		SystemProcess process = new SystemProcess("copyFile("+sourceFile+", "+targetFile+", "+targetDeviceType+")");
		try {
			storageDevice = createStorageDevice(targetDeviceType);
			if (storageDevice == null) {
				process.setExitCode(11);
				return process;
			}
			if (!storageDevice.mount()) {
				process.setExitCode(12);
				return process;
			}
			return copyFile(sourceFile, targetFile);
		} catch (Exception e) {
			process.setException(e);
			process.setExitCode(13);
			return process;
		} finally {
			try {
				if (storageDevice != null) {
					storageDevice.unmount();
				}
			} catch (IOException ignore) {
			} catch (InterruptedException ignore) {
			} // end of try-catch
		}
	}

	/**
	 * Uses the same 11/12/13 exit codes as copyFile; the tree starts at the mount directory plus
	 * startSubDirectory, is limited to depth 5, and is stored under "fileNode" only when it was
	 * built.
	 */
	public static final SystemProcess getFileSystemTree(int device, String startSubDirectory) {
		SystemProcess process = new SystemProcess("getFileSystemTree("+device+")");
		process.setExitCode(0);

		StorageDevice storageDevice = null;
		try {
			storageDevice = createStorageDevice(device);
			if (storageDevice == null) {
				process.setExitCode(11);
				return process;
			}
			if (!storageDevice.mount()) {
				process.setExitCode(12);
				return process;
			}

			FileNode root = getFileSystemTree(null, storageDevice.getDirectory()+File.separator+startSubDirectory, 0, 5);
			if (root != null) {
				process.put("fileNode", root);
			} // end of if ()
			return process;
		} catch (Exception e) {
			process.setException(e);
			process.setExitCode(13);
			return process;
		} finally {
			try {
				if (storageDevice != null) {
					storageDevice.unmount();
				} // end of if ()
			} catch (IOException ignore) {
			} catch (InterruptedException ignore) {
			} // end of try-catch
		}
	}


	/**
	 * Builds a node for this name and recurses into directory entries while depth <= maxDepth;
	 * starting at depth 0 with a max of 5, directories at depths 0 through 5 are expanded and
	 * leaves appear down to depth 6. An unreadable directory makes list() return null, the loop
	 * throws, and this node comes back as null and is added to its parent as such.
	 */
	public static FileNode getFileSystemTree(String parentPath, String startSubDirectory, int depth, int maxDepth) {
		if (logger.isDebugEnabled()) {
			logger.debug("getFileSystemTree("+startSubDirectory+"): starting...");
		}
		FileNode node = new FileNode(startSubDirectory);
		try {
			String parent = "";
			if (parentPath != null) {
				parent = parentPath+File.separator;
			}
			File file = new File(parent+startSubDirectory);
			if (file.isDirectory() && maxDepth >= depth) {
				String[] subfiles = file.list();
				for (int i=0, length = subfiles.length; i < length; ++i) {
					node.addChild(getFileSystemTree(parent+startSubDirectory, subfiles[i], depth+1, maxDepth));
				}
			}
			return node;
		} catch (Exception e) {
			logger.error("Couldn't get file system tree for file "+startSubDirectory, e);
			return null;
		} // end of try-catch
	}

	/**
	 * Key to pending DirSemaphore; null until the first addDirSemaphore, shared by all threads
	 * that use these methods.
	 */
	private static Hashtable dirSemaphores = null;


	private static class DirSemaphore implements Runnable {

		String key;
		String dirname;
		int timeout;

		public DirSemaphore(String key, String dirname) {
			this(key, dirname, 0);
		}

		public DirSemaphore(String key, String dirname, int timeout) {
			this.key = key;
			this.dirname = dirname;
			this.timeout = timeout;
		}

		public String getKey() {
			return key;
		}

		/**
		 * Registers itself, then retries the same mkdir process with a one-second sleep after each
		 * failure until it exits 0. A timeout of 0, as the two-argument constructor sets, retries
		 * without end; a timeout of n gives up after n+1 failed attempts, since counter is
		 * compared before it is incremented (0 < n on the first pass). It removes itself from the
		 * table on success and on giving up.
		 */
		public void run() {
			FileSystemHelper.addDirSemaphore(this);
			int counter = 0;
			SystemProcess process = new SystemProcess("mkdir "+dirname);
			while (true) {
				try {
					process.execute();
					if (process.getExitCode() == 0) {
						FileSystemHelper.removeDirSemaphore(this);
						return;
					}
					Thread.sleep(1000);
				} catch (Exception e) {
				} // end of try-catch
				if (timeout <= 0 || counter++ < timeout) {
					continue;
				} else {
					FileSystemHelper.removeDirSemaphore(this);
					return;
				}
			}
		}

	}

}
