/*
 * Builds the channel scanner measurement screen, whose menus of frequency/channel, level,
 * format/bandwidth, averaging and setup buttons are bound to actuators from the
 * ChannelScannerMeasurementSettings singleton. Value listeners on the display value, scan mode and
 * format type repaint the analyzer or enable and disable the dependent buttons. They are
 * registered while the menus are built and detached in uninstallScreen, so the menus must have
 * been built before the screen is uninstalled. Format choices push a bandwidth and a time interval
 * into the measBW and measTime actuators. The channel list is kept as a space-separated string,
 * which the inner classes turn into FrequencyActuator list items (times 100) and write back
 * (divided by 100).
 */
package britevan.gui.spectrum;

import britevan.gui.ActuatorEditor;
import britevan.gui.FrequencyChannelButtonFactory;
import britevan.gui.ListActuatorButton;
import britevan.gui.MeasurementScreen;
import britevan.gui.MultiStateActuatorButton;
import britevan.gui.ScreenManager;
import britevan.gui.menu.FreqChanListButton;
import britevan.gui.menu.ItemSelectionEvent;
import britevan.gui.menu.ItemSelectionListener;
import britevan.gui.menu.LevelButtonFactory;
import britevan.gui.menu.ListButton;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuButton;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.NewItemCreator;
import britevan.gui.menu.SimpleMenuButton;
import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.gui.widgets.EListModel;
import britevan.gui.widgets.VectorEListModel;
import britevan.measurement.ChannelScannerMeasurementSettings;
import britevan.measurement.Command;
import britevan.measurement.DisplayGlobalMeasurementSettings;
import britevan.measurement.FrequencyActuator;
import britevan.measurement.ListActuator;
import britevan.measurement.LongActuator;
import britevan.measurement.StringActuator;
import britevan.measurement.WebplugConversions;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Text;
import britevan.util.chanstd.Band;
import britevan.util.chanstd.BandNotFoundException;
import britevan.util.chanstd.BandSelector;

import java.awt.Component;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implements NewItemCreator so the frequency/channel list button, which receives this screen, can
 * ask createNewItem for each entry it adds.
 */
public class ChannelScannerScreen extends MeasurementScreen implements NewItemCreator {
    /**
     * Read once at class initialization; createNewItem uses it both to find the current band's
     * default channel and to configure new entries for channel units.
     */
    static final BandSelector BAND_SELECTOR = ChannelScannerMeasurementSettings.instance().getBandSelector();
    static final int LEVEL_DBM = 0;
    static final int LEVEL_WATTS = 1;

    /**
     * The Class object is looked up through classForName and cached in screenClass, so later
     * lookups reuse it.
     */
    private static final Logger logger = LogManager.getLogger(
        ChannelScannerScreen.screenClass == null ? 
            (ChannelScannerScreen.screenClass = classForName("britevan.gui.spectrum.ChannelScannerScreen")) : 
            ChannelScannerScreen.screenClass);

    /**
     * Created in setupAnalyzer; it is the component returned by getAnalyzerPanel and is handed to
     * LevelButtonFactory when the level menu is built.
     */
    private ChannelScannerAnalyzer channelScanner;

    /**
     * Both are assigned in createFreqChanButton and then handed to the scan mode listener, which
     * enables them only in range mode.
     */
    MenuItem startFrequencyButton;
    ActuatorEditor stepSizeButton;

    /**
     * Kept as fields so removeValueListener can detach exactly the listener instances that were
     * added.
     */
    private ValueListener displayValueListener;
    private MultiStateActuatorButton displayButton;

    /**
     * Assigned in createScanModeButton; removeValueListener removes scanTypeValueListener from
     * this same actuator.
     */
    private ListActuator scanMode;
    /**
     * Assigned in createScanModeButton, not by the same-named local variable in
     * createFreqChanButton.
     */
    MultiStateActuatorButton scanModeButton;

    private ValueListener scanTypeValueListener;
    private ValueListener formatTypeValueListener;

    private MultiStateActuatorButton formatTypeButton;

    /**
     * These four are toggled by configureFormatButtons, so they must be assigned before its first
     * call in createFormatBWButton.
     */
    private ListActuatorButton formatListButton;
    private MenuItem measBWButton;
    private MenuItem measTimeButton;
    private MenuItem chanStdButton;
    
