/*
 * Menu button that holds one menu, which can be assigned only once, either at construction or
 * later by a subclass.
 */
package britevan.gui.menu;

public class SimpleMenuButton extends MenuButton
{
  private Menu menu;

  /* ---------------------------------------------------------------------------*/

  public SimpleMenuButton(String text, String contextString) {
    super(text, contextString);
  }

  public SimpleMenuButton(String text, String contextString, Menu menu) {
    super(text, contextString);
    setMenu(menu);
  }

  /**
   * Null throws NullPointerException and a second call throws IllegalStateException, so the menu
   * never changes once set.
   */
  protected void setMenu(Menu menu) {
    if (menu == null)
      throw new NullPointerException();
    if (this.menu != null)
      throw new IllegalStateException("setMenu() should only be called once");
    this.menu = menu;
  }


  public Menu getMenu() {
    return menu;
  }


}
