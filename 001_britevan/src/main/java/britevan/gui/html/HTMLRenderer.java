package britevan.gui.html;

import britevan.gui.widgets.EScrollbar;
import britevan.gui.widgets.EScrollbarHTML;
import britevan.util.Resources;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Shows a small subset of HTML: headings, bold and italic text, line breaks, paragraphs, rules,
 * lists, table rows and links. The page is laid out into lines for the current width and scrolls
 * by whole lines. One link at a time is selected and drawn highlighted; the link buttons move the
 * selection and the owner follows it through getSelectedLinkPageCode.
 * <p>
 * The text is split at every '&lt;' and each piece is turned into an HTMLToken. Variables such as
 * $FILENAME$ are replaced before that, every time the page is laid out.
 * <p>
 * render() repaints the page; the listeners hear finishedHTMLRendering once the page has been
 * painted, when its line and link counts are known.
 */
public class HTMLRenderer extends JComponent {
  private static final Resources res = Resources.getResources(HTMLRenderer.class.getName());
  private static final Font FONT = res.getFont("font");
  private static final Font[] HEADING_FONTS = {
      res.getFont("h1.font"),
      res.getFont("h2.font"),
      res.getFont("h3.font"),
  };
  private static final Color TEXT_COLOR = res.getColor("color");
  private static final Color LINK_COLOR = res.getColor("link.color");
  private static final int SCROLLBAR_WIDTH =
    Resources.getResources(EScrollbar.class.getName()).getInt("barWidth");

  private static final int MARGIN = 4;
  private static final int LIST_INDENT = 20;
  private static final int RULE_HEIGHT = 9;
  private static final int CELL_GAP = 4;

  /**
   * Kinds of laid out blocks.
   */
  private static final int BLOCK_FLOW = 0;
  private static final int BLOCK_BLANK = 1;
  private static final int BLOCK_RULE = 2;
  private static final int BLOCK_ROW = 3;

  /**
   * Makes the renderer paint its page to an owner's liking after the page itself.
   */
  public interface HTMLRendererExternalPainter {
    void paintHTMLRenderer(Graphics g);
  }

  private String text = "";
  private HTMLManager htmlManager;
  private final Vector listeners = new Vector();
  private final Vector externalPainters = new Vector();
  private final Hashtable variables = new Hashtable();
  private final EScrollbarHTML scrollbar;

  /**
   * Set when the text, the variables or the width change; the next paint or query lays the page
   * out again.
   */
  private boolean layoutNeeded = true;
  /**
   * Set by render(); the listeners are told once the next paint is done.
   */
  private boolean renderPending = false;
  private int layoutWidth = -1;

  private Vector lines = new Vector();    // Line objects
  private Vector links = new Vector();    // Link objects, in page order
  private Hashtable anchors = new Hashtable(); // anchor name -> Integer line index

  private int startLine = 0;
  private int selectedLink = -1;
  /**
   * The link to select after the next layout, from the history; -1 selects the first visible
   * link.
   */
  private int historySelectedLink = -1;

  public HTMLRenderer() {
    scrollbar = new EScrollbarHTML(this);
  }

  /* ------------------------------ Text and owner ------------------------------------ */

  /**
   * Replaces the page. The page starts at its top again with no link selected; nothing is
   * repainted until render() or repaint() is called.
   */
  public void setText(String text) {
    this.text = text;
    startLine = 0;
    selectedLink = -1;
    historySelectedLink = -1;
    layoutNeeded = true;
  }

  public String getText() {
    return text;
  }

  public void setHTMLManager(HTMLManager htmlManager) {
    this.htmlManager = htmlManager;
  }

  /**
   * Repaints the page; the listeners are told when it has been painted.
   */
  public void render() {
    renderPending = true;
    repaint();
  }

  public void addListener(HTMLRendererListener l) {
    // A listener added twice is still told only once per render.
    if (!listeners.contains(l))
      listeners.addElement(l);
  }

  public void removeListener(HTMLRendererListener l) {
    listeners.removeElement(l);
  }

  public void addExternalPainter(HTMLRendererExternalPainter painter) {
    // Painters run in the order added, after the page and scrollbar. The same painter added twice
    // paints twice.
    externalPainters.addElement(painter);
  }

  /**
   * Every occurrence of variable in the text (for example "$FILENAME$") is shown as value.
   */
  public void addVariableReplacment(String variable, String value) {
    variables.put(variable, value);
    layoutNeeded = true;
  }

