/*
 * Paints an item as text in a filled cell, black on yellow when selected and white on black
 * otherwise, and spreads the strings from columnValues across columns sized as percentages of the
 * cell width. Subclasses override columnValues or stringValue to change the text, while the
 * preferred size is measured from stringValue alone.
 */
package britevan.gui.widgets;

import britevan.util.UIHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;

/**
 * A default EList cell renderer.  Provides basic functionality
 * for subclasses to build upon.  Renders each item in one or more
 * columns, by default as <code>item.toString()</code>.
 */
public class DefaultEListCellRenderer implements EListCellRenderer {
  
  private static final Font font = new Font("SansSerif", Font.PLAIN, 12);

  /**
   * Percent of the cell width given to each column; columnValues must return exactly one string
   * per entry, or render throws.
   */
  private int[] columnWidths;

  public DefaultEListCellRenderer() {
    this(new int[] { 100 });
  }

  public DefaultEListCellRenderer(int[] columnWidths) {
    this.columnWidths = columnWidths;
  }

  public void render(EList list, Object item, int index, boolean selected, Graphics g, int x, int y, int w, int h) {
    Color bgColor;
    Color fgColor;
    if (selected) {
      bgColor = Color.yellow;
      fgColor = Color.black;
    } else {
      bgColor = Color.black;
      fgColor = Color.white;
    }

    // Fill 'er up
    g.setColor(bgColor);
    g.fillRect(x, y, w, h);
    
    //
    // Draw our label
    //
    g.setFont(font);
    FontMetrics fm = g.getFontMetrics();
    g.setColor(fgColor);
    String[] valueArray = columnValues(item);
    if (valueArray.length != columnWidths.length) {
      throw new IllegalStateException("columnValues length must equal number of columns");
    }
    
    int startX = x;
    // The baseline sits one font ascent below the cell top, so the text is drawn inside the cell.
    int startY = y + fm.getAscent();
    for (int i = 0; i < valueArray.length; i++) {
      g.drawString(UIHelper.stripNewlines(valueArray[i]), startX, startY);
      // Each column starts after the share of the columns before it; with widths {70, 30} and
      // w=200, the second column starts at x+140.
      startX += (columnWidths[i] * w / 100);
    }
  }

  protected String[] columnValues(Object item) {
    return new String[] { stringValue(item) };
  }

  protected String stringValue(Object item) {
    return item.toString();
  }

  public Dimension getPreferredSize(EList list, Object item, int index) {
    FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
    Dimension d = new Dimension(fm.stringWidth(stringValue(item)), fm.getHeight());
    return d;
  }
}
