/*
 * Holds a title, an array of item slots in which null marks an empty slot, and a default item
 * index that is -1 when none is set. setMenuItem puts an item into a slot below MAXIMUM_MENU_SIZE,
 * grows the array when needed, and attaches the new item to the panel the existing items already
 * belong to.
 */
package britevan.gui.menu;

public class Menu {
  public static final int MAXIMUM_MENU_SIZE = 7;

  private String title;
  private MenuItem[] items;
  private int defaultItem;

  public Menu(String title, MenuItem[] items) {
    this(title, items, -1);
  }

  public Menu(String title, MenuItem[] items, int defaultItem) {
    if(title == null || items == null) {
      throw new NullPointerException();
    }
    this.title = title;
    this.items = items;
    this.defaultItem = defaultItem;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public MenuItem [] getItems() {
    return items;
  }

  public int getDefaultItem() {
    return defaultItem;
  }

  public void setDefaultItem(int index) {
    defaultItem = index;
  }

  public boolean contains(MenuItem item) {
    return itemIndex(item) >= 0;
  }

  public int itemIndex(MenuItem item) {
    for(int i = 0; i < items.length; i++) {
      // Empty slots are skipped, and the first slot whose item is equal wins.
      if(items[i] != null && items[i].equals(item)) {
        return i;
      }
    }
    return -1;
  }

  public MenuItem setMenuItem(MenuItem menuItem, int index) {
    // An out-of-range index, such as 7, returns null and leaves the menu unchanged.
    if(index >= 0 && index < MAXIMUM_MENU_SIZE) {
      if ( items == null) {
          items = new MenuItem[index + 1];
      }
      if (menuItem !=  null) {
         // The panel comes from the first item that has one; if no item has a panel, the new item
         // is not attached.
         for (int i = 0; i <  items.length; i++) {
              if (items[i] != null && items[i].getMenuPanel() != null) {
                  menuItem.addNotify(items[i].getMenuPanel());
                  break;
              }
         }
      }
      // For example, with 3 slots and an index of 5, the array is copied into 6 slots, and slots 3
      // and 4 stay null.
      if(items.length < index + 1) {
        MenuItem[] replacementItems = new MenuItem[index + 1];
        for(int i = 0; i < items.length; i++) {
          replacementItems[i] = items[i];
        }
        items = replacementItems;
      }
      items[index] = menuItem;
      return menuItem;
    }
    return null;
  }

  public void setEnabled(boolean enabled) {
    MenuItem[] items = getItems();
    for (int i = 0; i < items.length; i++) {
      if (items[i] != null) {
        items[i].setEnabled(enabled);
      }
    }
  }

}
