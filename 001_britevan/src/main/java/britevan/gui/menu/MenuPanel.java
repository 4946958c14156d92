package britevan.gui.menu;

import britevan.gui.ScreenManager;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Resources;
import britevan.util.RuntimeConfiguration;
import britevan.util.UIHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class MenuPanel extends JComponent {
    private final static Logger logger = LogManager.getLogger(MenuPanel.class);
    private final static Resources res = Resources.getResources(MenuPanel.class.getName());

    private static final int NUM_BUTTONS = 7;
    private static final int BUTTON_HEIGHT = 52;
    private static final int WIDTH = 75;

    public static final Color BG_COLOR = res.getColor("bgcolor");
    private static final int FOOTER_HEIGHT = res.getInt("footer.height");
    private static final int TITLE_HEIGHT = res.getInt("title.height");
    private static final Color TITLE_BG = res.getColor("title.bgcolor");
    private static final Color TITLE_FG = res.getColor("title.color");
    private static final Font TITLE_FONT = res.getFont("title.font");
    private static FontMetrics TITLE_FONT_M;

    private static final Cursor inMenuItemCursor = new Cursor(Cursor.HAND_CURSOR);
    private static final Cursor outMenuItemCursor = new Cursor(Cursor.DEFAULT_CURSOR);

    // The menuPanel may display some status information at the bottom.
    private String footer;
    private Color gpsDotColor;

    private ScreenManager screenManager;

    private MenuPanel otherMenu;
    private Menu menu;
    private int selectedIndex = -1;

    private boolean buttonsEnabled = true;

    // These are just a few icon definitions for footer icons.
    private static final Icon ICON_X = new XIcon();
    private static final Icon ICON_O = new OIcon();
    private static final Icon ICON_TRIANGLE = new TriangleIcon();


    public MenuPanel(ScreenManager screenManager) {
        super();
	this.screenManager = screenManager;
        setBackground(BG_COLOR);
	addMouseListener(new menuPanelMouseHandler(this));
	addMouseMotionListener(new menuPanelMouseMotionHandler(this));
    }

    /**
     * Called from MenuItem to repaint itself.
     */
    void repaintItem(MenuItem menuItem) {
        Rectangle r = getButtonRect(menuItem);
	if (r != null) {
	    repaint(r);
	}
    }

    void repaintItemNow(MenuItem menuItem) {
        Rectangle r = getButtonRect(menuItem);
	if (r != null) {
	    paintImmediately(r);
	}
    }

    private int indexOf(MenuItem item) {
	if (menu != null) {
            MenuItem[] items = menu.getItems();
	    for (int i=0;  i < items.length;  i++) {
		if (items[i] == item) return(i);
	    }
        }
	logger.error("Item does not exist in menu: " + item);
	return(-1);
    }


    private Rectangle getButtonRect(MenuItem item) {
        int n = indexOf(item);
	if (n < 0) return(null);

	int h = getHeight();
	int gap = buttonOffset(h);
	int y = TITLE_HEIGHT + (n * gap);
	return(new Rectangle(0, y, WIDTH, BUTTON_HEIGHT));
    }

    public void repaintNow() {
	if (!SwingUtilities.isEventDispatchThread()) {
            if (!RuntimeConfiguration.isUnitTestMode()) {
                logger.error("repaintNow() not invoked from EventDispatchThread, invoking repaint() instead");
            }
	    repaint();
	} else {
	    paintImmediately(new Rectangle(getSize()));
	}
    }

    /**
     * Paints the title, the footer and the menu items.
     */
    protected void paintComponent(Graphics g) {
	if (menu == null) return;

        int w = getSize().width;
        int h = getSize().height;

	int off = buttonOffset(h);
	int y = TITLE_HEIGHT;

	// If repaintFooter caused this paint, the clip is the footer
	// region; otherwise it may cover the button region.
	Rectangle clip = g.getClipBounds();

	drawTitle(g, clip, w);

	// Draw the footer with the gps dot.
	drawFooter(g, clip, h);

	// Paint each MenuItem in its upper-left at (0, y)
	MenuItem[] items = menu.getItems();
	for (int i = 0; i < items.length; i++) {
	    // Draw only the menu item regions that intersect the
	    // clipping rect specified when repaint was invoked.
	    if (clip.y < y + BUTTON_HEIGHT &&
		clip.y + clip.height > y) {
		// The origin is moved to the item's top and the clip is narrowed, so items paint at (0, 0)
		// and cannot draw outside their button. The clip set here is left on g after the loop.
		g.translate(0, y);
		g.setClip(0, 0, WIDTH, BUTTON_HEIGHT);
		if (items[i] != null) {
		    items[i].paint(g, WIDTH, BUTTON_HEIGHT);
		}
		g.translate(0, -y);
	    }
	    // The advance happens even for null slots, so empty buttons keep their place.
	    y += off;
	}
    }


    /**
     * Calculate the distance between the tops of two menu items,
     * spreading the remaining height of h evenly between the buttons.
     */
    private int buttonOffset(int h) {
        int buttonsHeight = NUM_BUTTONS * BUTTON_HEIGHT;
        // The height left after seven buttons, the title and the footer becomes the total gap. For
        // example, with a title and footer of 20 each and h = 464, 464 - 364 - 40 = 60 and 60 / 6
        // = 10, so the offset is 62. A short panel gives a negative gap and buttons overlap.
        int menuSpace = h - buttonsHeight - TITLE_HEIGHT - FOOTER_HEIGHT;
        return(BUTTON_HEIGHT + menuSpace / (NUM_BUTTONS - 1));
    }

    // Draw the title in the MenuPanel.
    private void drawTitle(Graphics g, Rectangle clip, int w) {
	// If the clip starts below the title, the title is left alone.
	if (clip.y >= TITLE_HEIGHT) return;

	g.setFont(TITLE_FONT);
	if (TITLE_FONT_M == null) {
	    // The title metrics are cached on first paint from whichever Graphics paints first, and
	    // drawTitle and drawFooter share them.
	    TITLE_FONT_M = g.getFontMetrics();
	}

	// Paint the bg.
	g.setColor(TITLE_BG);
	g.fillRect(0, 0, w, TITLE_HEIGHT);

        // The baseline is raised by the descent plus a third of the font height above the title
        // band's bottom.
        int titleY = TITLE_HEIGHT - (TITLE_FONT_M.getDescent() + TITLE_FONT_M.getHeight()/3);
	String title = UIHelper.stripNewlines(menu.getTitle());
	g.setColor(TITLE_FG);
	g.drawString(title, (w - TITLE_FONT_M.stringWidth(title)) / 2, titleY);
    }

    // Repaint the footer region.
    private void repaintFooter() {
	int h = getHeight() - FOOTER_HEIGHT;
	repaint(0, h, WIDTH, FOOTER_HEIGHT);
    }

    // Paint the footer.
    private void drawFooter(Graphics g, Rectangle clip, int h) {

	int titleX = 2;
	int titleY = h - 7;

	// Only draw footer if the clipping region includes it.
	if (clip.y + clip.height < h - FOOTER_HEIGHT) return;

	g.setFont(TITLE_FONT);
	if (TITLE_FONT_M == null) {
	    TITLE_FONT_M = g.getFontMetrics();
	}

	// Paint the text of this menu.
	g.setColor(TITLE_FG);
	g.drawString(getFooter(), titleX, titleY);
	int footerX = titleX + TITLE_FONT_M.stringWidth(getFooter()) + 5;
	int footerY = titleY - 7;

	// Draw the gps dot icon after the footer text.
	drawFooterIcon(g, footerX, footerY);
    }


    private void drawFooterIcon(Graphics g, int footerX, int footerY) {
	Color dotc = getGpsDotColor();
	g.setColor(dotc);
	// The color is set before the null check, so a null color reaches setColor. Only the exact
	// constants green, red and yellow, compared by identity, pick an icon.
	if (dotc == null) return;

	Icon icon = null;
	if (dotc == Color.green) {
	    icon = ICON_O;
	} else if (dotc == Color.red) {
	    icon = ICON_X;
	} else if (dotc == Color.yellow) {
	    icon = ICON_TRIANGLE;
	}
	if (icon != null) {
	    icon.paintIcon(this, g, footerX, footerY);
	}
    }


    public String getFooter() {
	return(footer);
    }
    /**
     * Set the text displayed at the bottom of the panel.
     */
    public void setFooter(String footer) {
	// A null footer throws here. Only real changes repaint the footer band.
	if (!footer.equals(this.footer)) {
	    this.footer = footer;
	    repaintFooter();
	}
    }


    public Color getGpsDotColor() {
	return(gpsDotColor);
    }
    /**
     * Set the color of the gps dot shown in the footer.
     */
    public void setGpsDotColor(Color c) {
	// A null color throws here.
	if (c.equals(gpsDotColor)) return;

	gpsDotColor = c;
	repaintFooter();
    }


    /**
     * Informs layout manager the preferred size of this component.
     */
    public Dimension getPreferredSize() {
        // Only the width of 75 matters here; the height of 1 leaves the vertical size to the
        // layout.
        return new Dimension(WIDTH, 1);
    }


    public void installMenu(Menu menu) {
	this.screenManager.uninstallField();

	MenuItem[] items = menu.getItems();
	// This is checked before the old items are removed, so a rejected menu leaves the panel as it
	// was.
	if (items.length > NUM_BUTTONS) {
	    throw(new IllegalArgumentException("Too many menu items"));
	}

	removeAllMenuItems();

	this.menu = menu;
	for (int i=0;  i < items.length;  i++) {
	    addMenuItem(items[i]);
	}
	// The index is reset before focusButton so that the old menu's selection is not unfocused
	// through the new menu's items.
	selectedIndex = -1;
	focusButton(menu.getDefaultItem());
	repaint();
    }


    public void clear() {
	installMenu(new Menu("", new MenuItem[0]));
    }


    private void addMenuItem(MenuItem menuItem) {
	// Allow nulls to be added so that empty buttons can be left in place.
	if (menuItem == null) return;

	// Notify each item that it's being added to this panel,
	// unless it already belongs to a panel.
	if (menuItem.getMenuPanel() == null) {
	    menuItem.addNotify(this);
	    menuItem.setFocused(false);
	}
    }


    private void removeAllMenuItems() {
	if (menu != null) {
	    MenuItem[] items = menu.getItems();
	    for (int i=0;  i < items.length;  i++) {
		MenuItem item = items[i];
		if (item != null) {
		    removeMenuItem(item);
		}
	    }
	}
    }


    private void removeMenuItem(MenuItem menuItem) {
	// Notify the old item it's being removed from this panel
	menuItem.removeNotify();
    }


    /**
     * Sets the companion menu panel.
     */
    public void setOtherMenu(MenuPanel otherMenu) {
	this.otherMenu = otherMenu;
    }
    public MenuPanel getOtherMenu() {
	return(otherMenu);
    }

    /**
     * Sets whether the buttons are enabled. Disabling clears the focus,
     * and every item is set to the given enabled state.
     */
    public void setButtonsEnabled(boolean isEnabled) {
	if (isEnabled != this.buttonsEnabled) {
	    buttonsEnabled = isEnabled;
	    if (isEnabled == false) {
		focusButton(null);
	    }
            if (menu != null) {
                MenuItem[] items = menu.getItems();
                for (int i = 0; i < items.length; i++) {
                    if (items[i] != null) {
                        items[i].setEnabled(isEnabled);
                    }
                }
            }
	    repaint();
	}
    }


    /**
     * Invoke the menu button at the specified index.
     */
    public void invokeButton(int index) {
	if (buttonsEnabled) {
	    MenuItem[] items = menu.getItems();
	    // index must not be negative, and menu must be set, or the array access throws.
	    if (index < items.length && items[index] != null && items[index].isEnabled()) {
		items[index].press();
	    }
	}
    }


    /**
     * Get the currently selected item.
     */
    public MenuItem getSelectedItem() {
	if (menu != null && selectedIndex >= 0) {
	    return(menu.getItems()[selectedIndex]);
	}
	return(null);
    }


    /**
     * Mark the given item as selected (or no item if null.)
     */
    public void focusButton(MenuItem item) {
	// A non-null item must be in the current menu, and this dereferences menu, so the menu must
	// already be installed.
	if (item != null && !menu.contains(item)) {
	    throw(new IllegalArgumentException("focusButton called on an item " +
                  "that is not in the current menu: " + item + ": " + "text=" + item.getText()));
	}
	focusButton(itemIndex(item));
    }


    /**
     * Mark the item of the given index as selected.
     */
    public void focusButton(int index) {
	// The old selection is unfocused and repainted before the new one is focused, so at most one
	// item shows as pressed.
	if (selectedIndex >= 0) {
	    MenuItem item = getSelectedItem();
	    item.setFocused(false);
	    item.repaint();
	}

	selectedIndex = index;

	if (selectedIndex >= 0) {
	    MenuItem item = getSelectedItem();
	    item.setFocused(true);
	    item.repaint();
	}
    }


    private int itemIndex(MenuItem item) {
	if (menu == null) return(-1);
	return(menu.itemIndex(item));
    }


    public void setMenuItem(MenuItem item, int index) {
        // The old item is detached before the menu slot is replaced. The new item is attached only
        // when the menu reports a replaced item.
        if (menu.getItems().length > index) {
	    MenuItem oldItem = menu.getItems()[index];
	    if (oldItem != null) {
		oldItem.removeFromPanel();
	    }
	}

        MenuItem replacedItem = menu.setMenuItem(item, index);
        if (replacedItem != null) {
            item.addToPanel(this);
            item.setFocused(false);
            // Resetting the index stops focusButton from unfocusing the item that has just been
            // removed.
            if (index == selectedIndex) {
                this.selectedIndex = -1;
                this.focusButton(item);
            }
        }
    }

    /**
     * Set the menuPanel and all of its items enabled or not.
     */
    public void setEnabled(boolean enable) {
	super.setEnabled(enable);
	menu.setEnabled(enable);
    }


    public MenuItem[] getMenuItems() {
	return(menu.getItems());
    }


    public Menu getMenu() {
	return(menu);
    }


    public ScreenManager getScreenManager() {
	return(screenManager);
    }


    /**
     * Return the menu item the point falls on, or -1 if no button under point.
     */
    private int pointToMenuItem(Point p) {
        MenuItem[] items = menu.getItems();
	Rectangle r = new Rectangle(0, TITLE_HEIGHT, WIDTH, BUTTON_HEIGHT);
	// This repeats the spacing from buttonOffset for hit testing. The two must stay in step or
	// clicks will miss the painted buttons.
	int off = (getSize().height - NUM_BUTTONS * BUTTON_HEIGHT - TITLE_HEIGHT - FOOTER_HEIGHT) / (NUM_BUTTONS - 1);

	for (int i=0;  i < items.length;  i++) {
	    if (items[i] != null && r.contains(p)) {
		// A point over a disabled item reports -1, not the index, so neither a click nor the hand
		// cursor reacts to it.
		return(items[i].isEnabled() ? i : -1);
	    }
	    r.y += BUTTON_HEIGHT + off;
	}
	return(-1);
    }


    private static class menuPanelMouseHandler extends MouseAdapter {
        private final MenuPanel menuPanel;

        private menuPanelMouseHandler(MenuPanel menuPanel) {
            this.menuPanel = menuPanel;
        }

	/**
	 * Invokes the menu item's handler.
	 */
	public void mouseClicked(MouseEvent event) {
	    int i = menuPanel.pointToMenuItem(event.getPoint());
	    if (i >= 0) {
		menuPanel.invokeButton(i);
	    }
	}
    }

    private static class menuPanelMouseMotionHandler extends MouseMotionAdapter {
        private final MenuPanel menuPanel;

        private menuPanelMouseMotionHandler(MenuPanel menuPanel) {
            this.menuPanel = menuPanel;
        }

	/**
	 * Called whenever the mouse moves, used here
	 * to change the mouse cursor to a hand when the
	 * mouse is over an enabled menu item.
	 */
	public void mouseMoved(MouseEvent event) {
	    int i = menuPanel.pointToMenuItem(event.getPoint());
	    if (i >= 0) {
		menuPanel.setCursor(inMenuItemCursor);
	    } else {
		menuPanel.setCursor(outMenuItemCursor);
	    }
	}
    }


    //-------------------------------------------
    // Icons used for the footer's gps dot.
    //-------------------------------------------

    private static class TriangleIcon implements Icon {
	private final static int[] xpts = {0, 8, 4};
	private final static int[] ypts = {8, 8, 0};
	public int getIconHeight() {
	    return(9);
	}
	public int getIconWidth() {
	    return(9);
	}
	public void paintIcon(Component c, Graphics g, int x, int y) {
	    g.translate(x, y);
	    g.fillPolygon(xpts, ypts, xpts.length);
	    g.translate(-x, -y);
	}
    }


    private static class OIcon implements Icon {
	private final static int W = 9;
	private final static int H = 9;
	public int getIconHeight() {
	    return(9);
	}
	public int getIconWidth() {
	    return(9);
	}
	public void paintIcon(Component c, Graphics g, int x, int y) {
	    g.fillOval(x, y, W, H);
	}
    }


    private static class XIcon implements Icon {
	private final static int W = 9;
	private final static int H = 9;
	/**
	 * MX and MY are the last pixel indices, 8 for a 9-pixel icon.
	 */
	private final static int MX = (W - 1);
	private final static int MY = (H - 1);
	private final static int T = 2;  // line thickness

	private static final int[] xpts1 = {0, T, MX, MX, MX-T, 0};
	private static final int[] ypts = {0, 0, MY-T, MY, MY, T};
	private static final int[] xpts2 = new int[xpts1.length];

	static {
	    for (int i=0;  i < xpts1.length;  i++) {
		// Mirroring the x coordinates across the icon width turns the first diagonal bar into the
		// crossing bar.
		xpts2[i] = MX - xpts1[i];
	    }
	}
	public int getIconHeight() {
	    return(9);
	}
	public int getIconWidth() {
	    return(9);
	}
	/**
	 * Paint a bold X.
	 */
	public void paintIcon(Component c, Graphics g, int x, int y) {
	    g.translate(x, y);
	    g.fillPolygon(xpts1, ypts, ypts.length);
	    g.fillPolygon(xpts2, ypts, ypts.length);
	    g.translate(-x, -y);
	}
    }
}
