package britevan.gui.widgets;

/**
 * The almost-standard DataListener for ELists
 */
public interface EListDataListener {
  
  /**
   * Called with no detail of what changed, so listeners should re-read the whole model.
   */
  public void contentsChanged(EListDataEvent e);
  
}
