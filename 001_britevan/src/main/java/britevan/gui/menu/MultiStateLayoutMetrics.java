package britevan.gui.menu;

import java.awt.FontMetrics;

/**
 * Gets the x,y coordinates of all state boxes and text.
 * @see MultiStateActuatorButton
 */
public class MultiStateLayoutMetrics
{
  private int[] textX;  // parallel with values in state array
  private int[] textPixelWidth;  // parallel with values in state array
  private int stateBoxY;
  private int stateBoxHeight;
  private int textY;

  /**
   * @param fm the FontMetrics of font used to draw states.
   * @param states values to align, equally spaced in the given space.
   * @param buttonPixelWidth = button.getBounds().width;
   * @param buttonTextMargin = button.getTextMargin();
   * @param buttonPixelHeight = button.getBounds().height;
   */
  public MultiStateLayoutMetrics(FontMetrics fm,
                                 String[] states,
                                 int buttonPixelWidth,
                                 int buttonTextMargin,
                                 int buttonPixelHeight)
  {
    textPixelWidth = new int[states.length];
    textX  = new int[states.length];
    // first, layout the text as large as possible, such that they fill all available space.
    int totalStringPixelWidth = 0;
    for (int i=0; i<states.length; i++) {
      int pix = fm.stringWidth(states[i]);
      totalStringPixelWidth += pix;
      textPixelWidth[i] = pix;
    }
    int layoutSpace = (buttonPixelWidth - buttonTextMargin*2) - totalStringPixelWidth;
    // Needs at least two states: a single state divides by zero here. Example: width 100, margin
    // 4, strings 20+30+22=72 leaves 20, so 10 pixels between each pair.
    int equalSpaceBetween = layoutSpace / (states.length-1);
    // The first text always starts at x=2, not at the margin, so any leftover from the integer
    // division falls at the right edge.
    textX[0] = 2;
    for (int i=1; i<textX.length; i++) {
      textX[i] = textX[i-1] + textPixelWidth[i-1] + equalSpaceBetween;
    }

    // figure out state box y and height.
    final int bottom = buttonPixelHeight-1;
    // Box height is text height plus the margin above and below; the box bottom lands on the last
    // pixel row of the button.
    int textHeight = fm.getHeight() - 2;
    stateBoxHeight = textHeight + buttonTextMargin*2;
    stateBoxY = bottom + 1 - stateBoxHeight;
    // Baseline sits one ascent below the box top so the glyphs start at the box's top edge.
    textY = stateBoxY + fm.getAscent();
  }

  /* ---------------------------------------------------------------------------*/

  public int getTextX(int i) {
    return textX[i];
  }
  public int getTextPixelWidth(int i) {
    return textPixelWidth[i];
  }
  public int getStateBoxY() {
    return stateBoxY;
  }
  public int getStateBoxHeight() {
    return stateBoxHeight;
  }
  public int getTextY() {
    return textY;
  }
  /**
   * The box reaches one pixel left of the text and is two pixels wider, giving a one-pixel border
   * on each side.
   */
  public int getStateBoxX(int i) {
    return getTextX(i) - 1;
  }
  public int getStateBoxWidth(int i) {
    return getTextPixelWidth(i) + 2;
  }

}
