package britevan.gui.menu;

import britevan.gui.MenuSymbol;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 A button that is clicked on, and which brings some other menu into
 the panel.
*/

public abstract class MenuButton extends ActionButton {

  public MenuButton(String text, String help) {
    super(text, help);
    addActionListener(new MenuListener());
  }

  /**
   * The chosen menu opens in the panel's other menu, not in the one holding this button.
   */
  void installMenu(MenuPanel menuPanel) {
    menuPanel.getOtherMenu().installMenu(getMenu());
  }

  /**
   * Draws a menu symbol, meaning that clicking
   * on this button will open a new menu.
   */
  protected void drawExtras(Graphics g, int x, int y, int width, int height) {
    MenuSymbol.draw(g, x, y, width, height);
  }

  public abstract Menu getMenu();

  /**
   * Delegates to Menu.setMenuItem, so positions of 7 or more are silently dropped.
   */
  public void addMenuItem(int position, MenuItem item) {
    getMenu().setMenuItem(item, position);
  }

  private static class MenuListener implements ActionListener {
    public void actionPerformed(ActionEvent evt) {
      // The listener is shared, so the button comes from the event source; it assumes the button
      // is inside a menu panel.
      MenuButton down = (MenuButton) evt.getSource();
      MenuPanel mp = down.getMenuPanel();
      mp.focusButton(down);
      down.installMenu(mp);
      mp.repaint();
    }
  }
}
