package britevan.gui.analyzer;

import britevan.util.Resources;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;

public abstract class BarChart extends TraceChart {
  protected static final int WALSH_CODE_ROWS = 3;
  protected static final Color NOISE_COLOR = Color.gray;
  protected static final Color UNKNOWN_COLOR = new Color(230, 192, 140);
  /**
   Left alignment.
   */
  public static final int LEFT = 0;

  /**
   Center alignment.
   */
  public static final int CENTER = 1;

  /**
   Right alignment.
   */
  public static final int RIGHT = 2;

  /**
   * Resolves the class by name once and caches it in barChartClass to pick the resource bundle.
   */
  private static final Resources res = Resources.getResources((BarChart.barChartClass == null ? (barChartClass =
          loadClass("britevan.gui.analyzer.BarChart")) : BarChart.barChartClass).getName());

  private static final Color COLOR_GRID = res.getColor("gridColor");
  private static final Color WALSH_COLOR = Color.yellow;

  private int alignmentLeftWeight = 1;

  public BarChart() {
    setGridColor(COLOR_GRID);
    setDrawGridX(false);
    setDrawGridY(true);
  }

  /**
   Specifies whether the bar may be left-, right-, or center-justified. This only has meaning if the bar is not
   wider than the canvas.
   @param alignment One of the static values of this class: LEFT, CENTER, or RIGHT. By default, the alignment is CENTER.
   */
  public void setAlignment(int alignment) {
    this.alignmentLeftWeight = alignment;
  }

  /**
   The size of the insets depends on both the fixed hood border and the bar
   width, so it isn't calculated until just before painting.
   </p>
   <p/>
   Children classes should derive from this and modify the top insets...
   the bottom insets are set correctly by this method.
   */
  protected void getChartInsets(Insets insets) {
    insets.bottom = getBottomSpace();

    // Total bar area is the slot count times the bar width plus the gaps between slots; r is the
    // space left over.
    int w = getUnitBarWidth() * getSlotCount() + getSlotSpacing() * (getSlotCount() - 1);
    int r = getTraceCanvasSize().width - w;
    // Weight 0, 1 or 2 puts 0, half or all of the spare space on the left; for example r = 10 and
    // CENTER give left 5, right 5.
    insets.left = (r * alignmentLeftWeight) >> 1;
    insets.right = r - insets.left;
  }

  protected int getBottomSpace() {
    FontMetrics fm = getFontMetricsForFont(getXAxisFont());
    return fm.getHeight() * getXAxisRows();
  }

  protected int getUnitBarWidth() {
    int w = getTraceCanvasSize().width;
    int c = getSlotCount();

    // With no slots, the full width is returned to avoid dividing by zero.
    if (c == 0) return (w);
    return ((w - (getSlotSpacing() * c - 1)) / c);
  }

  protected static FontMetrics getFontMetricsForFont(Font f) {
    return (Toolkit.getDefaultToolkit().getFontMetrics(f));
  }

  protected abstract Font getXAxisFont();

  protected abstract int getXAxisRows();

  protected abstract int getSlotCount();

  protected abstract int getSlotSpacing();

  protected boolean isChartDrawable() {
    return (getSlotCount() != 0);
  }

  protected void drawWalshCode(Graphics g, int slotIndex, int x, int y, int width, int height, String name) {
    g.setFont(getXAxisFont());
    FontMetrics fm = g.getFontMetrics();
    int xString, yString;
    int row;
    // Names cycle through three rows below the bars so that names of neighbouring slots are spread
    // over different rows.
    row = slotIndex % WALSH_CODE_ROWS;
    row += 1; // 1 for each line off of the scale

    xString = x + (width - fm.stringWidth(name)) / 2;
    yString = y + height + fm.getAscent() * row + 2;

    int centerX = x + (width >> 1);
    int topY = y + (height + 1);
    int bottomY = yString - fm.getAscent();

    g.drawLine(centerX, topY, centerX, bottomY);

    g.setColor(WALSH_COLOR);
    g.drawString(name, xString, yString);
  }

  static Class barChartClass;

  /**
   * A missing class is rethrown as NoClassDefFoundError, an unchecked error.
   */
  static Class loadClass(String name) {
    try {
      return (Class.forName(name));
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
