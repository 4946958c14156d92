package britevan.gui.menu;

import britevan.gui.HydroBorderPainter;
import britevan.util.HydroBorderPainterConfig;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Resources;
import britevan.util.RuntimeConfiguration;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.SwingUtilities;

public abstract class MenuItem {
    private final static Logger logger = LogManager.getLogger(MenuItem.class);
    private final static Resources res = Resources.getResources(MenuItem.class.getName());

    public static final HydroBorderPainterConfig BORDER_CONFIG
        = res.getBorderConfig("border.enabled");
    public static final HydroBorderPainterConfig BORDER_CONFIG_PRESSED
        = res.getBorderConfig("border.enabled.pressed");
    public static final HydroBorderPainterConfig BORDER_CONFIG_DISABLED
        = res.getBorderConfig("border.disabled");

    private static final Color NAME_COLOR = res.getColor("name.color");
    protected static final Color NAME_COLOR_DISABLED = res.getColor("name.color.disabled");
    private static final Font NAME_FONT = res.getFont("name.font");
    private static final int MARGIN = res.getInt("margin");
    private static final int PRESS_DEPTH = res.getInt("pressDepth");

    private Font bodyFont = res.getFont("bodyTextFont");
    private MenuPanel menuPanel;
    private boolean focused;
    private boolean enabled = true;
    private String text;
    private String[] lines;
    private String bodyText;
    private String[] bodyLines;
    private String paintedBodyText;
    private String contextId;
    private HydroBorderPainterConfig borderConfig = BORDER_CONFIG;
    private HydroBorderPainterConfig borderConfigPressed = BORDER_CONFIG_PRESSED;
    private HydroBorderPainterConfig borderConfigDisabled = BORDER_CONFIG_DISABLED;
    private Color nameColor = NAME_COLOR;
    private Color nameColorDisabled = NAME_COLOR_DISABLED;


    protected MenuItem(String text, String contextId) {
        this.text = text;
        this.lines = splitLines(text);
        this.contextId = contextId;
    }

    public String getContextId() {
        return contextId;
    }

   /**
     * Draw the menu item at the origin (0, 0) of the given graphics context.
     * @param g  The graphics context in which to paint the menu item.
     * @param w  The maximum width that the menu item may paint.
     * @param h  The maximum height that the menu item may paint.
     */
    public void paint(Graphics g, int w, int h) {
        // The border goes first so the name and body text are drawn over it.
        drawBorder(g, w, h);

        // Start one pixel inside the margin; a pressed item is shifted by the press depth.
        int margin = MARGIN - 1;
        if (focused) {
            margin += PRESS_DEPTH;
        }

        // Draw the name.
        g.setColor(enabled ? nameColor : nameColorDisabled);
        drawText(g, margin, margin, w, NAME_FONT, lines);

        // Draw the body text in the bounds given by the y coord of
        // the name text, height and width to the edge of the item space.
        int x = margin;
        int y = margin;
        // Body bounds use the unshifted MARGIN on both sides, so a pressed item keeps the same
        // width and height as a raised one.
        int bodyWidth = w - (MARGIN * 2);
        int bodyHeight = h - (MARGIN * 2);

        // bodyLines is only set by setBodyText, so the body is skipped until that has been called.
        if (bodyText != null) {
            drawBodyString(g, x, y, bodyWidth);
        }

        // Extra content.
        drawExtras(g, x, y, bodyWidth, bodyHeight);
    }


    /**
     * Draw the items pressed or raised border status
     * based on whether the item is currently focused.
     */
    private void drawBorder(Graphics g, int w, int h) {
        HydroBorderPainterConfig config;
        if (enabled) {
            // A disabled item always uses the disabled border, even if it is focused, though
            // setEnabled and setFocused keep a disabled item unfocused.
            config = focused ? borderConfigPressed : borderConfig;
        } else {
            config = borderConfigDisabled;
        }
        HydroBorderPainter.paintBorder(menuPanel, g, 0, 0, w, h, focused, config);
    }


    /**
     * Just a simple text drawer that honors newlines. The given
     * y is the top of the first line; its baseline is one ascent below.
     */
    private void drawText(Graphics g, int x, int y, int boundsWidth,
                          Font font, String[] lines)
    {
        g.setFont(font);
        FontMetrics fontM = g.getFontMetrics(font);
        y = y + fontM.getAscent();

        // Each later line moves down by the full font height, which covers ascent, descent and
        // leading.
        for (int i = 0;  i < lines.length;  i++, y += fontM.getHeight()) {
            // We clip any lines that are wider than
            // the given width with an ellipsis.
            String showing = truncateToWidth(fontM, boundsWidth, lines[i]);
            g.drawString(showing, x, y);
        }
    }


    /**
     * Return the height taken up by the name string.
     */
    protected int getNameHeight(Graphics g) {
        return g.getFontMetrics(NAME_FONT).getHeight() * lines.length;
    }


