/*
 * Builds the adjacent channel power measurement screen: a left-hand menu whose buttons edit the
 * shared ACPMeasurementSettings singleton, plus the hooks that the MeasurementScreen base class
 * calls to create the analyzer panel, name the measurement and refresh settings. The ACP format
 * type drives most of the menu: configureFormatButtons enables only the controls that apply to the
 * current type and pushes a full set of channel parameters into the settings. Those parameters
 * come from the band of the global channel standard (type 0), from the selected format list entry
 * (type 1) or from the stored custom values (type 2). Listeners attached in installScreen and
 * detached in uninstallScreen re-run this when the format type changes, and re-apply the band
 * format when the channel standard changes while type 0 is selected. buildLeftMenu must run before
 * installScreen, because freqChanMenu and formatTypeValueListener are only assigned while the menu
 * is built.
 */
package britevan.gui.acp;

import britevan.gui.ActuatorEditor;
import britevan.gui.FrequencyChannelButtonFactory;
import britevan.gui.ListActuatorButton;
import britevan.gui.MeasurementScreen;
import britevan.gui.MultiStateActuatorButton;
import britevan.gui.ScreenManager;
import britevan.gui.menu.ItemSelectionEvent;
import britevan.gui.menu.ItemSelectionListener;
import britevan.gui.menu.LevelButtonFactory;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuButton;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.SimpleMenuButton;
import britevan.gui.menu.SubMenuButton;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.ACPMeasurementSettings;
import britevan.measurement.Command;
import britevan.measurement.DisplayGlobalMeasurementSettings;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Text;
import britevan.util.chanstd.Band;
import britevan.util.chanstd.BandNotFoundException;

import java.awt.Component;

public class ACPScreen extends MeasurementScreen
{
    /**
     * Resolved through classForName and cached in the static acpScreenClass, so only the first
     * instance performs the lookup; the assignment inside the conditional fills the cache as a
     * side effect.
     */
    private final Logger logger = LogManager.getLogger(
                       acpScreenClass == null
                     ? acpScreenClass = classForName("britevan.gui.acp.ACPScreen")
                     : acpScreenClass);

    /**
     * Created by setupAnalyzer, cleared by uninstallScreen and returned as the analyzer panel; the
     * level menu receives whatever this holds when it is built, which is null if setupAnalyzer has
     * not yet run.
     */
    private ACPAnalyzer analyzer;
    private Menu freqChanMenu;
    /**
     * Created in createACPFormatButton and registered in addValueListeners; removeValueListeners
     * detaches this same instance.
     */
    private ValueListener formatTypeValueListener;

    /**
     * Format-menu controls are kept as fields so configureFormatButtons can enable or disable them
     * by format type; they are all null until createACPFormatButton has run.
     */
    private MenuItem chanStdButton;
    private MenuItem channelBWTimeButton;
    private ListActuatorButton formatListButton;
    private MenuItem ctrToAdjStepSizeButton;
    private MenuItem adjToAdjStepSizeButton;
    private MenuItem numAdjChanButton;
    private MenuItem adjChanMeasTimeButton;
    private MenuItem centerChanMeasTimeButton;
    private MenuItem adjChanBandWidthButton;
    private MenuItem centerChanBandwidthButton;
    private MenuItem freqErrButton;
    /**
     * A new instance is made on every installScreen, and removeValueListeners detaches the one
     * made last.
     */
    private ValueListener chanStdListener;

    /**
     * As a field initializer, this button exists before buildLeftMenu places it first in the
     * format menu.
     */
    private MultiStateActuatorButton formatTypeButton = new MultiStateActuatorButton(ACPMeasurementSettings.instance().getFormatType(), getContextString("formatBW.formatType"));

    protected Menu buildLeftMenu()
    {
        // The array elements are created in order, and createACPFormatButton must run here because
        // it fills the button fields that configureFormatButtons dereferences just below.
        Menu menu = new Menu(Text.Chan_Pwr_slash_ACP, new MenuItem[]
        {   createFreqChanMenuButton(),
            createLevelMenuButton(),
            createACPFormatButton(),
            null,
            createAverageSweepButton(ACPMeasurementSettings.instance().getNumAverages(), ACPMeasurementSettings.instance().getAveraging()),
            createSetupButton()
        });

        // Applies the current format type once at build time. The enabled states then match it,
        // and for types 0 to 2 the settings receive that type's channel parameters before any
        // change event arrives.
        configureFormatButtons(ACPMeasurementSettings.instance().getFormatType());

        return menu;
     }

