/*
 * Runs a one-step wizard that calibrates two-port insertion loss. Installing the screen pauses the
 * running measurement, puts the mode actuator in calibration mode and shows a jumper-connection
 * panel. Its Continue and Cancel buttons stay disabled until the instrument sends an
 * "ilCalStarted" notify event. Continue shows a progress panel, adds a one-shot measurement
 * listener and sends a single command; the first measurement that follows installs completion and
 * error handlers and switches the mode to normalized. Completion, or an error on the "single"
 * command, clears both command-processor listeners and leaves the screen, and uninstalling resumes
 * measurement.
 */
package britevan.gui.calibration;

import britevan.gui.BorderedProgressIndicator;
import britevan.gui.DefaultProgressIndicator;
import britevan.gui.FixedPanel;
import britevan.gui.ProgressIndicator;
import britevan.gui.ScreenManager;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.measurement.Command;
import britevan.measurement.CommandListener;
import britevan.measurement.LongActuator;
import britevan.measurement.Measurement;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.MeasurementListener;
import britevan.measurement.TwoPortInsertionLossMeasurement;
import britevan.measurement.TwoPortInsertionLossMeasurementSettings;
import britevan.util.EventDispatchThread;
import britevan.util.Text;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class TwoPortInsertionLossCalibrateScreen extends AbstractCalibrateScreen {
    private static final String MEASUREMENT_NAME = Text.Two_Port_Loss;
    /**
     * Mode value written through setMode while the user connects the jumper for calibration.
     */
    private static final int CALIBRATE_INSERTION_LOSS = 8;
    /**
     * Mode value sent once the calibration sweep has produced a measurement; it is also handed to
     * the superclass constructor.
     */
    private static final int MEASURE_INSERTION_LOSS_NORMALIZED = 10;
    private Component[] calibratePanels;
    /**
     * Holds one progress panel, parallel to calibratePanels; both are indexed by currentStep.
     */
    Component[] waitPanels;
    /**
     * Reset to 0 in installScreen; Continue reads it to pick the wait panel and then increments
     * it.
     */
    int currentStep;
    private Menu firstRightMenu;
    private ProgressIndicator progressIndicator;
    private MenuItem continueButton, cancelButton;
    LongActuator _mode = TwoPortInsertionLossMeasurementSettings.instance().getMode();
    /**
     * Captured when the object is built, before installScreen switches the actuator to
     * CALIBRATE_INSERTION_LOSS, so Cancel can write the pre-calibration mode back.
     */
    private int _startMode = _mode.intValue();

    public TwoPortInsertionLossCalibrateScreen(MeasurementListener measurementListener) {
        super("antInsLoss", TwoPortInsertionLossMeasurement.class, MEASURE_INSERTION_LOSS_NORMALIZED, measurementListener);
    }

    @Override
    public void installScreen(final ScreenManager screenManager) {
        super.installScreen(screenManager);
        // The left menu has a title but an empty item array, so it offers no choices during
        // calibration.
        screenManager.installLeftMenu(new Menu(MEASUREMENT_NAME, new MenuItem[0]));
        continueButton = createContinueButton(screenManager);
        cancelButton = createCancelButton(screenManager);
        continueButton.setEnabled(false);
        cancelButton.setEnabled(false);
        // Seven slots: Continue first and Cancel last, with the five nulls between them.
        firstRightMenu = new Menu(Text.Normalize,
                new MenuItem[]{continueButton, null, null, null, null, null, cancelButton});
        currentStep = 0;
        configureWizard();
        // The measurement is paused before the mode changes, and uninstallScreen sends the
        // matching resume command.
        pauseMeasurement();
        // Both buttons start disabled and are enabled once the instrument
        // reports that the calibration has started.
        MeasurementFactory.instance().getCommandProcessor().setNotifyEventListener(new CommandListener() {

            // This listener is set, not added, so it replaces whatever notify listener the command
            // processor held; Continue later replaces it again.
            public void commandReceived(Command c) {
                if (c.getProperty("event").equals("ilCalStarted")) {
                    continueButton.setEnabled(true);
                    cancelButton.setEnabled(true);
                }
            }

        });

        // The mode is changed only after the notify listener is in place, so an "ilCalStarted"
        // event that follows the change is caught.
        setMode(CALIBRATE_INSERTION_LOSS);
        displayCurrentPanel(screenManager);
    }

    @Override
    public void uninstallScreen(ScreenManager screenManager) {
        // progressIndicator is created in configureWizard during installScreen, so this requires
        // that installScreen ran first.
        stopProgressTimer();
        // Remove the key listener from the components.
        registerGlobalKeyManagerAsKeyListener(screenManager);
        // Resume the measurement that was paused for calibration.
        MeasurementFactory.instance().getCommandProcessor().sendResumeCommand();
        // Now we restore the measurement listener saved by the super class.
        MeasurementFactory.instance().getMeasurementReader().addMeasurementListener(
                savedMeasurementListener, measurementClass);

        super.uninstallScreen(screenManager);
    }

    /**
     * Create the panels for calibration and for waiting.
     *
     */
    private void configureWizard() {
        // Each array has a single entry because the wizard has only one step.
        calibratePanels = new Component[1];
        waitPanels = new Component[1];
        calibratePanels[0] = installFirstPanel();
        waitPanels[0] = createWaitPanel();
    }

    /**
     * Create a cancel button
     * @return the cancel button
     */
    MenuItem createCancelButton(final ScreenManager screenManager) {

        // Cancel only restores the mode and pops the screen; the resume command and listener
        // restore happen in uninstallScreen.
        PushButton pb = new PushButton(Text.Cancel, "help",
                new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        // Take the state out of calibration mode
                        // so we don't leave the mode in a weird state.
                        _mode.setValue(_startMode);
                        // And go up one screen.
                        screenManager.popScreen();
                    }
                });

        return pb;
    }

    /**
     * Shows the instruction panel for the current step together with the shared right menu.
     */
    private void displayCurrentPanel(ScreenManager screenManager) {
        installRightMenu(screenManager);
        screenManager.installDisplay(calibratePanels[currentStep]);
    }



    /**
     * This shows a progress indicator as the system waits for calibration to
     * finish.
     *
     * @return the wait panel
     */
    private Component createWaitPanel() {

        String[] headlineStrings = {
                Text.SCREEN_INSERTION_LOSS_CALIBRATE_STANDBY_TITLE,
                " ",
                Text.SCREEN_INSERTION_LOSS_CALIBRATION_WAIT_INSTRUCTIONS2,
                Text.SCREEN_INSERTION_LOSS_CALIBRATION_WAIT_INSTRUCTIONS3,
                Text.SCREEN_INSERTION_LOSS_CALIBRATION_WAIT_INSTRUCTIONS4,
                Text.SCREEN_INSERTION_LOSS_CALIBRATION_WAIT_INSTRUCTIONS5,
                Text.SCREEN_INSERTION_LOSS_CALIBRATION_WAIT_INSTRUCTIONS6,
                Text.SCREEN_INSERTION_LOSS_CALIBRATION_WAIT_INSTRUCTIONS7,
                " " };
        // The progress indicator is kept in a field so uninstallScreen can stop it, and it is also
        // returned as the panel component.
        progressIndicator = new BorderedProgressIndicator(new DefaultProgressIndicator(headlineStrings));

        return (Component) progressIndicator;

    }

    private void stopProgressTimer() {
        progressIndicator.stop();
    }

    private void installRightMenu(ScreenManager screenManager) {
        screenManager.installRightMenu(firstRightMenu);
    }

    /**
     * Pause the running measurement while the calibration is set up.
     */
    void pauseMeasurement() {
        MeasurementFactory.instance().getCommandProcessor().sendPauseCommand();
    }


    public MenuItem getCancelButton() {
        return cancelButton;
    }

    /**
     * Create a continue button.
     *
     * @return the continue button
     */
    MenuItem createContinueButton(final ScreenManager screenManager) {
    	// This local shadows the measurementClass field; the same value is used to add the
    	// listener and to remove it, so the removal matches.
    	final Class measurementClass = TwoPortInsertionLossMeasurement.class;
        PushButton pb = new PushButton(Text.Continue, getContextString("continue"),
                new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        // First, clear the menu
                        // so the user can't hit cancel while this is happening.
                        screenManager.clearRightMenu();

                        // Uses currentStep before the increment at the end of this handler, so
                        // step 0 shows waitPanels[0].
                        screenManager.installDisplay(waitPanels[currentStep]);

                        // Runs on the first TwoPortInsertionLossMeasurement after the single
                        // command, then removes itself, so the handlers below are installed once
                        // per press.
                        final MeasurementListener ml = new MeasurementListener() {
                            public void measurementReceived(Measurement m) {
                                // Wait for the calibration to complete or fail
                                MeasurementFactory.instance().getCommandProcessor().setNotifyEventListener(new CommandListener() {
                                    public void commandReceived(Command c) {
                                        // On completion both listeners are cleared before the pop,
                                        // so later events do not reach handlers that belong to a
                                        // screen that has left.
                                        if (c.getProperty("event").equals("ilCalComplete")) {
                                            cleanListenersUpAfterCalibration();
                                            doPopScreen();
                                        }
                                    }
                                });

                                MeasurementFactory.instance().getCommandProcessor().setErrorEventListener(new CommandListener() {
                                    public void commandReceived(Command c) {
                                        // Only errors reported against the "single" command count
                                        // as a calibration failure; other errors are ignored by
                                        // this handler.
                                        if (c.getProperty("errCmd").equals("single")) {
                                            cleanListenersUpAfterCalibration();
                                            CalibrateCommand.popScreenAndShowNormalizeErrorMessage(screenManager);
                                        }
                                    }
                                });

                                // Switch the measurement to normalized insertion loss mode.
                                _mode.send(MEASURE_INSERTION_LOSS_NORMALIZED);
                                // Here "this" is the anonymous listener itself, which makes it
                                // one-shot.
                                MeasurementFactory.instance().getMeasurementReader().removeMeasurementListener(this, measurementClass);
                            }
                        };

                        // The listener is registered before the single command is sent, so the
                        // measurement that command triggers cannot arrive unobserved.
                        MeasurementFactory.instance().getMeasurementReader().addMeasurementListener(ml, measurementClass);
                        MeasurementFactory.instance().getCommandProcessor().sendSingleCommand();
                        currentStep++;
                    }
                });
        return pb;
    }


    final void doPopScreen() {
        // The pop is queued on the event dispatch thread rather than run in the command listener's
        // own call.
        EventDispatchThread.invokeLater(new Runnable() {
            public void run() {
                if (getScreenManager() != null) {
                    getScreenManager().popScreen();
                } else {
                    // With no screen manager the screen stays where it is and only an error is
                    // logged.
                    logger.error("Screen doesn't have a screenManager!");
                }
            }
        }, "InsertionLossScreen.doPopScreen");
    }


    /**
     * Internal utility method to clean up after calibration.
     */
    final void cleanListenersUpAfterCalibration() {
        // Passing null to both setters removes the completion and error handlers installed by the
        // Continue button.
        MeasurementFactory.instance().getCommandProcessor().setNotifyEventListener(null);
        MeasurementFactory.instance().getCommandProcessor().setErrorEventListener(null);
    }


    Component installFirstPanel() {
        // Labels are placed at fixed pixel positions over the background image, so moving them
        // means checking them against that image.
        FixedPanel fp = new FixedPanel("images/insertion_loss_cal.png");

        fp.addCenteredLabel(30, Text.SCREEN_CALIBRATE_CONNECT_JUMPER);
        fp.addLabel(65, 130, Text.RF_IN);
        fp.addLabel(370, 120, Text.RF_OUT);
        fp.addLabel(370, 140, Text.slash_SWR);
        fp.addLabel(135, 190, Text.Jumper_Cable);
        fp.addLabel(245, 220, Text.ten_dB_Pad);
        fp.addLabel(360, 220, Text.ten_dB_Pad);

        fp.addLabel(25, 300, Text.SCREEN_INSERTION_LOSS_CALIBRATION_INSTRUCTIONS1);
        fp.addLabel(25, 320, Text.SCREEN_INSERTION_LOSS_CALIBRATION_INSTRUCTIONS2);

        // The panel is returned wrapped in the calibrate border, and that wrapper is what
        // displayCurrentPanel installs.
        return wrapWithCalibrateBorder(fp);
    }
}
