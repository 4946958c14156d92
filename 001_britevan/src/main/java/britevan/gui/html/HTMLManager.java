/*
 * Loads HTML pages from classpath resources, optionally wraps them in a shared header and footer,
 * hands them to an HTMLRenderer, and keeps browser-style back/forward history. Link navigation
 * goes through updateHTMLPage, which loads the page, inserts a new HTMLPageHistory entry at index
 * 0 and saves the scroll line and selected link of the page being left. navigateBack and
 * navigateForward only move historyPointer and reload through retrieveHTMLHistoryPage, without
 * adding entries. The static cached fields let one manager's history carry over to the next:
 * cacheSession stores references, and the next constructor adopts them and sets cacheRestore,
 * after which restoreCachedSession redraws the current entry.
 */
package britevan.gui.html;

import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Resources;
import britevan.util.TextMessage;

import java.awt.Color;
import java.awt.Graphics;
import java.io.InputStream;
import java.util.Vector;

/**
 * Manages a HTMLRenderer and history..
 */
public class HTMLManager {

  /**
   * Upper bound on history entries. Once the Vector holds this many, the entry at index
   * HISTORY_MAX-1 is dropped before a new one is inserted at the front.
   */
  private static final int HISTORY_MAX = 10;
  private static final Resources res = Resources.getResources(HTMLManager.class.getName());
  private static final Resources htmlHelpScreenRes = Resources.getResources(
    HTMLHelpScreen.class.getName());

  /**
   * Shared by all instances; set by cacheSession and cleared by resetCacheSession. A non-null
   * value is what makes the next constructor restore a session.
   */
  private static Vector cachedLinkHistory = null; // HTMLPageHistory objects...
  private static int cachedHistoryPointer = 0;
  private static HTMLPageHistory cachedStartPage = null;

  private String htmlFileDir = "";

  /**
   * Newest entry is at index 0 and older ones at higher indexes. After a cache restore this is the
   * same Vector object as the earlier manager's, so both see each other's changes.
   */
  Vector linkHistory = new Vector(HISTORY_MAX); // HTMLPageHistory objects...
  HTMLPageHistory startPage = null;
  /**
   * 0 means the newest entry is shown. Going back raises it and going forward lowers it, within
   * 0..size-1 while history is non-empty.
   */
  private int historyPointer = 0; // Where in the list history are we?
  /**
   * When true, the next addPageToHistory clears it and skips adding the page.
   */
  private boolean historyNavigation = false;
  private String header, footer;
  private boolean headerIncluded = false;
  private boolean footerIncluded = false;
  /**
   * Looked up once, by the first constructor that succeeds; a failed lookup leaves null and the
   * next construction tries again. pageNotFoundPageCode is the fallback page for missing resources
   * in getHTMLPage.
   */
  private static String topicNotFoundPageCode = null;
  private static String pageNotFoundPageCode = null;

  private static final Logger logger =
    LogManager.getLogger(HTMLManager.class);

  private HTMLRenderer htmlRenderer;
  private boolean cacheRestore = false;

  public HTMLManager() {
    htmlRenderer = new HTMLRenderer();
    // Gives the renderer a back-reference to this manager.
    htmlRenderer.setHTMLManager(this);
    if (topicNotFoundPageCode == null) {
      try {
        topicNotFoundPageCode = htmlHelpScreenRes.getString("topicNotFound");
      } catch (Exception e) {}
    }
    if (pageNotFoundPageCode == null) {
      try {
        pageNotFoundPageCode = htmlHelpScreenRes.getString("pageNotFound");
      } catch (Exception ex) {
      }
    }
    // Adopts a cached session. linkHistory takes the cached Vector itself, not a copy, so
    // navigation here also changes the cached history. cacheRestore also stops setTitle from
    // changing titles.
    if (cachedLinkHistory != null) {
      cacheRestore = true;
      linkHistory = cachedLinkHistory;
      historyPointer = cachedHistoryPointer;
      startPage = cachedStartPage;
    }
  }