    private SimpleMenuButton createACPFormatButton()
    {
        // The format menu gets its own channel standard button, separate from the one placed in
        // the frequency/channel menu.
        chanStdButton = createChanStandButton();
        formatListButton = createFormatListButton();
        channelBWTimeButton = createChannelBWTimeButton();
        ctrToAdjStepSizeButton = createCtrToAdjStepSizeButton();
        adjToAdjStepSizeButton = createAdjToAdjStepSizeButton();
        numAdjChanButton = createNumAdjacentChannelsButton();

        // Every change of the format type re-runs configureFormatButtons with the new value.
        formatTypeValueListener = new ValueListener()
        {
            public void valueChanged(ValueInterface vi)
            {
                configureFormatButtons(vi);
            }
        };

        return new SimpleMenuButton(Text.ACP_n_Format, getContextString("formatBW"),
                                    new Menu(Text.Format, new MenuItem[]
            {
                formatTypeButton,
                chanStdButton,
                formatListButton,
                channelBWTimeButton,
                ctrToAdjStepSizeButton,
                adjToAdjStepSizeButton,
                numAdjChanButton
            })
        );
    }

    private MenuItem createNumAdjacentChannelsButton()
    {
        return new ActuatorEditor(ACPMeasurementSettings.instance().getAdjChanCount(), getContextString("adjacent.channel.count"));
    }

    private MenuItem createCtrToAdjStepSizeButton()
    {
        return new ActuatorEditor(ACPMeasurementSettings.instance().getAdjChannelOffset(), getContextString("center.adjacent.step.size"));
    }

    private MenuItem createAdjToAdjStepSizeButton()
    {
        return new ActuatorEditor(ACPMeasurementSettings.instance().getAdjChanStep(), getContextString("center.adjacent.step.size"));
    }

    private MenuItem createChannelBWTimeButton()
    {
        // The four bandwidth and time editors and the frequency error toggle live only inside this
        // submenu, but are stored in fields so configureFormatButtons can switch them.
        adjChanMeasTimeButton = createAdjChanMeasTimeButton();
        centerChanMeasTimeButton = createCenterChanMeasTimeButton();
        adjChanBandWidthButton = createAdjChanMeasBWButton();
        centerChanBandwidthButton = createCenterChanMeasBWButton();
        freqErrButton = new MultiStateActuatorButton( ACPMeasurementSettings.instance().getFrequencyError(), getContextString("acp.freqErr"));

        SimpleMenuButton button = new SubMenuButton(Text.Channel_n_BW_slash_Time_slash_Freq_Err, getContextString("channel.bw.time"),
            new Menu(Text.BW_slash_Time, new MenuItem[]
            {
                centerChanBandwidthButton,
                centerChanMeasTimeButton,
                adjChanBandWidthButton,
                adjChanMeasTimeButton,
                null,
                freqErrButton
            }), true);
        // The six items passed in occupy indexes 0 to 5, so this relabels a seventh item held by
        // the menu; the call throws ArrayIndexOutOfBoundsException if the menu holds fewer than
        // seven.
        button.getMenu().getItems()[6].setText(Text.Back);
        return button;
    }

    private MenuItem createAdjChanMeasTimeButton()
    {
        return new ActuatorEditor( ACPMeasurementSettings.instance().getAdjMeasTime(), getContextString("adjacent.channel.meastime"));
    }

    private MenuItem createAdjChanMeasBWButton()
    {
        return new ActuatorEditor(ACPMeasurementSettings.instance().getAdjChanWidth(), getContextString("adjacent.channel.bandwidth"));
    }

    private MenuItem createCenterChanMeasTimeButton()
    {
        return new ActuatorEditor( ACPMeasurementSettings.instance().getPriMeasTime(), getContextString("center.channel.meastime"));
    }

    private MenuItem createCenterChanMeasBWButton()
    {
        return new ActuatorEditor(ACPMeasurementSettings.instance().getPriChanWidth(), getContextString("center.channel.bandwidth"));
    }

    ListActuatorButton createFormatListButton()
    {
        ListActuatorButton button = new ListActuatorButton( ACPMeasurementSettings.instance().getFormatList(),
                                                            getContextString("formatBW.formatType.list"));
        // Choosing a list entry applies that format immediately, not only when the format type
        // changes.
        button.addItemSelectionListener(createFormatButtonListener());
        return button;
    }

