/*
 * Draws one line of text made of several chunks, each with its own color and font, placed end to
 * end and aligned as a block inside the component. The setters store text and attributes and mark
 * cached sizes as stale with -1. validateMetrics rebuilds them lazily before painting or sizing.
 * validateMetrics reads each chunk's stored FontMetrics, so a chunk needs setChunkAttributes
 * before the label is sized or painted.
 */
package britevan.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;

public class ELabel extends JComponent
{

	/**
	 * These are alignment codes. getPaintXPos accepts only LEFT, CENTER and RIGHT, and
	 * getPaintYPos only TOP, BOTTOM and CENTER; any other value throws IllegalArgumentException at
	 * paint time.
	 */
	public static final int TOP = 0;
	public static final int BOTTOM = 1;
	public static final int CENTER = 2;
	public static final int LEFT = 3;
	public static final int RIGHT = 4;

	private int hAlignment = LEFT;
	private int vAlignment = TOP;

	/**
	 * Chunks in use, one past the highest index set so far. The arrays are sized once in the
	 * constructor, so every index must be below that capacity.
	 */
	private int nChunks;
	private String[] textChunks;
	private Color[] colors;
	private Font[] fonts;
	private FontMetrics[] fontMetrics;
	private transient int[] textWidths;
	private Dimension preferredSize;

	/**
	 * A value of -1 marks a cached metric as stale and forces validateMetrics to recompute it.
	 */
	private transient int totalWidth = -1;
	private transient int maxAscent = -1;
	private transient int maxHeight = -1;

	/**
	 * n fixes the capacity; no chunk counts as in use until one is set.
	 */
	public ELabel(int n)
	{
		textChunks = new String[n];
		textWidths = new int[n];
		colors = new Color[n];
		fonts = new Font[n];
		fontMetrics = new FontMetrics[n];
		nChunks = 0;
	}

	public ELabel(String s, Color c, Font f)
	{
		this(1);
		setChunk(0, s);
		setChunkAttributes(0, c, f);
	}

	public ELabel(String s, Color c, Font f, int hAlignment, int vAlignment)
	{
		this(s, c, f);
		setHAlignment(hAlignment);
		setVAlignment(vAlignment);
	}

	public int getHAlignment()
	{
		return hAlignment;
	}

	public void setHAlignment(int a)
	{
		hAlignment = a;
	}

	public int getVAlignment()
	{
		return vAlignment;
	}

	public void setVAlignment(int a)
	{
		vAlignment = a;
	}

	public void setChunk(int k, String s)
	{
		setTextNoRepaint(k, s);
		// An explicit preferred size does not depend on the text, so layout is invalidated only
		// when the size is computed from the metrics.
		if(preferredSize == null)
			invalidate();
		repaint();
	}

	public void setTextNoRepaint(String s)
	{
		setTextNoRepaint(0, s);
	}

	public void setTextNoRepaint(int k, String s)
	{
		textChunks[k] = s;
		totalWidth = -1;
		textWidths[k] = -1;
		// Setting chunk 2 first makes nChunks 3, so chunks 0 and 1 also count as in use.
		if(k >= nChunks)
			nChunks = k + 1;
	}

	public void setChunkAttributes(int k, Color c, Font f)
	{
		setAttributesNoRepaint(k, c, f);
		if(preferredSize == null)
			invalidate();
		repaint();
	}

	public void setAttributesNoRepaint(int k, Color c, Font f)
	{
		colors[k] = c;
		fonts[k] = f;
		// A font change alters height, ascent and this chunk's width, so all three caches are
		// reset.
		fontMetrics[k] = getFontMetrics(f);
		maxHeight = -1;
		maxAscent = -1;
		totalWidth = -1;
		textWidths[k] = -1;
	}

	/**
	 * Color affects only painting, so no cache is reset and no repaint is requested.
	 */
	public void setChunkColor(int k, Color c)
	{
		colors[k] = c;
	}

	public Color getChunkColor(int k)
	{
		return colors[k];
	}

	/**
	 * Only chunks below nChunks are readable; an index below the array capacity is not enough.
	 */
	public String getChunk(int k)
	{
		if(k >= nChunks)
			throw new IndexOutOfBoundsException("Chunk " + k + " >= " + nChunks);
		return textChunks[k];
	}

	public void setPreferredSize(Dimension d)
	{
		// The size is copied on the way in and out, so callers cannot change the stored value.
		preferredSize = new Dimension(d);
	}

	public Dimension getPreferredSize()
	{
		if(preferredSize != null)
			return new Dimension(preferredSize);
		validateMetrics();
		return new Dimension(totalWidth, maxHeight);
	}

	/**
	 * Height and ascent are recomputed only when stale, as the maximum over all chunks. Width is
	 * re-summed on every call, but each chunk is measured with stringWidth only when its cached
	 * width is -1.
	 */
	private void validateMetrics()
	{
		if(maxHeight < 0 || maxAscent < 0)
		{
			maxAscent = 0;
			maxHeight = 0;
			for(int i = 0; i < nChunks; i++)
			{
				FontMetrics fm = fontMetrics[i];
				int h = fm.getHeight();
				if(h > maxHeight)
					maxHeight = h;
				int n = fm.getAscent();
				if(n > maxAscent)
					maxAscent = n;
			}

		}
		totalWidth = 0;
		for(int i = 0; i < nChunks; i++)
		{
			FontMetrics fm = fontMetrics[i];
			if(textWidths[i] < 0)
				textWidths[i] = fm.stringWidth(textChunks[i]);
			totalWidth += textWidths[i];
		}

	}

	public void paintComponent(Graphics g)
	{
		validateMetrics();
		int x = getPaintXPos();
		// Offsetting by the largest ascent puts chunks with different fonts on one shared
		// baseline.
		int y = getPaintYPos() + maxAscent;
		for(int i = 0; i < nChunks; i++)
		{
			g.setFont(fonts[i]);
			g.setColor(colors[i]);
			g.drawString(textChunks[i], x, y);
			// Advancing by the cached width places each chunk directly after the previous one.
			x += textWidths[i];
		}

	}

	private int getPaintXPos()
	{
		switch(hAlignment)
		{
		// Case 3 is LEFT, 2 is CENTER and 4 is RIGHT. For a width of 100 and totalWidth of 60,
		// centered x is 20 and right-aligned x is 40. Text wider than the component gives a
		// negative x.
		case 3:
			return 0;

		case 2:
			return (getSize().width - totalWidth) / 2;

		case 4:
			return getSize().width - totalWidth;
		}
		throw new IllegalArgumentException();
	}

	private int getPaintYPos()
	{
		switch(vAlignment)
		{
		// Case 0 is TOP, 1 is BOTTOM and 2 is CENTER. For a height of 30 and maxHeight of 12,
		// centered y is 9.
		case 0:
			return 0;

		case 1:
			return getSize().height - maxHeight;

		case 2:
			return (getSize().height - maxHeight) / 2;
		}
		throw new IllegalArgumentException();
	}

	public String getText()
	{
		// Reads chunk 0, so it throws IndexOutOfBoundsException if no chunk has been set.
		return getChunk(0);
	}
}