  /**
   * When you want to cache the session use this method to inform
   * this class. The next new HTMLManager will restore the data.
   */
  public static void cacheSession(HTMLManager htmlMan) {
    // Stores references, not copies, so the manager's later changes to its Vector and entries are
    // what the next restoring manager gets.
    cachedLinkHistory = htmlMan.linkHistory;
    cachedHistoryPointer = htmlMan.historyPointer;
    cachedStartPage = htmlMan.startPage;
  }

  /**
   * Discards the cached session.
   */
  public static void resetCacheSession() {
    cachedLinkHistory = null;
    // The -1 is never read back, because the constructor restores only when cachedLinkHistory is
    // non-null.
    cachedHistoryPointer = -1;
    cachedStartPage = null;
  }

  /**
   * In the constructor the cache session is restored if it is available.
   * @return	true - The session was restored.
   */
  public boolean isCacheRestore() {
    return cacheRestore;
  }

  public HTMLRenderer getHTMLRenderer() {
    return htmlRenderer;
  }

  public String getHTMLFileDir() {
    return htmlFileDir;
  }

  public boolean isHistoryNavigation() {
    return historyNavigation;
  }

 /**
  * Method to allow outside objects to check if we can navigate forward in the
  * history of previously traversed links.
  *
  * @return true - Can navigate forward.
  */
  public boolean isHistoryForward() {
    // Forward means toward newer entries, which have lower indexes. Example: size 3 and pointer 1
    // gives forward true and back true (1+1 < 3).
    return historyPointer > 0;
  }

  /**
  * Method to allow outside objects to check if we can navigate backward in the
  * history of previously traversed links.
  *
  * @return true - Can navigate back.
  */
  public boolean isHistoryBack() {
    return historyPointer + 1 < linkHistory.size();
  }

  public void setHTMLRenderer(HTMLRenderer htmlRenderer) {
    this.htmlRenderer = htmlRenderer;
  }

  public void setHeaderIncluded(boolean boo) {
    headerIncluded = boo;
  }

  public void setFooterIncluded(boolean boo) {
    footerIncluded = boo;
  }

  public void setHTMLFileDir(String dir) {
    htmlFileDir = dir;
  }

  private void setHistoryNavigation(boolean boo) {
    historyNavigation = boo;
  }

  /**
   * Loads the page for the page code and gives it to the HTMLRenderer
   * for rendering.
   */
  private void updateHTMLPage(String pageCode, String context) {
    updateHTMLPage(pageCode, context, 0);
  }

  private void updateHTMLPage(String pageCode, String context, int startLine) {
    String pageStr = getHTMLPage(pageCode, context);

    // Null only when reading the resource threw; history and renderer are then left unchanged.
    if (pageStr == null)
      return;
    addPageToHistory(pageCode);
    updateHistoryStartLine(startLine, -1, htmlRenderer.getSelectedHeadIndex());
    htmlRenderer.setText(pageStr);
    htmlRenderer.render();
  }

  /**
   * For back/forward moves; the caller has already moved historyPointer and no entry is added.
   * Direction 1 (from navigateBack) writes the renderer's current line and selection into entry
   * pointer-1, and -1 writes into pointer+1. Either way this is the page being left.
   */
  private void retrieveHTMLHistoryPage(String pageCode, int startLine,
                                       int historyDirection,
                                       int selectedHeadIndex) {
    try {
      String pageStr = getHTMLPage(pageCode, null);

      if (pageStr == null)
        return;

      // Update previous page history start line and selected link.
      updateHistoryStartLine(htmlRenderer.getStartLine(),
                             historyDirection,
                             htmlRenderer.getSelectedHeadIndex());

      // The old page's position must be captured above, before setText replaces the renderer's
      // content.
      htmlRenderer.setText(pageStr);
      htmlRenderer.setStartLineFromHistory(startLine);
      htmlRenderer.setHistorySelectedLinkIndex(selectedHeadIndex);
      htmlRenderer.render();
    } catch (Exception e) {
      logger.warn("retrieveHTMLHistory(pageCode='" + pageCode +
                  "', startLine=" + startLine +
                  ", direction=" + historyDirection +
                  ", selectedLinkIndex=" + selectedHeadIndex + "): " + e);
      e.printStackTrace();
    }
  }

