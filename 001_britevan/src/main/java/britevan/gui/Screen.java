package britevan.gui;

import britevan.gui.menu.MenuItem;
import britevan.gui.menu.MenuPanel;

import java.awt.event.KeyEvent;

/**
 * GUI screen.
 */
public abstract class Screen {

    private ScreenManager screenManager;


    /**
     * Installs this screen.
     * @param screenManager screen manager
     */
    public void installScreen(ScreenManager screenManager) {
        this.screenManager = screenManager;
        // The manager is stored before the panels are read, so getScreenManager already works in
        // overrides that call super first.
        MenuPanel[] menuPanels = new MenuPanel[]{ this.screenManager.getLeftMenuPanel(),
						  this.screenManager.getRightMenuPanel() };
	// Either panel may be null; only the panels present are cleared, so each screen starts with
	// empty menus.
	for( int i = 0; i < menuPanels.length; i++ ){
	    if( menuPanels[i] != null )
		menuPanels[i].clear();
	}
    }


    /**
     * Uninstalls this screen.
     * @param screenManager screen manager
     */
    public void uninstallScreen(ScreenManager screenManager) {
        // After this, getHelpContext and pressHomeButton fail with a NullPointerException until
        // the screen is installed again.
        this.screenManager = null;
    }


    /**
     * Gets the screen manager.
     * @return screen manager
     */
    public ScreenManager getScreenManager() {
        return screenManager;

    }


    /**
     * Handles key stroke.
     * @param keyEvent key event
     */
    public void keyPressed(KeyEvent keyEvent) {
    }


    /**
     * Gets help context string for the screen.
     * @return help context
     */
    public String getContextId() {
        return getClass().getName();
    }


    /**
     * Gets context sensitive help documentation id string.
     * This doc is chosen as first of:
     * - selected button within right or left menu panel
     * - context id of the screen itself
     * @return help context
     */
    public String getHelpContext() {
	// The right panel is checked before the left, so a selected right item wins when both have
	// one.
	String result = getHelpContextFromMenuPanel( screenManager.getRightMenuPanel() );
	if( result != null )
	    return result;

	result = getHelpContextFromMenuPanel( screenManager.getLeftMenuPanel() );
	if( result != null )
	    return result;

	// Falls back to the class name, e.g. "britevan.gui.SplashScreen".
	return getContextId();
    }

    private String getHelpContextFromMenuPanel(MenuPanel menuPanel)
    {
	if( menuPanel != null ){
	    MenuItem menuItem = menuPanel.getSelectedItem();
	    if( menuItem != null ){
		return menuItem.getContextId();
	    }
	}
	return null;
    }


    /**
     * Gets a context string for a given item within this context.
     * @param item item within this context
     * @return context sensitive help text
     */
    public String getContextString(String item) {
        // For item "freq" on this class the result is "britevan.gui.Screen.freq".
        return getClass().getName() + "." + item;
    }


    protected void pressHomeButton() {
	// Needs an installed screen and a non-null left panel; button 0 is treated as the home button.
	getScreenManager().getLeftMenuPanel().invokeButton( 0 );
    }

}