    /**
     * Lazily filled caches for Class objects, used by the logger initializer and
     * getMeasurementClass.
     */
    static Class screenClass;
    static Class measurementClass;
    
    public ChannelScannerScreen() {}

    public void installScreen(ScreenManager screenManager) {
        super.installScreen(screenManager);
    }

    /**
     * Building these items registers the scan mode and format type listeners; the setup menu
     * registers the display value listener. The null entry leaves the fourth slot without an item.
     */
    protected Menu buildLeftMenu() {
        return new Menu(Text.Channel_Scanner, new MenuItem[] { 
            createFreqChanButton(),
            createLevelButton(),
            createFormatBWButton(),      
            null,
            createAverageSweepButton(ChannelScannerMeasurementSettings.instance().getNumAverages(), ChannelScannerMeasurementSettings.instance().getAveraging()),        
            createSetupButton(),
        });
    }

    protected Command[] getInitialGetCommands() {
        return new Command[] { createInitialLocalGetCommand() };
    }

    /**
     * The get command for this screen's topic carries a default chFreqList property of six
     * space-separated numbers.
     */
    private Command createInitialLocalGetCommand() {
        Command localCommand = Command.makeGetCommand(getTopic());
        localCommand.addProperty("chFreqList", "835000 836000 837000 880000 881000 882000");
        return localCommand;
    }

    protected String getMeasurementName() {
        return "chScan";
    }

    protected Component getAnalyzerPanel() {
        return channelScanner;
    }

    /**
     * Resolved by name on first call and cached in measurementClass; a missing class surfaces as
     * NoClassDefFoundError from classForName.
     */
    protected Class getMeasurementClass() {
        return measurementClass == null ? 
                (measurementClass = classForName("britevan.measurement.ChannelScannerMeasurement")) : 
                    measurementClass;
    }

    protected void setupAnalyzer() {
        channelScanner = new ChannelScannerAnalyzer();
    }

    public MenuItem createUnitsButton() {
        return new MultiStateActuatorButton(ChannelScannerMeasurementSettings.instance().getFreqChanUnits(), "units");
    }

    protected void refreshMeasurementSettings() {
        ChannelScannerMeasurementSettings.instance().refresh();
    }

    public void uninstallScreen(ScreenManager screenManager) {
        removeValueListener();
        super.uninstallScreen(screenManager);
    }

    /**
     * Assumes displayButton, scanMode and formatTypeButton were set while the menus were built; if
     * any is still null this throws a NullPointerException.
     */
    void removeValueListener() {
        displayButton.getActuator().removeValueListener(displayValueListener);
        scanMode.removeValueListener(scanTypeValueListener);
        formatTypeButton.getActuator().removeValueListener(formatTypeValueListener);
    }

    /**
     * Building the display value button here also registers displayValueListener, so this method
     * must run before removeValueListener.
     */
    protected MenuItem createSetupButton() {
        ChannelScannerMeasurementSettings csms = ChannelScannerMeasurementSettings.instance();
        return new SimpleMenuButton(Text.Setup, getContextString("setup"), new Menu(Text.Setup, new MenuItem[] {
           createDispValueButton(), 
           createSensitivityButton(),
           createRangeHold(),
           createPowerDetectorButton(csms.getPowerDetector()),
           new MultiStateActuatorButton(csms.getNoiseCorrection(), getContextString("noiseCorrection"))
        }));
    }

    /**
     * A display value change only repaints the analyzer panel; nothing is sent to the measurement.
     */
    private MenuItem createDispValueButton() {
        displayButton = new MultiStateActuatorButton(ChannelScannerMeasurementSettings.instance().getDispValue(), getContextString("setup.dispvalue"));

        displayValueListener = new ValueListener() {
            public void valueChanged(ValueInterface value) {
                getAnalyzerPanel().repaint();
            }
        };
        displayButton.getActuator().addValueListener(displayValueListener);

        return displayButton;
    }

    MultiStateActuatorButton createRangeHold() {
        return new MultiStateActuatorButton(ChannelScannerMeasurementSettings.instance().getRangeHold(),
                getContextString("rangeHold"));
    }

