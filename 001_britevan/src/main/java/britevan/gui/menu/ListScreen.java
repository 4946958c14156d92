/*
 * Shows a titled, bordered list as a pushed screen and hands the chosen item to an
 * ItemSelectionListener. installScreen builds the right-hand menu first, then the list, then
 * registers for scroll wheel events and enables the select button to match the current selection;
 * uninstallScreen undoes the wheel registration and re-enables help. The wheel and the up and down
 * keys move the selection within the list's bounds, and Escape presses the cancel button. Pressing
 * select pops this screen and then reports the chosen index and item, together with the initial
 * index.
 */
package britevan.gui.menu;

import britevan.gui.BorderWrapper;
import britevan.gui.ELabel;
import britevan.gui.Screen;
import britevan.gui.ScreenManager;
import britevan.gui.html.HTMLHelpScreen;
import britevan.gui.wheel.ScrollWheelEvent;
import britevan.gui.wheel.ScrollWheelListener;
import britevan.gui.wheel.ScrollWheelManager;
import britevan.gui.widgets.EList;
import britevan.gui.widgets.EListCellRenderer;
import britevan.gui.widgets.EListModel;
import britevan.util.HydroBorderPainterConfig;
import britevan.util.Resources;
import britevan.util.Text;
import britevan.util.UIHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

/** Pop-up screen for choosing one item from a list.
 */

public class ListScreen extends Screen implements ScrollWheelListener {

  /**
   * The class object is loaded once into listScreenClass, and resources are looked up by its class
   * name.
   */
  private static final Resources res = Resources.getResources
    ((ListScreen.listScreenClass == null ?
     (ListScreen.listScreenClass = loadClass("britevan.gui.menu.ListScreen")) :
     ListScreen.listScreenClass).getName());
  protected static final Color TITLE_COLOR = res.getColor("titleColor");
  protected static final Font TITLE_FONT = res.getFont("titleFont");
  protected static final HydroBorderPainterConfig BORDER =
    res.getBorderConfig("border");

  protected final EListModel listModel;
  protected final EListCellRenderer cellRenderer;
  /** An item from the list will be passed to this. */
  protected final ItemSelectionListener selectionListener;
  /** Text on title bar identifying the category of items. */
  protected final String title;
  /** Which item, if any, should be selected. 
      A value of -1 means no item is preselected.  */
  protected final int initialSelectedIndex;

  protected EList list;
  private MenuItem selectButton;
  /** Label of the select button, kept for a screen relabelled before it is installed. */
  private String selectButtonText = Text.Select;
  private PushButton cancelButton;

  public ListScreen(EListModel listItems, int initialSelectedIndex,
                    ItemSelectionListener selectionListener,
                    String title,
            EListCellRenderer cellRenderer) {
    this.listModel = listItems;
    this.initialSelectedIndex = initialSelectedIndex;
    this.selectionListener = selectionListener;
    this.title = UIHelper.stripNewlines(title);
    this.cellRenderer = cellRenderer;
  }

  public void installScreen(ScreenManager sm) {
    super.installScreen(sm);
    // The menu is built before the list exists; this works because the select button reads the
    // list only when pressed.
    sm.getRightMenuPanel().installMenu(makeRightMenu());
    HTMLHelpScreen.setHelpEnabled(false);

    JPanel contents = new JPanel();
    contents.setLayout(new BorderLayout());
    contents.add(new ELabel(title,
                            TITLE_COLOR, TITLE_FONT),
                 BorderLayout.NORTH);
    list = new EList(listModel);
    list.setCellRenderer(cellRenderer);
    list.select(initialSelectedIndex);
    contents.add(list, BorderLayout.CENTER);
    sm.installDisplay(new BorderWrapper(contents, BORDER, true));

    // This registration and the help disabling above are undone in uninstallScreen.
    ScrollWheelManager.instance().addScrollWheelListener(this);
    // This runs last because it needs both the select button and the list built above.
    selectedItemChanged();
  }