  /**
   * Requires a non-empty history, because elementAt throws ArrayIndexOutOfBoundsException before
   * the null check can apply.
   */
  public void setCurrentStartLine() {
    HTMLPageHistory curPage =
      (HTMLPageHistory)linkHistory.elementAt(historyPointer);

    if (curPage == null)
      return;

    curPage.setStartLine(htmlRenderer.getStartLine());
    linkHistory.setElementAt(curPage, historyPointer);
  }

  /**
   * Redisplays the entry at historyPointer of an adopted session, with its saved start line and
   * selected link, and adds no history entry.
   */
  public boolean restoreCachedSession() {
    HTMLPageHistory page =
      (HTMLPageHistory)linkHistory.elementAt(historyPointer);
    // A null entry makes the cached data unusable, so the cache is discarded and the next manager
    // starts fresh.
    if (page == null) {
      logger.warn("HTMLManager.restoreCachedSession: Back restore cache.");
      resetCacheSession();
      return false;
    }

    String htmlPage = getHTMLPage(page.getPageCode(), null);

    if (htmlPage != null) {
      htmlRenderer.setText(htmlPage);
      htmlRenderer.setStartLine(page.getStartLine());
      htmlRenderer.setHistorySelectedLinkIndex(page.getSelectedLinkIndex());
      htmlRenderer.render();

      return true;
    } else
      return false;
  }

  /**
   * Index size-1 is the oldest entry, because new pages are inserted at 0.
   */
  public String getLastPage() {
    if (linkHistory.size() == 0)
      return null;
    return ( (HTMLPageHistory)linkHistory.elementAt(linkHistory.size() - 1)).getPageCode();
  }

  /* ---------------- History Navigation Methods ------------------------- */

  public void navigateToStartPage() {
    // Clears all history, so the start page becomes the only entry. startPage itself is kept
    // because addPageToHistory sets it only while it is null. Exceptions are ignored.
    try {
      if (startPage == null)
        return;
      historyPointer = 0;
      linkHistory.setSize(0);
      navigateLink(startPage.getPageCode(), startPage.getStartLine());
    } catch (Exception ex) {
    }
  }

  /**
   * Follows the renderer's selected link. Codes starting with "#" are anchors in the current page
   * and are handled by the renderer without touching history. Other codes pass the current scroll
   * line so it is saved on the page being left.
   */
  public void navigateLink() {
    String pageCode = htmlRenderer.getSelectedLinkPageCode();

    if (pageCode == null)
      return;

    if (pageCode.startsWith("#")) {
      htmlRenderer.gotoRelativeLink(pageCode);
      return;
    }

    navigateLink(pageCode, htmlRenderer.getStartLine());
  }

  public void navigateLink(String pageCode) {
    updateHTMLPage(pageCode, null);
  }

  public void navigateLink(String pageCode, int startLine) {
    updateHTMLPage(pageCode, null, startLine);
  }

  public void navigateLink(String pageCode, String context) {
    navigateLink(pageCode, context, 0);
  }

  public void navigateLink(String pageCode, String context, int startLine) {
    updateHTMLPage(pageCode, context, startLine);
  }

  /**
   * Matches the tags case-insensitively, but only in the exact forms <BODY> and </BODY> with no
   * attributes; 6 is the length of "<BODY>". Example: "<html><body>Hi</body></html>" gives start
   * 6, end 14 and substring(12,14) = "Hi". With no </BODY> it returns everything after <BODY>, and
   * with neither tag the whole text.
   */
  private String getBody(String htmlText) {
    int startTxt = htmlText.toUpperCase().indexOf("<BODY>");
    int endTxt = htmlText.toUpperCase().indexOf("</BODY>");

    if (endTxt < 0)
      if (startTxt < 0)
        return htmlText;
      else
        return htmlText.substring(startTxt + 6);
    else
      return htmlText.substring(startTxt + 6, endTxt);
  }

  /**
   * Loaded once and kept in header. The leading "/" makes Class.getResourceAsStream resolve from
   * the classpath root. A missing file returns "" without caching, so the lookup repeats on the
   * next call.
   */
  private String getHeader() {
    if (header == null) {
      String headerFileName = getHTMLFileDir() + res.getString("headerFile");
      if (!headerFileName.startsWith("/"))
        headerFileName = "/" + headerFileName;
      InputStream inputStream = getClass().getResourceAsStream(headerFileName);
      if (inputStream == null) {
        logger.warn("No header file (" + headerFileName + ") found.");
        return "";
      }
      header = getTextFromInputStream(inputStream, null);
      header = getBody(header);
    }
    return header;
  }

