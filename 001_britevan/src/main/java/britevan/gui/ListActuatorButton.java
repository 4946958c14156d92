package britevan.gui;

import britevan.gui.menu.ActionButton;
import britevan.gui.menu.ItemSelectionEvent;
import britevan.gui.menu.ItemSelectionListener;
import britevan.gui.menu.ListScreen;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.MenuPanel;
import britevan.gui.menu.PushButton;
import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.gui.widgets.DefaultEListCellRenderer;
import britevan.gui.widgets.DefaultEListModel;
import britevan.gui.widgets.EListCellRenderer;
import britevan.measurement.ListActuator;
import britevan.measurement.MeasurementFactory;
import britevan.util.Resources;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * A <CODE>ListActuatorButton</CODE> is a pushbutton that displays the name of a
 * <CODE>ListActuator</CODE> along with its current value.  Pressing the
 * button displays a <CODE>ListScreen</CODE> that allows the user to pick a
 * new value for the <CODE>ListActuator</CODE>.
 */
public class ListActuatorButton extends ActionButton {
    /**
     * The resource bundle is keyed by the ListButton class name, so this button shares
     * ListButton's resources. The class is looked up lazily and cached in listButtonClass.
     */
    private static final Resources res = 
        Resources.getResources(((ListActuatorButton.listButtonClass == null) ? 
                               (ListActuatorButton.listButtonClass = classForName("britevan.gui.menu.ListButton")) :
                               ListActuatorButton.listButtonClass).getName());

    public static final Font VALUE_FONT = res.getFont("valueFont");
    private static final DefaultEListCellRenderer DEFAULT_CELL_RENDERER =
        new DefaultEListCellRenderer() {
            protected String stringValue(Object value) {
                return ((Value)value).getLongLabel();
            }
        };
    private Vector listeners;
    /**
     * Read only when a list screen is built, so a renderer change affects the next popup and not
     * one already showing.
     */
    private EListCellRenderer cellRenderer = DEFAULT_CELL_RENDERER;
    /**
     * Kept in a field so the same instance can be removed in removeNotify; a new listener object
     * would not match the registered one.
     */
    public ValueListener valueListener;
    private ListActuator actuator;