  public void clearVariableReplacement() {
    variables.clear();
    layoutNeeded = true;
  }

  /* ------------------------------ Scrolling ------------------------------------ */

  /**
   * Moves the page by the given number of lines, down for a positive count.
   */
  public void scrollBy(int lineCount) {
    if (!ensureLayout())
      return;
    setStartLineInRange(startLine + lineCount);
    selectVisibleLink();
    render();
  }

  public void scrollUp() {
    scrollBy(-1);
  }

  public void scrollDown() {
    scrollBy(1);
  }

  /**
   * Moves down so that the first line not fully shown becomes the top line.
   */
  public void scrollPageDown() {
    if (!ensureLayout())
      return;
    // Math.max(1, ...) moves at least one line, even when the top line alone is taller than the
    // page.
    scrollBy(Math.max(1, getVisibleLineCount(startLine)));
  }

  /**
   * Moves up so that the lines above the top one fill the page.
   */
  public void scrollPageUp() {
    if (!ensureLayout())
      return;
    int height = getTextHeight();
    int line = startLine;
    int used = 0;
    while (line > 0 && used + getLine(line - 1).height <= height) {
      line--;
      used += getLine(line).height;
    }
    // Math.min(-1, ...) moves at least one line up, even when the line above alone is taller than
    // the page.
    scrollBy(Math.min(-1, line - startLine));
  }

  /**
   * Selects the next link down, scrolling it into view.
   */
  public void scrollLinkDown() {
    if (!ensureLayout() || !isLinkDown())
      return;
    selectLink(selectedLink + 1);
  }

  /**
   * Selects the next link up, scrolling it into view.
   */
  public void scrollLinkUp() {
    if (!ensureLayout() || !isLinkUp())
      return;
    selectLink(selectedLink - 1);
  }

  /**
   * Shows the anchor named by pageCode ("#name") at the top of the page.
   */
  public void gotoRelativeLink(String pageCode) {
    if (!ensureLayout())
      return;
    // pageCode must have at least one character; "#intro" looks up the anchor "intro".
    Integer line = (Integer) anchors.get(pageCode.substring(1));
    if (line == null)
      return;
    setStartLineInRange(line.intValue());
    // The selection is cleared so the first link shown after the jump is selected.
    selectedLink = -1;
    selectVisibleLink();
    render();
  }

  public boolean isScrollingRequired() {
    return ensureLayout() && getMaxStartLine() > 0;
  }

  public boolean isTop() {
    return startLine <= 0;
  }

  public boolean isBottom() {
    // Without a size, the page reports being at the bottom, so no scrolling down is offered.
    return !ensureLayout() || startLine >= getMaxStartLine();
  }

  public int getStartLine() {
    return startLine;
  }

  /**
   * Sets the top line; it is brought into range when the page is laid out.
   */
  public void setStartLine(int startLine) {
    this.startLine = startLine;
    // While a layout is pending, the value is kept as given and is clamped by ensureLayout.
    if (!layoutNeeded)
      setStartLineInRange(startLine);
    repaint();
  }

  /**
   * Sets the top line of a page shown again from the history.
   */
  public void setStartLineFromHistory(int startLine) {
    setStartLine(startLine);
  }

  /* ------------------------------ Links ------------------------------------ */

  public int getLinkCount() {
    ensureLayout();
    return links.size();
  }

  public boolean isLinkUp() {
    return selectedLink > 0;
  }

  public boolean isLinkDown() {
    ensureLayout();
    // With no link selected (-1) and at least one link, this is true, so scrollLinkDown selects
    // the first link.
    return selectedLink < links.size() - 1;
  }

  /**
   * @return the text of the selected link, or null when no link is selected.
   */
  public String getSelectedLinkText() {
    if (!ensureLayout() || selectedLink < 0)
      return null;
    return ((Link) links.elementAt(selectedLink)).text.toString();
  }

  /**
   * @return the HREF of the selected link: a page code, or "#name" for an anchor on this page;
   *         null when no link is selected.
   */
  public String getSelectedLinkPageCode() {
    if (!ensureLayout() || selectedLink < 0)
      return null;
    return ((Link) links.elementAt(selectedLink)).pageCode;
  }

