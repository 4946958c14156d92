package britevan.gui.insertionloss;

import britevan.gui.ActuatorEditor;
import britevan.gui.MeasurementScreen;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.marker.MarkerButtonFactory;
import britevan.gui.menu.ClearCalButton;
import britevan.gui.menu.LevelButtonFactory;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuButton;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.SimpleMenuButton;
import britevan.measurement.Command;
import britevan.measurement.CommonLossMeasurementSettings;
import britevan.measurement.TwoPortInsertionLossMeasurementSettings;
import britevan.util.Text;

import java.io.PrintWriter;

/**
* 
* Abstract class CommonLossScreen contains the common infrastructure for
* building the user interface screens common to the various loss
* measurements currently supported (return loss, one port insertion loss, two
* port insertion loss.)
*
**/
abstract class CommonLossScreen extends MeasurementScreen {
    static final String COMMAND_PROCESSOR_KEY_SRCLVL = "srcAmp";
    static final String COMMAND_PROCESSOR_KEY_SRCLVL_AUTO = "autoSrcAmp";

    /**
     * Subclasses must assign this in setupAnalyzer before buildLeftMenu reads it.
     */
    MarkerButtonFactory markerButtonFactory; // CommonLossScreen subclasses
                                             // share the same marker
                                             // editing infrastructure.
    

    /**
    * Builds the setup button and its menu. This part of the screen is the
    * same for all of the loss-measuring screens.
    *
    * @param settings the settings object for whatever loss measurement
    * will be used. Each loss measurement will have its own version of this.
    * @return a button opening the setup menu for loss measurements.
    **/
    protected SimpleMenuButton createSetupButton(CommonLossMeasurementSettings settings) {
        // The fourth slot is left null so the menu has a fixed four-item layout with an empty
        // position.
        MenuItem[] items = new MenuItem[4];
        items[0] = createClearCalButton();
        items[1] = createSourceLevelButton();
        items[2] = createInterferenceRejectionButton(settings.getInterferenceRejection());
        // Subclasses may return null from createSourceLevelButton, leaving slot 1 empty as well.
        items[3] = null;

        Menu setupMenu = new Menu(Text.Setup, items);
        return new SimpleMenuButton(Text.Setup, getContextString("setup"), setupMenu);
    }

    /**
    * Builds a button for the Avg/Sweep menu.
    *
    * @param settings the loss measurement settings object.
    * @return a button for the Avg/Sweep menu.
    **/
    protected MenuButton createAverageSweepButton(CommonLossMeasurementSettings settings) {
        return createAverageSweepButton(settings.getNumAverages(), settings.getAveraging());
    }

    /**
    * Creates a menu for adjusting the current trace's level in the loss
    * metrics screen (specifically, its reference level and scale division.)
    *
    * @param settings the loss measurement settings object.
    * @return a menu for the TraceAnalyzer that appears in the loss metrics
    * screen.
    **/
    protected MenuButton createLevelButton(CommonLossMeasurementSettings settings) {
        return new LevelButtonFactory(this, (TraceAnalyzer) getAnalyzer(),
                settings.getRefLevel(), settings.getScaleDiv(), false).createMinimalLevelMenu();
    }

    /**
    * Creates a button for a menu holding the start and stop frequency
    * editors and the calibrate button.
    *
    * @return the freq/n calibrate menu.
    **/
    protected MenuItem createCalFreqChanButton(CommonLossMeasurementSettings settings, String title, String menuTitle) {
        // Slot 0 is left empty and the Menu is built with 1 as its extra argument.
        MenuItem[] items = new MenuItem[4];
        items[0] = null;
        items[1] = createStartFreqButton(settings);
        items[2] = createStopFreqButton(settings);
        items[3] = createCalButton();
        Menu menu = new Menu(menuTitle, items, 1);
        return new SimpleMenuButton(title, getContextString("returnLossCalibrate"), menu);
    }

    ActuatorEditor createStopFreqButton(CommonLossMeasurementSettings settings) {
        return new ActuatorEditor(settings.getStopFrequency(),
                getContextString("insertionLossCalibrate.stopFrequency"));
    }

    ActuatorEditor createStartFreqButton(CommonLossMeasurementSettings settings) {
        return new ActuatorEditor(settings.getStartFrequency(),
                getContextString("insertionLossCalibrate.startFrequency"));
    }

    protected Command[] getInitialGetCommands() {
        return new Command[0];
    }

    public void saveData(PrintWriter pw) {
        ((TraceAnalyzer) getAnalyzer()).saveData(pw);
    }

    /**
     * This refreshes the two-port settings singleton whichever loss screen subclass is active,
     * unless a subclass overrides it.
     */
    protected void refreshMeasurementSettings() {
        TwoPortInsertionLossMeasurementSettings.instance().refresh();
    }

    abstract MenuItem createCalButton();

    abstract ClearCalButton createClearCalButton();

    protected abstract MenuItem createSourceLevelButton();
}
