package britevan.gui;

import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

/**
 * Manages menus, display and screen stack.
 */
public interface ScreenManager {

    /**
     * Loads specified screen on top of the screen stack
     * without pushing the current screen upon the stack.
     * @param screen screen to load
     */
    void loadScreen(Screen screen);


    /**
     * Pushes a screen on top of the current screen.
     * @param screen new screen
     */
    void pushScreen(Screen screen);

    /**
     * Takes no arguments and returns nothing.
     */
    void printScreen();

    /**
     * Pops top screen off of the screen stack. Next screen is uninstalled.
     */
    void popScreen();


    /**
     * Gets current screen
     * @return current screen
     */
    Screen getCurrentScreen();


    /**
     * Gets screen stack
     * @return Vector
     */
    Vector getScreenStack();


    /**
     * Gets handler for status bar.
     * @return status handler
     */
    StatusHandler getStatusHandler();


    /**
     * Handles key stroke.
     * @param keyEvent key event
     */
    void keyPressed(KeyEvent keyEvent);


    /**
     * Gets left menu panel.
     * @return left menu panel
     */
    MenuPanel getLeftMenuPanel();


    /**
     * Gets right menu panel.
     * @return right menu panel
     */
    MenuPanel getRightMenuPanel();


    /**
     * Installs menu on right.
     * @param rightMenu right menu
     */
    void installRightMenu(Menu rightMenu);


    /**
     * Clears menu on right.
     */
    void clearRightMenu();


    /**
     * Installs menu on left.
     * @param leftMenu left menu
     */
    void installLeftMenu(Menu leftMenu);


    /**
     * Installs component into main display area.
     * @param displayComponent main display area
     */
    void installDisplay(Component displayComponent);


    /**
     * Gets installed display component.
     * @return installed display component
     */
    Component getInstalledDisplay();


    /**
     * Displays the remote-controlled icon.
     * @param enabled remote-controlled icon?
     */
    void setLocalEnabled(boolean enabled);


    /**
     * Determines if in local control mode or not.
     * @return true if local control enabled
     */
    boolean isLocal();


    /**
     * Gets context sensitive help documentation id string.
     * @return help context
     */
    String getHelpContext();


    /**
     * Installs component into fullscreen, overriding display area
     * and removing menu panels and status bar
     * @param component component to fill GUI 
     */
    void installFullscreenComponent(Component component);


    /**
     * Uninstalls fullscreen component, replacing it with previous
     * display component and menu panels
     */
    void uninstallFullscreenComponent();

    /**
     * @return Title of previous screen's left menu or null if title not associated.
     */
    String getPreviousScreenMenuTitle();
    
    /**
     * Installs component into entry field of status line.
     * @param field entry field for the status line
     */
    void installField(final EntryField field);



    /**
     * Takes no arguments; installField is its counterpart.
     */
    void uninstallField();


    /**
     * Repaints the screen without waiting for Swing's repaint cycle.
     */
    void repaintImmediately();

    /**
     * Key listeners are added and removed through the manager as a pair, so each added listener
     * should be removed with the same reference.
     */
    void addKeyListener(KeyListener l);
    void removeKeyListener(KeyListener l);

    /**
     * Reports GPS lock state, alongside the color used for its indicator dot.
     */
    boolean isGpsLocked();
    Color getGpsDotColor();

}
