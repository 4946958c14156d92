/*
 * Asks the user to confirm a restart and, if they accept, pushes a wait message that escape does
 * not pop, then runs the chosen RestartMethod: a system reboot or a GUI restart through
 * ShellExecutioner.
 */
package britevan.gui;

import britevan.measurement.MeasurementFactory;
import britevan.util.EventDispatchThread;
import britevan.util.ShellExecutioner;
import britevan.util.Text;

public class RestartScreen
{
   public final static RestartMethod reboot = new RestartMethod()
   {
      protected void restart()
      {
         ShellExecutioner.reboot();
      }
   };

   public final static RestartMethod restartGUI = new RestartMethod()
   {
      protected void restart()
      {
         ShellExecutioner.restartGUI();
      }
   };

   /**
    * Each restart strategy supplies restart(); the two shared instances above wrap the
    * ShellExecutioner calls.
    */
   public static abstract class RestartMethod
   {
      protected abstract void restart();
   }

   public static void promptForRestart(final RestartMethod method)
   {
      final ScreenManager screenManager = MeasurementFactory.instance().getScreenManager();
      MessageScreen mScreen = new MessageScreen
         (Text.Need_To_Restart, true,
         2);

      // Listen for exit
      mScreen.addListener(new MessageScreenListener()
      {
         // Only exit mode 2 starts the restart; any other mode does nothing here.
         public void messageScreenExit(int mode)
         {
            // Do it...
            if (mode == 2)
            {
               MessageScreen messageScreen = new MessageScreen
                  (Text.Restarting_Please_wait, true,
                  4);
               messageScreen.setEscapePopsScreen(false);
               screenManager.pushScreen(messageScreen);

               // The restart is queued on the event thread rather than run inline, so the wait
               // screen is pushed before the restart begins.
               EventDispatchThread.invokeLater(new Runnable()
               {
                  public void run()
                  {
                     method.restart();
                  }
               },"RestartScreen.messageScreenExit");
            }
         }
      });

      // Pop up message requesting restart
      screenManager.pushScreen(mScreen);
   }
}
