package britevan.gui;

import britevan.gui.html.HTMLRenderer;
import britevan.gui.menu.AlphaEditScreen;
import britevan.gui.menu.FileSelectButton;
import britevan.gui.menu.MenuPanel;
import britevan.gui.widgets.EProgressBar;
import britevan.measurement.SystemMeasurementSettings;
import britevan.util.EventDispatchThread;
import britevan.util.FileSystemHelper;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Resources;
import britevan.util.RuntimeConfiguration;
import britevan.util.StorageDevice;
import britevan.util.SystemProcess;
import britevan.util.Text;
import britevan.util.TextMessage;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.image.MemoryImageSource;
import java.io.FileInputStream;
import java.io.IOException;

/** This class presents the users with status when the user presses the PrintScreen key to save
  screenCapture file to a storage device
 */
public class PrintScreenMessageScreen extends MediaMessageScreen
{
   // Resources
   private static final Resources res = Resources.getResources(PrintScreenMessageScreen.class.getName());
   private static final Resources systemResources = Resources.getResources("britevan.system");
   private static final Logger logger = LogManager.getLogger(PrintScreenMessageScreen.class);

   // Static final
   /** Maximum number of half-second waits for the screen capture to finish
    */
   private static final int MAX_SAVE_SCREEN_HOLD = 60;

   // System resources
   private static final String AGILENT_LOGO_PATH = systemResources.getString("agilent.logo.image.path");

   // Images
   private Image decoratedImage;
   private Image logoImage;
   private int verticalPadding;

   // State flags
   private boolean isScreenCaptured = false;// the screen image has been captured
   private boolean screenCaptureFailed = false;// the screen capture was not successful
   private boolean screenImageCaptureFinished = false;// the capturing of the screen image has finished

   // Raw frame buffer data
   private byte[] screenShotData;

   // Progress bar
   private EProgressBar progressBar;
   private boolean progressBarStopped = false;
   private boolean progressBarSuspended = false;

   private Frame screenFrame;

   /** Constructs a PrintScreenMessageScreen
    * @param message typically HTML content presented to the user
    * @param isEscapable indicates if the user can escape the action
    * @param acceptMode the mode that is active when the message screen is initially presented
    *        to the user
    * @param screenFrame the screen being saved
    */
   public PrintScreenMessageScreen(String message, boolean isEscapable, int acceptMode,
      Frame screenFrame)
   {
      super(message, isEscapable, acceptMode, TextMessage.MEDIA_SCREEN_SAVE_PROMPT_OVERWRITE);
      logoImage = ImageIcon.loadImage(AGILENT_LOGO_PATH, screenFrame);
      // The capture is taller than the screen by twice this padding, which leaves a band above and
      // below for the filename box and the logo. If the logo fails to load, this line throws and
      // the screen is never built.
      verticalPadding = logoImage.getHeight(null) + 2;
      this.screenFrame = screenFrame;
      createProgressBar();
      // The frame buffer is read before the progress bar thread starts. The decoration is drawn
      // later on the event thread, so saveScreenImage has to poll isScreenCaptured before it can
      // use decoratedImage.
      captureScreenImage();
      startProgressBar();
   }

   /** Setup up progress bar
    */
   private void createProgressBar()
   {
      progressBar = new
         EProgressBar("Screen Capture",
            Integer.parseInt(res.getString("progressBar.x")),
            Integer.parseInt(res.getString("progressBar.y")),
            Integer.parseInt(res.getString("progressBar.width")),
            Integer.parseInt(res.getString("progressBar.height")));

      // The capture task gets 10 of 100 percent off the device and 55 percent on it. The save task
      // takes the remainder, so each pair always sums to 100.
      if (!RuntimeConfiguration.isEmbedded())
      {
         progressBar.addTask(Text.SCREEN_PRINT_SCREEN_PROGRESS_CAPTURE,
            10, 1);
         progressBar.addTask(Text.SCREEN_PRINT_SCREEN_PROGRESS_SAVE,
            100 - 10, 20);
      }
      else
      {
         progressBar.addTask(Text.SCREEN_PRINT_SCREEN_PROGRESS_CAPTURE,
            55, 3);
         progressBar.addTask(Text.SCREEN_PRINT_SCREEN_PROGRESS_SAVE,
            100 - 55, 20);
      }
   }

   private void startProgressBar()
   {
      new Thread(new ProgressBarUpdate(getHTMLRenderer())).start();
   }