  /**
   * @return the index of the selected link, kept in the page history; -1 when none is selected.
   */
  public int getSelectedHeadIndex() {
    return selectedLink;
  }

  /**
   * Selects the link with this index once the page is laid out, as it was when the page was
   * left.
   */
  public void setHistorySelectedLinkIndex(int index) {
    historySelectedLink = index;
    // Applied now if the page is laid out, otherwise by the next ensureLayout.
    if (!layoutNeeded)
      applyHistorySelection();
  }

  private void selectLink(int index) {
    selectedLink = index;
    int line = ((Link) links.elementAt(index)).line;
    if (line < startLine) {
      setStartLineInRange(line);
    }
    else {
      // Scrolls one line at a time until the link's line is fully shown or the page reaches its
      // bottom.
      while (line >= startLine + getVisibleLineCount(startLine) && startLine < getMaxStartLine())
        startLine++;
    }
    render();
  }

  /**
   * Keeps the selection if its link is on the page; otherwise selects the first link shown, if
   * any.
   */
  private void selectVisibleLink() {
    if (selectedLink >= 0 && isLineVisible(((Link) links.elementAt(selectedLink)).line))
      return;
    for (int i = 0; i < links.size(); i++) {
      if (isLineVisible(((Link) links.elementAt(i)).line)) {
        selectedLink = i;
        return;
      }
    }
  }

  private void applyHistorySelection() {
    // An index outside the current links falls back to the first visible link.
    if (historySelectedLink >= 0 && historySelectedLink < links.size())
      selectedLink = historySelectedLink;
    else
      selectVisibleLink();
    // The history selection is used once; later layouts keep the current selection.
    historySelectedLink = -1;
  }

  /* ------------------------------ Line metrics ------------------------------------ */

  private Line getLine(int index) {
    return (Line) lines.elementAt(index);
  }

  private int getTextHeight() {
    // With a small height this is negative, and then no lines count as visible.
    return getHeight() - 2 * MARGIN;
  }

  /**
   * @return how many whole lines fit on the page from the given top line.
   */
  private int getVisibleLineCount(int top) {
    int height = getTextHeight();
    int used = 0;
    int count = 0;
    for (int i = top; i < lines.size(); i++) {
      used += getLine(i).height;
      // A line only partly shown is not counted.
      if (used > height)
        break;
      count++;
    }
    return count;
  }

  private boolean isLineVisible(int line) {
    return line >= startLine && line < startLine + getVisibleLineCount(startLine);
  }

  /**
   * @return the highest top line: the one from which the last line of the page just fits.
   */
  private int getMaxStartLine() {
    int height = getTextHeight();
    int used = 0;
    int line = lines.size();
    while (line > 0 && used + getLine(line - 1).height <= height) {
      line--;
      used += getLine(line).height;
    }
    // Math.min keeps the last line reachable when it alone is taller than the page, and Math.max
    // gives 0 for a page with no lines. Ten 15 px lines in 100 px of text height: six lines (90
    // px) fit from the bottom, so the result is 4.
    return Math.min(line, Math.max(0, lines.size() - 1));
  }

  private void setStartLineInRange(int line) {
    startLine = Math.max(0, Math.min(line, getMaxStartLine()));
  }

  /* ------------------------------ Painting ------------------------------------ */

  protected void paintComponent(Graphics g) {
    if (getBackground() != null) {
      g.setColor(getBackground());
      g.fillRect(0, 0, getWidth(), getHeight());
    }
    if (ensureLayout()) {
      paintLines(g);
      scrollbar.setPosition(startLine);
      scrollbar.setVisible(getVisibleLineCount(startLine));
      scrollbar.setMax(getMaxStartLine());
      scrollbar.setAbsoluteMax(lines.size());
      scrollbar.paint(g, new Rectangle(getSize()));
    }
    for (int i = 0; i < externalPainters.size(); i++) {
      ((HTMLRendererExternalPainter) externalPainters.elementAt(i)).paintHTMLRenderer(g);
    }
    // Listeners are told only after a paint once layout is no longer needed. A render() made while
    // the page has no size is reported on a later paint.
    if (renderPending && !layoutNeeded) {
      renderPending = false;
      // A copy is walked, so a listener may remove itself during finishedHTMLRendering.
      Vector l = (Vector) listeners.clone();
      for (int i = 0; i < l.size(); i++) {
        ((HTMLRendererListener) l.elementAt(i)).finishedHTMLRendering();
      }
    }
  }