  /**
   * The header goes right after the <BODY> tag and the footer right before </BODY>. If the header
   * is on and the page lacks <BODY>, the page is returned unchanged, with no footer either. Any
   * exception yields the original page.
   */
  private String insertHeaderAndFooter(String page) {
    try {
      if (page == null)
        return null;

      if (!headerIncluded && !footerIncluded)
        return page;

      StringBuffer buffer = new StringBuffer(page);
      int headerIndex = -1;

      if (headerIncluded) {
        headerIndex = buffer.toString().toUpperCase().indexOf("<BODY>");

        if (headerIndex < 0)
          return page;
        if (header == null)
          header = getHeader();
        if (header != null)
          buffer.insert(headerIndex + 6, header);
      }

      if (footerIncluded) {
        // Searched after the header has been inserted, so the index already accounts for the added
        // text.
        headerIndex = buffer.toString().toUpperCase().indexOf("</BODY>");

        if (headerIndex < 0)
          return buffer.toString();
        if (footer == null)
          footer = getFooter();
        if (footer != null)
          buffer.insert(headerIndex, footer);
      }
      return buffer.toString();
    } catch (Exception e) {
      logger.warn("Header and/or footer were not inserted into page: e> " + e);
    }
    return page;
  }

  private String getFooter() {
    if (footer == null) {
      String footerFileName = getHTMLFileDir() + res.getString("footerFile");
      if (!footerFileName.startsWith("/"))
        footerFileName = "/" + footerFileName;
      InputStream inputStream = getClass().getResourceAsStream(footerFileName);
      if (inputStream == null) {
        logger.warn("No footer file (" + footerFileName + ") found.");
        return "";
      }

      footer = getTextFromInputStream(inputStream, null);
      footer = getBody(footer);
    }

    return footer;
  }

  /**
   * A null pageCode or a missing page plus missing fallback returns a TextMessage string, not a
   * file. A missing page falls back to the pageNotFound page. context is unused here, and pageCode
   * is passed on only for the error log.
   */
  public String getHTMLPage(String pageCode, String context) {
    if (pageCode == null)
      return TextMessage.HELP_NO_TOPIC_HELP;
    // Check if the page exists...
    InputStream inputStream =
      getClass().getResourceAsStream(convertPageCodeToFilename(pageCode));
    // If the page is not found attempt to load the pageNotFoundPageCode page.
    if (inputStream == null)
      inputStream =
        getClass().getResourceAsStream(convertPageCodeToFilename(
          pageNotFoundPageCode));
    if (inputStream == null) // Still not found - Give up.
      return TextMessage.HELP_NO_PAGE_FOUND;

    return insertHeaderAndFooter(getTextFromInputStream(inputStream, pageCode));
  }

  /**
   * Example with dir "help/": "intro" becomes "/help/intro.htm", while "faq.html" becomes
   * "/help/faq.html".
   */
  private String convertPageCodeToFilename(String pageCode) {
    String ans = getHTMLFileDir() + pageCode;
    if (!pageCode.endsWith(".html") && !pageCode.endsWith(".htm"))
      ans += ".htm";
    if (!ans.startsWith("/"))
      ans = "/" + ans;
    return ans;
  }

  public void addPageToHistory(String pageCode) {
    addPageToHistory(pageCode, 0, 0);
  }

  /**
   * A negative direction updates the entry one step older than historyPointer (index+1); otherwise
   * it updates the one step newer (index-1). Neighbours outside the Vector are skipped. Entries
   * are mutable and held by reference, so setElementAt stores the same object again.
   */
  public void updateHistoryStartLine(int startLine, int direction, int selectedIndex) {
    if (direction < 0) { //Backwards
      if (historyPointer < linkHistory.size() - 1) {
        HTMLPageHistory page = (HTMLPageHistory)linkHistory.elementAt(
          historyPointer + 1);
        page.setStartLine(startLine);
        page.setSelectedLinkIndex(selectedIndex);
        linkHistory.setElementAt(page, historyPointer + 1);
      }
    } else { //Forwards
      if (historyPointer > 0) {
        HTMLPageHistory page = (HTMLPageHistory)linkHistory.elementAt(
          historyPointer - 1);
        page.setStartLine(startLine);
        page.setSelectedLinkIndex(selectedIndex);
        linkHistory.setElementAt(page, historyPointer - 1);
      }
    }
  }

