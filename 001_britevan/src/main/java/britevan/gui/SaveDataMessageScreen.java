package britevan.gui;

import britevan.gui.menu.AlphaEditScreen;
import britevan.gui.menu.FileSelectButton;
import britevan.measurement.SystemMeasurementSettings;
import britevan.util.EventDispatchThread;
import britevan.util.FileSystemHelper;
import britevan.util.StorageDevice;
import britevan.util.SystemProcess;
import britevan.util.Text;
import britevan.util.TextMessage;

import java.io.IOException;
import java.io.PrintWriter;

public class SaveDataMessageScreen extends MediaMessageScreen
{
   private MeasurementScreen screen = null;

   /** Constructs a SaveDataMessageScreen
   * @param message typically HTML content presented to the user
   * @param isEscapable indicates if the user can escape the action
   * @param acceptMode the mode that is active when the message screen is initially presented
   *        to the user
   * @param screen the measurement screen whose data is saved
   */
   public SaveDataMessageScreen(String message, boolean isEscapable, int acceptMode, MeasurementScreen screen)
   {
      super(message, isEscapable, acceptMode, TextMessage.MEDIA_DATA_SAVE_PROMPT_OVERWRITE);
      this.screen = screen;
   }

   public void installScreen(ScreenManager screenManager)
   {
      super.installScreen(screenManager);
   }

   public SystemProcess saveDataFile(String filename)
   {
      // New directory/filename thing...
      StorageDevice dev = null;
      String initialDirectory = FileSystemHelper.getLocalDirectory();
      SystemProcess sysproc = null;
      int deviceType = -1;
      if (initialDirectory == null)
      {
         deviceType = SystemMeasurementSettings.instance().getDataDeviceType();
         dev = FileSystemHelper.createStorageDevice(deviceType);
         if (dev == null)
         {
            sysproc = new SystemProcess("createStorageDevice");
            sysproc.setException
                    (new NullPointerException("Unable to create writable storage device."));
            sysproc.setExitCode(1);
            return sysproc;
         }
      }

      // Unlike the print-screen path, the device directory takes precedence, although both are
      // non-null only when no local directory exists.
      String directory = (dev != null) ? dev.getDirectory() : initialDirectory;

      String str = filename;

      if (str == null)
      {
         sysproc = determineFilename(directory, "dataAutoNameFile","dataFilename","dataFileExists",
                 Text.saveData,".xls", deviceType);
         if (sysproc.getExitCode() < 0)
         {
            return sysproc;
         }
         else if ((str = (String)sysproc.get("filename")) == null)
         {
            return null;
         }
      }
      filename = str;

      // Self correct filename
      if (!filename.endsWith(".xls"))
      {
         // Append the xls extension
         filename += ".xls";
      }

      PrintWriter writer = null;

      // Set filename target
      String target = null;
      // sysproc is non-null only when determineFilename ran, so an explicitly given filename has
      // no target.
      if (sysproc != null)
      {
         target = (String)sysproc.get("target");
      }
      
      // Record the file name with the process result
      sysproc = new SystemProcess("saveData");
      sysproc.put("filename", filename);


      // Fetch a print writer (on mounted FileSystem)
      // A null writer means the failure is already recorded in sysproc
      try {
         writer = FileSystemHelper.getPrintWriter(dev, filename, target, sysproc);
         if (writer == null)
         {
            // getPrintWriter has already recorded the failure in sysproc.
            return sysproc;
         }
      }
      catch(RuntimeException communicationFailure)
      {
         sysproc.setException(communicationFailure);
         sysproc.setExitCode(1);
         return sysproc;
      }

      try
      {
         // Now write the data
         writer.println(this.getUnqualifiedFilename(filename));
         writer.println();

         // Write the measurement data
         screen.saveData(writer);

         // Close the writer
         writer.flush();
         writer.close();
         if (writer.checkError())
         {
            throw new IOException("Unable to write data file.");
         }
         sysproc.setExitCode(0);
      }
      catch(Exception iox)
      {
         sysproc.setExitCode(1);
         sysproc.setException(iox);
      }
      finally {
         try {
            if (dev != null)
            {
               // The device is unmounted after success or failure. Errors during unmount are
               // ignored so they do not replace the save result.
               dev.unmount();
            }
         } catch(Exception x) {}
      }

      // Return the result
      return sysproc;
   }

   /** Create the last screen that will exit this class
   */
   public void setExitMessageScreen(SystemProcess sysproc)
   {
      String message = null;
      // Check if the save was aborted or nothing was saved
      if (getMode() == 2 || sysproc == null)
      {
         message = TextMessage.MEDIA_DATA_SAVE_ABORT;
      }
      else
      {
         // Handle the success and failed cases
         if (sysproc.getExitCode() == 0)
         {
            String filename = (String)sysproc.get("filename");
            // Clear variable replacement
            getHTMLRenderer().clearVariableReplacement();
            getHTMLRenderer().addVariableReplacment("$FILENAME$", "<B>" + filename + "</B>");
            // Show the save screen success
            message = TextMessage.MEDIA_DATA_SAVE_SUCCESS;
         }
         else if (sysproc.getException() != null &&
                 sysproc.getException().getClass().equals(SaveDataUnsupportedException.class))
         {
            message = TextMessage.MEDIA_DATA_SAVE_NOT_SUPPORTED;
         }
         else
         {
            // Clear variable replacement
            getHTMLRenderer().clearVariableReplacement();
            getHTMLRenderer().addVariableReplacment("$OUTPUT$", sysproc.getOutputAsHTML());
            // Show the save failed screen
            message = TextMessage.MEDIA_DATA_SAVE_FAILURE;
         }
      }

      setMode(3);
      setType(0);
      setMessage(message);
   }

   public void commitAction(String filename)
   {
      saveData(filename);
   }

   private void saveData(String filename)
   {
      final SystemProcess sysProc =
         saveDataFile(filename);
      // A null result in mode 1 or 5 means a follow-up prompt is still open, so the exit message
      // waits.
      if (sysProc == null && (getMode() == 1 || getMode() == 5))
         return;

      EventDispatchThread.invokeLater(new Runnable()
      {
         public void run()
         {
            setExitMessageScreen(sysProc);
         }
      },"SaveDataMessageScreen.saveData");
   }

   /** Override parent class's implementation of createFilenameButton.
    * @return button used to determine the filename for this screen
    */
   public FileSelectButton createFilenameButton(AlphaEditScreen.AlphaEditScreenExitListener listener)
   {
      return new FileSelectButton(Text.User_Filename, Text.Enter_Data_Filename, getContextString("dataSetup.filename"),
            SystemMeasurementSettings.instance(), "dataFilename", getFileList(), listener);
   }

   protected int getDeviceType()
   {
      return SystemMeasurementSettings.instance().getDataDeviceType();
   }

   protected String getFileExtension()
   {
      return ".xls";
   }

   protected String getConfirmationText()
   {
      return TextMessage.DATA_SAVE_CONFIRM;
   }

}
