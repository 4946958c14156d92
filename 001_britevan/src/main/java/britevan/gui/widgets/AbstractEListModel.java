/*
 * Holds the listener list shared by list models and tells each registered listener when the
 * contents change; subclasses supply the storage and the item operations, and call
 * fireListDataChanged after they change it.
 */
package britevan.gui.widgets;

import java.util.Vector;

/**
 * An abstract class encapsulating event handlers common to
 * all EListModels.
 */
public abstract class AbstractEListModel implements EListModel {
  
  private Vector listDataListeners = new Vector(1);
  
  public void addListDataListener(EListDataListener listener) {
    listDataListeners.addElement(listener);
  }
  
  public void removeListDataListener(EListDataListener listener) {
    listDataListeners.removeElement(listener);
  }
  
  public void fireListDataChanged() {
    // The loop walks a copy, so a listener that adds or removes listeners inside contentsChanged
    // does not shift this iteration.
    Vector newVector = (Vector) listDataListeners.clone();
    for (int i = 0; i < newVector.size(); i++) {
      EListDataListener listener = (EListDataListener) newVector.elementAt(i);
      listener.contentsChanged(new EListDataEvent(this));
    }
  }
  
  public abstract void deleteItem(int index);

  public abstract void insertItem(int index, Object item);

  public abstract Object getItem(int index);

  public abstract int size();
  
}
