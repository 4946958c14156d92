/*
 * Builds and pushes the list screen from which a user recalls a saved state. showRecallScreen
 * reads the readable states, sorts them by name and preselects the current state. It also wires in
 * a cell renderer that marks the power-up state. Picking an entry sends a "recall" command
 * carrying that state's name, and the static isActive flag is raised while the recall screen is
 * installed. StateSaver's list screen reuses the renderer and the sort-and-search helpers.
 */
package britevan.gui;

import britevan.gui.menu.ItemSelectionEvent;
import britevan.gui.menu.ItemSelectionListener;
import britevan.gui.menu.ListScreen;
import britevan.gui.widgets.DefaultEListCellRenderer;
import britevan.gui.widgets.DefaultEListModel;
import britevan.gui.widgets.EListCellRenderer;
import britevan.gui.widgets.EListModel;
import britevan.measurement.Command;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.SavedState;
import britevan.measurement.SavedStateList;
import britevan.util.Arrays;
import britevan.util.Comparator;
import britevan.util.StringComparator;
import britevan.util.Text;

public class StateRecaller {

    private static class RecallStateSelectionListener
            implements ItemSelectionListener {

        public void itemSelected(ItemSelectionEvent itemSelectionEvent) {
            SavedState stateToRecall
                    = (SavedState) itemSelectionEvent.getValue();
            Command command = new Command("recall");
            // The command names the state through its "config" property; StateSaver's "save"
            // command carries the name the same way.
            command.addProperty("config", stateToRecall.getName());
            MeasurementFactory.instance().getCommandProcessor().send(command);
        }

    }// class RecallStateSelectionListener


    public static class StateRecallerScreen extends ListScreen {

        public StateRecallerScreen(EListModel eListModel,
                                   int selectedIndex,
                                   ItemSelectionListener itemSelectionListener,
                                   String title,
                                   EListCellRenderer eListCellRenderer) {
            super(eListModel, selectedIndex, itemSelectionListener,
                    title, eListCellRenderer);
        }

        /* active through install and uninstall */
        public void installScreen(ScreenManager screenManager) {
            super.installScreen(screenManager);
            // The flag is set after super.installScreen and cleared before super.uninstallScreen,
            // so it is true only from a completed install until uninstall begins.
            isActive = true;
        }

        public void uninstallScreen(ScreenManager screenManager) {
            isActive = false;
            super.uninstallScreen(screenManager);
        }

    }// class StateRecallerScreen


    static class SavedStateCellRenderer extends DefaultEListCellRenderer {

        private final String powerUpState;

        public SavedStateCellRenderer(String powerUpState) {
            this.powerUpState = powerUpState;
        }

        protected String stringValue(Object object) {
            SavedState state = (SavedState) object;
            // The power-up state gets Text.Power_Up appended unless its name is literally
            // "Powerup". For example, with power-up state "Bench" that row reads "Bench" plus the
            // suffix, while a state named "Powerup" is shown as is.
            if( state.getName().equals(powerUpState)
                    && !state.getName().equals("Powerup") )
                return state.getName() + Text.Power_Up;
            return state.getName();

        }

    }// class SavedStateCellRenderer


    static class SavedStateNameComparator implements Comparator {

        private final Comparator stringComparator;

        public SavedStateNameComparator() {
            this.stringComparator = new StringComparator();
        }

        public int compare(Object first, Object second) {

            // first, ensure that the casts succeed
            // and then get the state names to compare
            SavedState firstState = (SavedState) first;
            // An argument that is not a SavedState throws ClassCastException here instead of being
            // compared.
            SavedState secondState = (SavedState) second;

            return stringComparator.compare(firstState.getName(),
                    secondState.getName());

        }

    }// class SavedStateNameComparator


    /**
     * Determine if the current screen in the stack is the state recaller.
     */
    public static boolean isActive = false;


    public static void showRecallScreen(final ScreenManager screenManager) {
        final SavedStateList list
                = MeasurementFactory.instance().getSavedStateList();
        final SavedState[] items = list.getReadableStates();
        // The index refers to the array as it stands after sorting, which is why the same items
        // array then builds the model. It is -1 when the current state is not among the readable
        // ones, and it is passed on unchanged.
        final int currentIndex
                = sortStatesAndGetCurrentStateIndex(items, list.getCurrentState());
        final DefaultEListModel recallStateModel = new DefaultEListModel(items);
        final ItemSelectionListener itemSelectionListener
                = new RecallStateSelectionListener();
        final ListScreen recallStateScreen
                = new StateRecallerScreen(recallStateModel,
                currentIndex,
                itemSelectionListener,
                Text.Recall_State,
                new SavedStateCellRenderer(list.getPowerUpState()));
        screenManager.pushScreen(recallStateScreen);
    }


    static int sortStatesAndGetCurrentStateIndex(final SavedState[] states,
                                                 final String currentStateName) {

        // then, sort them alphabetically by name
        Arrays.sort(states, new SavedStateNameComparator());

        // then, find the currently active state
        // so that we can select it by default.
        return search(states, currentStateName);

    }


    static int search(final SavedState[] states, final String name) {
        for( int i = 0; i < states.length; i++ ) {
            // The match is exact and case-sensitive; with duplicate names the first in sorted
            // order wins, and a name absent from the array, including null, yields -1.
            if( states[i].getName().equals(name) ) {
                return i;
            }
        }
        return -1;
    }

}// class StateRecaller
