/*
 * Shows HTML content on a screen with a bordered, scrollable display and menu buttons in the left
 * and right panels. On install it links an HTMLRenderer and an HTMLManager to each other and
 * registers itself for render-complete and scroll-wheel events. It then installs both menus and
 * the display through the ScreenManager. After each render it enables or disables the page, link
 * and history buttons by their fixed slot in the right panel, and places a start-page button in
 * left slot 1. Exiting may cache the manager's session before popping the screen, and uninstall
 * removes both listeners.
 */
package britevan.gui.html;

import britevan.gui.BorderWrapper;
import britevan.gui.Screen;
import britevan.gui.ScreenManager;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.MenuPanel;
import britevan.gui.menu.PushButton;
import britevan.gui.mode.ModeScreen;
import britevan.gui.wheel.ScrollWheelEvent;
import britevan.gui.wheel.ScrollWheelListener;
import britevan.gui.wheel.ScrollWheelManager;
import britevan.util.HydroBorderPainterConfig;
import britevan.util.Resources;
import britevan.util.Text;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.StringTokenizer;

/**
 * The same instance receives wheel moves and render-complete callbacks; it registers for both in
 * installScreen and unregisters in uninstallScreen.
 */
public class HTMLScreen extends Screen implements ScrollWheelListener, HTMLRendererListener {
  private static final Resources res;
  /**
   * Read once in the static initializer from the "border" entry of this class's resources, so it
   * is ready before any screen is installed.
   */
  public static final HydroBorderPainterConfig BORDER_CONFIG;

  protected HTMLRenderer htmlRenderer;
  protected ScreenManager sm;
  private String rightMenuTitle = "";
  /**
   * When false, the right menu holds only page up, page down and a done button, and the link,
   * history and start buttons are never updated.
   */
  private boolean displayBrowser = true;
  /**
   * Read when the done button is built and again on exit, so it must be set before installScreen
   * for the button label and the exit behaviour to agree.
   */
  protected boolean sessionCacheable = false;
  protected HTMLManager htmlManager;

  public HTMLScreen(ScreenManager manager) {
    this(manager, true, "");
  }

  public HTMLScreen(ScreenManager manager, boolean browser, String title) {
    super();
    // Renderer and manager exist from construction on, so getHTMLManager returns non-null even
    // before installScreen.
    h_initialize_();
    sm = manager;
    displayBrowser = browser;
    rightMenuTitle = title;
  }

  public HTMLManager getHTMLManager() {
    return htmlManager;
  }

  public void installScreen(ScreenManager manager) {
    super.installScreen(manager);
    sm = manager;

    // Each side must know the other before rendering starts; the listener registration is what
    // drives finishedHTMLRendering.
    htmlManager.setHTMLRenderer(htmlRenderer);
    htmlRenderer.setHTMLManager(htmlManager);
    htmlRenderer.addListener(this);

    htmlManager.setHeaderIncluded(true);
    htmlManager.setFooterIncluded(true);

    // The right menu's item order is relied on by index in handleLinkButtons,
    // handleScrollingButtons and handleHistoryButtons.
    sm.installRightMenu(buildRightMenu());
    // Empty fallback used when the browser controls are hidden.
    Menu leftMenu = new Menu("", new MenuItem[] {});

    if (displayBrowser)
      leftMenu = buildLeftMenu();
    sm.getLeftMenuPanel().installMenu(leftMenu);
    sm.installDisplay(new BorderWrapper(htmlRenderer, BORDER_CONFIG, true));

    ScrollWheelManager.instance().addScrollWheelListener(this);
  }

  protected Menu buildLeftMenu() {
    // Seven slots with the first six empty; slot 1 is later filled with the start-page button by
    // handleStartButton.
    MenuItem[] leftMenu = new MenuItem[] {
        null,
        null,
        null,
        null,
        null,
        null,
        makeDoneButton()
    };

    return new Menu(Text.Help, leftMenu);
  }

