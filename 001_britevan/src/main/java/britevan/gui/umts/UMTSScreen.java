/*
 * Builds the UMTS analyzer screen. installScreen binds the screen to the shared
 * UMTSMeasurementSettings instance. The build methods assemble the left menu tree of actuator
 * buttons, and setupAnalyzer creates the analyzer panel together with the marker button factory
 * that buildLeftMenu reads. Value listeners keep the menus in step with the settings: one swaps
 * the position and width entries into or out of the display menu, and another rewrites the S-CCPCH
 * and PICH button subtexts. uninstallScreen removes each listener that installScreen attached.
 */
package britevan.gui.umts;

import britevan.gui.ActuatorEditor;
import britevan.gui.ActuatorSubMenuButton;
import britevan.gui.FrequencyChannelButtonFactory;
import britevan.gui.MeasurementScreen;
import britevan.gui.MultiStateActuatorButton;
import britevan.gui.ScreenManager;
import britevan.gui.TimeFreqRefButtonFactory;
import britevan.gui.TrimodeActuatorButton;
import britevan.gui.marker.MarkerButtonFactory;
import britevan.gui.menu.ActionButton;
import britevan.gui.menu.LevelButtonFactory;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.MenuPanel;
import britevan.gui.menu.SimpleMenuButton;
import britevan.gui.menu.SubMenuButton;
import britevan.gui.valueobject.PrefixedUnitsConversion;
import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.Command;
import britevan.measurement.ListActuator;
import britevan.measurement.LongActuator;
import britevan.measurement.UMTSMeasurementSettings;
import britevan.measurement.umts.UMTSMeasurement;
import britevan.util.EventDispatchThread;
import britevan.util.Text;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class UMTSScreen extends MeasurementScreen
{
  /**
   * The analyzer panel created in setupAnalyzer and returned by getAnalyzerPanel.
   */
  private UMTSAnalyzer analyzer;

  /**
   * Kept so installScreen can hand it to setupFreqChanUnitsListener after the menus are built.
   */
  private Menu freqChanMenu;
  /**
   * Display menu with slots 0 to 2; viewModeListener fills or clears slots 1 and 2 according to
   * the view mode.
   */
  private Menu displayMenu;

  /**
   * Created once in createDisplayMenu and then moved in and out of displayMenu rather than
   * rebuilt, so this same instance is what focusPositionButton compares against.
   */
  private MenuItem positionButton;
  private ActionButton widthButton;

  /**
   * Runs on every view-mode change, and installScreen also calls it once directly to set the
   * initial layout.
   */
  private ValueListener viewModeListener = new ValueListener() {
    public void valueChanged(final ValueInterface value)
    {
      // The menu edits happen inside the Runnable passed to runOnEventThread, while the repaint
      // below is requested from the calling thread.
      EventDispatchThread.runOnEventThread("viewModeListener",
        new Runnable() {
          public void run() {
            MenuItem menuItemToAdd;
            // This local shadows the field of the same name, which is why the field is reached
            // through UMTSScreen.this.
            ActionButton widthButton;
            // position and width are only offered in view mode 0
            if (value.intValue() == 0) {
              menuItemToAdd = positionButton;
              widthButton = UMTSScreen.this.widthButton;
              // Example: view mode 0 puts positionButton in slot 1 and widthButton in slot 2 and
              // makes slot 1 the default. Any other mode empties both slots and sets the default
              // to -1.
              displayMenu.setDefaultItem(1);
            }
            else {
              menuItemToAdd = null;
              widthButton = null;
              displayMenu.setDefaultItem(-1);
            }
            displayMenu.setMenuItem(menuItemToAdd, 1);
            displayMenu.setMenuItem(widthButton, 2);
          }
        });


      getScreenManager().getRightMenuPanel().repaint();
    }
  };

  /**
   * Attached to the width and view-mode buttons. After either is pressed, focus moves to the
   * position editor only if it is currently in slot 1 of the right panel, which holds in view mode
   * 0.
   */
  private ActionListener focusPositionButton = new ActionListener() {
    public void actionPerformed(ActionEvent e)
    {
      MenuPanel menu = getScreenManager().getRightMenuPanel();

      // Reads index 1 of the right panel's items, so the panel shown there must have at least two
      // slots.
      if (menu.getMenuItems()[1] == positionButton)
        menu.focusButton(positionButton);

    }
  };
  /**
   * Bound to the singleton in installScreen; every menu builder below dereferences it.
   */
  private UMTSMeasurementSettings settings;
  /**
   * Set in createSetupMenu and held so updateSCCPCHAndPICHSubtext can rewrite the subtexts later.
   */
  private SubMenuButton sccpchButton;
  private SubMenuButton pichButton;
  private Menu sccpchSubmenu;
  private Menu pichSubmenu;
  /**
   * One listener instance is registered on five actuators, so a change to any of them refreshes
   * both subtexts together.
   */
  private ValueListener sccpchAndPICHUpdateListener =
    new ValueListener() {
      public void valueChanged(ValueInterface vi) {
        updateSCCPCHAndPICHSubtext();
      }
    };
  /**
   * Created in setupAnalyzer and read by buildLeftMenu, so setupAnalyzer has to run before the
   * left menu is built.
   */
  private MarkerButtonFactory markerButtonFactory;

  public void installScreen(final ScreenManager newScreenManager)
  {
    // Assigned before the super call so that settings is not null for any menu builder that runs
    // during or after it.
    settings = UMTSMeasurementSettings.instance();
    super.installScreen(newScreenManager);

    ListActuator viewModeValue = settings.getViewMode();
    viewModeValue.addValueListener(viewModeListener);
    // Pushes the current view mode through the listener once so the display menu matches it
    // straight away. This needs displayMenu and positionButton to have been built by
    // createDisplayMenu already.
    viewModeListener.valueChanged(viewModeValue.getSelectedValue());

    // Index 1 is the empty slot after the centre frequency editor in freqChanMenu.
    setupFreqChanUnitsListener(freqChanMenu, 1);

    // The subtexts are refreshed only when one of these five actuators fires.
    settings.getSCCPCHEnabled().addValueListener(sccpchAndPICHUpdateListener);
    settings.getSCCPCHSpreadFactor().addValueListener(
      sccpchAndPICHUpdateListener);
    settings.getSCCPCHLocation().addValueListener(sccpchAndPICHUpdateListener);
    settings.getPICHEnabled().addValueListener(sccpchAndPICHUpdateListener);
    settings.getPICHLocation().addValueListener(sccpchAndPICHUpdateListener);
  }


  public void uninstallScreen(ScreenManager oldManager)
  {
    // Removes the same listener instances from the same actuators they were registered on in
    // installScreen, then lets the superclass uninstall.
    settings.getViewMode().removeValueListener(viewModeListener);
    settings.getSCCPCHEnabled().removeValueListener(
      sccpchAndPICHUpdateListener);
    settings.getSCCPCHSpreadFactor().removeValueListener(
      sccpchAndPICHUpdateListener);
    settings.getSCCPCHLocation().removeValueListener(
      sccpchAndPICHUpdateListener);
    settings.getPICHEnabled().removeValueListener(sccpchAndPICHUpdateListener);
    settings.getPICHLocation().removeValueListener(sccpchAndPICHUpdateListener);
    super.uninstallScreen(oldManager);
  }


  protected Menu buildLeftMenu()
  {
    // The null entry leaves slot 3 empty. markerButtonFactory must already exist here, or
    // getMenuButton throws a NullPointerException.
    return new Menu(Text.W_dash_CDMA_Anl_dot_,
                    new MenuItem[] {
                      createFreqChanMenu(),
                      createLevelMenu(),
                      createDisplayMenu(),
                      null,
                      createAverageSweepButton(settings.getNumAverages(),
                                               settings.getAveraging()),
                      createSetupMenu(),
                      markerButtonFactory.getMenuButton(),
                    });
  }


  private MenuItem createFreqChanMenu()
  {
    // Stored in the field because installScreen later passes it to setupFreqChanUnitsListener. The
    // trimode button pairs the scrambling-code auto setting with the manual code value.
    freqChanMenu = new Menu(Text.Freq_slash_Chan,
                            new MenuItem[] {
                              new ActuatorEditor(settings.getCenterFreq(),
                                                 getContextString("frequencyChannel.cf")),
                              null,
                              new TrimodeActuatorButton(settings.getScramblingCodeAuto(),
                                                        getContextString("frequencyChannel.sc"),
                                                        settings.getScramblingCode()),
                              null,
                              TimeFreqRefButtonFactory.createTimeFreqRefButton(),
                              FrequencyChannelButtonFactory.createChanStdSelectButton(getContextString("chan.std")),
                              MeasurementScreen.createFreqChanUnitsButton()
                            }, 0);
    // The title joins Text.Freq_slash_Chan and Text.Time_Ref with a slash and a newline, so it
    // spans two lines.
    return new SimpleMenuButton(Text.Freq_slash_Chan + "/\n" + Text.Time_Ref,
                                getContextString("frequencyChannel"),
                                freqChanMenu);
  }


  private MenuItem createLevelMenu()
  {
    // The null entries pad the menu so the GPS location button lands in slot 3 and the loss button
    // in slot 6. Unlike its siblings, this button passes the literal "level" instead of a context
    // string.
    return new SimpleMenuButton(Text.Level_slash_n_Location, "level",
                                new Menu(Text.Level_slash_n_Location,
                                         new MenuItem[] {
                                           new MultiStateActuatorButton(settings.getReference(),
                                                                        getContextString("ref.level")),
                                           null,
                                           null,
                                           LevelButtonFactory.createGpsLocationButton(this),
                                           null,
                                           null,
                                           MeasurementScreen.createLossButton(settings.getStashedLoss(),
                                                                              settings.getRFInLoss(),
                                                                              settings.getLossToggle(),
                                                                              getContextString("rf.in.loss"))
                                         }, 0));
  }


  private MenuItem createDisplayMenu()
  {
    // Both editors are created here but not placed in displayMenu; viewModeListener inserts them.
    positionButton = new ActuatorEditor(settings.getPosition(),
                                        getContextString("position"));
    widthButton =
      new MultiStateActuatorButton(settings.getWidth(),
                                   getContextString("width"));

    // The width and view-mode buttons share focusPositionButton, so pressing either one returns
    // focus to the position editor when it is shown.
    widthButton.addActionListener(focusPositionButton);
    ActionButton viewModeButton =
      new MultiStateActuatorButton(settings.getViewMode(),
                                   getContextString("view"));
    viewModeButton.addActionListener(focusPositionButton);

    // The two null slots reserve positions 1 and 2 for the position and width buttons.
    displayMenu = new Menu(Text.Display,
                           new MenuItem[] {
                             viewModeButton,
                             null,
                             null,
                           });
    return new SimpleMenuButton(Text.Display, getContextString("display"),
                                displayMenu);
  }


  private MenuItem createSetupMenu()
  {
    // Create and populate the S-CCPCH menu.
    sccpchSubmenu = new Menu(Text.S_CCPCH,
                             new MenuItem[] {
                               new MultiStateActuatorButton(settings.getSCCPCHEnabled(), "sccpch"),
                               new ActuatorSubMenuButton(settings.getSCCPCHSpreadFactor(), "sccpch",
                                                         false),
                               new ActuatorEditor(settings.getSCCPCHLocation(), "sccpch")
                             });
    // Create and populate PICH menu.
    MenuItem spreadFactorEditor;
    // The spread factor editor wraps a standalone Value of 256 rather than a settings actuator,
    // and it is disabled so it only displays the number. updateSCCPCHAndPICHSubtext repeats the
    // literal 256, so both places must change together.
    pichSubmenu =
      new Menu(Text.PICH,
               new MenuItem[] {
                 new MultiStateActuatorButton(settings.getPICHEnabled(), "pich"),
                 spreadFactorEditor =
                 new ActuatorEditor(Value.createValue(Text.Spread_n_Factor, 256),
                                    "pich"),
                 new ActuatorEditor(settings.getPICHLocation(), "pich")
               });
    // the PICH spread factor is fixed at 256
    spreadFactorEditor.setEnabled(false);

    // Both sub-menu buttons are kept in fields for later subtext updates and get Text.Back as
    // their cancel title.
    sccpchButton = new SubMenuButton(Text.S_CCPCH, "sccpch", sccpchSubmenu, true);
    pichButton = new SubMenuButton(Text.PICH, "pich", pichSubmenu, true);
    sccpchButton.setCancelButtonTitle(Text.Back);
    pichButton.setCancelButtonTitle(Text.Back);

    // The three null slots put the S-CCPCH and PICH buttons in slots 5 and 6.
    return new SimpleMenuButton(Text.Setup, getContextString("setup"),
                                new Menu(Text.Setup,
                                         new MenuItem[] {
                                           new TrimodeActuatorButton(settings.getThresholdAuto(),
                                                                     getContextString("thresholdLevel"),
                                                                     settings.getThresholdLevel()),
                                           new ActuatorEditor(settings.getThresholdOffset(),
                                                              getContextString("thresholdOffset")),
                                           null,
                                           null,
                                           null,
                                           sccpchButton,
                                           pichButton
                                         }));
  }


  /**
   * Rebuilds both subtexts from the current settings. PICH uses the fixed spread factor 256 shown
   * in its disabled editor.
   */
  private void updateSCCPCHAndPICHSubtext()
  {
    sccpchButton.setSubText(
      makeChannelSetupButtonText(settings.getSCCPCHSpreadFactor().intValue(),
                                 settings.getSCCPCHLocation().intValue(),
                                 settings.getSCCPCHEnabled()));
    pichButton.setSubText(
      makeChannelSetupButtonText(256, settings.getPICHLocation().intValue(),
                                 settings.getPICHEnabled()));
  }


  /**
   * Puts spread(location) on the first line and the enabled state on the second. For example,
   * spread 128, location 5 and a non-zero enabled value give "128(5)", a newline, then
   * Text.Enabled.
   */
  private String makeChannelSetupButtonText(int spreadValue, int location,
              ListActuator enabled)
  {

    StringBuffer buff = new StringBuffer();
    buff.append(spreadValue).append('(').append(location).append(')');
    buff.append('\n');

    // Any non-zero value counts as enabled, and zero counts as disabled.
    if (enabled.intValue() != 0) {
      buff.append(Text.Enabled);
    }
    else {
      buff.append(Text.Disabled);
    }

    return buff.toString();
  }


  protected Command[] getInitialGetCommands()
  {
    // An empty array: this screen issues no initial get commands.
    return new Command[0];
  }


  protected void refreshMeasurementSettings()
  {
    // Refreshes through the singleton, the same instance that installScreen binds.
    UMTSMeasurementSettings.instance().refresh();
  }


  protected String getMeasurementName()
  {
    return "umtsAn";
  }


  protected void setupAnalyzer()
  {
    analyzer = new UMTSAnalyzer();

    // A detached actuator with empty labels, used here only to carry the channel-prefix conversion
    // into the marker factory.
    final LongActuator cfChannel =
      new LongActuator("", "","");

    // Values render as Text.Chan, a space, then the number.
    cfChannel.setConversion(new PrefixedUnitsConversion(Text.Chan));

    markerButtonFactory  =
      new MarkerButtonFactory(this, null, null, cfChannel, false);

    // The analyzer and buildLeftMenu share this one factory instance.
    analyzer.setMarkerButtonFactory(markerButtonFactory);
  }


  protected Component getAnalyzerPanel()
  {
    return analyzer;
  }


  protected Class getMeasurementClass()
  {
    // Names UMTSMeasurement as the measurement type for this screen.
    return UMTSMeasurement.class;
  }
}
