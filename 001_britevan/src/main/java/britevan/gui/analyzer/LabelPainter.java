package britevan.gui.analyzer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

/**
 Label painter is used in bar charts to render the labels for the bars.
 First the caller will invoke clearLabels(), and then multiple calls to addLabel() will be made with the information
 for each label. Finally, paintLabel() is called once for each label to be drawn.
 */
public interface LabelPainter {
  /**
   * Starts a new round of labels; it must be called before the addLabel calls for the bars.
   */
  void clearLabels();

  /**
   * Labels are indexed in the order they are added, which is the slotIndex used when painting.
   */
  void addLabel(String label, Color color, Font font);

  /**
   Returns the maximum height needed by this LabelPainter to render its labels.
   @return The maximum amount of vertical space needed to paint the labels.
   */
  int getMaximumHeight();

  /**
   Paints the label at position slotIndex.
   */
  void paintLabel(int slotIndex, Component component, Graphics g, int x, int y, int width, int height);
}
