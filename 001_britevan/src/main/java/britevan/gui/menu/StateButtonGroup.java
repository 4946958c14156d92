package britevan.gui.menu;

/**
 * When a new button is selected in a group, the old one will get repainted
 * to eliminate the highlighted state.
 * </p>
 * A StateButtonGroup is responsible for keeping track of the button that is selected, but
 * the button itself must be updated with that information.
 * </p>
 */
public class StateButtonGroup {
  /**
   * Public and writable; changing it directly skips the repaint of the old and new buttons.
   */
  public MenuItem selectedButton;

  public boolean isSelected(MenuItem button) {
    return selectedButton == button;
  }

  public void selectButton(MenuItem button) {
    MenuItem lastButton = this.selectedButton;
    this.selectedButton = button;
    if (lastButton != null) {
      lastButton.repaintNow();
    }
    // Throws NullPointerException if button is null, after the field is already set.
    this.selectedButton.repaintNow();
  }

}
