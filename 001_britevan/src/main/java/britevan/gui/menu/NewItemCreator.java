package britevan.gui.menu;

/**
 * Supplies fresh items for a MenuButton; each call is expected to return a new object.
 */
public interface NewItemCreator
{
  /**
   *
   * @return a new item to be added to a MenuButton
   */
  public Object createNewItem();
}