   /** Capture the screen for use later
    */
   private void captureScreenImage()
   {
      try
      {
         captureScreenShot();
      }
      catch (Exception e)
      {
         logger.error("Couldn't capture screen shot", e);
      }
      EventDispatchThread.invokeLater(new Runnable()
      {
         public void run()
         {
            try
            {
               Rectangle bounds = screenFrame.getBounds();
               int height = bounds.height;
               int width = bounds.width;
               int heightWithLogo = height + verticalPadding * 2;
               // With the 640 x 480 capture, the decorated image is 640 wide and 480 + 2 *
               // verticalPadding high. For a 20 pixel logo the padding is 22, so the height is
               // 524.
               decoratedImage = screenFrame.createImage(width, heightWithLogo);
               Graphics decoratedGraphics = decoratedImage.getGraphics();
               decoratedGraphics.setColor(MenuPanel.BG_COLOR);
               decoratedGraphics.fillRect(0, 0, width, heightWithLogo);
               decoratedGraphics.
                  drawImage(getCapturedScreenShot(), 0, verticalPadding, null);
               addLogoImage(decoratedGraphics);
               decoratedGraphics.dispose();
               // This is set only after the graphics are disposed, so a waiting saveScreenImage
               // never sees a half-drawn image.
               isScreenCaptured = true;
            }
            catch (Exception e)
            {
               logger.error("captureScreenImage failed", e);
               screenCaptureFailed = true;
            }
            finally
            {
               // The finally block advances the bar and marks the capture finished on both success
               // and failure. The progress thread uses that flag to decide whether it may pause.
               progressBar.nextTask();
               screenImageCaptureFinished = true;
            }
         }
      },"captureScreenImage()");
   }

   private void captureScreenShot()
      throws IOException
   {
      // Now capture data from gfx hardware
      FileInputStream in = null;
      try
      {
         in = new FileInputStream("/dev/fb0");

         // Read the data: 640 x 480 pixels, 2 bytes each
         byte[] pixelData = new byte[614400];
         screenShotData = pixelData;
         int bytesRead = 0;
         // A single read may return fewer bytes than asked for, so the loop reads until the buffer
         // is full. End of stream before that point is an error.
         while (bytesRead < pixelData.length)
         {
            int result = in.read(pixelData, bytesRead, pixelData.length - bytesRead);
            if (result == -1)
            {
               throw new RuntimeException("Ran out of data");
            }
            bytesRead += result;
         }
      }
      finally
      {
         if (in != null)
         {
            in.close();
         }
      }
   }

   private Image getCapturedScreenShot()
      throws InterruptedException
   {
      byte[] pixelData = screenShotData;
      int[] pixelInts = new int[pixelData.length / 2];
      int pixelDataIndex = 0;
      // Convert little-endian RGB565 pixels to opaque ARGB
      for (int i = 0; i < pixelInts.length; i++)
      {
         int pixelValue = pixelData[pixelDataIndex++] & 0xff;
         pixelValue |= (pixelData[pixelDataIndex++] & 0xff) << 8;
         // This expands 5/6/5 bits to 8 bits by shifting. For example, 0xFFFF becomes r=248,
         // g=252, b=248, not full white.
         int r = pixelValue >>> 11;
         int g = (pixelValue >>> 5) & 0x3f;
         int b = pixelValue & 0x1f;
         r = r << 3;
         g = g << 2;
         b = b << 3;
         pixelValue = 0xff000000;
         pixelValue |= b << 0;
         pixelValue |= g << 8;
         pixelValue |= r << 16;
         pixelInts[i] = pixelValue;
      }
      MemoryImageSource memoryImageSource =
         new MemoryImageSource(640, 480, pixelInts,
         0, 640);

      Image image = screenFrame.createImage(memoryImageSource);
      MediaTracker mediaTracker = new MediaTracker(screenFrame);
      mediaTracker.addImage(image, 0);
      // This waits up to 10 seconds for the image to be produced, so drawImage gets complete
      // pixels rather than a partially loaded image.
      mediaTracker.waitForAll(10000);
      mediaTracker.removeImage(image);

      return image;
   }

   /** Add the logo image to the bottom center of the screen capture
    */
   private void addLogoImage(Graphics g)
   {
      if (logoImage == null)
      {
         return;
      }

      if (decoratedImage == null)
      {
         return;
      }

      int h = logoImage.getHeight(null);
      int imageWidth = 640;
      int logoWidth = logoImage.getWidth(null);
      int logoX = (imageWidth - logoWidth) / 2;
      // The logo's bottom edge sits at the bottom of the decorated image. With padding 22 and logo
      // height 20, that gives 44 + 480 - 20 = 504.
      int logoY = verticalPadding * 2 + 480 - h;
      g.drawImage(logoImage, logoX, logoY, null);
   }

