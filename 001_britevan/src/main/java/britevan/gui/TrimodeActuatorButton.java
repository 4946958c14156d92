/*
 * A multi-state actuator button that steps a list actuator through its values on each press. Each
 * list value is paired, by index, with a display value that is shown as the body text. While the
 * button is focused and the selected slot has a display value that is not read-only, a ValueField
 * lets the user edit it. A key that the next display value accepts first advances the list and is
 * then forwarded to the field. addNotify registers the key and value listeners, and removeNotify
 * removes them again, so the two calls come in pairs.
 */
package britevan.gui;

import britevan.gui.menu.MenuPanel;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.gui.widgets.ValueField;
import britevan.measurement.ListenableValue;
import britevan.measurement.MeasurementFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * ListActuatorButton that cycles through the values of a list actuator
 * and allows manual entry of the display value belonging to the
 * selected list value.
 */
public class TrimodeActuatorButton extends MultiStateActuatorButton {

    static final int MANUAL = 0;
    static final int AUTO = 1;

    /**
     * Same object as the actuator given to super, kept with its list type for selection index,
     * value list and listeners.
     */
    protected ValueListInterface listActuator;

    private KeyListener keyListener;

    /** The text field shown while the selected value is editable. */
    ValueField valueField;

    /**
     * Parallel to the actuator's value list: slot i is shown when list value i is selected. A null
     * slot has no body text and cannot be edited.
     */
    private ValueInterface[] displayValues;

    /**
     * Registered on the actuator and on each non-null display value, so a change of selection or
     * of a shown value rewrites the body text.
     */
    private ValueListener bodytextUpdater = new ValueListener() {
        public void valueChanged(ValueInterface vi) {
            updateBodyText();
            repaint();
        }};

    /**
     * Registered only on the actuator, so the edit field is rebuilt for the newly selected index.
     */
    private ValueListener valueShowUpdater = new ValueListener() {
        public void valueChanged(ValueInterface vi) {
            updateValueField();
        }};

    /**
     * -1 marks no index as read-only, because selected indexes start at 0.
     */
    private int readOnlyValueIndex = -1;

    public TrimodeActuatorButton(ValueListInterface actuator,
                                 String labelKey,
                                 ValueInterface editableValue) {
        super(actuator, labelKey);
        listActuator = actuator;

        // Two-slot form: list value 0 has no display value and list value 1 shows editableValue.
        // It fits an actuator whose selected index is 0 or 1.
        this.displayValues = new ValueInterface[] { null, editableValue };
        keyListener = createKeyListener();
    }

   public TrimodeActuatorButton(ValueListInterface actuator,
                                 String labelKey,
                                 ValueInterface[] editableValues) {
        super(actuator, labelKey);
        // For example, three list values with {null, a, b} pass this check and the null check
        // below, while {null, null, b} throws.
        if (editableValues.length != actuator.getValueList().length) {
            throw new RuntimeException
                ("editableValues.length must match number of values in the list actuator");
        }
        int numberOfNulls = 0;
        for (int i=0; i < editableValues.length; i++) {
            if (editableValues[i] == null) {
                numberOfNulls += 1;
            }
        }
        if (numberOfNulls > 1) {
            throw new RuntimeException
                ("A TriModeActuatorButton can only have 1, null displayValue");
        }

        listActuator = actuator;

        this.displayValues = editableValues;
        keyListener = createKeyListener();
    }

    protected KeyListener createKeyListener() {
        return new KeyAdapter() {
                public void keyPressed(KeyEvent keyEvent) {
                    ValueInterface nextVal = getNextDisplayValue();
                    boolean modifierDetected = (keyEvent.getModifiers() &
                            (java.awt.event.InputEvent.SHIFT_MASK |
                            java.awt.event.InputEvent.CTRL_MASK |
                            java.awt.event.InputEvent.ALT_MASK)) != 0;
                    // Starts an edit only for an unconsumed key, pressed while the current value
                    // is not editable and with no Shift, Ctrl or Alt held, whose character the
                    // next display value's palette accepts.
                    if (!keyEvent.isConsumed() &&
                        !isCurrentValueEditable() &&
                        nextVal != null &&
                        nextVal.getPalette().containsCharacter(keyEvent.getKeyChar()) &&
                        !modifierDetected) {
                        // Advancing first, then forwarding the key to a field if one now exists,
                        // makes the typed character the start of the new value. Consuming the key
                        // keeps it from being handled again.
                        goToNextValue();
                        if (valueField != null) {
                            valueField.keyPressed(keyEvent);
                            keyEvent.consume();
                        }
                    }
                }
            };
    }

