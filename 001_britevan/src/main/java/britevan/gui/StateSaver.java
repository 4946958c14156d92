/*
 * Drives saving the instrument's current settings under a name the user chooses. The constructor
 * starts a background fetch of the writable saved states. It then pushes an edit screen prefilled
 * with the current state name, plus a second right-menu button that opens a pick list of existing
 * names. When the edited value changes, the name is checked against the prefetched list: an
 * existing name pushes a confirmation message first, and a new one sends a "save" command at once.
 * The existence check and the pick list both read the list through getStates, which waits up to
 * one second for the prefetch.
 */
package britevan.gui;

import britevan.gui.menu.AlphaEditScreen;
import britevan.gui.menu.ItemSelectionEvent;
import britevan.gui.menu.ItemSelectionListener;
import britevan.gui.menu.ListScreen;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.gui.widgets.DefaultEListModel;
import britevan.measurement.Command;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.SavedState;
import britevan.measurement.SavedStateList;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Text;
import britevan.util.TextMessage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class StateSaver {

    static Class stateSaverClass;

    final static Logger logger = LogManager.getLogger(stateSaverClass == null ?
            (stateSaverClass = loadClass("britevan.gui.StateSaver")) :
            stateSaverClass);

    /**
     * Set while the edit screen is installed and cleared when it is uninstalled.
     */
    public static boolean isActive = false;

    private AlphaEditScreen alphaEditScreen;


    /**
     * Each StateSaver has its own prefetcher, so a save session fetches the list once and every
     * later lookup in that session reuses it.
     */
    private StatePrefetcher prefetcher
            = new StatePrefetcher();

    static class StatePrefetcher {

        private SavedState[] states;
        private RuntimeException exception;

        private StatePrefetcher() {
        }

        public void fetch() {
            new Thread() {
                public void run() {
                    if( logger.isDebugEnabled() )
                        logger.debug("StatePrefetcher.run() fetching state list...");
                    doFetch();
                    if( logger.isDebugEnabled() )
                        logger.debug("StatePrefetcher.run() done fetching state list.");
                }
            }.start();
        }

        /**
         * Synchronized so getStates cannot read states or exception while they are being written;
         * notifyAll then wakes a getStates that is waiting for them.
         */
        final synchronized void doFetch() {
            try {
                states = MeasurementFactory.instance().getWritableSavedStates();
            }
            catch( RuntimeException e ) {
                exception = e;
            }
            notifyAll();
        }

        public synchronized SavedState[] getStates() {
            final long expire = System.currentTimeMillis() + 1000;
            try {
                while( states == null ) {
                    final long now = System.currentTimeMillis();
                    // A failed fetch leaves states null, so every call rethrows the same
                    // exception.
                    if( exception != null )
                        throw exception;
                    if( now >= expire ) {
                        logger.error("Timed out waiting for prefetched saved state list");
                        // On timeout the empty array is stored in states, so each later call
                        // returns it at once and stateExists reports false for any name.
                        return (states = new SavedState[0]);
                    }
                    // wait releases the lock so doFetch can enter; its notifyAll ends the wait
                    // once the states or the exception are set.
                    wait(expire - now);
                }
            }
            catch( InterruptedException e ) {
                // Interruption is handled like a timeout: an empty list is cached and returned.
                return (states = new SavedState[0]);
            }
            return states;
        }

    }

    protected Value getCorrectStateForDisplay() {
        String state = MeasurementFactory.instance().getSavedStateList().getCurrentState();
		
		// Show User instead of Factory Defaults or Powerup
        if (state.equals("FactoryDefaults")
            || state.equals("Powerup")) {
            // Only these two exact, case-sensitive names are replaced; any other current state is
            // shown as it is.
            state = "User";
        }
 
        return Value.createValue("Save state name", state);
    }

    public StateSaver(final ScreenManager screenManager) {
        // The fetch starts first so the list can load on its own thread while the edit screen is
        // built and in use.
        prefetcher.fetch();
        Value value = getCorrectStateForDisplay();
        alphaEditScreen = new AlphaEditScreen(value) {
            public void installScreen(ScreenManager screenManager) {
                super.installScreen(screenManager);
                isActive = true;
            }

            public void uninstallScreen(ScreenManager screenManager) {
                isActive = false;
                super.uninstallScreen(screenManager);
            }
        };
        alphaEditScreen.setSecondRightMenuItem(createStateListButton(screenManager));
        ValueListener valueListener = createValueChangeListener(screenManager);
        // The listener is attached before the screen is pushed, so changes made on that screen
        // reach the existence check.
        value.addValueListener(valueListener);
        screenManager.pushScreen(alphaEditScreen);
    }

    private ValueListener createValueChangeListener(final ScreenManager screenManager) {
        return new ValueListener() {
            public void valueChanged(ValueInterface value) {
                final String stateName = value.toString();
                // stateExists can block for up to a second while waiting on the prefetch.
                if( stateExists(stateName) ) {
                    // The message text has the chosen name substituted for $SETTINGS$, and nothing
                    // is saved unless the screen exits with result 2.
                    MessageScreen messageScreen = new MessageScreen(TextMessage.SCREEN_SYSTEM_SETTINGS_SAVE_CONFIRM, true, 3);
                    messageScreen.getHTMLRenderer().addVariableReplacment("$SETTINGS$", stateName);

                    MessageScreenListener listener = new MessageScreenListener() {
                        public void messageScreenExit(int result) {
                            // 2: the user confirmed overwriting
                            if( result == 2 ) {
                                save(stateName);
                            }
                        }
                    };
                    messageScreen.addListener(listener);
                    screenManager.pushScreen(messageScreen);
                }
                else {
                    save(stateName);
                }
            }
        };
    }

    private boolean stateExists(String nameToTest) {
        SavedState[] states = prefetcher.getStates();
        for( int i = 0; i < states.length; i++ ) {
            SavedState state = states[i];
            // Names are compared exactly and case-sensitively, so "user" does not match an
            // existing "User" and is saved without confirmation.
            boolean exists = state.getName().equals(nameToTest);
            if( exists )
                return true;
        }
        return false;
    }

    private void save(String stateName) {
        Command command = new Command("save");
        command.addProperty("config", stateName);
        MeasurementFactory.instance().getCommandProcessor().send(command);
    }

    private MenuItem createStateListButton(final ScreenManager screenManager) {
        ActionListener actionListener = new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // Each press builds a fresh list screen, which reads the same prefetched array.
                screenManager.pushScreen(createListScreen());
            }
        };
        return new PushButton(Text.Select_name_from_existing_save_states,
                "savedStateList",
                actionListener);
    }


    protected Screen createListScreen() {
        SavedState[] savedStates = prefetcher.getStates();
        // findIndexForState runs the name sort on savedStates before the model is built from that
        // same array, so the returned index matches the model rows.
        int selectedIndex = findIndexForState(savedStates);
        DefaultEListModel defaultEListModel = new DefaultEListModel(savedStates);
        ItemSelectionListener itemSelectionListener = createSelectionListener();

        SavedStateList list = MeasurementFactory.instance().getSavedStateList();
        ListScreen listScreen = new ListScreen(defaultEListModel,
                selectedIndex,
                itemSelectionListener,
                Text.Select_saved_state,
                new StateRecaller.SavedStateCellRenderer(list.getPowerUpState())
        );
        return listScreen;
    }

    protected int findIndexForState(SavedState[] savedStates) {
        int currentIndex
                = StateRecaller.sortStatesAndGetCurrentStateIndex(
                savedStates,
                MeasurementFactory.instance().getSavedStateList().getCurrentState());
        if( currentIndex == -1 ) {
            // got nothing? select the first element...
            currentIndex = 0;
        }
        return currentIndex;
    }

    private ItemSelectionListener createSelectionListener() {
        final ItemSelectionListener itemSelectionListener =
                new ItemSelectionListener() {
                    public void itemSelected(ItemSelectionEvent evnt) {
                        SavedState theState = (SavedState) evnt.getValue();
                        // Picking an entry only copies its name into the edit screen; no command
                        // is sent from here.
                        alphaEditScreen.setValue(theState.getName());
                    }
                };
        return itemSelectionListener;
    }


    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch( ClassNotFoundException x ) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }

}
