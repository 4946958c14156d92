package britevan.gui.menu;

import britevan.gui.ScreenManager;
import britevan.util.Text;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A generic button which is active only during the time it takes
 * to perform the ActionEvents.
 * 
 */
public class PushButton extends ActionButton
{
  /**
   * Minimum time in milliseconds the pressed look stays visible, even when the listeners finish at
   * once.
   */
  private static final int PRESS_TIME = 50;


  public PushButton(String title, String contextString) {
    super(title, contextString);
  }
  public PushButton(String title, String contextString, ActionListener actionListener) {
    super(title, contextString);
    addActionListener(actionListener);
  }
  public PushButton(String title, String contextString, String bodyText, ActionListener actionListener) {
    super(title, contextString);
    addActionListener(actionListener);
    setBodyText(bodyText);
  }

  /**
   * Simulate a button press and release
   */
  public void press()
  {
    setFocused(true);
    // Stays 0 if repaintNow throws, so waitTime is negative and the finally block releases at once
    // without sleeping.
    long releaseTime = 0;
    try{
      repaintNow();
      releaseTime = System.currentTimeMillis() + PRESS_TIME;
      fireActionPerformed();
    } finally {
      // Sleeps only for whatever part of PRESS_TIME the listeners did not already use; slow
      // listeners add no delay.
      long waitTime = releaseTime - System.currentTimeMillis();
      if (waitTime > 0) {
        // An interrupt just ends the wait early; the button is still released below.
        try{Thread.sleep(waitTime);} catch (InterruptedException ie) { /* do nothing */ }
      }
      setFocused(false);
      repaintNow();
    }
  }


  /**
   * Create a Push Button that will pop a screen out of the manager.
   * The screen must have been pushed previously, or this button will have no effect.
   *
   * This will create a Cancel button.
   */
  public static PushButton createPopScreenCancelButton(final ScreenManager manager) {
    // Empty context string, so this button carries no context id.
    return new PushButton(Text.Cancel, "", new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        manager.popScreen();
      }});
  }

  /**
   * Take the previous screen's title, break it onto two lines at the first space
   * (if length > 8), and prepend "Return to\n" string.
   */
  public static PushButton createPopScreenReturnButton(ScreenManager manager) {
    String prevName = manager.getPreviousScreenMenuTitle();
    if (prevName != null) {
      //break it at the first space
      int i = prevName.indexOf(' ');
      // Only names longer than 8 characters with a space after the first character are split, and
      // only at the first space.
      if (i>0 && prevName.length() > 8) {
        prevName = prevName.substring(0,i) + "\n" + prevName.substring(i+1);
      }
    }
    PushButton ret = createPopScreenCancelButton(manager);
    // A null previous title is not guarded and is appended as text.
    ret.setText(Text.Return_to + "\n" + prevName);
    return ret;
  }

}
