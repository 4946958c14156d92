/*
 * Edits a text value without a keyboard by picking characters from a palette. The text sits in a
 * bordered box that is split at the cursor, and the gap holds a vertical column showing the
 * selected palette character with its neighbours above and below. Editing methods change the
 * StringModel buffer, keep cursorPosition within 0..length and the length within maxLength, then
 * send the whole new text to the ValueChangeListener; cursor and palette moves only repaint. The
 * palette must be non-empty before painting, scrolling or entering, since those steps index into
 * it.
 */
package britevan.gui.menu;

import britevan.gui.HydroBorderPainter;
import britevan.gui.valueobject.ValueInterface;
import britevan.util.HydroBorderPainterConfig;
import britevan.util.Resources;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

public class AlphaEditField
	extends JComponent
{
	private static final Resources res = Resources.getResources(AlphaEditField.class.getName());

	private static final HydroBorderPainterConfig TEXTBOX_BORDER = res.getBorderConfig("textBoxBorder");
	private static final Font VALUE_FONT = res.getFont("valueFont");
	private static final Color VALUE_TEXT_COLOR = res.getColor("valueTextColor");

	private static final Font PALETTE_FONT = res.getFont("paletteFont");
	private static final HydroBorderPainterConfig PALETTE_BORDER = res.getBorderConfig("paletteBorder");
	private static final Color PALETTE_TEXT_COLOR = res.getColor("paletteTextColor");

	private static final HydroBorderPainterConfig CURSOR_BORDER = res.getBorderConfig("cursorBorder");
	private static final Color CURSOR_TEXT_COLOR = res.getColor("cursorTextColor");
	private static final Font CURSOR_FONT = res.getFont("cursorFont");

	/**
	 * Horizontal gap between the component edges and the text box; TEXTBOX_INSET pads the text
	 * above and below inside the box.
	 */
	private static final int SIDE_MARGIN = 25;
	private static final int TEXTBOX_INSET = 5;

	/**
	 * Space kept free between the palette column and the top or bottom edge of the component when
	 * working out how many neighbour characters fit.
	 */
	private static final int MINIMUM_PALETTE_VERTICAL_SPACE = 16;
	static final int DEFAULT_MAX_LENGTH = 50;

	private final StringModel buffer;
	private int maxLength = DEFAULT_MAX_LENGTH;
	/**
	 * Insertion point, from 0 (before the first character) to the buffer length (after the last).
	 */
	private int cursorPosition;
	/**
	 * Index into palette of the character that enter() inserts; setPaletteIndex keeps it within
	 * 0..palette.length-1.
	 */
	private int paletteIndex;
	private ValueChangeListener listener;
	private char[] palette;

	/**
	 * Area of the palette column as last painted, so scrolling can repaint only that column; null
	 * until the first paint.
	 */
	private Rectangle paletteBounds;

	public AlphaEditField(ValueInterface value, ValueChangeListener listener)
	{
		buffer = new StringModel(value.toString());
		this.listener = listener;
		setPalette(value.getPalette().getString().toCharArray());

		setBackground(Color.green);
	}

	protected void paintComponent(Graphics graphics)
	{
		// get size and prepare fonts
		Dimension size = this.getSize();
		FontMetrics cursorFontMetrics = graphics.getFontMetrics(CURSOR_FONT);
		FontMetrics paletteFontMetrics = graphics.getFontMetrics(PALETTE_FONT);
		graphics.setFont(VALUE_FONT);
		FontMetrics valueFontMetrics = graphics.getFontMetrics();

		// draw textbox border
		Rectangle textBox = new Rectangle(SIDE_MARGIN,
			(size.height - valueFontMetrics.getHeight()) / 2,
			size.width - SIDE_MARGIN * 2,
			valueFontMetrics.getHeight() + 2 * TEXTBOX_INSET);
		// The box top sits half the spare height below the component top, and the box is the font
		// height plus TEXTBOX_INSET above and below; it spans the width less SIDE_MARGIN on each
		// side.
		HydroBorderPainter.paintBorder(this, graphics, textBox.x, textBox.y, textBox.width, textBox.height, true, TEXTBOX_BORDER);

		// prepare to draw value text
		graphics.setColor(VALUE_TEXT_COLOR);
		char[] textBuffer = buffer.toString().toCharArray();
		// Width of the slot that opens at the cursor for the palette column: the width of 'W' in
		// the cursor font plus 2 pixels.
		int charSpacing = cursorFontMetrics.charWidth('W') + 2;
		// Puts the text TEXTBOX_INSET below the top of the box.
		int baseline = textBox.y + TEXTBOX_INSET + valueFontMetrics.getAscent();
		int x = textBox.x + 5;

		// draw value text up to cursor
		graphics.drawChars(textBuffer, 0, cursorPosition, x, baseline);
		// x moves to just past the text before the cursor; the palette slot starts here, and the
		// rest of the text is drawn charSpacing further right.
		x += valueFontMetrics.charsWidth(textBuffer, 0, cursorPosition);

		// draw value text after cursor, if any
		int charsRemaining = textBuffer.length - cursorPosition;
		if (charsRemaining > 0)
			graphics.drawChars(textBuffer,
							   cursorPosition,
							   charsRemaining,
							   x + charSpacing, // add a space for better results
							   baseline);

		// prepare to draw palette chars
		int charHeight = paletteFontMetrics.getHeight();
		// The characters other than the selected one are split between above and below, with any
		// odd one going below; for example, 10 characters give 9 others, 4 above and 5 below.
		int paletteRange = palette.length - 1;
		int maxCharsAbove = paletteRange / 2;
		int maxCharsBelow = paletteRange - maxCharsAbove;
		// The space above the text box, less the margin, limits how many characters go above; for
		// example, textBox.y of 60 and a 14-pixel line give (60 - 1 - 16) / 14 = 3. The next line
		// does the same with the space below the box.
		int maxRoomBelow = textBox.y - 1 - MINIMUM_PALETTE_VERTICAL_SPACE;
		int maxRoomAbove = size.height - (textBox.y + textBox.height) - MINIMUM_PALETTE_VERTICAL_SPACE;
		int numCharsAbove = Math.min(maxRoomBelow / charHeight, maxCharsAbove);
		int numCharsBelow = Math.min(maxRoomAbove / charHeight, maxCharsBelow);

		// draw palette border around the whole visible palette column
		paletteBounds = new Rectangle(x,
			textBox.y - numCharsAbove * charHeight,
			charSpacing,
			(numCharsAbove + numCharsBelow) * charHeight + textBox.height);
		// The column spans every visible neighbour plus the box height, and paletteBounds keeps
		// this area for repaintPalette.
		HydroBorderPainter.paintBorder(this, graphics, paletteBounds.x, paletteBounds.y, paletteBounds.width, paletteBounds.height, false, PALETTE_BORDER);

		// draw cursor border around primary palette character only
		HydroBorderPainter.paintBorder(this, graphics, x, textBox.y, charSpacing, textBox.height, false, CURSOR_BORDER);

		// draw primary palette character
		graphics.setColor(CURSOR_TEXT_COLOR);
		graphics.setFont(CURSOR_FONT);
		// The selected character shares the value text's baseline, inside the cursor slot.
		drawPaletteChar(graphics, x, charSpacing, cursorFontMetrics, this.paletteIndex, baseline);

		// draw palette characters above and below
		graphics.setFont(PALETTE_FONT);
		graphics.setColor(PALETTE_TEXT_COLOR);
		// Neighbours above step backward through the palette, starting from a baseline just above
		// the box and moving up one line each time; those below step forward from just under the
		// box.
		this.drawPaletteChars(graphics, paletteFontMetrics, charHeight, x, charSpacing, numCharsAbove, textBox.y - paletteFontMetrics.getDescent(), -1);
		this.drawPaletteChars(graphics, paletteFontMetrics, charHeight, x, charSpacing, numCharsBelow, textBox.y + textBox.height + paletteFontMetrics.getAscent(), 1);
	}

	private void drawPaletteChars(Graphics graphics, FontMetrics fontMetrics, int lineHeight, int x, int width, int count, int y, int direction)
	{
		int currentY = y;
		int currentIndex = paletteIndex;
		for (int i = 0; i < count; ++i)
		{
			// update index, wrapping around if necessary
			currentIndex += direction;
			// Wraps at either end so the column reads the palette as a ring; since each pass moves
			// one step, one correction is enough.
			if (currentIndex < 0)
				currentIndex += palette.length;
			else if (currentIndex >= palette.length)
				currentIndex -= palette.length;

			// draw character
			this.drawPaletteChar(graphics, x, width, fontMetrics, currentIndex, currentY);
			currentY += direction * lineHeight;
		}
	}

	private void drawPaletteChar(Graphics graphics, int x, int width, FontMetrics fontMetrics, int index, int y)
	{
		// Centres the glyph horizontally within the slot of the given width.
		graphics.drawChars(palette, index, 1, x + (width - fontMetrics.charWidth(palette[index])) / 2, y);
	}

	private void repaintPalette()
	{
		// Before the first paint there are no palette bounds, so the whole component is repainted.
		if (paletteBounds == null)
			repaint();
		else
			repaint(paletteBounds.x, paletteBounds.y, paletteBounds.width, paletteBounds.height);
	}

	public void setValue(String value)
	{
		// Replaces the whole text, clips it to maxLength, moves the cursor after it and notifies
		// the listener; when clipping cuts the text, the listener is told twice.
		buffer.setLength(0);
		buffer.append(value);
		clipBuffer();
		cursorToEnd();
		fireValueChanged();
	}

	public String getValue()
	{
		return buffer.toString();
	}

	public int getMaxLength()
	{
		return maxLength;
	}

	public void setMaxLength(int maxLength)
	{
		// maxLength must not be negative, because clipping passes it to StringBuffer.setLength.
		// Setting it below the current length cuts the text at once.
		this.maxLength = maxLength;
		clipBuffer();
	}

	private void clipBuffer()
	{
		if (getLength() > maxLength)
		{
			buffer.setLength(maxLength);
			// The cursor is pulled back only when it now lies past the new end; otherwise it keeps
			// its place.
			if (cursorPosition > maxLength)
				cursorToEnd();

			fireValueChanged();
		}
	}

	public int getLength()
	{
		return buffer.length();
	}

	public void gotoEnd()
	{
		this.setCursorPosition(getLength());
	}

	public int getCursorPosition()
	{
		return cursorPosition;
	}

	public void setCursorPosition(int position)
	{
		// Out-of-range positions throw instead of being clamped; cursorBack and cursorForward
		// check first, so they stop quietly at the ends.
		if (position < 0 || position > getLength())
			throw new IndexOutOfBoundsException("Invalid cursor position " + position);

		this.cursorPosition = position;
		repaint();
	}

	public void cursorBack()
	{
		if (cursorPosition > 0)
			setCursorPosition(cursorPosition - 1);

	}

	public void cursorForward()
	{
		if (cursorPosition < getLength())
			this.setCursorPosition(cursorPosition + 1);

	}

	public void cursorToEnd()
	{
		setCursorPosition(getLength());
	}

	public void deleteChar()
	{
		// Removes the character after the cursor and leaves the cursor where it is, so repeated
		// calls delete forward. Does nothing at the end of the text.
		int length = getLength();
		if (cursorPosition < length)
		{
			buffer.deleteCharAt(cursorPosition);
			repaint();
			fireValueChanged();
		}
	}

	public void backspace()
	{
		if (cursorPosition > 0)
		{
			// Removes the character before the cursor and moves the cursor back onto its index;
			// for example, "abc" with cursor 2 becomes "ac" with cursor 1.
			buffer.deleteCharAt(--cursorPosition);
			fireValueChanged();
			repaint();
		}
	}

	public char[] getPalette()
	{
		return palette;
	}

	public void setPalette(char[] palette)
	{
		this.palette = palette;
		repaint();
	}

	public int getPaletteIndex()
	{
		return paletteIndex;
	}

	public void setPaletteIndex(int index)
	{
		// Only the palette column is repainted, since the text does not change.
		if (index < 0 || index >= palette.length)
			throw new IndexOutOfBoundsException("Invalid palette index " + index);

		this.paletteIndex = index;
		repaintPalette();
	}

	public void scrollPalette(int distance)
	{
		// Moves through the palette as a ring: a negative index is raised by whole palette
		// lengths, then the modulo wraps large sums. With 10 characters and index 2, distance -5
		// gives -3 and then 7; distance 13 gives 15 % 10 = 5.
		int index = this.paletteIndex + distance;
		while (index < 0)
			index += palette.length;

		setPaletteIndex(index % palette.length);
	}

	public boolean enterChar(char c)
	{
		// A character missing from the palette is refused with false. A found character returns
		// true even when the field is full and enter() inserts nothing.
		if (!selectChar(c))
			return false;

		this.enter();
		return true;
	}

	public void enter()
	{
		// At maxLength the call does nothing; otherwise the selected palette character goes in at
		// the cursor and the cursor moves past it, so repeated entries build the text left to
		// right.
		if (getLength() < maxLength)
		{
			buffer.insert(cursorPosition++, palette[paletteIndex]);
			fireValueChanged();
			repaint();
		}
	}

	private boolean selectChar(char c)
	{
		// Takes the first matching palette entry and sets the index without repainting, leaving
		// any redraw to the caller.
		for (int i = 0; i < palette.length; ++i)
		{
			if (palette[i] == c)
			{
				paletteIndex = i;
				return true;
			}
		}

		return false;
	}

	private void fireValueChanged()
	{
		// Sends the complete current text rather than the change, so the listener can check the
		// whole value.
		listener.valueChanged(buffer.toString());
	}

	/**
	 * Thin wrapper over StringBuffer that exposes only the operations the field uses.
	 */
	private class StringModel
	{
		private final StringBuffer delegate;

		StringModel(String value)
		{
			delegate = new StringBuffer(value);
		}

		public void setLength(int length)
		{
			delegate.setLength(length);
		}

		public void deleteCharAt(int position)
		{
			// Rebuilds the text as the part before position plus the part after it; for example,
			// "abcd" at 1 keeps "a", appends "cd" and gives "acd". position must be below the
			// length, or substring throws.
			String original = delegate.toString();
			String remainder = original.substring(position + 1, original.length());
			delegate.setLength(position);
			delegate.append(remainder);
		}

		public int length()
		{
			return delegate.length();
		}

		public String toString()
		{
			return delegate.toString();
		}

		public StringBuffer append(String string)
		{
			return delegate.append(string);
		}

		public void insert(int index, char c)
		{
			delegate.insert(index, c);
		}
	}

	/**
	 * Implemented by the field's owner to react to each text change.
	 */
	interface ValueChangeListener
	{
		public void valueChanged(String value);
	}

}