  public Menu buildRightMenu() {
    // Browser slots are 0 page up, 1 page down, 2 link up, 3 link down, 4 follow link, 5 forward,
    // 6 back; reordering them breaks the index lookups. In the other layout only slots 0 and 1 are
    // updated after rendering.
    if (displayBrowser) {
      MenuItem[] items = new MenuItem[] {
          makePageUpButton(),
          makePageDownButton(),
          makeLinkUpButton(),
          makeLinkDownButton(),
          makeFollowLinkButton(""),
          makeForwardButton(),
          makeBackButton(),
      };
      return new Menu(rightMenuTitle, items);
    }
    else {
      MenuItem[] items = new MenuItem[] {
          makePageUpButton(),
          makePageDownButton(),
          null,
          null,
          null,
          null,
          makeDoneButton(),
      };
      return new Menu(rightMenuTitle, items);
    }
  }

  private MenuItem makeBackButton() {
    return new LinkBackButton("\n    " + Text.Back, "");
  }

  private MenuItem makeForwardButton() {
    return new LinkForwardButton("\n" + Text.Forward, "");
  }

  private MenuItem makePageUpButton() {
    return new PageUpButton(Text.Page_Up, "");
  }

  private MenuItem makePageDownButton() {
    return new PageDownButton(Text.Page_Down, "");
  }

  private MenuItem makeLinkUpButton() {
    return new LinkUpButton("", null);
  }

  private MenuItem makeLinkDownButton() {
    return new LinkDownButton("", null);
  }

  private MenuItem makeFollowLinkButton(String linkText) {
    return new NavigateLinkButton(Text.Goto, "", linkText);
  }

  private StartPageButton makeStartPageButton() {
    return new StartPageButton(htmlManager.getStartPageTitle(), "", htmlManager.getStartPageCode());
  }

