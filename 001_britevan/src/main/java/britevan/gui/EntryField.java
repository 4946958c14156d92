/*
 * Abstract base for a panel that shows a heading and an editable value and receives key and
 * scroll-wheel events. Subclasses handle key presses, wheel steps, the end of a wheel move and
 * refreshing the shown value. Fonts, colors, the value field size and the border configuration are
 * loaded once from resources keyed by this class's name, and all subclasses share them.
 */
package britevan.gui;

import britevan.gui.wheel.ScrollWheelEvent;
import britevan.gui.wheel.ScrollWheelListener;
import britevan.util.HydroBorderPainterConfig;
import britevan.util.Resources;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JPanel;

/**
 * An EntryField displays a heading and a field for a value.  The field supports
 * key input for entry, and may support wheel scrolling for value selection.
 */
public abstract class EntryField extends JPanel implements KeyListener, ScrollWheelListener
{

	protected static final Resources res = Resources.getResources(EntryField.class.getName());

	protected static final Font TITLE_FONT = res.getFont("title.font");
	protected static final Color TITLE_COLOR = res.getColor("title.color");

	protected static final Color VALUE_COLOR = res.getColor("value.color");
	protected static final Font VALUE_FONT = res.getFont("value.font");

	protected static final Dimension VALUE_FIELD_SIZE =
			new Dimension(res.getInt("width"),
					res.getInt("height"));

	protected static final HydroBorderPainterConfig BORDER_CONFIG =
			res.getBorderConfig("border");

	public EntryField()
	{
		// A null background makes Swing use the parent's background for this panel.
		setBackground(null);
	}

	public abstract void keyPressed(KeyEvent e);

	/**
	 * Only key presses are acted on; releases and typed characters do nothing unless a subclass
	 * overrides these methods.
	 */
	public void keyReleased(KeyEvent e)
	{
	}

	public void keyTyped(KeyEvent e)
	{
	}

	public abstract void refreshValue();

	public abstract void scrollWheelMoved(final ScrollWheelEvent e);

	public abstract void scrollWheelMoveComplete();

}