    /**
     * The start, step and channel count buttons are created before the scan mode button because
     * its listener enables or disables them. The local scanModeButton here shadows the field of
     * the same name.
     */
    MenuButton createFreqChanButton() {
        final FreqChanListButton freqchanListButton = createFreqchanListButton();
        
        startFrequencyButton = createStartFrequencyButton();
        stepSizeButton = createStepSizeButton();
        final ActuatorEditor numChanButton = createNumChanButton(ChannelScannerMeasurementSettings.instance().getNumChans(), getContextString("frequencyChannel.num"));
        
        MultiStateActuatorButton scanModeButton = createScanModeButton(freqchanListButton, startFrequencyButton, stepSizeButton, numChanButton);
        
        MenuItem unitsButton = createUnitsButton();
        
        MenuButton freqChanMenu = new SimpleMenuButton(Text.Freq_slash_Chan, getContextString("frequencyChannel"), new Menu(Text.Freq_slash_Chan, new MenuItem[] {
            scanModeButton,
            freqchanListButton,
            startFrequencyButton,
            stepSizeButton,
            numChanButton,
            createChanStdSelectButton(),
            unitsButton
        }));
        return freqChanMenu;
    }

    ActuatorEditor createNumChanButton(LongActuator actuator, String contextString) {
        return new ActuatorEditor(actuator, contextString);
    }

    MenuItem createChanStdSelectButton() {
        return FrequencyChannelButtonFactory.createChannelScannerChanStdSelectButton(getContextString("chan.std"));
    }

    ActuatorEditor createStepSizeButton() {
        FrequencyActuator stepSizeActuator = ChannelScannerMeasurementSettings.instance().getStepSize();
        return new ActuatorEditor(stepSizeActuator, getContextString("frequencyChannel.step"));
    }

    protected MultiStateActuatorButton createSensitivityButton() {
        return new MultiStateActuatorButton(ChannelScannerMeasurementSettings.instance().getSensitivity(), getContextString("sensitivity"));
    }

    MenuItem createStartFrequencyButton() {
        FrequencyActuator startFreqActuator = ChannelScannerMeasurementSettings.instance().getStartFreq();
        return new ActuatorEditor(startFreqActuator, getContextString("frequencyChannel.start"));
    }

    /**
     * The scan mode listener treats index 0 as range mode. For value 0 the list button is disabled
     * and start, step and count are enabled; for any other value the reverse holds.
     */
    MultiStateActuatorButton createScanModeButton(final MenuItem freqchanListButton, final MenuItem startFrequencyButton,
            final MenuItem stepSizeButton, final MenuItem numChanButton) {
        scanMode = ChannelScannerMeasurementSettings.instance().getScanMode();
        scanModeButton = new MultiStateActuatorButton(scanMode, getContextString("frequencyChannel.scanMode"));

        scanTypeValueListener = new ValueListener() {
            public void valueChanged(ValueInterface value) {
                setRangeEnabled(value.intValue() == 0, freqchanListButton, startFrequencyButton, stepSizeButton, numChanButton);
            }
        };
        scanMode.addValueListener(scanTypeValueListener);
        // Calling the listener once by hand makes the buttons match the current scan mode before
        // the user changes it.
        scanTypeValueListener.valueChanged(scanMode.getSelectedValue());
        return scanModeButton;
    }

    /**
     * The list button is always in the opposite enabled state to the three range buttons.
     */
    private void setRangeEnabled(boolean isRangeEnabled, MenuItem freqchanButton, MenuItem startButton, MenuItem stepButton,
            MenuItem numChanButton) {
        freqchanButton.setEnabled(!isRangeEnabled);
        startButton.setEnabled(isRangeEnabled);
        stepButton.setEnabled(isRangeEnabled);
        numChanButton.setEnabled(isRangeEnabled);
    }
    
    private FreqChanListButton createFreqchanListButton() {
        return new FreqChanListButton(Text.List, getContextString("freqchan.list"), new FrequencyListModelGetter(),
                new FrequencyListPersistor(), this);
    }

    /**
     * The minimal level menu from the factory is extended by inserting the dBm/Watts units button
     * at index 5 and the RF input loss button at index 6.
     */
    private MenuButton createLevelButton() {
       MenuButton menuButton = new LevelButtonFactory(this, 
               channelScanner, 
                ChannelScannerMeasurementSettings.instance().getRefLevel(), 
                ChannelScannerMeasurementSettings.instance().getScaleDiv(), 
                true)
                .createMinimalLevelMenu();
       
       menuButton.addMenuItem(5, createdBmWattsUnitsButton());
       menuButton.addMenuItem(6,
                MeasurementScreen.createLossButton(DisplayGlobalMeasurementSettings.instance().getStashingInLoss(),
                         ChannelScannerMeasurementSettings.instance().getRfInLoss(),
                         DisplayGlobalMeasurementSettings.instance().getInLossToggle(), getContextString("rf.in.loss")));
       return menuButton;
    }
    
