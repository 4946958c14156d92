package britevan.gui.widgets;

/**
 * Almost like JList's ListModel, but with all the overhead
 * stripped out; this interface is a slightly subsetted version
 * of {@link javax.swing.ListModel}.  It's a List without a 
 * ListSelectionModel.
 */
public interface EListModel {
  
  public void addListDataListener(EListDataListener l);
  public void removeListDataListener(EListDataListener l);
  
  public int size();
  public Object getItem(int index);
  
  /**
   * Implementations are expected to notify listeners after inserting or deleting, as the default
   * model does.
   */
  public void insertItem(int index, Object item);
  public void deleteItem(int index);
  
  /**
   * Public so callers that change items outside insert and delete can notify listeners.
   */
  public void fireListDataChanged();
}
