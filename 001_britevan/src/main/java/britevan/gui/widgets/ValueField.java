/*
 * Shows a ValueInterface's long label on the left and its value on the right, and switches between
 * adjust mode and edit mode. In adjust mode the arrow keys and the scroll wheel increment or
 * decrement the value and send it, and valueChanged repaints the text. A valid entry key or
 * backspace enters edit mode and installs a right-hand menu with one button per Conversion plus
 * Cancel. A conversion button sends the typed number through LongActuator; either button restores
 * the saved menu and returns to adjust mode through refreshValue.
 */
package britevan.gui.widgets;

import britevan.gui.BorderWrapper;
import britevan.gui.ELabel;
import britevan.gui.EntryField;
import britevan.gui.ScreenManager;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.MenuPanel;
import britevan.gui.menu.PushButton;
import britevan.gui.valueobject.Conversion;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.gui.wheel.ScrollWheelEvent;
import britevan.gui.wheel.ScrollWheelListener;
import britevan.gui.wheel.ScrollWheelManager;
import britevan.measurement.LongActuator;
import britevan.measurement.MeasurementFactory;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Text;
import britevan.util.UIHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ValueField extends EntryField
    implements ScrollWheelListener, ValueListener {
    private static Logger logger = LogManager.getLogger(ValueField.class);
    private ELabel field;
    private ELabel label;
    /**
     * true while the arrows and wheel adjust the value; false while the user is typing an entry.
     */
    private boolean adjustMode;
    private final ValueInterface value;
    private TextListener textListener;

    public ValueField(ValueInterface valueObj) {
        this.value = valueObj;

        label = createLabel();
        field = createField();
        setLayout(new GridLayout(1, 2, 5, 5));
        add(label);
        add(addBorderToField(field));
        setAdjustMode(true);
        // Registered last because valueChanged paints both labels, which must already exist.
        value.addValueListener(this);
    }

    public void valueChanged(ValueInterface value) {
        // While the user is typing, outside updates are ignored so they don't overwrite the
        // partial entry.
        if (inEditMode()) {
            return;
        }

        setTextFromActuator();
        paintLabel();
    }

    private void paintLabel() {
        label.setTextNoRepaint(getTitle());
        // paintImmediately after the no-repaint setter draws at once instead of queueing a
        // repaint.
        label.paintImmediately(new Rectangle(label.getSize()));
    }

    protected ValueInterface getValueObject() {
        return value;
    }

    private JComponent addBorderToField(Component comp) {
        JPanel panel = new JPanel(new BorderLayout());

        panel.setBackground(null);
        panel
            .add(new BorderWrapper(comp, BORDER_CONFIG, true), BorderLayout.WEST);

        return panel;
    }

    private ELabel createField() {
        ELabel lab = new ELabel(value.toString(), VALUE_COLOR, VALUE_FONT);

        lab.setBackground(BORDER_CONFIG.getBackgroundColor());
        lab.setPreferredSize(VALUE_FIELD_SIZE);
        lab.setVAlignment(2);

        int borderWidth = BORDER_CONFIG.getBorderWidth();

        lab.setBorder(
            BorderFactory
            .createEmptyBorder(
            borderWidth,
            borderWidth,
            borderWidth,
            borderWidth));

        return lab;
    }

    private ELabel createLabel() {
        ELabel lab = new ELabel(getTitle(), TITLE_COLOR, TITLE_FONT);

        lab.setHAlignment(SwingConstants.RIGHT);
        lab.setVAlignment(2);

        return lab;
    }

    private String getTitle() {
        return UIHelper.stripNewlines(value.getLongLabel());
    }

    public String getText() {
        return field.getText();
    }

    public int intValue() {
        // Parses the text before the first space, for example "12 mm" gives 12; empty text or text
        // such as "1.5" throws NumberFormatException.
        int spaceIndex = getText().indexOf(' ');

        if (spaceIndex != -1) {
            return Integer.parseInt(getText().substring(0, spaceIndex));
        } else {
            return Integer.parseInt(getText());
        }
    }

    /**
     * Every text change repaints and notifies the single text listener with a TextEvent of id 0.
     */
    void setText(String str) {
        paint(str);
        fireTextChanged();
    }

    private void paint(String str) {
        field.setTextNoRepaint(str);
        field.paintImmediately(new Rectangle(field.getSize()));
    }

    private void fireTextChanged() {
        if (textListener == null) {
            return;
        }

        textListener.textValueChanged(new TextEvent(this, 0));
    }

    public void setTextListener(TextListener listener) {
        textListener = listener;
    }

    public void appendChar(char character) {
        /**
         * only allow for the entry of a single decimal point
         */
        if ((character == '.') && (getText().indexOf('.') != -1)) {
            return;
        }

        setText(getText() + character);
    }

    public void deleteLastChar() {
        String str = getText();

        if (str.length() > 0) {
            setText(str.substring(0, str.length() - 1));
        } else if (isValidEntryKey('-')) {
            setText("-");
        }
    }

    public boolean isValidEntryKey(char character) {
        return value.getPalette().containsCharacter(character);
    }

    public void keyPressed(KeyEvent evt) {
        int code = evt.getKeyCode();
        char chr = evt.getKeyChar();

        // Palette characters are checked before key codes, so a key in the palette never reaches
        // the backspace or arrow branches.
        if (isValidEntryKey(chr)) {
            if (inAdjustMode()) {
                // The first entry key in adjust mode opens the menu and clears the text, so the
                // typed character starts a fresh entry.
                installMenu();
            }

            // '-' goes through backspace handling: it deletes the last character and gives "-"
            // only when the text is empty.
            if (chr == '-') {
                handleBackspaceKeyPress();
            } else {
                appendChar(chr);
            }

            evt.consume();
        } else if (code == KeyEvent.VK_BACK_SPACE) {
            handleBackspaceKeyPress();
            evt.consume();
        } else if (code == KeyEvent.VK_UP) {
            adjust(1);
            evt.consume();
        } else if (code == KeyEvent.VK_DOWN) {
            adjust(-1);
            evt.consume();
        }
    }

    private void handleBackspaceKeyPress() {
        if (inAdjustMode()) {
            installMenu();
        }

        deleteLastChar();
    }

    public void scrollWheelMoved(ScrollWheelEvent evt) {
        if (logger.isKeyPressEnabled()) {
            logger
                .keyPress(
                "scrollWheelMoved() for value " + value.getLabel());
        }

        // Negative units come out as a decrement in adjust.
        adjust(evt.getUnitsMoved());
    }

    public void scrollWheelMoveComplete() {
        // Sends once when the wheel gesture ends, because adjust holds back sends while a wheel
        // move is in progress.
        if (inAdjustMode()) {
            getValueObject().send();
        }
    }

    private void adjust(int units) {
        if (!inAdjustMode()) {
            return;
        }

        // Zero units change nothing but still reach the send below.
        if (units < 0) {
            value.decrement(-units);
        } else if (units > 0) {
            value.increment(units);
        }

        if (!ScrollWheelManager.isWheelMoveInProcess()) {
            getValueObject().send();
        }
    }

    private void setAdjustMode(boolean value) {
        adjustMode = value;
    }

    private boolean inAdjustMode() {
        return adjustMode;
    }

    private boolean inEditMode() {
        return !inAdjustMode();
    }

    protected void setTextFromActuator() {
        paint(value.toString());
    }

    protected ScreenManager getScreenManager() {
        return MeasurementFactory.instance().getScreenManager();
    }

    public void hideField() {
        // Stops listening before restoring the text, then puts the field back in adjust mode and
        // removes it from the screen.
        value.removeValueListener(this);
        setAdjustMode(true);
        setTextFromActuator();
        getScreenManager().uninstallField();
    }

    public void showField() {
        getScreenManager().installField(this);
    }

    protected MenuItem createCancelButton(final MenuPanel rightPanel) {
        // The right panel's current menu and selection are captured when the button is built, so
        // Cancel can restore them.
        final Menu saveRightMenu = rightPanel.getMenu();
        final MenuItem selectedItem = rightPanel.getSelectedItem();

        return new PushButton(
            Text.Cancel,
            "",
            new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                uninstallMenu(saveRightMenu, selectedItem, rightPanel);
            }
        });
    }

    private String getButtonText(Conversion conv) {
        // A conversion with an empty label gets the Enter text.
        return conv.getLabel().equals("") ? Text.Enter : conv.getLabel();
    }

    protected MenuItem createUnitsButton(
        final MenuPanel rightPanel,
        final Conversion conv) {
        final Menu saveRightMenu = rightPanel.getMenu();
        final MenuItem selectedItem = rightPanel.getSelectedItem();

        return new PushButton(
            getButtonText(conv),
            "",
            new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ((LongActuator) getValueObject())
                    .send(conv, getParsedText());
                uninstallMenu(saveRightMenu, selectedItem, rightPanel);
            }
        });
    }

    protected void uninstallMenu(
        Menu rightMenu,
        MenuItem selectedItem,
        MenuPanel rightMenuPanel) {
        rightMenuPanel.installMenu(rightMenu);
        rightMenuPanel.focusButton(selectedItem);
        refreshValue();
    }

    private void installMenu() {
        // The menu is installed and the text cleared while still in adjust mode; edit mode starts
        // only after the field is shown.
        Menu menu = createMenu(getScreenManager().getRightMenuPanel());

        getScreenManager().installRightMenu(menu);
        setText("");
        showField();
        setAdjustMode(false);
    }

    public Menu createMenu(MenuPanel rightPanel) {
        // Slots 0 to 5 take conversion buttons and slot 6 Cancel; slots beyond the conversion
        // count stay null.
        MenuItem[] items = new MenuItem[7];
        Conversion[] convs = getValueObject().getConversions();

        for (int i = 0; i < convs.length; i++) {
            items[i] = createUnitsButton(rightPanel, convs[i]);
        }

        items[6] = createCancelButton(rightPanel);

        return new Menu("", items);
    }

    String getParsedText() {
        // For example, "12.5 mm" yields "12.5".
        if (getText().indexOf(" ") == -1) {
            return getText();
        }

        //If the entry includes units, strip them
        StringTokenizer tokenizer = new StringTokenizer(getText(), " ");

        return tokenizer.nextToken();
    }

    public ValueInterface getValue() {
        return value;
    }

    public void refreshValue() {
        // Repaints the value before re-entering adjust mode, so valueChanged updates resume on the
        // current text.
        setTextFromActuator();
        setAdjustMode(true);
    }
}
