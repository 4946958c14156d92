/*
 * Keeps the items in a private array copied at construction, and replaces it on each insert or
 * delete with a new array one longer or shorter before notifying listeners.
 */
package britevan.gui.widgets;

/**
 * A default EList implementation hard-wired to an object array.
 */
public class DefaultEListModel extends AbstractEListModel {
  
  private Object[] items;
  
  public DefaultEListModel(Object[] items) {
    this.items = new Object[items.length];
    System.arraycopy(items, 0, this.items, 0, items.length);  
  }
  
  public int size() {
    return items.length;
  }
  
  public Object getItem(int index) {
    return items[index];
  }
  
  public void insertItem(int index, Object item) {
    // The index may equal the size, which appends the item at the end.
    if (index < 0 || index > items.length) {
      throw new IndexOutOfBoundsException("index " + index + " invalid, size=" + size());
    }
    Object[] newItems = new Object[items.length + 1];
    System.arraycopy(items, 0, newItems, 0, index);
    System.arraycopy(items, index, newItems, index + 1, items.length - index);
    newItems[index] = item;
    items = newItems;
    fireListDataChanged();
  }
  
  public void deleteItem(int index) {
    if (index < 0 || index >= items.length) {
      throw new IndexOutOfBoundsException("index " + index + " invalid, size=" + size());
    }
    Object[] newItems = new Object[items.length - 1];
    int cursor = index;
    System.arraycopy(items, 0, newItems, 0, cursor);
    // Copies the items after index down by one slot; deleting index 1 from [a, b, c] copies a,
    // then c, giving [a, c].
    System.arraycopy(items, index + 1, newItems, cursor + 0, newItems.length - cursor);
    items = newItems;
    fireListDataChanged();
  }
}