    public void addNotify(MenuPanel mp) {
        super.addNotify(mp);
        // The listener is on the screen manager, not on this button, and keyPressed does no focus
        // check of its own.
        MeasurementFactory.instance().getScreenManager().addKeyListener(keyListener);
        for (int i=0; i < displayValues.length; i++) {
            ListenableValue value = (ListenableValue)displayValues[i];
            if (value != null) {
                value.addValueListener(bodytextUpdater);
            }
        }
        listActuator.addValueListener(bodytextUpdater);
        listActuator.addValueListener(valueShowUpdater);
        // Body text and field are brought in line with the current selection now, as the listeners
        // only react to later changes.
        updateBodyText();
        updateValueField();
    }

    public void removeNotify() {
        // The field is hidden first, so no ValueField stays on screen after the button is removed.
        hideField();
        MeasurementFactory.instance().getScreenManager().removeKeyListener(keyListener);
        for (int i=0; i < displayValues.length; i++) {
            ListenableValue value = (ListenableValue)displayValues[i];
            if (value != null) {
                value.removeValueListener(bodytextUpdater);
            }
        }
        listActuator.removeValueListener(bodytextUpdater);
        listActuator.removeValueListener(valueShowUpdater);
        super.removeNotify();
    }

    public ValueInterface[] getDisplayValues() throws CloneNotSupportedException {
        return displayValues.clone();
    }

    private void updateBodyText() {
        ValueInterface vi = (displayValues[listActuator.getSelectedValueIndex()]);
        String bodyText = (vi == null) ? "" : vi.toString();
        setBodyText(bodyText);
    }

    public int intValue() {
        ValueInterface value = displayValues[listActuator.getSelectedValueIndex()];
        // Integer.MIN_VALUE means the selected list value has no display value.
        return (value == null ? Integer.MIN_VALUE : value.intValue());
    }

    public void actionPerformed(ActionEvent e) {
        if (!isFocused()) {
            getMenuPanel().focusButton(this);
            // Don't automatically go to the next value if the user
            // is typing here.
            if (!isCurrentValueEditable()) goToNextValue();
        } else {
            goToNextValue();
        }
        repaint();
    }

    final boolean isCurrentValueEditable() {
        // Editable means the selected slot is non-null and is not the read-only index.
        return displayValues[listActuator.getSelectedValueIndex()] != null &&
            (listActuator.getSelectedValueIndex() != readOnlyValueIndex);
    }

    final void goToNextValue() {
        ValueInterface vi = getNextListValue();
        listActuator.setValueObject(vi);
        listActuator.send();
    }

    private ValueInterface getNextListValue() {
        return nextValue(listActuator.getValueList());
    }

     final ValueInterface getNextDisplayValue() {
         return nextValue(displayValues);
    }

    private ValueInterface nextValue(ValueInterface [] vs) {
        // Wraps to 0 after the last index: with three values and index 2 selected, (2+1)%3 = 0.
        return vs[(listActuator.getSelectedValueIndex() + 1) % vs.length];
    }

    public boolean shouldValueShow() {
        ValueInterface vi = displayValues[listActuator.getSelectedValueIndex()];
        return (vi != null);
    }

    ValueField getValueField() {
        return valueField;
    }

    private void updateValueField() {
        // The old field is always discarded, so the field matches the current index and focus;
        // unfocused, valueField ends up null.
        hideField();
        showField();
    }

    private void showField() {
        int valueIndex = listActuator.getSelectedValueIndex();
        ValueInterface vi = displayValues[valueIndex];
        boolean isFocused = isFocused();
        if (isFocused && vi != null && readOnlyValueIndex != valueIndex) {
            valueField = new ValueField(vi);
            if (isFocused) {
                valueField.showField();
            }
        }
    }

    private void hideField() {
        if (valueField != null) {
            valueField.hideField();
            valueField = null;
        }
    }

    public void setFocused(boolean tf) {
        super.setFocused(tf);
        updateValueField();
    }

    public void setReadOnlyValueIndex(int index) {
        // Only takes effect at the next updateValueField; a field already shown stays visible.
        readOnlyValueIndex =  index;
    }
    
    KeyListener getKeyListener() {
	return keyListener;
    }
}
