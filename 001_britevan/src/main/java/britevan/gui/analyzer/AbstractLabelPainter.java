/*
 * Keeps the list of labels a bar chart's label painter draws, and lets each clear-and-add cycle
 * reuse label objects from the cycle before. clearLabels stores the current labels in a hash table
 * keyed by value and then empties the list. addLabel then swaps each newly created label for an
 * equal stored one. Subclasses create and paint the labels.
 */
package britevan.gui.analyzer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Hashtable;
import java.util.Vector;

public abstract class AbstractLabelPainter implements LabelPainter {
  private static final Color backgroundColor = Color.black;

  /**
   * Holds labels in the order addLabel was called.
   */
  protected Vector labels = new Vector();

  /**
   A hashtable of labels with labels as keys so that the hashCode() and
   equals() methods can measure similarity.
   */
  private Hashtable previousLabels = new Hashtable();

  public void addLabel(String text, Color color, Font font) {
    Label label = createLabel(text, color, font);

    // If the new label would equal a previous one, reuse the same object
    if (previousLabels != null) {
      // The lookup matches by text, color and font through Label.equals and hashCode, not by
      // object identity.
      Label previousLabel = (Label) previousLabels.get(label);
      if (previousLabel != null) label = previousLabel;
    }

    labels.addElement(label);
  }

  protected abstract Label createLabel(String text, Color color, Font font);

  /**
   Returns the background color for labels.
   @return Color of the label background.
   */
  public static Color getBackgroundColor() {
    return backgroundColor;
  }

  public void clearLabels() {
    // Emptied first, so only labels from the most recent cycle are kept for reuse.
    previousLabels.clear();
    for (int i = 0; i < labels.size(); i++) {
      Label label = (Label) labels.elementAt(i);
      // Equal labels in the list collapse into one table entry.
      previousLabels.put(label, label);
    }

    labels.removeAllElements();
  }

  public abstract void paintLabel(int slotIndex, Component component, Graphics g, int x, int y, int width, int height);

  public abstract int getMaximumHeight();

  protected static class Label {
    protected final String text;
    protected final Color color;
    protected final Font font;

    public Label(String text, Color color, Font font) {
      this.text = text;
      this.color = color;
      this.font = font;
    }

    /**
     * All three fields must be non-null, because each is compared through its own equals.
     */
    public boolean equals(Object obj) {
      if (this == obj) return true;
      if (!(obj instanceof Label)) return false;

      final Label label = (Label) obj;
      if (!color.equals(label.color)) return false;
      if (!font.equals(label.font)) return false;
      if (!text.equals(label.text)) return false;

      return true;
    }

    /**
     * Combines the fields as (text*29 + color)*29 + font, using each field's hash code.
     */
    public int hashCode() {
      int result;
      result = text.hashCode();
      result = 29 * result + color.hashCode();
      result = 29 * result + font.hashCode();
      return result;
    }
  }
}
