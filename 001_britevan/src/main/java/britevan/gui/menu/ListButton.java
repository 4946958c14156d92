package britevan.gui.menu;

import britevan.gui.MenuSymbol;
import britevan.gui.Screen;
import britevan.gui.widgets.DefaultEListCellRenderer;
import britevan.gui.widgets.EListCellRenderer;
import britevan.gui.widgets.EListModel;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.SettingsModel;
import britevan.util.Resources;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 A button that offers a choice from a list and is associated with a
 measurement setting.
*/
public class ListButton extends PushButton implements ActionListener {

  /**
   * The class object is looked up once by name and cached in listButtonClass, so the resource
   * bundle is keyed by this class's fully qualified name.
   */
  private static final Resources res = Resources.getResources
    ((ListButton.listButtonClass == null ?
     (ListButton.listButtonClass = loadClass("britevan.gui.menu.ListButton")) :
     ListButton.listButtonClass).getName());

  private static final Color VALUE_COLOR = res.getColor("valueColor");
  private static final Color VALUE_COLOR_DISABLED =
      res.getColor("valueColorDisabled");
  public static final Font VALUE_FONT = res.getFont("valueFont");

  private ModelGetter modelGetter;
  private SettingsModel settingsModel;
  private String settingsModelProperty;
  protected EListCellRenderer cellRenderer;
  protected ItemSelectionListener selectionListener;
  private Updater updater;
  private boolean drawSelectedItem;

  public interface ModelGetter {
    EListModel getModel();
  }

  /**
   * Wraps a fixed list model so the simpler constructor can share the ModelGetter path; getModel
   * always returns the same instance.
   */
  private static class DirectAccessModelGetter implements ModelGetter {
    private final EListModel model;

    public DirectAccessModelGetter(EListModel model) {
      this.model = model;
    }

    public EListModel getModel() {
      return model;
    }
  }

  public ListButton(String buttonName,
                    String description,
                    EListModel model,
                    SettingsModel settingsModel,
                    String settingsModelProperty,
                    ItemSelectionListener selectionListener) {
    this(buttonName, description,
         new DirectAccessModelGetter(model),
         settingsModel, settingsModelProperty, selectionListener);
  }

  /**
   * The model is read through the getter each time it is needed, so a getter may hand back a
   * different list on each popup or repaint.
   */
  public ListButton(String buttonName,
                    String description,
                    ModelGetter modelGetter,
                    SettingsModel settingsModel,
                    String settingsModelProperty,
                    ItemSelectionListener selectionListener) {
    this(buttonName, description, settingsModel, settingsModelProperty);
    setModelGetter(modelGetter);
    setSelectionListener(selectionListener);
  }

  public ListButton(String buttonName, String description,
                    SettingsModel settingsModel, String settingsModelProperty) {
    super(buttonName, description);
    // Buttons show the selected item under their label by default.
    drawSelectedItem = true;
    cellRenderer = new DefaultEListCellRenderer();
    this.settingsModel = settingsModel;
    this.settingsModelProperty = settingsModelProperty;
    // The listener is created here but registered only while the button sits in a menu panel, so a
    // removed button stops repainting on setting changes.
    updater = new Updater();
    addActionListener(this);
  }

  /**
   * Adds the listener on every call; paired with removeNotify, each install must be matched by one
   * removal to avoid duplicate repaints.
   */
  public void addNotify(MenuPanel menuPanel) {
    super.addNotify(menuPanel);
    settingsModel.addPropertyChangeListener(updater);
  }

  public void removeNotify() {
    super.removeNotify();
    settingsModel.removePropertyChangeListener(updater);
  }

  public void setModelGetter(ModelGetter modelGetter) {
    this.modelGetter = modelGetter;
  }

  public void setSelectionListener(ItemSelectionListener selectionListener) {
    this.selectionListener = selectionListener;
  }

  /**
   * Get the settings model associated with this button.
   * This is the model that stores the current value to be shown.
   * The settings model property holds the int index of the
   * selected item to be shown on the button label.
   */
  public SettingsModel getSettingsModel() {
    return settingsModel;
  }

  /**
   * Get the settings model property name for the settings
   * model associated with this button.
   */
  public String getSettingsModelProperty() {
    return(settingsModelProperty);
  }