   /**
    * Add the filename to the top center of the screen capture
    */
   private void addFilename(String filename)
   {
      // IMPORTANT: Don't break useful functionality to support cosmetics
      try
      {
         if (decoratedImage == null)
         {
            return;
         }

         if (filename == null)
         {
            return;
         }

         // Graphics operation
         Graphics g = decoratedImage.getGraphics();
         Color previousColor = g.getColor();
         g.setFont(new Font("SansSerif", Font.BOLD, 12));
         int fileNamePadding = 1;

         // The configuration
         int imageWidth = 640;
         int top = 1;
         int left = 83;
         int boxHeight = 30;
         // 640 - 2 * 83 = 474 pixels wide, centred. The rectangle is drawn 2 pixels wider to hold
         // the text padding.
         int boxWidth = imageWidth - (left * 2);

         // Draw the string
         g.setColor(Color.white);
         g.fillRect(left, top, boxWidth + (fileNamePadding * 2), boxHeight);// boxWidth + boxPadding
         g.setColor(Color.black);
         g.drawRect
            (left, top, boxWidth + (fileNamePadding * 2), boxHeight);// boxWidth + boxPadding
         int stringLeft = fileNamePadding + left + 1;
         // The baseline sits at 80 percent of the box height, here y = 1 + 24 = 25, which leaves
         // room for descenders.
         int stringTop = top + (int)(boxHeight * 0.8f);
         g.drawString(filename, stringLeft, stringTop);

         // Restore state
         g.setColor(previousColor);
      }
      catch (Exception e)
      {
         logger.warn("addFilename: No addition of filename to screen capture image..." + e);
      }
   }