  private void paintLines(Graphics g) {
    int y = MARGIN;
    int visible = getVisibleLineCount(startLine);
    // The right edge leaves room for the scrollbar only when the page scrolls, matching the second
    // layout pass.
    int right = getWidth() - MARGIN - (getMaxStartLine() > 0 ? SCROLLBAR_WIDTH : 0);
    for (int i = startLine; i < startLine + visible; i++) {
      Line line = getLine(i);
      if (line.rule) {
        g.setColor(TEXT_COLOR);
        g.drawLine(MARGIN, y + line.height / 2, right, y + line.height / 2);
      }
      int baseline = y + line.ascent;
      for (int r = 0; r < line.runs.size(); r++) {
        Run run = (Run) line.runs.elementAt(r);
        g.setFont(run.font);
        if (run.bullet) {
          // The bullet's diameter is a third of the line's ascent.
          int size = line.ascent / 3;
          g.setColor(TEXT_COLOR);
          g.fillOval(run.x, baseline - line.ascent / 2 - size / 2, size, size);
        }
        else if (run.link >= 0 && run.link == selectedLink) {
          g.setColor(LINK_COLOR);
          // A selected link is a band in the link color with its text in the background color, or
          // white when there is none.
          g.fillRect(run.x, y, run.width, line.height);
          g.setColor(getBackground() != null ? getBackground() : Color.white);
          g.drawString(run.text, run.x, baseline);
        }
        else if (run.link >= 0) {
          g.setColor(LINK_COLOR);
          g.drawString(run.text, run.x, baseline);
          // An unselected link is underlined one pixel below the baseline.
          g.drawLine(run.x, baseline + 1, run.x + run.width - 1, baseline + 1);
        }
        else {
          g.setColor(TEXT_COLOR);
          g.drawString(run.text, run.x, baseline);
        }
      }
      y += line.height;
    }
  }

  /* ------------------------------ Layout ------------------------------------ */

  /**
   * Lays the page out if the text, the variables or the width changed since the last time.
   * @return false if the page cannot be laid out yet because the renderer has no size.
   */
  private boolean ensureLayout() {
    if (getWidth() <= 0 || getHeight() <= 0)
      return false;
    // Lines depend only on the width. A change of height needs no new layout, because the scroll
    // limits are recomputed from the height on each call.
    if (!layoutNeeded && layoutWidth == getWidth())
      return true;
    Vector blocks = parse();
    // Lay out once at full width; if the page then needs scrolling, again beside the scrollbar.
    layoutBlocks(blocks, getWidth() - 2 * MARGIN);
    if (getMaxStartLine() > 0)
      layoutBlocks(blocks, getWidth() - 2 * MARGIN - SCROLLBAR_WIDTH);
    layoutWidth = getWidth();
    layoutNeeded = false;
    // The top line may have been set before layout, so it is brought into range only now.
    setStartLineInRange(startLine);
    // A selection beyond the links of the new layout is dropped before the history selection is
    // applied.
    if (selectedLink >= links.size())
      selectedLink = -1;
    applyHistorySelection();
    return true;
  }

  /**
   * Splits the text at '<' into HTMLTokens and turns them into blocks: runs of words that wrap,
   * blank lines, rules and table rows. Links and the title are collected on the way.
   */
  private Vector parse() {
    String page = text == null ? "" : text;
    for (Enumeration e = variables.keys(); e.hasMoreElements();) {
      String variable = (String) e.nextElement();
      // Every literal occurrence is replaced. Hashtable order is arbitrary, so a value containing
      // another variable may or may not be replaced in turn.
      page = page.replace(variable, (String) variables.get(variable));
    }
    // Only the body is shown when there is one.
    int body = page.toUpperCase().indexOf("<BODY");
    // Text before "<BODY" (in any case) is dropped; the body tag itself becomes the first tag
    // piece.
    if (body > 0)
      page = page.substring(body);

    Parser parser = new Parser();
    int pos = 0;
    // The condition is <= so the text after the last '<' is still handled. "a<b>c" gives the plain
    // piece "a" and then the piece "b>c", without its '<'. An empty page yields one empty plain
    // piece.
    while (pos <= page.length()) {
      int next = page.indexOf('<', pos);
      if (next < 0)
        next = page.length();
      String piece = page.substring(pos, next);
      // The piece before the first '<' is plain text; every later piece starts with a tag.
      HTMLToken token = pos == 0 ? new HTMLToken(piece, HTMLTag.TAG_PLAIN)
                                 : HTMLToken.handleToken(piece);
      if (token != null)
        parser.handleToken(token);
      pos = next + 1;
    }
    // links is replaced on every parse; their lines are filled in by layoutBlocks.
    links = parser.links;
    if (htmlManager != null && parser.title != null)
      htmlManager.setTitle(parser.title.toString().trim());
    return parser.blocks;
  }