    ItemSelectionListener createFormatButtonListener()
    {
        return new ItemSelectionListener()
        {
            public void itemSelected(ItemSelectionEvent event)
            {
                // The event value must be an ACPFormat or the cast throws ClassCastException;
                // selecting an entry overwrites all eight channel settings at once.
                ACPFormat value = (ACPFormat)event.getValue();
                setChannelStandard(value);
            }
        };
    }

    private void configureFormatButtons(ValueInterface vi)
    {
        ACPMeasurementSettings settings = ACPMeasurementSettings.instance();

        // Only the values 0, 1 and 2 are handled, and any other value changes neither the buttons
        // nor the settings. Type 0 leaves only the channel standard control editable, type 1 only
        // the format list, and type 2 only the custom editors. The format type button and the
        // BW/Time submenu button itself are never switched here.
        if(vi.intValue()==0)
        {
            chanStdButton.setEnabled(true);
            formatListButton.setEnabled(false);
            ctrToAdjStepSizeButton.setEnabled(false);
            adjToAdjStepSizeButton.setEnabled(false);
            numAdjChanButton.setEnabled(false);
            adjChanMeasTimeButton.setEnabled(false);
            centerChanMeasTimeButton.setEnabled(false);
            adjChanBandWidthButton.setEnabled(false);
            centerChanBandwidthButton.setEnabled(false);
            freqErrButton.setEnabled(false);

            // Takes the channel parameters from the band of the current global channel standard.
            resetFormat();
        }
        else if(vi.intValue()==1)
        {
            chanStdButton.setEnabled(false);
            formatListButton.setEnabled(true);
            ctrToAdjStepSizeButton.setEnabled(false);
            adjToAdjStepSizeButton.setEnabled(false);
            numAdjChanButton.setEnabled(false);
            adjChanMeasTimeButton.setEnabled(false);
            centerChanMeasTimeButton.setEnabled(false);
            adjChanBandWidthButton.setEnabled(false);
            centerChanBandwidthButton.setEnabled(false);
            freqErrButton.setEnabled(false);

            // Re-applies whatever entry is currently selected in the format list, cast to
            // ACPFormat.
            setChannelStandard((ACPFormat)settings.getFormatList().getSelectedValue());
        }
        else if(vi.intValue()==2)
        {
            chanStdButton.setEnabled(false);
            formatListButton.setEnabled(false);
            ctrToAdjStepSizeButton.setEnabled(true);
            adjToAdjStepSizeButton.setEnabled(true);
            numAdjChanButton.setEnabled(true);
            adjChanMeasTimeButton.setEnabled(true);
            centerChanMeasTimeButton.setEnabled(true);
            adjChanBandWidthButton.setEnabled(true);
            centerChanBandwidthButton.setEnabled(true);
            freqErrButton.setEnabled(true);

            // custom format: restore the user's stored values
            settings.getPriChanWidth().send(settings.getCustPriChanWidth().longValue());
            settings.getPriMeasTime().send(settings.getCustPriMeasTime().intValue());
            settings.getAdjChanWidth().send(settings.getCustAdjChanWidth().longValue());
            settings.getAdjMeasTime().send(settings.getCustAdjMeasTime().intValue());

            settings.getAdjChannelOffset().send(settings.getCustAdjChannelOffset().longValue());
            settings.getAdjChanStep().send(settings.getCustAdjChanStep().longValue());
            settings.getAdjChanCount().send(settings.getCustAdjChanCount().intValue());
            settings.getFrequencyError().send(settings.getCustFreqError().intValue());
        }
    }

    /**
     * Maps the global channel standard index to a Band and applies that band's ACPFormat. It also
     * sends the format's intValue to the format list, the same list whose selected value type 1
     * applies. The catch only logs the index, so callers see no error when the lookup fails.
     */
    private void resetFormat()
    {
        int intValue = DisplayGlobalMeasurementSettings.instance().getChanStd().intValue();
        Band band;
        try
        {
            band = Band.getBandByIndex(intValue);
            ACPFormat acpFormat = band.getACPFormat();
            setChannelStandard(acpFormat);
            ACPMeasurementSettings.instance().getFormatList().send(acpFormat.intValue());
        }
        catch(BandNotFoundException e)
        {
            logger.error("Could not find band for: " + intValue);
        }
    }