    /**
     * Set the items enabled state. If the item is not
     * enabled it cannot be focused.
     */
    public void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
        // Clearing focus here keeps the rule that a disabled item is never focused. The panel's
        // selectedIndex is not changed.
        if (!isEnabled) focused = false;
        repaint();
    }


    /**
     * Return true if it is safe to invoke the press
     * method for this item.
     */
    public boolean isEnabled() {
        return enabled;
    }


    /**
     * Set the holding state for this item.
     */
    public void setFocused(boolean held) {
        // Focus requests on a disabled item are turned into an unfocus. Unlike setEnabled, this
        // does not repaint; callers repaint themselves.
        if (enabled) {
            focused = held;
        } else {
            focused = false;
        }
    }

   /**
     *  Returns whether this item is focused.
     */
    public boolean isFocused() { return focused; }

    public MenuPanel getMenuPanel() {
	return menuPanel;
    }

    public String getText() { return text; }

    /**
     * Set new text for the menu item.
     * @param text The new item's text
     */
    public void setText(String text) {
        this.text = text;
	lines = splitLines(text);
	repaint();
    }

    public void repaint() {
	if (menuPanel != null) {
	    menuPanel.repaintItem(this);
	}
    }

    public void repaintNow() {
	// A paint that runs now must be on the event dispatch thread, so other threads fall back to a
	// queued repaint.
	if (!SwingUtilities.isEventDispatchThread()) {
            if (!RuntimeConfiguration.isUnitTestMode()) {
                logger.error("repaintNow() not invoked from EventDispatchThread, invoking repaint() instead");
            }
	    repaint();
	} else if (menuPanel != null) {
	    menuPanel.repaintItemNow(this);
            if (logger.isDebugEnabled()) {
                logger.debug("repaintNow() complete");
            }
	}
    }

    private static String[] splitLines(String text) {
        int n = 0;
        // Each pass finds the next newline after pos; n ends as the newline count, so "a\nb\n"
        // gives n = 2 and three lines, the last one empty.
        for (int pos = -1;  (pos = text.indexOf('\n', pos + 1)) >= 0; n++) {
            // only counts the newlines
        }
        // A text with no newline still yields one line, and the empty string yields a single empty
        // line. A null text throws from indexOf.
        String[] lines = new String[n + 1];
        int startPos = 0;
        for (int i = 0; i < lines.length - 1; i++) {
            int endPos = text.indexOf('\n', startPos);
            lines[i] = text.substring(startPos, endPos);
            startPos = endPos + 1;
        }
        lines[lines.length - 1] = text.substring(startPos);
        return lines;
    }

    void addToPanel(MenuPanel menuPanel) {
	if (menuPanel == null) {
	    throw new NullPointerException("menuPanel is null");
	}
	addNotify(menuPanel);
    }


    void removeFromPanel() {
	removeNotify();
    }

    public void addNotify(MenuPanel menuPanel) {
	this.menuPanel = menuPanel;
    }


    public void removeNotify() {
	this.menuPanel = null;
    }

    /**
     * Subclasses may override this to draw anything after the name and body.
     * @param g The graphics context for the menu item.
     * @param x The x position for drawing.
     * @param y The y position for drawing.
     * @param w The width to use for the item
     * @param h The height to use for the item.
     */
    protected void drawExtras(Graphics g, int x, int y, int w, int h) {}

    /**
     * Subclasses must implement this method to define the reaction when the
     * item is selected.
     */
    public abstract void press();


    /**
     * Draws the body text for the menu item.
     */
    private void drawBodyString(Graphics g, int x, int y, int boundsWidth) {
        g.setColor(enabled ? getBodyColor() : nameColorDisabled);

        // Remember the text that was last painted.
        paintedBodyText = bodyText;

        // The body starts below all name lines, so a two-line name pushes the body down by two
        // name-font heights.
        y += getNameHeight(g);
        drawText(g, x, y, boundsWidth, bodyFont, bodyLines);
    }


    protected static String truncateToWidth(FontMetrics fontM, int boundsWidth, String text) {
        if (fontM.stringWidth(text) > boundsWidth) {
            int ellipsisWidth = fontM.stringWidth("...");
            // Characters are dropped from the end until the text plus the ellipsis fits. If even
            // "..." is wider than boundsWidth, this loop shortens text to empty and then substring
            // throws.
            while ((fontM.stringWidth(text) + ellipsisWidth) > boundsWidth) {
                text = text.substring(0, text.length() - 1);
            }
            // The result can still exceed boundsWidth when the ellipsis alone is wider than the
            // bounds.
            text = text + "...";
        }
        return text;
    }


    public String getPaintedBodyText() {
        return paintedBodyText;
    }

    public String getBodyText() {
        return bodyText;
    }


    /**
     * This does not repaint, and a null bodyText throws inside splitLines.
     */
    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
        this.bodyLines = splitLines(bodyText);
    }

    protected void setBodyFont(Font font) {
        bodyFont = font;
    }

    protected Font getBodyFont() {
        return bodyFont;
    }

    protected Color getBodyColor() {
        // This is read from resources on every paint rather than cached. Subclasses may override
        // it.
        return res.getColor("bodyTextColor");
    }


    public HydroBorderPainterConfig getBorderConfig() {
        return borderConfig;
    }

    public void setBorderConfig(HydroBorderPainterConfig borderConfig) {
        this.borderConfig = borderConfig;
    }

    public HydroBorderPainterConfig getBorderConfigPressed() {
        return borderConfigPressed;
    }

    public void setBorderConfigPressed(HydroBorderPainterConfig borderConfigPressed) {
        this.borderConfigPressed = borderConfigPressed;
    }

    public HydroBorderPainterConfig getBorderConfigDisabled() {
        return borderConfigDisabled;
    }

    public void setBorderConfigDisabled(HydroBorderPainterConfig borderConfigDisabled) {
        this.borderConfigDisabled = borderConfigDisabled;
    }

    public Color getNameColor() {
        return nameColor;
    }

    public void setNameColor(Color nameColor) {
        this.nameColor = nameColor;
    }

    public Color getNameColorDisabled() {
        return nameColorDisabled;
    }

    public void setNameColorDisabled(Color nameColorDisabled) {
        this.nameColorDisabled = nameColorDisabled;
    }
}
