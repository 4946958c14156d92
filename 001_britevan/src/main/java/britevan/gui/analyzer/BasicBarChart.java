package britevan.gui.analyzer;

import britevan.gui.FixedPointNumberFieldStrategy;
import britevan.gui.ImageIcon;
import britevan.gui.NumberFieldStrategy;
import britevan.measurement.TraceMeasurement;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

/**
 This class will draw a bar chart with labels and values.
 */
public class BasicBarChart extends BarChart {
  private static final int SPACE_BETWEEN_LABELS_AND_CHART = 1;

  private final Font barValueFont = new Font("SansSerif", Font.PLAIN, 9);
  private final Font labelRotatorFont = barValueFont;

  private int slotSpacing = 3;
  private BasicBarChartModel model;
  private LabelPainter xAxisLabelPainter;

  private Color maskColor = Color.yellow;
  private Image limitsMaskLowTab;
  private Image limitsMaskHighTab;
  private boolean displayBarValues;
  private Color constantXAxisLabelColor;

  /**
   Creates a basic bar chart.
   @param xAxisLabelPainter Paints the labels for the x-axis bars.
   */
  public BasicBarChart(BasicBarChartModel model, LabelPainter xAxisLabelPainter) {
    this.model = model;
    this.xAxisLabelPainter = xAxisLabelPainter;
  }

  public void setMeasurement(TraceMeasurement tm) {
    super.setMeasurement(tm);
    model.setMeasurement(tm);
    refresh();
  }

  /**
   * Follows the LabelPainter order: clear, then one addLabel per bar, so slot indices match bar
   * indices.
   */
  private void initializeLabelPainter() {
    xAxisLabelPainter.clearLabels();

    for (int x = 0; x < model.getNumBars(); x++) {
      Color color;
      // A constant label color, when set, overrides each bar's own color.
      if (constantXAxisLabelColor != null) color = constantXAxisLabelColor;
      else color = model.getColor(x);

      xAxisLabelPainter.addLabel(model.getLabel(x), color, labelRotatorFont);
    }
  }

  public void refresh() {
    initializeLabelPainter();
  }