  private void layoutBlocks(Vector blocks, int width) {
    lines = new Vector();
    anchors = new Hashtable();
    for (int i = 0; i < blocks.size(); i++) {
      Block block = (Block) blocks.elementAt(i);
      switch (block.kind) {
        case BLOCK_BLANK:
          lines.addElement(new Line(getFontMetrics(FONT)));
          break;
        case BLOCK_RULE:
          Line rule = new Line(getFontMetrics(FONT));
          rule.rule = true;
          rule.height = RULE_HEIGHT;
          rule.ascent = 0;
          lines.addElement(rule);
          break;
        case BLOCK_FLOW:
          addLines(flow(block.items, MARGIN + block.indent, MARGIN + width, block));
          break;
        case BLOCK_ROW:
          addLines(layoutRow(block.cells, MARGIN, width));
          break;
      }
    }
    // A link's line is the line of its first word.
    for (int i = 0; i < links.size(); i++)
      ((Link) links.elementAt(i)).line = -1;
    for (int i = 0; i < lines.size(); i++) {
      Vector runs = getLine(i).runs;
      for (int r = 0; r < runs.size(); r++) {
        Run run = (Run) runs.elementAt(r);
        if (run.link >= 0 && ((Link) links.elementAt(run.link)).line < 0)
          ((Link) links.elementAt(run.link)).line = i;
        // When an anchor name appears more than once, the first line wins.
        if (run.anchor != null && !anchors.containsKey(run.anchor))
          anchors.put(run.anchor, Integer.valueOf(i));
      }
    }
    for (int i = 0; i < links.size(); i++) {
      Link link = (Link) links.elementAt(i);
      // A link with no words has no line of its own and is placed on the last line.
      if (link.line < 0)
        link.line = Math.max(0, lines.size() - 1);
    }
  }

  private void addLines(Vector newLines) {
    for (int i = 0; i < newLines.size(); i++)
      lines.addElement(newLines.elementAt(i));
  }

  /**
   * Lays out the cells of a table row side by side. Cells with a WIDTH percentage get that share
   * of the width, the others share what is left; line n of the row holds line n of every cell.
   */
  private Vector layoutRow(Vector cells, int left, int width) {
    int fixedPercent = 0;
    int freeCells = 0;
    for (int i = 0; i < cells.size(); i++) {
      Cell cell = (Cell) cells.elementAt(i);
      if (cell.percent > 0)
        fixedPercent += cell.percent;
      else
        freeCells++;
    }
    // The free cells share what the percentages leave. With a width of 400, one 25% cell and two
    // free cells, the cells get 100, 150 and 150. Percentages of 100 or more leave nothing for the
    // free cells.
    int freeWidth = Math.max(0, width * (100 - fixedPercent) / 100);
    Vector rowLines = new Vector();
    int x = left;
    for (int i = 0; i < cells.size(); i++) {
      Cell cell = (Cell) cells.elementAt(i);
      // freeCells is only divided by in the branch for a free cell, so it is at least 1 there.
      int cellWidth = cell.percent > 0 ? width * cell.percent / 100 : freeWidth / freeCells;
      Vector cellLines = flow(cell.items, x, x + cellWidth - CELL_GAP, null);
      for (int n = 0; n < cellLines.size(); n++) {
        Line cellLine = (Line) cellLines.elementAt(n);
        // Line n of the row takes line n of each cell, growing to the tallest cell's height and
        // ascent.
        if (n == rowLines.size()) {
          rowLines.addElement(cellLine);
        }
        else {
          Line rowLine = (Line) rowLines.elementAt(n);
          rowLine.height = Math.max(rowLine.height, cellLine.height);
          rowLine.ascent = Math.max(rowLine.ascent, cellLine.ascent);
          for (int r = 0; r < cellLine.runs.size(); r++)
            rowLine.runs.addElement(cellLine.runs.elementAt(r));
        }
      }
      x += cellWidth;
    }
    if (rowLines.size() == 0)
      rowLines.addElement(new Line(getFontMetrics(FONT)));
    return rowLines;
  }