    MultiStateActuatorButton createdBmWattsUnitsButton() {
        return new MultiStateActuatorButton(ChannelScannerMeasurementSettings.instance().getdBmWattsUnits(), getContextString("units"));
    }

    /**
     * All four dependent buttons are created first because configureFormatButtons calls setEnabled
     * on them.
     */
    MenuButton createFormatBWButton() {
        formatListButton = createFormatListButton();
        measBWButton = createMeasBWButton();
        measTimeButton = createMeasTimeButton();
        chanStdButton = createChanStdSelectButton();
        
        formatTypeButton = new MultiStateActuatorButton(ChannelScannerMeasurementSettings.instance().getFormatType(), getContextString("formatBW.formatType"));
        Menu formatBWMenu = new Menu(Text.Format_slash_BW, new MenuItem[] {
                formatTypeButton,
                chanStdButton,
                formatListButton,
                measBWButton,
                measTimeButton
        });
        // The initial call sets the button states and sends the current format's values before the
        // listener is attached for later changes.
        configureFormatButtons(ChannelScannerMeasurementSettings.instance().getFormatType().getSelectedValue());
        formatTypeValueListener = new ValueListener() {
            public void valueChanged(ValueInterface value) {
                configureFormatButtons(value);
            }
        };
        formatTypeButton.getActuator().addValueListener(formatTypeValueListener);
        return new SimpleMenuButton(Text.Format_slash_BW, getContextString("formatBW"), formatBWMenu);
    }

    /**
     * Format type 2 sends the stored custom bandwidth and time, and type 1 applies the format
     * selected in the format list. Any other value, such as 0, derives the format from the channel
     * standard's band and only enables the channel standard button.
     */
    private void configureFormatButtons(ValueInterface value) {
        if (value.intValue() == 2) {
            formatListButton.setEnabled(false);
            measBWButton.setEnabled(true);
            measTimeButton.setEnabled(true);
            chanStdButton.setEnabled(false);
            
            ChannelScannerMeasurementSettings.instance().getMeasBW()
                .send(ChannelScannerMeasurementSettings.instance().getCustMeasBW().intValue());
            ChannelScannerMeasurementSettings.instance().getMeasTime()
                .send(ChannelScannerMeasurementSettings.instance().getCustMeasTime().intValue());
        } else if (value.intValue() == 1) { 
            formatListButton.setEnabled(true);
            measBWButton.setEnabled(false);
            measTimeButton.setEnabled(false);
            chanStdButton.setEnabled(false);
            setFormat(
                (ChannelScannerFormat) ChannelScannerMeasurementSettings.instance().getFormatList()
                                        .getSelectedValue()
            );
        } else {
            formatListButton.setEnabled(false);
            measBWButton.setEnabled(false);
            measTimeButton.setEnabled(false);
            chanStdButton.setEnabled(true);
            
            // The channel standard's int value is used as a band index; the band's scanner format
            // is applied and the format list is set to that format's int value so both stay in
            // step.
            int band = ChannelScannerMeasurementSettings.instance().getChanStd().intValue();
            try {
                ChannelScannerFormat csf = Band.getBandByIndex(band).getChannelScannerFormat();
                setFormat(csf);
                ChannelScannerMeasurementSettings.instance().getFormatList().setValue(csf.intValue());
            } catch (BandNotFoundException e) {
                logger.error("Could not find band for: " + band);
            }
        }
    }

    /**
     * Sends the format's bandwidth, then its time interval, each through its own actuator.
     */
    private void setFormat(ChannelScannerFormat csf) {
        ChannelScannerMeasurementSettings.instance().getMeasBW().send(csf.getBandwidth());
        ChannelScannerMeasurementSettings.instance().getMeasTime().send(csf.getTimeInterval());
    }

