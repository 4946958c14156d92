package britevan.gui.menu;

import britevan.gui.html.HTMLHelpScreen;
import britevan.util.Text;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A SubMenuButton is a button intended to take the user to a SubMenu of items when pressed.
 * <p>
 * When a SubMenu is set to a SubMenuButton, a cancel button appears at a certain location
 * that will take the user back to the previous menu.  The cancel button title is defaulted
 * to "Cancel", but is updateable via setCancelButtonTitle.
 * <p>
 * A subMenu is set to a SubMenuButton using the setMenu method.  This is so
 * the subMenu location reservations are asserted and so the cancelButton can be generated.
 */
public class SubMenuButton extends SimpleMenuButton
{
  /**
   * Zero-based index, so the cancel button is the seventh slot.
   */
  final int CANCEL_BUTTON_MENU_LOCATION = 6;  // the 7th button down

  private Menu previousMenu;
  private PushButton cancelButton;
  private ActionListener cancelButtonListener;
  private boolean helpEnabled = false;
  private MenuPanel installedMenuPanel;

  public SubMenuButton(String text, String contextString, Menu menu) {
    this(text, contextString, menu, false);
  }

  /**
   * @param helpEnabled whether it should be possible to enter help from this menu.
   */
  public SubMenuButton(String text, String contextString, Menu menu, boolean helpEnabled) {
    super(text, contextString, menu);
    this.helpEnabled = helpEnabled;
  }


  protected void setMenu(Menu menu) {
    super.setMenu(menu);
    ensureNoItemAtCancelLocation();
    // Help is switched to this menu's setting while the cancel button is shown and set back on
    // when it is removed.
    cancelButton = new PushButton(Text.Cancel, "cancel") {
      public void addNotify(MenuPanel menuPanel) {
        HTMLHelpScreen.setHelpEnabled(helpEnabled);
        super.addNotify(menuPanel);
      }
      public void removeNotify() {
        HTMLHelpScreen.setHelpEnabled(true);   // always enable help when we go back
        super.removeNotify();
      }
    };
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        installedMenuPanel.installMenu(previousMenu);
      }
    });
    menu.setMenuItem(cancelButton, CANCEL_BUTTON_MENU_LOCATION);
  }


  public void installMenu(MenuPanel menuPanel) {
    // The cancel button's listeners are added once, with the button; installs only set its target.
    addCancelListeners(menuPanel);
    // The current menu is kept so cancel can put it back.
    previousMenu = menuPanel.getMenu();
    menuPanel.installMenu(getMenu());
  }

  /**
   * To be called when the subMenu is installed
   */
  private void addCancelListeners(final MenuPanel menuPanel) {
    installedMenuPanel = menuPanel;
  }

  /**
   * CANCEL_BUTTON_MENU_LOCATION indicates the button that is replaced by the Cancel button
   * when a SubMenuButton is created.  This method throws an IllegalStateException if a button
   * is already occupying that location.
   */
  private void ensureNoItemAtCancelLocation() {
    int cancelLocation = CANCEL_BUTTON_MENU_LOCATION;
    MenuItem[] items = getMenu().getItems();
    // Only checked when the menu has exactly seven slots; shorter arrays skip the check.
    if (items.length == cancelLocation+1) {
      MenuItem cancelReplacedButton = getMenu().getItems()[cancelLocation];
      //This throw inhibits the user from building a SubMenuButton menu with 7 items
      if (cancelReplacedButton != null)
        throw new IllegalStateException("Trying to overwrite a button with a Cancel button in " +
                "SubMenuButton - button name : " + cancelReplacedButton.getText() +
                ", context id : " + cancelReplacedButton.getContextId());
    }
  }

  public String getSubText() {
    return getBodyText();
  }

  public void setSubText(String text) {
    // Null becomes an empty string so the body text is never null.
    if (text == null) text = "";
    setBodyText(text);
    repaint();
  }


  public void setCancelButtonTitle(String s) {
    cancelButton.setText(s);
  }

  public void setCancelButtonActionListener(ActionListener al) {
    // Only one extra cancel listener is allowed; it runs after the one that puts the menu back.
    if (cancelButtonListener != null) {
      throw new IllegalStateException("A cancel listener has already been set on this SubMenuButton");
    }
    cancelButtonListener = al;
    cancelButton.addActionListener(al);
  }


  public PushButton getCancelButton() {
    return cancelButton;
  }

}