  /**
   * Label is Exit_Help when the session is cacheable and Back otherwise; both paths call
   * exitHTMLScreen, as Escape does.
   */
  private MenuItem makeDoneButton() {
    String doneButtonText = Text.Exit_Help;
    if (!sessionCacheable)
      doneButtonText = Text.Back;
    return new PushButton(doneButtonText, "", new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        exitHTMLScreen();
      }
    });
  }

  private void exitHTMLScreen() {
    if (sessionCacheable) {
      // Position is stored and the manager cached while this screen is still current, that is
      // before popScreen.
      htmlManager.setCurrentStartLine();
      HTMLManager.cacheSession(htmlManager);
      sm.popScreen();
      // Drop the cached session once a mode screen is showing again
      if (sm.getCurrentScreen() instanceof ModeScreen) {
        HTMLManager.resetCacheSession();
      }
    }
    else 
      sm.popScreen();
  }

  public void scrollWheelMoveComplete() {}

  public void scrollWheelMoved(ScrollWheelEvent event) {
    // Each wheel unit scrolls five renderer units, so a move of 3 units calls scrollBy(15); the
    // sign follows getUnitsMoved.
    htmlRenderer.scrollBy(event.getUnitsMoved() * 5);
  }

  public void finishedHTMLRendering() {
    // Link, history and start buttons are only refreshed in browser mode; scroll buttons always
    // are, and both panels are repainted afterwards so the new enabled states appear.
    if (displayBrowser) {
      handleLinkButtons();
      handleHistoryButtons();
      handleStartButton();
    }
    handleScrollingButtons();
    MenuPanel leftMenuPanel = sm.getLeftMenuPanel();
    leftMenuPanel.repaint();
    MenuPanel rightMenuPanel = sm.getRightMenuPanel();
    rightMenuPanel.repaint();
  }

  private void handleStartButton() {
    if (!displayBrowser) {
      return;
    }
    // Any exception here is swallowed, so finishedHTMLRendering still goes on to update the scroll
    // buttons and repaint.
    try {
      MenuPanel leftMenuPanel = sm.getLeftMenuPanel();
      // The button is made once, on the first render, and kept in a field. If its text is still
      // empty, title and code are reread from the manager on a later render; an empty title wraps
      // back to "".
      if (startPageButton == null) {
        startPageButton = makeStartPageButton();
      }
      else if (startPageButton.getText().equals("")) {
        startPageButton.setText(htmlManager.getStartPageTitle());
        startPageButton.setPageCode(htmlManager.getStartPageCode());
      }
      leftMenuPanel.setMenuItem(startPageButton, 1);

    }
    catch (Exception e) {
    }
  }

  private void handleLinkButtons() {
    int linkCount = htmlRenderer.getLinkCount();
    boolean hasLinks = true;
    // Link buttons need at least one link; up and down also need the renderer to report room to
    // move the selection.
    if (linkCount <= 0) {
      hasLinks = false;
    }
    MenuPanel rightMenuPanel = sm.getRightMenuPanel();
    rightMenuPanel.getMenuItems()[2].setEnabled(hasLinks &&
        htmlRenderer.isLinkUp());
    rightMenuPanel.getMenuItems()[3].setEnabled(hasLinks &&
        htmlRenderer.isLinkDown());
    // Slot 4 is replaced before it is enabled, so the setEnabled below acts on the new button.
    refreshLinkButton();
    rightMenuPanel.getMenuItems()[4].setEnabled(hasLinks);
  }

  private void refreshLinkButton() {
    String selectedLinkText = htmlRenderer.getSelectedLinkText();
    // A missing selection shows as empty body text on the follow button.
    if (selectedLinkText == null)
      selectedLinkText = "";
    sm.getRightMenuPanel().setMenuItem(makeFollowLinkButton(selectedLinkText),
        4);
  }

  private void handleScrollingButtons() {
    boolean scrollingRequired = htmlRenderer.isScrollingRequired();
    MenuPanel rightMenuPanel = sm.getRightMenuPanel();
    // Page up needs scrolling and a position away from the top; page down needs one away from the
    // bottom.
    rightMenuPanel.getMenuItems()[0].setEnabled(scrollingRequired &&
        !htmlRenderer.isTop());
    rightMenuPanel.getMenuItems()[1].setEnabled(scrollingRequired &&
        !htmlRenderer.isBottom());
  }

  private void handleHistoryButtons() {
    MenuItem[] menuItems = sm.getRightMenuPanel().getMenuItems();
    // Guards against a panel with no items yet; each slot is also checked because menus may hold
    // null entries.
    if (menuItems == null)
      return;
    MenuItem forwardButton = menuItems[5];
    if (forwardButton != null) {
      boolean historyForward = htmlManager.isHistoryForward();
      forwardButton.setEnabled(historyForward);
    }
    MenuItem backButton = menuItems[6];
    if (backButton != null) {
      boolean historyBack = htmlManager.isHistoryBack();
      backButton.setEnabled(historyBack);
    }
  }

  public void keyPressed(KeyEvent ev) {
    switch (ev.getKeyCode()) {
      // Arrow keys move a whole page, not a line, and Escape exits like the done button; handled
      // keys are consumed, others pass through untouched.
      case KeyEvent.VK_UP:
        ev.consume();
        htmlRenderer.scrollPageUp();
        break;
      case KeyEvent.VK_DOWN:
        ev.consume();
        htmlRenderer.scrollPageDown();
        break;
      case KeyEvent.VK_ESCAPE:
        ev.consume();
        exitHTMLScreen();
        break;
      default:
        break;
    }
  }

  public void uninstallScreen(ScreenManager manager) {
    // Undoes the two registrations made in installScreen before the superclass teardown.
    htmlRenderer.removeListener(this);
    ScrollWheelManager.instance().removeScrollWheelListener(this);
    super.uninstallScreen(manager);
  }

  private void h_initialize_() {
    htmlRenderer = new HTMLRenderer();
    htmlManager = new HTMLManager();
  }

  public String ft_content() {
    return htmlRenderer.getText();
  }

  /**
   * Passes an empty label to the superclass and draws its own text beside an arrow, with the link
   * name as body text. A click asks the manager to follow its current link rather than passing the
   * name.
   */
  class NavigateLinkButton extends PushButton implements ActionListener {
    String text;

    public NavigateLinkButton(String text_, String icon, String linkName) {
      super("", icon);
      text = text_;
      this.setBodyText(linkName);
      addActionListener(this);
    }

    public void actionPerformed(ActionEvent ev) {
      htmlManager.navigateLink();
    }

    protected void drawExtras(Graphics g, int x, int y, int w, int h) {
      super.drawExtras(g, x, y, w, h);
      drawSelect(g, x, y, w, h);
    }

    /**
     * With scale 10 the origin moves down 10. The filled triangle points left from (x,y) to
     * (x+10,y-5) and (x+10,y+5). A line runs right to x+15 and then up to y-10, and the text
     * starts at x+23 with baseline y+3.
     */
    protected void drawSelect(Graphics g, int x, int y, int w, int h) {
      int scale = 10;
      int xOffset = 0;
      int yOffset = 10;
      x += xOffset;
      y += yOffset;
      g.fillPolygon(new int[] {
          x, x + scale, x + scale},
          new int[] {
          y, y - scale / 2, y + scale / 2},
          3);
      g.drawLine(x + scale, y,
          x + (scale * 3) / 2, y);
      g.drawLine(x + (scale * 3) / 2, y,
          x + (scale * 3) / 2, y - scale);
      g.drawString(text,
          x + (scale * 3) / 2 + 8, y + 3);
    }
  }

  class LinkDownButton extends PushButton implements ActionListener {
    int[] xPts = null;
    int[] yPts = null;

    public LinkDownButton(String text, String icon) {
      super(text, icon);
      addActionListener(this);
    }

    /**
     * Refreshes the link buttons at once, including the follow button's text, without waiting for
     * a render callback.
     */
    public void actionPerformed(ActionEvent ev) {
      htmlRenderer.scrollLinkDown();
      handleLinkButtons();
    }

    protected void drawExtras(Graphics g, int x, int y, int w, int h) {
      super.drawExtras(g, x, y, w, h);
      // Points are computed on the first paint and cached, so later paints reuse the first x, y, w
      // and h.
      if (xPts == null) {
        int totalWidth = 32;
        int pieceWidth = totalWidth / 4;
        int totalHeight = 10;
        int pieceHeight = totalHeight / 2;
        // Example with w 80: xOffset 24. Pieces are 8 wide and 5 high; the tip is at (x+16,y+15),
        // the head spans x to x+32 at y+5, and the shaft x+8 to x+24 runs from y to y+5.
        int xOffset = (w - totalWidth) / 2;
        int yOffset = (h) / 2;
        x += xOffset;
        y += yOffset;
        xPts = new int[] {
             x+2*pieceWidth,x+4*pieceWidth,x+3*pieceWidth,x+3*pieceWidth,
             x+pieceWidth,x+pieceWidth,x
        };
        yPts = new int[] {
            y+(totalHeight + pieceHeight), y+pieceHeight, y+pieceHeight,
                y, y, y+pieceHeight, y+pieceHeight,};
      }
      g.fillPolygon(xPts, yPts, xPts.length);
    }
  }

  class LinkUpButton extends PushButton implements ActionListener {
    int[] xPts = null;
    int[] yPts = null;

    public LinkUpButton(String text, String icon) {
      super(text, icon);
      addActionListener(this);
    }

    public void actionPerformed(ActionEvent ev) {
      htmlRenderer.scrollLinkUp();
      handleLinkButtons();
    }

    protected void drawExtras(Graphics g, int x, int y, int w, int h) {
      super.drawExtras(g, x, y, w, h);
      if (xPts == null) {
        int totalWidth = 32;
        int pieceWidth = totalWidth / 4;
        int totalHeight = 10;
        int pieceHeight = totalHeight / 2;
        int xOffset = (w - totalWidth) / 2;
        // The arrow is 15 high and starts 10 above the middle. The tip is at (x+16,y), the head
        // base is at y+10 from x to x+32, and the shaft runs x+8 to x+24 down to y+15.
        int yOffset = (h) / 2 - totalHeight;
        x += xOffset;
        y += yOffset;
        xPts = new int[] {x+2*pieceWidth,x,x+pieceWidth,x+pieceWidth,
            x+3*pieceWidth,x+3*pieceWidth,
            x+4*pieceWidth,};
        yPts = new int[] {y,
          y + totalHeight,
          y + totalHeight,
          y + (totalHeight + pieceHeight),
          y + (totalHeight + pieceHeight),
          y + totalHeight,
          y + totalHeight,};
      }
      g.fillPolygon(xPts, yPts, xPts.length);
    }
  }

  class StartPageButton extends PushButton implements ActionListener {
    /**
     * Keeps the unwrapped title, while the button label holds the wrapped form.
     */
    String text;
    String linkName;

    public StartPageButton(String text_, String icon, String linkName_) {
      super("", icon);
      text = text_;
      setText(text_);
      linkName = linkName_;
      addActionListener(this);
    }

    public void actionPerformed(ActionEvent ev) {
      htmlManager.navigateToStartPage();
    }

    public void setLinkName(String name) {
      linkName = name;
    }

    public void setPageCode(String pageCode) {
      setLinkName(pageCode);
    }

    /**
     * Every label set on this button is wrapped into lines of about 11 characters.
     */
    public void setText(String newText) {
      super.setText(wrapButtonText(newText));
    }

    /**
     * Example "Main Help Topics Index": counts 5 and 10 after the first two words; "Topics" would
     * reach 16, so a newline goes first and the count restarts at 6. "Index" reaches 11, which
     * still fits, giving "Main Help \nTopics Index ". Words keep a trailing space, and a first
     * word longer than 11 is preceded by a newline.
     */
    protected String wrapButtonText(String buttonText) {
      try {
        StringBuffer sb = new StringBuffer();
        int idealLength = 11;
        int charCount = 0;
        int wordCount = 0;
        StringTokenizer tok = new StringTokenizer(buttonText);
        while (tok.hasMoreTokens()) {
          String word = tok.nextToken();
          charCount += word.length();
          if (charCount > idealLength) {
            sb.append("\n");
            // reset charCount
            charCount = word.length();
            wordCount++;
            // The third break stops the loop before its word is added, so text after the third
            // line is dropped, leaving a trailing newline.
            if (wordCount > 2) { // go max of 3 lines
              break;
            }
          }
          else {
            charCount++; // add in space
          }
          sb.append(word + " ");
        }
        return sb.toString();
      }
      catch (Exception ex) {
      }
      // Used only if wrapping throws; the original text is then shown unwrapped.
      return buttonText;
    }
  }

  private class PageDownButton extends PushButton implements ActionListener {
    public PageDownButton(String text, String icon) {
      super(text, icon);
      addActionListener(this);
    }

    public void actionPerformed(ActionEvent ev) {
      htmlRenderer.scrollPageDown();
    }

  }

  private class PageUpButton extends PushButton implements ActionListener {
    public PageUpButton(String text, String icon) {
      super(text, icon);
      addActionListener(this);
    }

    public void actionPerformed(ActionEvent ev) {
      htmlRenderer.scrollPageUp();
    }

  }

  private class LinkForwardButton extends PushButton implements ActionListener {
    int[] xPts = null;
    int[] yPts = null;

    public LinkForwardButton(String text, String icon) {
      super(text, icon);
      addActionListener(this);
    }

    public void actionPerformed(ActionEvent ev) {
      htmlManager.navigateForward();
    }

    protected void drawExtras(Graphics g, int x, int y, int w, int h) {
      super.drawExtras(g, x, y, w, h);
      // History is drawn on every paint, before the cached arrow.
      htmlManager.renderHistory(g, x, y, w, h);
      if (xPts == null) {
        int totalWidth = 24;
        int pieceWidth = totalWidth / 4;
        int totalHeight = 8;
        int pieceHeight = totalHeight / 2;
        // The arrow is 12 wide against the right edge and 24 high, vertically centred. The tip is
        // at (x+12,y+12), the head base at x+4, and the shaft x to x+4 spans y+6 to y+18.
        int xOffset = w - totalHeight - pieceHeight;
        int yOffset = (h - totalWidth) / 2;
        x += xOffset;
        y += yOffset;
        xPts = new int[] {x + totalHeight + pieceHeight,
                          x + pieceHeight,
                          x + pieceHeight,
                          x,
                          x,
                          x + pieceHeight,
                          x + pieceHeight,};
        yPts = new int[] {y + 2 * pieceWidth,
                          y + 4 * pieceWidth,
                          y + 3 * pieceWidth,
                          y + 3 * pieceWidth,
                          y + pieceWidth,
                          y + pieceWidth,
                          y};
      }
      g.fillPolygon(xPts, yPts, xPts.length);
    }
  }

  private class LinkBackButton extends PushButton implements ActionListener {
    int[] xPts = null;
    int[] yPts = null;

    public LinkBackButton(String text, String icon) {
      super(text, icon);
      addActionListener(this);
    }

    public void actionPerformed(ActionEvent ev) {
      htmlManager.navigateBack();
    }

    protected void drawExtras(Graphics g, int x, int y, int w, int h) {
      super.drawExtras(g, x, y, w, h);
      htmlManager.renderHistory(g, x, y, w, h);
      if (xPts == null) {
        int totalWidth = 24;
        int pieceWidth = totalWidth / 4;
        int totalHeight = 8;
        int pieceHeight = totalHeight / 2;
        // Mirror of the forward arrow against the left edge: the tip is at (x,y+12), the head base
        // at x+8, and the shaft x+8 to x+12 spans y+6 to y+18.
        int xOffset = 0;
        int yOffset = (h - totalWidth) / 2;
        x += xOffset;
        y += yOffset;
        xPts = new int[] {x,
            x + totalHeight,
            x + totalHeight,
            x + totalHeight + pieceHeight,
            x + totalHeight + pieceHeight,
            x + totalHeight,
            x + totalHeight,};
        yPts = new int[] {y + 2 * pieceWidth,
            y,
            y + pieceWidth,
            y + pieceWidth,
            y + 3 * pieceWidth,
            y + 3 * pieceWidth,
            y + 4 * pieceWidth,};
      }
      g.fillPolygon(xPts, yPts, xPts.length);
    }
  }

  static Class class$britevan$gui$html$HTMLScreen;
  /**
   * Created lazily by handleStartButton and kept across renders so its text and page code can be
   * refilled.
   */
  private StartPageButton startPageButton = null;

  static {
    if (class$britevan$gui$html$HTMLScreen == null)
      class$britevan$gui$html$HTMLScreen = class$("britevan.gui.html.HTMLScreen");
    // Resources are looked up by the fully qualified class name.
    res = Resources.getResources(class$britevan$gui$html$HTMLScreen.getName());
    BORDER_CONFIG = res.getBorderConfig("border");
  }

  /**
   * Turns the checked ClassNotFoundException into an error so the lookup can run in a static
   * initializer; a missing class then fails class initialization.
   */
  static Class class$(String string) {
    try {
      return Class.forName(string);
    }
    catch (ClassNotFoundException classnotfoundexception) {
      throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    }
  }
}