    ListActuatorButton createFormatListButton() {
        ListActuatorButton formatListButton = new ListActuatorButton(ChannelScannerMeasurementSettings.instance().getFormatList(),
                getContextString("formatBW.formatType.list"));
        formatListButton.addItemSelectionListener(createFormatButtonListener());
        return formatListButton;
    }

    /**
     * Selecting a format in the list applies its bandwidth and time at once, with no wait for a
     * format type change.
     */
    ItemSelectionListener createFormatButtonListener() {
        return new ItemSelectionListener() {
            public void itemSelected(ItemSelectionEvent event) {
                ChannelScannerFormat f = (ChannelScannerFormat) event.getValue();
                setFormat(f);
            }
        };
    }

    MenuItem createMeasBWButton() {
        return new ActuatorEditor(ChannelScannerMeasurementSettings.instance().getMeasBW(),
                getContextString("formatBW.measBW"));
    }

    MenuItem createMeasTimeButton() {
        return new ActuatorEditor(ChannelScannerMeasurementSettings.instance().getMeasTime(),
                getContextString("formatBW.measTime"));
    }

    /**
     * freqChanUnits index 1 means channel units; any other index is treated as frequency units.
     */
    private boolean isChanMode() {
        return (ChannelScannerMeasurementSettings.instance().getFreqChanUnits().intValue() == 1);
    }
    
    /**
     * A new FrequencyActuator is returned on each call. Its value is the centre frequency of the
     * current band's default channel, with a null web plug conversion, and in channel mode it is
     * also configured for channels with a value of 1.
     */
    public Object createNewItem() {
        long newEntryFreq = Band.getCurrentBand(BAND_SELECTOR).getDefaultChannel().getCenterFrequency();
        FrequencyActuator fa = new FrequencyActuator("", "", "");
        fa.setWebPlugConversion(WebplugConversions.createNull());
        fa.setValue(newEntryFreq);
        if (isChanMode()) {
            fa.configureForChannels("", BAND_SELECTOR, Value.createValue("", 1));
        }
        return fa;
    }
    
    /**
     * Turns the checked ClassNotFoundException into an Error so callers such as static field
     * initializers need no try block.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    /**
     * Rebuilds the model from the current channel list string on each call, so it reflects the
     * latest stored list.
     */
    class FrequencyListModelGetter implements ListButton.ModelGetter {
        public EListModel getModel() {
            Vector items = parseFrequencies(ChannelScannerMeasurementSettings.instance().getChannelList().toString());
            return new VectorEListModel(items);
        }

        /**
         * Tokens are split on whitespace and each is read as a long and multiplied by 100, so
         * "835000" becomes 83500000. An empty string gives an empty vector.
         */
        private Vector parseFrequencies(String str) {
            Vector freqs = new Vector();
            StringTokenizer tokens = new StringTokenizer(str);
            while (tokens.hasMoreTokens()) {
                String freq = tokens.nextToken();
                try {
                    // createNewItem is used so each entry gets the channel configuration when
                    // channel units are active; its default value is then overwritten.
                    FrequencyActuator freqA = (FrequencyActuator) createNewItem(); // Handles the chan / freq mode
                    freqA.setValue(new Long(freq).longValue() * 100);
                    freqs.addElement(freqA);
                } catch (NumberFormatException e) {
                    logger.error("Invalid frequency list token: '" + freq + "'", e);
                }
            }
            return freqs;
        }
    }

    /**
     * Serializes the edited list back into the channel list string, the inverse of
     * parseFrequencies.
     */
    static class FrequencyListPersistor implements ItemSelectionListener {
        public void itemSelected(ItemSelectionEvent event) {
            EListModel model = event.getModel();
            StringBuffer freqs = new StringBuffer();
            for (int i = 0; i < model.size(); i++) {
                ValueInterface value = (ValueInterface) model.getItem(i);
                long freq = value.longValue();
                // Zero-valued entries are left out of the stored string.
                if (freq != 0) {
                    // A space separator is written before each kept entry except the one at index
                    // 0.
                    if (i != 0)
                        freqs.append(' ');
                    // Integer division by 100 drops any remainder, so 83500050 is stored as
                    // 835000.
                    freqs.append(freq / 100);
                }
            }
            String stringRep = freqs.toString();

            StringActuator channelList = ChannelScannerMeasurementSettings.instance().getChannelList();
            // The new string is stored on the actuator before send() is called.
            channelList.setValue(stringRep);
            channelList.send();
        }
    }
}
