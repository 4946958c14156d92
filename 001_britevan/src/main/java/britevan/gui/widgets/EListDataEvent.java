/*
 * Carries the model whose contents changed to each data listener.
 */
package britevan.gui.widgets;

public class EListDataEvent {
  
  private final EListModel model;
  
  public EListDataEvent(EListModel model) {
    this.model = model;    
  }
  
  public EListModel getModel() {
    return model;
  }
  
}
