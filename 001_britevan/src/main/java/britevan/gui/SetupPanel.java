/*
 * Paints a read-only, two-column summary of settings: each row has a bold label ending in a colon,
 * and the current value of a menu button to its right. Callers register buttons through addItem,
 * which wraps each one in a SetupItem adapter. The adapter reads text, value and enabled state
 * from the button at paint time, so rows follow later button changes without being added again.
 * paintComponent splits the component height evenly among the rows and lines every value up in a
 * column just past the widest label.
 */
package britevan.gui;

import britevan.gui.menu.MenuItem;
import britevan.gui.menu.SubMenuButton;
import britevan.util.HydroBorderPainterConfig;
import britevan.util.Resources;
import britevan.util.Text;
import britevan.util.UIHelper;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.JComponent;

public class SetupPanel extends JComponent {

    static Class setupPanelClass;

    /**
     * The class object is looked up by name once and cached in setupPanelClass; its name keys the
     * resource bundle that supplies the font, colors and border config below.
     */
    private static final Resources res = Resources.getResources((setupPanelClass == null ?
            (setupPanelClass = loadClass("britevan.gui.SetupPanel")) :
            setupPanelClass).getName());

    private static final Color FONT_COLOR = res.getColor("font.color");
    private static final HydroBorderPainterConfig config = res.getBorderConfig("border");


    private static final int SPACE_BETWEEN_COLUMNS = 24;

    public interface SetupItem {
        String getText();

        String getValue();

        boolean isEnabled();
    }

    private final Vector items;
    private final Font font;

    public SetupPanel() {
        items = new Vector();
        font = res.getFont("font");
    }


    public Vector getItems() {
        return items;
    }

    public void addItem(final MenuItem button) {
        items.addElement(new SetupItem() {
            public String getText() {
                return button.getText();
            }

            public String getValue() {
                // A disabled button shows Text.N_slash_A in place of its body text.
                if( !isEnabled()) return Text.N_slash_A;
                // Newlines are stripped because each value is drawn with a single drawString on
                // one row.
                return UIHelper.stripNewlines(button.getBodyText());
            }

            public boolean isEnabled() {
                return button.isEnabled();
            }
        });
    }

    public void addItem(final SubMenuButton button) {
        items.addElement(new SetupItem() {
            public String getText() {
                return button.getText();
            }

            public String getValue() {
                if( !isEnabled()) return Text.N_slash_A;
                return button.getSubText();
            }

            public boolean isEnabled() {
                return button.isEnabled();
            }
        });
    }

    private SetupItem getItem(int index) {
        return (SetupItem) items.elementAt(index);
    }

    public void paintComponent(Graphics g) {

        g.setColor(getBackgroundColor());
        g.fillRect(0, 0, getSize().width, getSize().height);

        // nothing to lay out without items
        if( items.size() == 0 )
            return;

        g.setFont(font);
        final FontMetrics fm = g.getFontMetrics();
        int height = fm.getHeight();
        final int x = fm.getDescent() + fm.getLeading();
        // Each row gets an equal share of the height. For example, a 200-pixel panel with 4 items
        // gives itemHeight 50, and with a 14-pixel font firstY = 14 + (50 - 14) / 2 = 32, so the
        // baselines fall at 32, 82, 132 and 182.
        final int itemHeight = getSize().height / items.size();
        final int firstY = height + (itemHeight - height) / 2;
        for( int i = 0; i < items.size(); i++ ) {
            SetupItem item = getItem(i);
            drawItem(g, x, firstY + itemHeight * i,
                    getMaximumTextSize(fm), item);
        }
    }

    private void drawItem(Graphics g, int x, int y, int secondColumnXOffset, SetupItem item) {
        final Font f = g.getFont();
        // Labels are drawn in a bold copy of the current font, then the original font is restored
        // so the value and the next row use the plain font.
        final Font derived = new Font(f.getName(), Font.BOLD, f.getSize());
        final FontMetrics fm = g.getFontMetrics();
        final String text = item.getText() + ":";
        final int stringHeight = fm.getHeight();
        g.setColor(item.isEnabled() ? getFontColor() : Color.gray);
        g.setFont(derived);
        g.drawString(text, x, y);
        g.setFont(f);
        if( item.getValue() != null )
            g.drawString(item.getValue(), secondColumnXOffset + stringHeight, y);
    }


    Color getFontColor() {
        return FONT_COLOR;
    }

    Color getBackgroundColor() {
        return config.getBackgroundColor();
    }

    private int getMaximumTextSize(FontMetrics fontMetrics) {
        int max = 0;
        for( int i = 0; i < items.size(); i++ )
            max = Math.max(max, fontMetrics.stringWidth(getItem(i).getText()));
        // Widths are measured in the plain font and without the trailing colon; drawItem then adds
        // one font height to this offset before drawing the value.
        return max + SPACE_BETWEEN_COLUMNS;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch( ClassNotFoundException e ) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