    private void setChannelStandard(ACPFormat format)
    {
        // Copies all eight channel parameters of the format into the live settings and turns the
        // boolean frequency-error flag into 1 or 0. The Cust values that the type 2 case restores
        // are not written. A null format throws NullPointerException at the first getter.
        ACPMeasurementSettings.instance().getPriChanWidth().send(format.getCenterChanBandwidth());
        ACPMeasurementSettings.instance().getPriMeasTime().send(format.getCenterChanMeasTime());
        ACPMeasurementSettings.instance().getAdjChanWidth().send(format.getAdjChanBandwidth());
        ACPMeasurementSettings.instance().getAdjMeasTime().send(format.getAdjChanMeasTime());
        ACPMeasurementSettings.instance().getAdjChannelOffset().send(format.getCenterToAdjacentStepSize());
        ACPMeasurementSettings.instance().getAdjChanStep().send(format.getAdjacentToAdjacentStepSize());
        ACPMeasurementSettings.instance().getAdjChanCount().send(format.getNumAdjacentChannels());
        ACPMeasurementSettings.instance().getFrequencyError().send(format.isFreqError() ? 1 : 0);
    }

    private SimpleMenuButton createFreqChanMenuButton()
    {
        // The inner menu is stored in freqChanMenu as it is built, because installScreen passes it
        // to setupFreqChanUnitsListener.
        return new SimpleMenuButton(Text.Freq_slash_Chan, getContextString("frequencyChannel"),
                                    freqChanMenu = new Menu(  Text.Freq_slash_Chan, new MenuItem[]
                                                                                            {
                                                                                                createFrequencyButton(),
                                                                                                null,
                                                                                                null,
                                                                                                null,
                                                                                                null,
                                                                                                createChanStandButton(),
                                                                                                MeasurementScreen.createFreqChanUnitsButton(),
                                                                                            }, 0));
    }

    private MenuItem createChanStandButton()
    {
        return FrequencyChannelButtonFactory.createChanStdSelectButton(getContextString("chan.std"));
    }

    private MenuButton createLevelMenuButton()
    {
        ACPMeasurementSettings settings = ACPMeasurementSettings.instance();

        // Starts from the factory's minimal level menu for the reference level and scale division,
        // then inserts the dBm/Watts units toggle at position 5 and the RF input loss button at
        // position 6.
        MenuButton button = new LevelButtonFactory(this, analyzer, settings.getRefLevel(), ACPMeasurementSettings.instance().getScaleDiv(), true).createMinimalLevelMenu();
        button.addMenuItem(5, new MultiStateActuatorButton( ACPMeasurementSettings.instance().getdBmWattsUnits(), getContextString("units")));
        button.addMenuItem(6, MeasurementScreen.createLossButton(   settings.getStashingLoss(), settings.getRfInLoss(), settings.getLossToggle(), getContextString("rf.in.loss")));
        return button;
    }

    private MenuItem createSetupButton()
    {
        ACPMeasurementSettings settings = ACPMeasurementSettings.instance();

        return new SimpleMenuButton(Text.Setup, getContextString("setup"),
                                    new Menu(Text.Setup, new MenuItem[]
            {
                null,
                new MultiStateActuatorButton(settings.getSensitivity(), getContextString("sensitivity")),
                new MultiStateActuatorButton(settings.getRangeHold(), getContextString("rangeHold")),
                createPowerDetectorButton(settings.getPowerDetector()),
                new MultiStateActuatorButton(settings.getNoiseCorrection(), getContextString("noiseCorrection")),
                createSigGenButton(),
                createLimitsButton(),
            })
        );

    }

    private MenuItem createLimitsButton()
    {
        ACPMeasurementSettings.instance();
        // Groups the power and frequency limit submenus and leaves the other five slots null; like
        // both inner submenus, its cancel button is titled Back.
        SubMenuButton button = new SubMenuButton(Text.Limits, getContextString("Limits"),
                                                 new Menu(Text.Limits, new MenuItem[]
                {
                    createPowerLimitsButton(),
                    createFrequencyLimitsButton(),
                    null,
                    null,
                    null,
                    null,
                    null
                }), true);
        button.setCancelButtonTitle(Text.Back);
        return button;
    }

