package britevan.gui.insertionloss;

import britevan.gui.calibration.AntennaCalibrateScreen;
import britevan.gui.marker.MarkerButtonFactory;
import britevan.gui.menu.ClearCalButton;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.measurement.OnePortLossMeasurementSettings;
import britevan.util.Text;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
* This class implements the user interface for a one-port insertion loss
* measurement.
*
* @see britevan.measurement.OnePortInsertionLossMeasurement
**/
public class OnePortInsertionLossScreen extends CommonLossScreen {
    private static final int INSERTION_LOSS_UNCALIBRATED_MODE = 0;
    private OnePortInsertionLossAnalyzer analyzer;

    /**
    * Populates a menu for the left side of the screen.
    *
    * @return a menu for the left side of the screen.
    **/
    protected Menu buildLeftMenu() {
        // The nulls leave two button positions empty in the left menu.
        Menu leftMenu = new Menu(Text.One_Port_Loss, new MenuItem[] {
            createCalFreqChanButton(OnePortLossMeasurementSettings.instance(), Text.Freq_slash_n_Calibrate, Text.Freq_slash_Calibrate),
            createLevelButton(OnePortLossMeasurementSettings.instance()),
            null,
            null,
            createAverageSweepButton(OnePortLossMeasurementSettings.instance()),
            createSetupButton(OnePortLossMeasurementSettings.instance()),
            markerButtonFactory.getMenuButtonWithMinPeaks(),              // Configured markers button.
        });
        return leftMenu;
    }

    protected MenuItem createCalButton()
    {
        return new PushButton(Text.Calibrate, getContextString("calibrate"), new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Calibration runs on the same analyzer instance shown on this screen.
                getScreenManager().pushScreen(
                        AntennaCalibrateScreen.createOnePortLoss(
                            analyzer));
            }
        });
    }

    /**
    * Creates a button for the clear calibrate menu item.
    **/
    protected ClearCalButton createClearCalButton()
    {
        // The measurement name passed here must stay equal to getMeasurementName.
        return new ClearCalButton(Text.Clear_n_Calibration, getContextString("clear.calibration"), "antSpInsLoss", INSERTION_LOSS_UNCALIBRATED_MODE);
    }

    /**
    * Get the name of the measurement settings node. Used for saving
    * and restoring settings.
    *
    * @return "antSpInsLoss"
    **/
    protected String getMeasurementName()
    {
        return "antSpInsLoss";
    }

    /**
    * This measurement has no source level.
    **/
    protected MenuItem createSourceLevelButton() {
        // Returning null leaves the source-level slot of the setup menu empty.
        return null;
    }

    protected void setupAnalyzer()
    {
        analyzer = new OnePortInsertionLossAnalyzer();

        markerButtonFactory = new MarkerButtonFactory(
            this,
            null,
            null,
            OnePortLossMeasurementSettings.instance().getStartFrequency(),
            true);

        analyzer.setMarkerButtonFactory(markerButtonFactory);
    }

    /**
    * Returns the analyzer panel to the right of the buttons on the screen.
    */
    protected Component getAnalyzerPanel()
    {
        return analyzer;
    }

    /**
    * Returns the measurement class that this MeasurementScreen is associated
    * with.
    *
    * @return the measurement class that this MeasurementScreen is associated
    * with.
    **/
    protected Class getMeasurementClass()
    {
        // The class is looked up once by name and cached in the static field; a missing class
        // throws NoClassDefFoundError.
        Class clazz = britevan.gui.insertionloss.OnePortInsertionLossScreen.onePortInsertionLossMeasurementClass;
        if (clazz == null)
            clazz = britevan.gui.insertionloss.OnePortInsertionLossScreen.onePortInsertionLossMeasurementClass =
                loadClass("britevan.measurement.OnePortInsertionLossMeasurement");
        return clazz;
    }
    
    static Class loadClass(String className)
    {
        try 
        {
            Class clazz = Class.forName(className);
            return clazz;
        } 
        catch (ClassNotFoundException e) 
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class onePortInsertionLossMeasurementClass;
}