    /**
     * Construct a new <code>ListActuatorButton</code> with the specified
     * <CODE>ListActuator</CODE>.
     *
     * @param actuator the <CODE>ListActuator</CODE> to be controlled.
     */
    public ListActuatorButton(ListActuator actuator, String tipText) {
        super(actuator.getLabel(), tipText);
        this.actuator = actuator;

        // The body text is set from the actuator now and refreshed again in addNotify, because
        // value changes while detached are not heard.
        setBodyText(actuator.toString());
        setBodyFont(VALUE_FONT);

        valueListener = new ValueListener() {
            public void valueChanged(ValueInterface value)
            {
                updateValue();
            }
        };

        // we're taking the place of SubMenuButton simply by
        // installing a screen when activated
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A fresh ListScreen is built on every press, so the list model and selected index
                // reflect the actuator at that moment.
                MeasurementFactory.instance().getScreenManager().
                        pushScreen(createListScreen());
            }
        });
    }

    /**
     * Called from the value listener as well as addNotify. The repaint is needed because only the
     * body text changes.
     */
    private void updateValue() {
        setBodyText( actuator.toString()  );
        repaint();
    }

    /**
     * The listener is registered only while the button is on a panel and is removed in
     * removeNotify, so a detached button does not keep receiving updates.
     */
    public void addNotify( MenuPanel panel ) {
        super.addNotify(panel);

        actuator.addValueListener( valueListener );
        // Catches up on any value change that happened while the button was not listening.
        updateValue();
    }

    public void removeNotify() {
        super.removeNotify();

        actuator.removeValueListener( valueListener );
    }

    private ListScreen createListScreen() 
    {
        ItemSelectionListener screenListener = new ItemSelectionListener() 
        {
            public void itemSelected(ItemSelectionEvent e) 
            {
                // The value goes to the actuator first, so the body text is already updated when
                // the extra listeners are called.
                actuator.send((ValueInterface)e.getValue());

                MenuPanel myPanel = getMenuPanel();
                // The button may have left its panel while the list screen was up; focus is
                // restored only if a panel is still present.
                if (myPanel != null) {
                    myPanel.focusButton( ListActuatorButton.this );
                }

                // Pass this off to anyone else interested
                for (int i = 0; listeners != null && 
                                i < listeners.size(); 
                     i++) 
                {
                    ((ItemSelectionListener)listeners.elementAt(i))
                        .itemSelected(e);
                }
            }
        };

        // Create the list model
        DefaultEListModel listModel = createListModel( actuator);

        // The list opens with the actuator's current selection highlighted.
        return new ListScreen( listModel, 
                               actuator.getSelectedValueIndex(), 
                               screenListener, 
                               actuator.getLabel(),
                               cellRenderer ) {

                // Override the parent's implementation of returning
                // to the screen manager (the cancel button only)
                // so the focus is saved, too
                protected MenuItem makeCancelButton() {
                    // The cast assumes the parent's cancel item is a PushButton.
                    ActionButton cancelButton =
                        (PushButton) super.makeCancelButton();
                    cancelButton.addActionListener(
                        new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                // As in the selection path, focus is restored only if a menu
                                // panel is still present.
                                MenuPanel myPanel = ListActuatorButton.this.getMenuPanel();
                                if (myPanel != null) {
                                    myPanel.focusButton(ListActuatorButton.this);
                                }
                            }
                        }
                    );
                    return cancelButton;
                }
            };
    }

    /**
     * Change the EListCellRenderer used in the popup ListScreen.  This routine
     * must be called before the ListScreen is created.  By default we use a
     * DefaultEListCellRenderer.  A more specialized renderer can be provided
     * to allow text to be displayed in a non-default color or font for certain
     * list items.
     *
     * @param renderer a cell renderer
     */
    public void setCellRenderer(EListCellRenderer renderer) {
        cellRenderer = renderer;
    }

    /**
     * Fill a list model with the current list of possible values.  This
     * routine is called just before the ListScreen is presented so it may be
     * appropriate to acquire the list model from the analyzer at this point.
     * By default, this routine merely uses the list attached to this buttons
     * actuator.
     */
    protected DefaultEListModel createListModel(ListActuator actuator) {
        return new DefaultEListModel(actuator.getValueList());
    }

    /**
     * Paint the tag to the right of the string in the button
     * to indicate that this button presents a menu.
     */
    protected void drawExtras(Graphics g, int x, int y, int width, int height) {
        super.drawExtras(g, x, y, width, height);
        MenuSymbol.draw(g, x, y, width, height);
    }

    /**
     * Register an <CODE>ItemSelectionListener</CODE> to be notified
     * when a <CODE>ListActuatorButton</CODE> is selected.
     *
     * @param itemSelectionListener the listener to add.
     */
    public void addItemSelectionListener(ItemSelectionListener itemSelectionListener)
    {
        // The vector is created on first use, so a button with no extra listeners allocates none.
        if(listeners==null)
            listeners = new Vector();
        listeners.addElement(itemSelectionListener);
    }

    /**
     * Get the EListCellRenderer used by the popup ListScreen.  By default a
     * DefaultEListCellRenderer is used.
     *
     * @return the current EListCellRenderer.
     */
    protected EListCellRenderer getCellRenderer() {
        return cellRenderer;
    }

    static Class listButtonClass;
    /**
     * Turns the checked ClassNotFoundException into an Error, so a missing class fails during
     * class initialization.
     */
    static Class classForName( String className ) {
        try {
            return Class.forName(className);
        } catch( ClassNotFoundException cnfe ) {
            throw new NoClassDefFoundError( cnfe.getMessage() );
        }
    }
}