  protected void drawTrace(Graphics g, int x, int y, int w, int h) {
    int unitBarWidth = getUnitBarWidth();
    int slotSpacing = getSlotSpacing();
    int extraWidth = slotSpacing / 2; // half the spacing between bars
    int yTop = getYTop();
    int yBottom = getYBottom();
    int height = yBottom - yTop;
    // Returns before any translate, so nothing has to be undone; a zero height would also divide
    // by zero below.
    if (h == 0 || height == 0) return;

    g.translate(x, y);

    // height of the label area below the chart
    int bottomRootWidth = getBottomSpace();

    g.setFont(barValueFont);

    String valueWithUnits[] = new String[2];
    NumberFieldStrategy nfs = new FixedPointNumberFieldStrategy(1, model.getValueUnits());

    // If any limits are displayed, set up the icons for the tabs
    BasicBarChartLimitsMask limitsMask;
    if (model instanceof BasicBarChartLimitsMask) {
      limitsMask = (BasicBarChartLimitsMask) model;
      limitsMaskLowTab = ImageIcon.loadImage("images/LimitsMaskTab-L.png", this);
      limitsMaskHighTab = ImageIcon.loadImage("images/LimitsMaskTab-H.png", this);
    }
    else limitsMask = null;

    // The mask is drawn as connected line segments, so the end point of the previous segment must be remembered.
    Point lastLine = null;
    // Used to determine if any limits lines need to be drawn
    boolean maskEnabled = limitsMask != null && limitsMask.isMaskEnabled();

    // xOffset advances by one bar width plus spacing for every slot, inactive ones too, so bars
    // stay in fixed positions.
    for (int c = 0, xOffset = 0; c < model.getNumBars(); c++) {
      if (model.isActive(c)) {
        int value = model.getValue(c);
        int yValue = value;
        // The clip treats yTop as the largest value and yBottom as the smallest; values outside
        // are held to the edge.
        if (yValue > yTop) yValue = yTop;  // clip extreme values to bounding box
        if (yValue < yBottom) yValue = yBottom;
        // Scales the distance from yTop into pixels; for example yTop 0, height -100, h 200 and
        // value -50 give yPoint 100.
        int yPoint = (yValue - yTop) * h / height;  // translate energy to offset in pixels from top

        // Draw the bar
        g.setColor(model.getColor(c));
        g.fillRect(xOffset, yPoint, unitBarWidth, h - yPoint);

        // Draw the bottom of the bar image
        Image barImage = model.getBottomOfBarImage(c);
        if (barImage != null) {
          g.drawImage(barImage, xOffset + (unitBarWidth - barImage.getWidth(null)) / 2, h - barImage.getHeight(null) -
                                                                                        5, null);
        }

        // Draw the mask (if appropriate)
        if (maskEnabled) {
          // Save the clip and restrict drawing to the bar area.
          final Rectangle previousClip = g.getClipBounds();
          // Limits the mask to the bar area so that limit lines outside the range do not draw over
          // the labels.
          g.setClip(0, 0, w, h);
          g.setColor(maskColor);

          // The first mask segment starts at the bottom edge, half a gap left of the first active
          // bar.
          if (lastLine == null) lastLine = new Point(xOffset - extraWidth, h - 1);

          // middle of the gap after this bar
          int xCenter = xOffset + unitBarWidth + extraWidth;
          int highLimit = limitsMask.getHighLimit(c);
          int lowLimit = limitsMask.getLowLimit(c);

          // Translate limit energy to offset in pixels from the top of the box
          int highLimitPixel = (highLimit - yTop) * h / height;
          // Vertical line from the previous point to the high limit.
          g.drawLine(lastLine.x, lastLine.y, lastLine.x, highLimitPixel);

          // Horizontal line at the high limit up to the gap after this bar.
          g.drawLine(lastLine.x, highLimitPixel, xCenter, highLimitPixel);

          // The tabs are placed on one side or the other, depending on the bar's position.
          int lowTabOffset, highTabOffset;

          // Bars in the left half get their tabs left of the gap after the bar; the others get
          // them right of the segment start.
          if (c < model.getNumBars() / 2) {
            lowTabOffset = xCenter - 3 - limitsMaskLowTab.getWidth(null);
            highTabOffset = xCenter - 3 - limitsMaskHighTab.getWidth(null);
          }
          else {
            lowTabOffset = highTabOffset = lastLine.x + 3;
          }

          g.drawImage(limitsMaskHighTab, highTabOffset, highLimitPixel - limitsMaskHighTab.getHeight(null), null);

          // Only draw the low limit if there is one.
          if (lowLimit != BasicBarChartLimitsMask.NO_LIMIT) {
            // Translate low limit energy to offset in pixels from top
            int lowLimitPixel = (lowLimit - yTop) * h / height;

            // Vertical line from the previous point to the low limit
            g.drawLine(lastLine.x, lastLine.y, lastLine.x, lowLimitPixel);

            // Connect the low limit to the high limit of the next bar, unless this is the last bar
            if (c < model.getNumBars() - 1) {
              int nextHighLimitPixel = (limitsMask.getHighLimit(c + 1) - yTop) * h / height;
              g.drawLine(xCenter, lowLimitPixel, xCenter, nextHighLimitPixel);
            }

            // Horizontal line at the low limit up to the gap after this bar.
            g.drawLine(lastLine.x, lowLimitPixel, xCenter, lowLimitPixel);

            // Draw the low limit tab
            g.drawImage(limitsMaskLowTab, lowTabOffset, lowLimitPixel + 1, null);
          }

          // The next bar's mask continues from this bar's high limit at the gap center.
          lastLine.x = xCenter;
          lastLine.y = highLimitPixel;

          // Closes the mask down to the axis when the next bar is missing or inactive; isActive is
          // only asked for c + 1 within range.
          if (c == model.getNumBars() - 1 || !model.isActive(c + 1)) {
            // If there is no active next item, close the mask down to the x axis
            g.setColor(maskColor);
            g.drawLine(lastLine.x, lastLine.y, lastLine.x, h - 1);
            lastLine = null;
          }

          // Restore the clip
          g.setClip(previousClip);
        }

        if (displayBarValues) {
          g.setColor(Color.white);
          nfs.formatWithUnits(value, valueWithUnits);
          drawCenteredStringsBottomJustified(g, xOffset, yPoint - 2, unitBarWidth, valueWithUnits, 0, h);
        }
      }

      // Labels are painted for every slot, active or not, in the area below the chart.
      xAxisLabelPainter.paintLabel(c, this, g, xOffset, h + 1, unitBarWidth, bottomRootWidth);

      xOffset += unitBarWidth + slotSpacing;
    }

    // Undoes the earlier translate so that later painting uses the original origin.
    g.translate(-x, -y);
  }

  protected String getUnits() {
    return model.getValueUnits();
  }

  /**
   * Label height plus a one-pixel gap; this replaces the font-based height, so the x-axis font and
   * row count are not needed.
   */
  protected int getBottomSpace() {
    return xAxisLabelPainter.getMaximumHeight() + SPACE_BETWEEN_LABELS_AND_CHART;
  }

  protected Font getXAxisFont() {
    throw new RuntimeException("Not used");
  }

  protected int getXAxisRows() {
    throw new RuntimeException("Not used");
  }

  protected int getSlotCount() {
    return model.getNumBars();
  }

  public int getSlotSpacing() {
    return slotSpacing;
  }

  /**
   Sets the requested spacing in pixels between the bars. The spacing will remain constant; however, the width of the
   bars will not remain constant.
   */
  public void setSlotSpacing(int slotSpacing) {
    this.slotSpacing = slotSpacing;
  }

  public boolean isDisplayBarValues() {
    return displayBarValues;
  }

  public void setDisplayBarValues(boolean displayBarValues) {
    this.displayBarValues = displayBarValues;
  }

  public Color getConstantXAxisLabelColor() {
    return constantXAxisLabelColor;
  }

  public void setConstantXAxisLabelColor(Color constantXAxisLabelColor) {
    this.constantXAxisLabelColor = constantXAxisLabelColor;
  }
}