  /**
   * Get the selected index from the settings model.  This returns
   * the index of the selected item in the list model.
   */
  protected int getSelectedIndexFromModel() {
    return settingsModel.getInt(settingsModelProperty);
  }

  /**
   * Get the list model associated with this button.
   * This model returns the list of items to be shown on the
   * popup list.
   */
  public EListModel getModel() {
    return modelGetter.getModel();
  }

  /**
   * Without a menu panel the popup goes to the shared screen manager from MeasurementFactory
   * instead.
   */
  public void actionPerformed(ActionEvent e) {
    if (getMenuPanel() != null) {
      getMenuPanel().getScreenManager().pushScreen(createPopupScreen());
    } else {
      MeasurementFactory.instance().getScreenManager().
        pushScreen(createPopupScreen());
    }
  }

  /**
   * The popup starts on the index currently stored in the setting, so it opens with the shown
   * value highlighted.
   */
  Screen createPopupScreen() {
    return new ListScreen(getModel(), getSelectedIndexFromModel(),
                          selectionListener, getText(), cellRenderer);
  }

  /**
   * Same popup as createPopupScreen, with the select button relabelled after construction.
   */
  Screen createPopupScreenWithCustomSelectButton(String selectButtonText) {
    ListScreen listScreen = new ListScreen(getModel(), getSelectedIndexFromModel(),
                          selectionListener, getText(), cellRenderer);
    listScreen.setSelectButtonText(selectButtonText);
    return listScreen;
  }

  /**
   * Draws an indication of the selected list item and an
   * arrow to say "go to list".
   */
  protected void drawExtras(Graphics g, int x, int y, int width, int height) {
    // Draw selected item below button text unless drawSelectedItem is false
    if (drawSelectedItem) 
      drawItemText(g, getSelectedItemText(), x, y, width, height);
    drawMenuSymbol(g, x, y, width, height);
  }

  public boolean isDrawSelectedItem() {
    return drawSelectedItem;
  }

  public void setDrawSelectedItem(boolean draw) {
    drawSelectedItem = draw;
  }

  /**
   * Return the text of the selected list item.
   */
  protected String getSelectedItemText() {
    // Any index outside the list, such as -1 or a stale index after the list shrank, yields null
    // and so shows "???".
    Object selectedItem = getSelectedItem();
    if (selectedItem == null)
      return "???";
    return selectedItem.toString();
  }
  
  /**
   * Draws the indicated text below the button text.
   */
  protected void drawItemText(Graphics g, 
    String itemText, int x, int y, int width, int height) {
    g.setColor(isEnabled() ? VALUE_COLOR : VALUE_COLOR_DISABLED);
    g.setFont(VALUE_FONT);
    // The text is clipped to the button width before drawing so long item names cannot spill past
    // the button.
    itemText =  MenuItem.truncateToWidth
                       (g.getFontMetrics(), width, itemText);
    int nameAscent = getNameHeight(g);
    // The value sits below the name plus two lines of the value font; for example a name height of
    // 12 and a line height of 14 put the baseline at y + 40.
    g.drawString(itemText, x, y + nameAscent +
                 2 * g.getFontMetrics().getHeight());
  }

  /**
   * Draws the menu symbol for the change list.
   */
  protected void drawMenuSymbol(Graphics g, 
    int x, int y, int width, int height) {
    MenuSymbol.draw(g, x, y, width, height);
  }

  /**
   * Returns null instead of throwing when the stored index is negative or at least model.size().
   */
  public Object getSelectedItem() {
    EListModel model = getModel();
    int selectedItem = getSelectedIndexFromModel();
    Object result;
    if (selectedItem >= 0 && selectedItem < model.size()) { 
      result = model.getItem(selectedItem);
    } else { 
      result = null;
    }
    return result;
  }

  public ItemSelectionListener getSelectionListener() {
    return selectionListener;
  }

  public void setCellRenderer(EListCellRenderer cellRenderer) {
    this.cellRenderer = cellRenderer;
  }

  private class Updater implements PropertyChangeListener {
    public void propertyChange(PropertyChangeEvent evt) {
      // Only changes to this button's own property trigger a repaint; other settings in the same
      // model are ignored.
      if (settingsModelProperty.equals(evt.getPropertyName())) {
        repaint();
      }
    }
  }

  static Class listButtonClass;
  
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