  protected Menu makeRightMenu() {
    // Seven slots, matching Menu.MAXIMUM_MENU_SIZE: select goes in the first slot, cancel in the
    // last, and the null slots stay empty.
    return new Menu("",
                    new MenuItem[] { makeSelectButton(selectButtonText),
                                     null,
                                     null,
                                     null,
                                     null,
                                     null,
                                     makeCancelButton()
                                   }
                                    );
  }

  public void uninstallScreen(ScreenManager sm) {
    ScrollWheelManager.instance().removeScrollWheelListener(this);
    HTMLHelpScreen.setHelpEnabled(true);
    super.uninstallScreen(sm);
  }

  protected MenuItem makeSelectButton(String title) {
    selectButton = new PushButton(title, getContextString(""),
                                       new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        int selectedIndex = list.getSelectedIndex();
        Object selectedItem;
        // An index of -1 means nothing is selected, so the event carries a null item.
        if (selectedIndex != -1) {
          selectedItem = listModel.getItem(selectedIndex);
        } else {
          selectedItem = null;
        }
        // The screen is popped before the listener runs, so the listener sees the screen stack
        // without this list.
        getScreenManager().popScreen();
        selectionListener.itemSelected
          (new ItemSelectionEvent(selectedIndex,
                                  selectedItem,
                                  listModel,
                                  initialSelectedIndex));
      }});
      return selectButton;
  }

  // Enables the select button only while an item is selected.
  protected void selectedItemChanged() {
    // When the list has no selection, select is disabled, so it cannot report an index of -1 from
    // the button.
    selectButton.setEnabled(list.getSelectedIndex() != -1);
  }

  protected MenuItem makeCancelButton() {
    cancelButton = PushButton.createPopScreenCancelButton(getScreenManager());
    return cancelButton;
  }

  protected MenuItem makeBackButton() {
    return new PushButton(Text.Back, getContextString(""),
                                       new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        getScreenManager().popScreen();
      }});
  }

  public void scrollWheelMoved(ScrollWheelEvent evt) {
    // The wheel's units go straight to scrollList, so one wheel step moves the selection by one
    // row.
    scrollList(evt.getUnitsMoved());
    evt.consume();
  }

  public void scrollWheelMoveComplete() {}

  public void keyPressed(KeyEvent evt) {
    if (evt.getKeyCode() == KeyEvent.VK_UP) {
      scrollList(-1);
      evt.consume();
    } else if (evt.getKeyCode() == KeyEvent.VK_DOWN) {
      scrollList(+1);
      evt.consume();
    } else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
      cancelButton.press();
      evt.consume();
    }
  }

  /** Positive units means scroll down.  Negative, up. */
  private void scrollList(int units) {
    // The result is clamped to the list's bounds. For example, with 4 items and row 3 selected, +1
    // gives 4, which is clamped to 3; with nothing selected (-1), -1 gives -2, which is clamped to
    // 0. With an empty list, last is -1, so sel ends at -1.
    int sel = list.getSelectedIndex() + units;
    int last = list.getItemCount() - 1;
    if (sel < 0) sel = 0;
    if (sel > last) sel = last;
    list.select(sel);
    selectedItemChanged();
  }

  public String getSelectButtonText() {
    // This reads the installed button, so installScreen must have run first.
    return selectButton.getText();
  }
  
  public void setSelectButtonText(String text) {
    selectButtonText = text;
    // Before installScreen the button doesn't exist yet, so the stored text is used when
    // makeRightMenu builds it.
    if (selectButton != null)
      selectButton.setText(text);
  }

  public EListModel getListModel() {
    return listModel;
  }

  public void setSelectedIndex(int index) {
    // Needs the list that installScreen creates.
    list.select(index);
  }
  
  public int getSelectedIndex() {
    return list.getSelectedIndex();
  }

  static Class listScreenClass;
  
  /**
   * The checked ClassNotFoundException is rethrown as an unchecked NoClassDefFoundError, so the
   * static initializer can call this method.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
