package britevan.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

/**
 * Responsible for reporting the capacity, utilization, and current state of a 
 * storage device.
 * Also capable of formatting, mounting and unmounting a storage device.
 */
public class StorageDevice {

  /**
   * Looks up the class by name once and caches it in storageDeviceClass, then hands it to the
   * logger.
   */
  private static final Logger logger = LogManager.getLogger(
      StorageDevice.storageDeviceClass == null
      ? StorageDevice.storageDeviceClass = classForName("britevan.util.StorageDevice")
      : StorageDevice.storageDeviceClass);

  private String device;
  private String directory;
  private int capacity;
  private int used;
  
  private SystemProcess systemProcess;
  /**
   * Constructor that accepts user supplied device and directory paths.
   *
   * @param device the device path.
   * @param directory the directory path.
   */
  public StorageDevice(String device, String directory) throws InstantiationException {
    this(device, directory, false);
  }

  /**
   * Constructor that accepts user supplied device and directory paths and can optionally mount the 
   * device at construction time.
   *
   * @param device the device path.
   * @param directory the directory path.
   * @param mount whether or not to mount the device at construction time.
   */
  public StorageDevice(String device, String directory, boolean mount) throws InstantiationException {
    this.device = device;
    this.directory = directory;
    // A mount that throws is turned into InstantiationException; a mount that merely returns false
    // does not stop construction.
    if (mount) {
      try {
        mount();
      } catch (Exception e) {
        String errormsg = "Cannot mount storage device with "+
                          "device='"+device+"' and "+
                          "directory='"+directory+"'.";
        logger.error(errormsg);
        throw new InstantiationException(errormsg);
      }
    }
    // Runs whether or not mounting succeeded, so the recorded sizes reflect the actual mount
    // state.
    initDevice();
  }

  /**
   * Return the device path.
   *
   * @return the device path.
   */
  public String getDevice() {
    return device;
  }

  /**
   * Return the directory path.
   *
   * @return the directory path.
   */
  public String getDirectory() {
    return directory;
  }

  /**
   * Initialize the state of the storage device.
   */
  private void initDevice() {

    try {

      if (!isMounted()) {
        capacity = -1;
        used = -1;
        return;
      }

      // if not set, get the directory path based on the device name
      if (directory == null) {
        directory = FileSystemHelper.getDirectoryFromDevice(device);
      }

      capacity = FileSystemHelper.getDeviceStorageCapacity(device);
      used = FileSystemHelper.getDeviceStorageUsed(device);

    } catch (Exception e) {
      capacity = -1;
      used = -1;
      directory = "";
    }
  }

  /**
   * Report whether the device is mounted.
   */
  public boolean isMounted() throws IOException, InterruptedException {
    return FileSystemHelper.isMounted(device);
  }
  
  /**
   * Attempt to mount the device given the previously set parameters from 
   * the constructor.
   *
   * @return whether the storage device has been mounted.
   * @throws IOException
   * @throws InterruptedException
   */
  public boolean mount() throws IOException, InterruptedException {
    return mount(false);
  }

  /**
   * Attempt to mount the device given the previously set parameters from 
   * the constructor and the useDeviceOnly param.
   *
   * @param useDeviceOnly only use the specified device and not the directory
   * @return whether the storage device has been mounted.
   * @throws IOException
   * @throws InterruptedException
   */
  public boolean mount(boolean useDeviceOnly) throws IOException, InterruptedException {

    if (isMounted()) {
      return true;
    }

    SystemProcess process = null;
    if (useDeviceOnly) {
      process = FileSystemHelper.mount(device);
    } else {
      process = FileSystemHelper.mount(device, directory);
    }

    int exitCode = process.getExitCode();
    if (exitCode != 0) {
      if (process.exceptionOccurred())
        logger.error(process.getLogMessage(), process.getException());
      else
        logger.warn(process.getLogMessage());
    }

    return (exitCode == 0);
  }