    private MenuItem createPowerLimitsButton()
    {
        ACPMeasurementSettings settings = ACPMeasurementSettings.instance();
        // The toggle switches power limits on or off; the editors set the center channel high and
        // low limits and the high limits for adjacent channels 1 to 3.
        SubMenuButton button = new SubMenuButton(Text.Power_n_Limits, getContextString("powerLimits"), new Menu(Text.Power_n_Limits, new MenuItem[]
                {
                    new MultiStateActuatorButton(settings.getPowerLimitsToggle(), getContextString("powerLimits")),
                    new ActuatorEditor(settings.getCenterChanHighLimit(), getContextString("powerLimits")),
                    new ActuatorEditor(settings.getCenterChanLowLimit(), getContextString("powerLimits")),
                    new ActuatorEditor(settings.getAdjChan1HighLimit(), getContextString("powerLimits")),
                    new ActuatorEditor(settings.getAdjChan2HighLimit(), getContextString("powerLimits")),
                    new ActuatorEditor(settings.getAdjChan3HighLimit(), getContextString("powerLimits"))}), true);

        button.setCancelButtonTitle(Text.Back);
        return button;
    }

    private MenuItem createFrequencyLimitsButton()
    {
        ACPMeasurementSettings settings = ACPMeasurementSettings.instance();
        SubMenuButton button = new SubMenuButton(Text.Frequency_n_Limits, getContextString("frequencyLimits"), new Menu(Text.Freq_Limits, new MenuItem[]
                {
                    new MultiStateActuatorButton(settings.getFrequencyLimitsToggle(), getContextString("frequencyLimits")),
                    new ActuatorEditor(settings.getFrequencyHighLimit(), getContextString("frequencyLimits")),
                    new ActuatorEditor(settings.getFrequencyLowLimit(), getContextString("frequencyLimits"))}), true);
        button.setCancelButtonTitle(Text.Back);
        return button;
    }

    private ActuatorEditor createFrequencyButton()
    {
        return new ActuatorEditor(ACPMeasurementSettings.instance().getCenterFreq(), getContextString("frequencyChannel.cf"));
    }

    public void installScreen(ScreenManager manager)
    {
        // Base installation comes first, and then the units listener and both value listeners are
        // attached to objects created while the menu was built.
        super.installScreen(manager);
        setupFreqChanUnitsListener(freqChanMenu, 1);
        addValueListeners();
    }

    private void addValueListeners()
    {
        ACPMeasurementSettings.instance().getFormatType().addValueListener(formatTypeValueListener);
        // This listener is created here rather than with the menu, so each installation registers
        // a fresh instance.
        chanStdListener = new ValueListener()
        {
            public void valueChanged(ValueInterface vi)
            {
                if(ACPMeasurementSettings.instance().getFormatType().intValue()==0)
                {
                    resetFormat();
                }
            }
        };
        // A channel standard change re-applies the band's format only when the format type follows the channel standard.
        DisplayGlobalMeasurementSettings.instance().getChanStd().addValueListener(chanStdListener);
    }

    private void removeValueListeners()
    {
        ACPMeasurementSettings.instance().getFormatType().removeValueListener(formatTypeValueListener);
        DisplayGlobalMeasurementSettings.instance().getChanStd().removeValueListener(chanStdListener);
    }

    public void uninstallScreen(ScreenManager manager)
    {
        // After the base uninstall, getAnalyzerPanel returns null until setupAnalyzer creates a
        // new analyzer; detaching both listeners stops settings changes from reconfiguring this
        // screen.
        super.uninstallScreen(manager);
        analyzer = null;
        removeValueListeners();
    }

    protected Command[] getInitialGetCommands()
    {
        // No initial get commands are issued; the array is empty rather than null.
        return new Command[0];
    }

    protected String getMeasurementName()
    {
        return "adjChan";
    }

    protected void setupAnalyzer()
    {
        analyzer = new ACPAnalyzer();
    }

    protected Component getAnalyzerPanel()
    {
        return analyzer;
    }

    protected Class getMeasurementClass()
    {
        // Loads ACPMeasurement reflectively on the first call and caches it in the static field,
        // so later calls return the same Class object.
        return acpMeasurementClass == null
               ? acpMeasurementClass = classForName("britevan.measurement.ACPMeasurement")
               : acpMeasurementClass;
    }

    protected void refreshMeasurementSettings()
    {
        ACPMeasurementSettings.instance().refresh();
    }

    /**
     * Lazily filled caches shared by all instances, null until first use.
     */
    static Class acpScreenClass;
    static Class acpMeasurementClass;

    /**
     * A utility for loading classes.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (java.lang.ClassNotFoundException e)
        {
            // Rethrown as NoClassDefFoundError, an unchecked Error, so callers such as the logger
            // field initializer need no try/catch; only the message of the original exception is
            // carried over, not the exception as its cause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