  /**
   * Wraps words into lines between left and right. A list item's bullet or number goes in front
   * of the first line, in the indent.
   */
  private Vector flow(Vector items, int left, int right, Block block) {
    Vector result = new Vector();
    Line line = new Line(null);
    int x = left;
    if (block != null && (block.bullet || block.number != null)) {
      Run run = new Run();
      run.font = FONT;
      FontMetrics fm = getFontMetrics(FONT);
      if (block.bullet) {
        run.bullet = true;
        run.text = "";
        // The bullet sits in the indent, about LIST_INDENT / 2 = 10 px left of the text.
        run.x = left - LIST_INDENT / 2 - fm.getAscent() / 6;
      }
      else {
        run.text = block.number;
        // The number ends 4 px before the text, so numbers of any width line up on the right.
        run.x = left - fm.stringWidth(block.number) - 4;
      }
      line.add(run, fm);
    }
    for (int i = 0; i < items.size(); i++) {
      Item item = (Item) items.elementAt(i);
      if (item.lineBreak) {
        result.addElement(line.finish(getFontMetrics(FONT)));
        line = new Line(null);
        x = left;
        continue;
      }
      FontMetrics fm = getFontMetrics(item.font);
      int wordWidth = fm.stringWidth(item.text);
      int spaceWidth = (item.spaceBefore && x > left) ? fm.charWidth(' ') : 0;
      // The x > left test places a word wider than the whole line alone on its own line instead of
      // wrapping it forever.
      if (x > left && x + spaceWidth + wordWidth > right) {
        result.addElement(line.finish(getFontMetrics(FONT)));
        line = new Line(null);
        x = left;
        // A space is never carried to the start of a new line.
        spaceWidth = 0;
      }
      Run run = new Run();
      run.text = item.text;
      run.font = item.font;
      run.link = item.link;
      run.anchor = item.anchor;
      run.x = x + spaceWidth;
      run.width = wordWidth;
      // The space before a word of a link belongs to the link, so a selected link is one band.
      if (item.link >= 0 && spaceWidth > 0 && i > 0 && ((Item) items.elementAt(i - 1)).link == item.link) {
        run.x -= spaceWidth;
        run.width += spaceWidth;
        run.text = " " + run.text;
      }
      line.add(run, fm);
      x += spaceWidth + wordWidth;
    }
    // A trailing empty line, as after a final <br>, is dropped unless it would be the only line.
    if (line.runs.size() > 0 || result.size() == 0)
      result.addElement(line.finish(getFontMetrics(FONT)));
    return result;
  }

  /* ------------------------------ Parsing ------------------------------------ */

  /**
   * Turns tokens into blocks, keeping the current text style, link, list and table row.
   */
  private class Parser {
    Vector blocks = new Vector();
    Vector links = new Vector();
    StringBuffer title = null;

    private Block flowBlock = null;
    private Block row = null;
    private Cell cell = null;
    private int heading = 0;
    private int bold = 0;
    private int italic = 0;
    private int link = -1;
    private boolean pendingSpace = false;
    private boolean titleDone = false;
    private String anchor = null;
    private final Vector lists = new Vector(); // int[] {ordered, counter}

    void handleToken(HTMLToken token) {
      switch (token.getCloseTagType()) {
        case HTMLTag.TAG_H1:
        case HTMLTag.TAG_H2:
        case HTMLTag.TAG_H3:
        case HTMLTag.TAG_H4:
        case HTMLTag.TAG_H5:
        case HTMLTag.TAG_H6:
          endBlock();
          heading = 0;
          // Only the first heading's words form the title: once a heading closes with a title
          // begun, no later heading adds to it.
          if (title != null)
            titleDone = true;
          break;
        case HTMLTag.TAG_BOLD:
          // Counts never go below 0, so a stray closing tag cannot cancel a later opening one.
          bold = Math.max(0, bold - 1);
          break;
        case HTMLTag.TAG_ITALIC:
          italic = Math.max(0, italic - 1);
          break;
        case HTMLTag.TAG_ANCHOR:
          link = -1;
          break;
        case HTMLTag.TAG_PARAGRAPH:
        case HTMLTag.TAG_LI:
          endBlock();
          break;
        case HTMLTag.TAG_TR:
        case HTMLTag.TAG_TABLE:
          endBlock();
          row = null;
          cell = null;
          break;
        case HTMLTag.TAG_UL:
        case HTMLTag.TAG_OL:
          endBlock();
          if (lists.size() > 0)
            lists.removeElementAt(lists.size() - 1);
          break;
        default:
          break;
      }
      // Closing effects come first, then the start tag, then the text after the tag in the new
      // style.
      if (token.isStartTag())
        handleStartTag(token);
      addText(token.getText());
    }