  /**
   * Attempt to unmount the device given the previously set parameters from
   * the constructor.
   *
   * @return whether the storage device has been unmounted.
   * @throws IOException
   * @throws InterruptedException
   */
  public boolean unmount() throws IOException, InterruptedException {
    // the device is not checked for being mounted before unmounting

    SystemProcess process = FileSystemHelper.unmount(device);
    int exitCode = process.getExitCode();
    if (exitCode != 0) {
      if (process.exceptionOccurred())
        logger.error(process.getLogMessage(), process.getException());
      else
        logger.warn(process.getLogMessage());
    }

    boolean success = (exitCode == 0);

    if (success) {
      // init device info
      initDevice();
    }

    return success;
  }

  /**
   * Report whether the capacity less the used amount, scaled by 1024, is
   * at least the passed file size.
   */
  public boolean hasStorageCapacity(long fileSize) {
    // The difference is scaled, so this is (capacity minus used)*1024, e.g. capacity 5000, used
    // 2 gives 5117952; with both -1 it gives 0.
    int freeSpace = (capacity-used)*1024;
    // True when the computed free space is at least fileSize.
    return (freeSpace >= fileSize);
  }

  /**
   * Check the size of the passed file with hasStorageCapacity.
   *
   * @param filePath the path to the file.
   * @return the result of hasStorageCapacity for the size of the passed file.
   */
  public boolean hasStorageCapacityForFile(String filePath)
                 throws FileNotFoundException {

    long fileSize = 0;
    try {
      fileSize = FileSystemHelper.getFileSize(filePath);
    } catch (FileNotFoundException e) {
      // Only FileNotFoundException is caught, and it is rethrown unchanged.
      throw e;
    }
    return hasStorageCapacity(fileSize);
  }

  /**
   * Format a storage device.
   *
   * @throws IOException
   * @throws InterruptedException
   */
  public SystemProcess format() throws IOException, InterruptedException {
    SystemProcess process = FileSystemHelper.format(device);
    // Kept so getSystemProcessOutput can report the format command's output later.
    systemProcess = process;
    if (process.getExitCode() != 0) {
      if (process.exceptionOccurred()) 
        logger.error(process.getLogMessage(), process.getException());
      else
        logger.warn(process.getLogMessage());
    }
    return process;
  }

  /**
   * Return the system process output if there is one associated with the
   * device, else return a message indicating that a system output process is not
   * available. Output is in flat text format.
   */
  public String getSystemProcessOutput() {
    return getSystemProcessOutput(false);
  }

  /**
   * Return the system process output if there is one associated with the
   * device, else return a message indicating that a system output process is not
   * available. Output may be optionally formatted as HTML or flat test.
   *
   * @param html whether to format the output as html (if false it will be flat text).
   * @return the system process output.
   */
  public String getSystemProcessOutput(boolean html) {
    if (systemProcess == null) {
      return "No system process available for storage device ("+device+").";
    }
    if (html) {
      return systemProcess.getOutputAsHTML();
    } else {
      StringBuffer sb = new StringBuffer();
      Vector v;
      int n;
      // These vectors are null unless the process captured output.
      v = systemProcess.getProcessOutput();
      n = (v == null) ? 0 : v.size();
      for (int i = 0; i < n; i++) {
        sb.append((String)v.elementAt(i)).append("\n");
      }
      v = systemProcess.getProcessErrorOutput();
      n = (v == null) ? 0 : v.size();
      for (int i = 0; i < n; i++) {
        sb.append((String)v.elementAt(i)).append("\n");
      }
      return sb.toString();
    }
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("dev: ").append(device);
    sb.append("; dir: ").append(directory);
    boolean mounted;
    try {
      mounted = isMounted();
    } catch (Exception e) {
      sb.append("; trouble determining mount..aborting");
      return sb.toString();
    }
    sb.append("; mnt: ").append(mounted);
    if (mounted) {
      sb.append("; cap: ").append(capacity);
      sb.append("; used: ").append(used);
      sb.append("; free: ").append(capacity-used);
      // capacity and used are the values from the last refresh, not re-read here; a capacity of 0
      // yields a non-finite quotient before the int cast.
      sb.append("; %used: ").append((int)(100.0*used/capacity)).append("%");
    }
    return sb.toString();
  }
  static Class storageDeviceClass;
  
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
