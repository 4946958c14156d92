package britevan.gui.menu;

import britevan.measurement.Command;
import britevan.measurement.MeasurementFactory;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * A button that belongs to a StateButtonGroup, in which only one button
 * is highlighted at a time.
 */
public class StateButton extends MenuItem
{
  private StateButtonGroup group;
  private Command commandToSend;

  /**
   * Pressing the button selects it in the given group and sends the given command.
   */
  public StateButton(String text, String contextString, StateButtonGroup group, Command commandToSend)
  {
    super(text, contextString);
    this.group = group;
    this.commandToSend = commandToSend;
  }


  public void press()
  {
    // Select first so the highlight repaints before the command is sent.
    group.selectButton(this);
    MeasurementFactory.instance().getCommandProcessor().send(commandToSend);
  }

  public boolean isHighlighted()
  {
    return group.isSelected(this);
  }


  /**
   * Draw white text on a black box for the selected state button.
   */
  protected void drawExtras(Graphics g, int textX, int top, int width, int height)
  {
    FontMetrics fm = g.getFontMetrics();
    int x = textX-1;
    // Baseline is one ascent plus half the leading below top.
    int y = top + fm.getAscent() + fm.getLeading()/2;

    if (isHighlighted()) {
      g.setColor(Color.black);
      String text = getText();
      int pixWidth = fm.stringWidth(text);
      // The box is two pixels wider and taller than the text and starts one pixel to its left.
      g.fillRect(x, top, pixWidth + 2, fm.getHeight() + 2);
      g.setColor(Color.white);
      g.drawString(text, textX, y);
    }

  }

  public StateButtonGroup getGroup() {
    return group;
  }
}