    private void handleStartTag(HTMLToken token) {
      switch (token.getTagType()) {
        case HTMLTag.TAG_H1:
        case HTMLTag.TAG_H2:
        case HTMLTag.TAG_H3:
        case HTMLTag.TAG_H4:
        case HTMLTag.TAG_H5:
        case HTMLTag.TAG_H6:
          endBlock();
          heading = token.getTagType();
          if (!titleDone && title == null)
            title = new StringBuffer();
          break;
        case HTMLTag.TAG_BOLD:
          bold++;
          break;
        case HTMLTag.TAG_ITALIC:
          italic++;
          break;
        case HTMLTag.TAG_ANCHOR:
          if (token.getAttribute("HREF") != null) {
            // The link's value is its index in links, the same index Item.link and Run.link hold.
            link = links.size();
            links.addElement(new Link(token.getLinkPage()));
          }
          // A named anchor marks the line of the next word.
          if (token.getAttribute("NAME") != null)
            anchor = token.getAttribute("NAME");
          break;
        case HTMLTag.TAG_BREAK:
          Item item = new Item();
          item.lineBreak = true;
          getItems().addElement(item);
          // No space is carried across a line break.
          pendingSpace = false;
          break;
        case HTMLTag.TAG_RULE:
          endBlock();
          row = null;
          cell = null;
          blocks.addElement(new Block(BLOCK_RULE));
          break;
        case HTMLTag.TAG_PARAGRAPH:
          endBlock();
          // No blank line is added at the top of the page or straight after another blank line.
          if (blocks.size() > 0 && ((Block) blocks.lastElement()).kind != BLOCK_BLANK)
            blocks.addElement(new Block(BLOCK_BLANK));
          break;
        case HTMLTag.TAG_TABLE:
          endBlock();
          row = null;
          cell = null;
          break;
        case HTMLTag.TAG_TR:
          endBlock();
          startRow();
          break;
        case HTMLTag.TAG_TD:
          // A cell without a row starts a row of its own.
          if (row == null)
            startRow();
          cell = new Cell();
          String width = token.getAttribute("WIDTH");
          if (width != null && width.endsWith("%")) {
            try {
              // Only a WIDTH such as "30%" counts. A number that does not parse leaves the cell
              // sharing the free width.
              cell.percent = Integer.parseInt(width.substring(0, width.length() - 1).trim());
            } catch (NumberFormatException e) {
            }
          }
          row.cells.addElement(cell);
          pendingSpace = false;
          break;
        case HTMLTag.TAG_UL:
        case HTMLTag.TAG_OL:
          endBlock();
          // Each entry is {1 for ordered, else 0; items numbered so far}. The innermost list is
          // last.
          lists.addElement(new int[] {token.getTagType() == HTMLTag.TAG_OL ? 1 : 0, 0});
          break;
        case HTMLTag.TAG_LI:
          endBlock();
          row = null;
          cell = null;
          flowBlock = new Block(BLOCK_FLOW);
          // An item is indented one LIST_INDENT per nested list, and at least one level even
          // outside any list.
          flowBlock.indent = Math.max(1, lists.size()) * LIST_INDENT;
          int[] list = lists.size() > 0 ? (int[]) lists.lastElement() : null;
          if (list != null && list[0] == 1)
            flowBlock.number = ++list[1] + ".";
          else
            flowBlock.bullet = true;
          blocks.addElement(flowBlock);
          break;
        default:
          break;
      }
    }

    private void startRow() {
      row = new Block(BLOCK_ROW);
      cell = null;
      blocks.addElement(row);
    }

    /**
     * Ends the current run of words, so the next words start on a new line.
     */
    private void endBlock() {
      flowBlock = null;
      pendingSpace = false;
    }