   /** Waits until the screen image has been captured, then saves it to the
    * local directory or the selected storage device.
    */
   public SystemProcess saveScreenImage(String str)
   {
      // Loop until the screen has been captured, polling every half second
      // for at most MAX_SAVE_SCREEN_HOLD times
      int i = 0;
      // While the user picks a name, the bar stops advancing once the capture is finished, so it
      // does not run ahead of the save.
      progressBarSuspended = true;
      while (!isScreenCaptured)
      {
         try
         {
            Thread.sleep(500);
            // If the timer expired or the capture failed then exit

            // CAN RETURN FROM HERE!
            if (i++ > MAX_SAVE_SCREEN_HOLD || screenCaptureFailed)
            {
               SystemProcess sysproc =
                  new SystemProcess("abortSaveScreen");
               sysproc.setExitCode(-1);
               // Set the exit error message
               sysproc.addErrorOutput(TextMessage.MEDIA_SCREEN_CAPTURE_FAILURE);
               // Show the exit upon exception screen
               setMode(6);
               return sysproc;
            }
         }
         catch (Exception e)
         {
            logger.warn("saveScreenImage(" + str + "): " + e);
         }
      }

      String filename = str;
      int deviceType = -1;
      // New directory/filename thing...
      StorageDevice dev = null;
      String initialDirectory = FileSystemHelper.getLocalDirectory();
      SystemProcess sysproc = null;
      if (initialDirectory == null)
      {
         deviceType = SystemMeasurementSettings.instance().getScreenDeviceType();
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
      // dev is non-null here because a null device already returned above.
      String directory = (initialDirectory != null) ? initialDirectory : dev.getDirectory();

      if (str == null)
      {
         sysproc = determineFilename(directory, "screenAutoNameFile","screenFilename","screenFileExists",
                 Text.printScreen,".png", deviceType);
         if (sysproc.getExitCode() < 0)
         {
            return sysproc;
         }
         else if ((filename = (String)sysproc.get("filename")) == null)
         {
            // A null name with a non-negative exit code means the user is still deciding, for
            // example at the overwrite prompt. printScreen relies on this null to skip the exit
            // screen.
            return null;
         }
      }

      if (!filename.endsWith(".png"))
      {
         filename +=  ".png";
      }

      // Resumes the bar so the save task shows progress during the write.
      progressBarSuspended = false;
      addFilename(getUnqualifiedFilename(filename));

      // Attempt to write the screen shot to the selected storage
      if (initialDirectory == null)
      {
         sysproc = FileSystemHelper.saveImage(dev, filename, decoratedImage, false);
      }
      else
      {
         sysproc = FileSystemHelper.saveImage(filename, decoratedImage);
      }

      // Store the filename with the sysproc for later
      sysproc.put("filename", filename);
      return sysproc;
   }

   /** Create the last screen that will exit this class
    */
   public void setExitMessageScreen(SystemProcess sysproc)
   {
      progressBar.nextTask();
      // Ends the ProgressBarUpdate loop. The half-second pause that follows lets the final bar
      // state be painted before it is hidden.
      progressBarStopped = true;
      getHTMLRenderer().repaint();
      try
      {
         Thread.sleep(500);
      }
      catch (Exception e)
      {
      }
      progressBar.hide();

      String message;
      // Check if the save was aborted or nothing was saved
      if (getMode() == 2 || sysproc == null)
      {
         message = TextMessage.MEDIA_SCREEN_SAVE_ABORT;
      }
      else
      {
         // Clear variable replacement
         getHTMLRenderer().clearVariableReplacement();
         // Handle the success and failed cases
         if (sysproc.getExitCode() == 0)
         {
            getHTMLRenderer().addVariableReplacment("$FILENAME$",
               "<B>" + (String)sysproc.get("filename") + "</B>");
            // Show the save screen success
            message = TextMessage.MEDIA_SCREEN_SAVE_SUCCESS;
         }
         else
         {
            getHTMLRenderer().addVariableReplacment("$OUTPUT$", sysproc.getOutputAsHTML());
            // Show the save failed screen
            message = TextMessage.MEDIA_SCREEN_SAVE_FAILURE;
         }
      }
      setMode(3);
      setType(0);
      setMessage(message);
   }

   public void commitAction(String filename)
   {
      printScreen(filename);
   }

   /*
    * The PrintScreenMessageScreen is sometimes used in a way that prevents the exiting from
    * the saveScreenImage() method when certain decisions are made. We need to exit saveScreenImage()
    * in order to show the "SAVE SUCCESS" screen. The solution at this time is to have a condition
    * check for returning null from the saveScreenImage() method call before modifying the contents
    * of the EventDispatchThread.
    */
   private void printScreen(String filename)
   {
      final SystemProcess sysProc =
         saveScreenImage(filename);
      // A null result in mode 1 or 5 means another prompt still owns the screen, so the exit
      // message is not shown yet.
      if (sysProc == null && (getMode() == 1 || getMode() == 5))
         return;

      EventDispatchThread.invokeLater(new Runnable()
      {
         public void run()
         {
            setExitMessageScreen(sysProc);
         }
      },"PrintScreenMessageScreen.printScreen");
   }

   /** Override parent class's implementation of createFilenameButton.
    * @return button used to determine the filename for this screen
    */
   public FileSelectButton createFilenameButton(AlphaEditScreen.AlphaEditScreenExitListener listener)
   {
      return new FileSelectButton(Text.User_Filename, Text.Enter_Screen_Filename, getContextString("printScreenSetup.filename"),
            SystemMeasurementSettings.instance(), "screenFilename", getFileList(), listener);
   }

   protected int getDeviceType()
   {
      return SystemMeasurementSettings.instance().getScreenDeviceType();
   }

   protected String getFileExtension()
   {
      return ".png";
   }

   protected String getConfirmationText()
   {
      return TextMessage.SCREEN_SAVE_CONFIRM;
   }

   // Inner class for updating progress bar
   //
   private class ProgressBarUpdate implements Runnable, HTMLRenderer.HTMLRendererExternalPainter
   {
      HTMLRenderer htmlRenderer = null;
      public ProgressBarUpdate(HTMLRenderer htmlRenderer)
      {
         this.htmlRenderer = htmlRenderer;
         htmlRenderer.addExternalPainter(this);
      }
      public void paintHTMLRenderer(Graphics g)
      {
         progressBar.paint(g);
      }
      private void cycleProgressBar()
      {
         while (!progressBarStopped)
         {
            // The bar advances until the capture finishes, and again after the save resumes. It
            // pauses only while suspended and the capture is already done.
            if (!progressBarSuspended || !screenImageCaptureFinished)
            {
               progressBar.bumpTaskASecond();
               htmlRenderer.repaint();
            }
            try
            {
               Thread.sleep(1000);// the task is bumped by one second per pass
            }
            catch (InterruptedException i)
            {
               logger.warn("ProgressBarUpdate.cycleProgressBar(): " + i);
            }
         }
      }
      public void run()
      {
         cycleProgressBar();
      }
   }
}