  /**
   * Titles are recorded only in fresh sessions; while cacheRestore is true the saved titles stay.
   * When the only entry is showing, startPage also gets the title. Exceptions are ignored.
   */
  public void setTitle(String title) {
    try {
      if (linkHistory.size() <= 0)
        return;
      HTMLPageHistory page =
        (HTMLPageHistory)linkHistory.elementAt(historyPointer);
      if (page == null)
        return;
      if (linkHistory.size()==1&&historyPointer==0&&!cacheRestore)
        startPage.setTitle(title);
      if (!cacheRestore)
        page.setTitle(title);
      linkHistory.setElementAt(page, historyPointer);
    } catch (Exception ex) {
    }
  }

  public String getTitle() {
    try {
      if (linkHistory.size()<=0)
        return "";

      HTMLPageHistory page =
        (HTMLPageHistory)linkHistory.elementAt(historyPointer);

      if (page == null)
        return "";

      return page.getTitle();
    } catch (Exception e) {
      e.printStackTrace();
      return "...";
    }
  }

  /**
   * In a restored session the title comes from cachedStartPage. If resetCacheSession has nulled
   * it, the NullPointerException is caught and "" is returned.
   */
  public String getStartPageTitle() {
    try {
      if (startPage == null)
        return "";
      if (cacheRestore)
        return cachedStartPage.getTitle();
      else
        return startPage.getTitle();

    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }

  public String getStartPageCode() {
    try {
      if (startPage == null)
        return "";
      else
        return startPage.getPageCode();
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }

  /**
   * Adds the page to the history provided this method was not called as the
   * result of a history navigation.
   */
  public void addPageToHistory(String pageCode, int pageStartLine,
    int selectedLinkIndex) {

    if (isHistoryNavigation()) {
      setHistoryNavigation(false);
      return;
    }

    // Drops entries newer than the current one, as a browser drops forward history. Example:
    // [C,B,A] with pointer 1 (showing B), then adding D, gives [B,A] and then [D,B,A].
    resolveHistory();

    // At 10 entries, index 9 (the oldest) is removed, so the size never exceeds HISTORY_MAX.
    if (linkHistory.size() >= HISTORY_MAX) {
      linkHistory.removeElementAt(HISTORY_MAX - 1);
    }
    if (linkHistory.size() == 0) {}
    HTMLPageHistory page = new HTMLPageHistory(pageCode, pageStartLine,
                                               selectedLinkIndex);
    // The first page added to an empty history becomes the start page, unless one is already set.
    if (linkHistory.size() == 0 && startPage == null)
      startPage = page;
    linkHistory.insertElementAt(page, 0);
  }

  /**
   * Removes the previous pages in history up to the current page.
   */
  private void resolveHistory() {
    for (int i = 0; i < historyPointer; i++) {
      linkHistory.removeElementAt(0);
    }
    historyPointer = 0; // Reset position
  }

  /**
   * Traverses back to the last viewed page which may be the same as the
   * current page but with a different start line, provided that the historyPointer
   * is not already at the lowest position in the history.
   */
  public void navigateBack() {
    // Already at the oldest entry, so there is nowhere further back.
    if (historyPointer >= linkHistory.size() - 1)
      return;
    historyPointer++;
    HTMLPageHistory page =
      (HTMLPageHistory)linkHistory.elementAt(historyPointer);
    retrieveHTMLHistoryPage(page.getPageCode(), page.getStartLine(), 1,
                            page.getSelectedLinkIndex());
  }

  /**
   * Traverses forward to a more recent viewed page, or the same page with
   * a different start line.
   */
  public void navigateForward() {
    // Already at the newest entry.
    if (historyPointer < 1)
      return;
    historyPointer--;
    HTMLPageHistory page =
      (HTMLPageHistory)linkHistory.elementAt(historyPointer);
    retrieveHTMLHistoryPage(page.getPageCode(), page.getStartLine(), -1,
                            page.getSelectedLinkIndex());
  }

  public HTMLRenderer getRenderer() {
    return htmlRenderer;
  }

  /**
   * Reads one byte at a time, each byte becoming one char, and drops every '\n' and '\r', so lines
   * are joined with no separator: "a\nb" becomes "ab". Returns null if reading throws. The stream
   * is closed in finally, and the error from closing a null stream is swallowed.
   */
  public String getTextFromInputStream(InputStream inputStream, String pageCode) {

    String result = null;

    try {
      if (inputStream != null) {
        int tmpInt;
        StringBuffer textBuffer = new StringBuffer();

        //read text
        while ( (tmpInt = inputStream.read()) != -1)
          if (tmpInt != '\n'&&tmpInt!='\r') // Took both chars out to get rid of
            // the white spaces and new line txt.

            textBuffer.append( (char)tmpInt);

        result = textBuffer.toString();
      }
    } catch (Exception e) {
      logger.error("Exception loading page '" + pageCode +
                   "' from resource.", e);
    } finally {
      try {
        inputStream.close();
      } catch (Exception e) {}
    }

    return result;
  }

  /* --------------------------------------- History Rendering ------------------------------------*/

  /**
   * Graphically illustrates the history of viewed pages.
   */
  public void renderHistory(Graphics g, int x, int y, int width, int height) {
    // Draws one square per history entry along the bottom edge, each width/12 wide, as a centred
    // row with index 0 (newest) on the right. Example: width 120 and 3 entries give block 10 and a
    // 30-wide row; entry 0 is at 2*10+5+45 = 70 and entry 2 at 50. Entries are white with an
    // outline, and the current one is filled in the graphics' original color.
    int blockWidth = width / 12;
    int numOfPages = linkHistory.size();

    int startHeight = y + (height - blockWidth);
    int historyWidth = numOfPages * blockWidth;

    Color mainColor = g.getColor();

    for (int i = 0; i < numOfPages; i++) {
      int startWidth = ( (numOfPages - i - 1) * blockWidth +
                         blockWidth / 2) +
                       (width - historyWidth) / 2;
      g.setColor(Color.white);
      g.fillRect(startWidth, startHeight, blockWidth, blockWidth);
      g.setColor(mainColor);
      g.drawRect(startWidth, startHeight, blockWidth, blockWidth);
      if (i == historyPointer)
        g.fillRect(startWidth, startHeight, blockWidth, blockWidth);
    }
  }

  // ******************* HISTORY PAGE OBJECT *****************************//

  /**
   * Holds information about the history page.
   */
  public class HTMLPageHistory {
    /**
     * One history entry. Its fields are changed in place when the user leaves the page, so every
     * holder of the reference sees the new start line and selection.
     */
    private String pageCode;
    private int startLine;
    private int selectedLinkIndex;
    private String title = null;

    public HTMLPageHistory(String pageCode) {
      this(pageCode, 0, 0);
    }

    public HTMLPageHistory(String pageCode, int startLine,
                           int selectedLinkIndex) {
      setPageCode(pageCode);
      setStartLine(startLine);
      setSelectedLinkIndex(selectedLinkIndex);
    }

    public String getPageCode() {
      return pageCode;
    }

    public int getStartLine() {
      return startLine;
    }

    public int getSelectedLinkIndex() {
      return selectedLinkIndex;
    }

    /**
     * Provides the page's title
     */
    public String getTitle() {
      // Falls back to the page code when no title has been set.
      if (this.title != null)
        return this.title;

      return pageCode;
    }

    public void setPageCode(String pageCode) {
      this.pageCode = pageCode;
    }

    public void setStartLine(int startLine) {
      this.startLine = startLine;
    }

    public void setSelectedLinkIndex(int selectedLinkIndex) {
      this.selectedLinkIndex = selectedLinkIndex;
    }

    public void setTitle(String theTitle) {
      title = theTitle;
    }
  } // end of HTMLPageHistory class

}
