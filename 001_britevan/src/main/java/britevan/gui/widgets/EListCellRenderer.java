package britevan.gui.widgets;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Implementations supply both painting and sizing for list cells; EList asks for preferred sizes
 * of every item when it recomputes.
 */
public interface EListCellRenderer {
  
  /**
   * Render an item in a cell.
   * The cell should be rendered entirely within the x, y, w, & h
   * bounds, in the given graphics context.
   */
  public void render(EList list, Object item, int index, boolean selected, Graphics g, int x, int y, int w, int h);
  
  /**
   * EList uses the largest returned height as the height of every row.
   */
  public Dimension getPreferredSize(EList list, Object item, int index);
  
}