    private Vector getItems() {
      if (row != null) {
        // Text in a row before any cell gets a cell of its own.
        if (cell == null) {
          cell = new Cell();
          row.cells.addElement(cell);
        }
        return cell.items;
      }
      if (flowBlock == null) {
        flowBlock = new Block(BLOCK_FLOW);
        flowBlock.indent = lists.size() * LIST_INDENT;
        blocks.addElement(flowBlock);
      }
      return flowBlock.items;
    }

    /**
     * Adds the words of the text in the current style. White space between words is kept as one
     * space; at the start of a line it is dropped.
     */
    private void addText(String text) {
      text = decodeEntities(text);
      int pos = 0;
      int length = text.length();
      while (pos < length) {
        if (Character.isWhitespace(text.charAt(pos))) {
          pendingSpace = true;
          pos++;
          continue;
        }
        int end = pos;
        while (end < length && !Character.isWhitespace(text.charAt(end)))
          end++;
        Item item = new Item();
        item.text = text.substring(pos, end);
        item.font = getFont();
        item.link = link;
        item.spaceBefore = pendingSpace;
        item.anchor = anchor;
        // The anchor marks only the next word.
        anchor = null;
        getItems().addElement(item);
        if (link >= 0)
          ((Link) links.elementAt(link)).addWord(item.text);
        if (title != null && !titleDone)
          title.append(item.text).append(' ');
        pendingSpace = false;
        pos = end;
      }
    }

    private Font getFont() {
      Font font = FONT;
      // heading holds the heading's tag type. Values 1 to 3 use HEADING_FONTS, and higher values a
      // bold body font.
      if (heading > 0 && heading <= HEADING_FONTS.length)
        font = HEADING_FONTS[heading - 1];
      else if (heading > 0)
        font = FONT.deriveFont(Font.BOLD);
      int style = font.getStyle();
      if (bold > 0)
        style |= Font.BOLD;
      if (italic > 0)
        style |= Font.ITALIC;
      // A font is derived only when bold or italic change its style.
      return style == font.getStyle() ? font : font.deriveFont(style);
    }
  }

  private static String decodeEntities(String text) {
    if (text.indexOf('&') < 0)
      return text;
    // "&amp;" is decoded last, so "&amp;lt;" becomes the text "&lt;", not "<". A non-breaking
    // space is not white space to Character.isWhitespace, so "&nbsp;" keeps the words on either
    // side together as one word.
    return text.replace("&nbsp;", "\u00a0")
      .replace("&lt;", "<")
      .replace("&gt;", ">")
      .replace("&quot;", "\"")
      .replace("&amp;", "&");
  }

  /* ------------------------------ Layout objects ------------------------------------ */

  private static class Item {
    String text;
    Font font;
    int link = -1;
    String anchor;
    boolean spaceBefore;
    boolean lineBreak;
  }

  private static class Cell {
    int percent = 0;
    Vector items = new Vector();
  }

  private static class Block {
    final int kind;
    int indent;
    boolean bullet;
    String number;
    Vector items = new Vector();
    Vector cells = new Vector();

    Block(int kind) {
      this.kind = kind;
    }
  }

  private static class Link {
    final String pageCode;
    final StringBuffer text = new StringBuffer();
    int line;

    Link(String pageCode) {
      this.pageCode = pageCode;
    }

    void addWord(String word) {
      if (text.length() > 0)
        text.append(' ');
      text.append(word);
    }
  }

  private static class Run {
    String text;
    Font font;
    int x;
    int width;
    int link = -1;
    String anchor;
    boolean bullet;
  }

  private static class Line {
    Vector runs = new Vector();
    int height;
    int ascent;

    boolean rule;

    /**
     * @param fm the metrics giving the height of an empty line, or null to take it from the runs
     */
    Line(FontMetrics fm) {
      if (fm != null) {
        height = fm.getHeight();
        ascent = fm.getAscent();
      }
    }

    void add(Run run, FontMetrics fm) {
      runs.addElement(run);
      height = Math.max(height, fm.getHeight());
      // A line is as high as its tallest run.
      ascent = Math.max(ascent, fm.getAscent());
    }

    /**
     * An empty line is as high as a line of body text.
     */
    Line finish(FontMetrics fm) {
      // An empty line is given the height of body text.
      if (height == 0) {
        height = fm.getHeight();
        ascent = fm.getAscent();
      }
      return this;
    }
  }
}
