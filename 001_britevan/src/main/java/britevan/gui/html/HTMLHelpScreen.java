package britevan.gui.html;

import britevan.gui.ScreenManager;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.util.Resources;
import britevan.util.Text;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class HTMLHelpScreen extends HTMLScreen {
  // Resources labels
  private static final Resources helpCodes = Resources.getResources("help.help");
  private static final Resources res = Resources.getResources(HTMLHelpScreen.class.getName());

  private static boolean helpActive = false;

  protected String initialContext;
  private static boolean helpEnabled = true;

  public HTMLHelpScreen(ScreenManager screenManager) {
    super(screenManager);
    initialContext = screenManager.getHelpContext();
    // Tells the superclass this screen may hand its history to HTMLManager.cacheSession when
    // asked.
    sessionCacheable=true; // Saves a copy of the session if requested.
  }

  public void installScreen(ScreenManager screenManager) {
    super.installScreen(screenManager);
    helpActive = true;
    htmlManager.setHTMLFileDir("help/");
    // The page code is resolved before the cache check, so it is ready both for a fresh visit and
    // for a failed restore.
    String pageCode = mapContext();
    // Should we restore cached session?
    if (htmlManager.isCacheRestore()) {
      // Is session available for restore?
      if (!htmlManager.restoreCachedSession())
        htmlManager.navigateLink(pageCode, initialContext);
    } else
      htmlManager.navigateLink(pageCode, initialContext);
  }

  public void uninstallScreen(ScreenManager screenManager) {
    // Cleared before the superclass uninstalls, so isHelpActive already reports false during
    // teardown.
    helpActive = false;
    super.uninstallScreen(screenManager);
  }

  protected Menu buildLeftMenu() {
    Menu leftMenu = super.buildLeftMenu();
    // Slot 0 of the inherited left menu is replaced by the Contents button.
    leftMenu.setMenuItem(makeContentsButton(), 0);
    return leftMenu;
  }

  private String mapContext() {
    try {
      if (initialContext == null)
        return res.getString("topicNotFound");
      String context = new String(initialContext);
      String page = null;
      int i = 0;
      // Tries the full context key first, then drops the last dot-separated segment and retries,
      // so "a.b.c" looks up "a.b.c", then "a.b", then "a"; after the bare "a" fails, lastIndexOf
      // returns -1 and the loop ends.
      while (i > -1) {
        // Check for exceptions and strip.
        try {
          // A missing key is expected here and its exception is swallowed so that shorter contexts
          // are still tried.
          page = helpCodes.getString(context.toString());
        } catch (Exception e) {
        }
        if (page != null)
          return page;

        i = context.lastIndexOf(".");
        if (i >= 0)
          context = context.substring(0, i);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return res.getString("topicNotFound");
  }

  /**
   * Returns true if a HTMLHelpScreen is active otherwise false.
   */
  public static boolean isHelpActive() {
    return helpActive;
  }

  /**
   * Returns true if the help system is enabled.
   */
  public static boolean isHelpEnabled() {
    return helpEnabled;
  }

  /**
   * Sets the help system enabled or disabled.
   */
  public static void setHelpEnabled(boolean enabled) {
    helpEnabled = enabled;
  }

  /**
   * Returns the context that the help system was called with.
   */
  public String getInitialContext() {
    return initialContext;
  }

   /* ------------------- Button ------------------------------- */

   // Contents button
  private MenuItem makeContentsButton() {
    return new PushButton(Text.Help_n_Contents,"",new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        htmlManager.navigateLink(res.getString("contentsPage"));
      }
    });
  }
}
