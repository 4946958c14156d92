package britevan.gui.widgets;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;

/**
 * This class is a substitute for javax.swing.JList.
 * JList has a problem where it asks the CellRenderer
 * for every item's preferred dimensions not because
 * it needs to know the dimensions of every cell,
 * just because it wants to plan for the list's total height.
 * This imposes performance problems we could cure by 
 * rolling our own, which is the purpose of this class.
 * <P>
 * There's no selection model.
 */
public class EList extends JComponent implements EListDataListener {
    
  public static final int NOTHING_SELECTED = -1;

  private EListModel model;
  /**
   * -1 means no selection; painting then centres around index -1, with rows before index 0 left
   * blank.
   */
  private int selectedIndex = NOTHING_SELECTED;
  private EListCellRenderer renderer = new DefaultEListCellRenderer();
  private EScrollbar scrollbar;

  // Calculated sizes; these are only dependent on the Model
  boolean sizesCalculated = false;
  private int totalHeight;            // sum of the heights of all the cells
  private int fixedCellHeight;        // height of every cell
  private int maxWidth;               // width of the widest cell

  public EList(EListModel model) {
    this.model = model;
    scrollbar = new EScrollbar(this);
    // Scrollbar max is the last valid index, so an empty model gives -1.
    updateScrollbarMax();
    // Keep our sizes in synch when they get screwed up
    addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        // A resize changes how many rows fit, so sizes and visible row count are recomputed on the
        // next paint.
        sizesCalculated = false;
      }
    });
    model.addListDataListener(this);
  }

  private void updateScrollbarMax() {
    scrollbar.setMax(model.size() - 1);
  }

  public void setCellRenderer(EListCellRenderer renderer) {
    this.renderer = renderer;
  }

  public void paintComponent(Graphics g) {
    calculateSizes();
    
    //
    // Determine which elements to draw
    //
    int visibleRows = scrollbar.getVisible();
    // Start half a screenful above the selected item, so the selected
    // item is in the middle of the visible range.
    int startIndex = selectedIndex - visibleRows / 2;
    // Drawing runs through endIndex inclusive, one row beyond visibleRows, so a partly visible
    // last row is still painted.
    int endIndex = startIndex + visibleRows;
    // Now, start drawing
    int totalWidth = getSize().width;
    int startY = 0;
    for (int index = startIndex; index <= endIndex; index++) {
      // Out-of-range rows are skipped but still take up their height, keeping the selected row
      // centred.
      boolean in = index >= 0 & index < model.size();
      // if we're painting something visible, go for it.  Otherwise,
      // we still need to figure out where it would go
      if (in) {
        Object paintMe = model.getItem(index);
        boolean selected = index == selectedIndex;
        // Every row uses the tallest cell's height, not the item's own height.
        renderer.render(this, paintMe, index, selected, g, 0, startY, totalWidth, fixedCellHeight);
      }
      startY += fixedCellHeight;
    }

    // Ok, we've painted only the visible stuff.  We're matting the
    // scrollbar around the entire rectangle, but it's the
    // scrollbar's responsibility to not draw itself when it's
    // not needed, and we just tell it the total size of the list.
    Rectangle totalBounds = new Rectangle(this.getSize());
    // The scrollbar gets the whole component bounds, drawn after the rows so it sits on top.
    scrollbar.paint(g, totalBounds);
  }

  public Dimension getPreferredSize() {
    calculateSizes();
    return new Dimension(maxWidth, totalHeight);
  }

  public Dimension getMaximumSize() {
    return getPreferredSize();
  }

  void calculateSizes() {
    // Sizes are cached only after a non-zero cell height, so an empty model or a zero-height
    // result is recomputed on each call.
    if (!sizesCalculated) {
      fixedCellHeight = 0;
      totalHeight = 0;
      maxWidth = 0;
      for (int i = 0; i < model.size(); i++) {
        Object o = model.getItem(i);
        Dimension size = renderer.getPreferredSize(this, o, i);
        if (size.width > maxWidth) {
          maxWidth = size.width;
        }
        if (size.height > fixedCellHeight) {
          fixedCellHeight = size.height;
        }
        // Total height sums each item's own height, while painting uses the tallest height for
        // every row, so the two can differ.
        totalHeight += size.height;
      }
      // Super crucial:  only store the '.sizesCalculated' flag if
      // it makes sense to, ie, the fixed cell height is greater than 0
      if (fixedCellHeight != 0) {
        sizesCalculated = true;
        // Visible row count depends on the current component height, which is why a resize
        // invalidates the cache.
        scrollbar.setVisible(getVisibleRowCount());
      }
    }
  }

  private int getVisibleRowCount() {
    if (fixedCellHeight == 0) {
      return 0;
    }
    int height = getSize().height;
    int visibleRows = height / fixedCellHeight;
    return visibleRows;
  }

  public void select(int index) {
    // Treat NOTHING_SELECTED specially
    int realIndex = index;
    if (index == NOTHING_SELECTED) {
      // With no selection the scrollbar is positioned at the first row, while selectedIndex itself
      // stays -1.
      realIndex = 0;
    } else if (index < 0 || index >= model.size()) {
      throw new IllegalArgumentException("index out of range: " + index);
    }
    selectedIndex = index;
    // Make sure the scrollbar reflects the new selection
    scrollbar.setPosition(realIndex);
    repaint();
  }

  public int getSelectedIndex() {
    return selectedIndex;
  }

  public int getItemCount() {
    return model.size();
  }

  public EListModel getModel() {
    return model;
  }

  public void contentsChanged(EListDataEvent e) {
    // Content changes update the scrollbar range but do not clear sizesCalculated, so cached cell
    // sizes remain until a resize.
    updateScrollbarMax();
    repaint();
  }
}
