/*
 * Base for setup screens that show a panel of setting editors beside right-hand menus and keep
 * that panel repainted as backhaul settings change. installSetupScreen creates the setup panel and
 * its border and gets the first and second menus from the subclass. It links the two menus through
 * a button in slot 6 of the first, then installs the menu and display in the screen manager. Most
 * protected create*Button helpers add the item they return to the shared setup panel, so they work
 * only once installSetupScreen has created it. uninstallScreen undoes the listener registrations
 * made at install.
 */
package britevan.gui.backhaul;

import britevan.gui.ActuatorEditor;
import britevan.gui.ActuatorSubMenuButton;
import britevan.gui.BorderWrapper;
import britevan.gui.ListActuatorButton;
import britevan.gui.ScreenManager;
import britevan.gui.SetupPanel;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.gui.widgets.DefaultEListModel;
import britevan.measurement.CommonBackhaulMeasurementSettings;
import britevan.measurement.ListActuator;
import britevan.measurement.LongActuator;
import britevan.util.Resources;
import britevan.util.Text;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * This the skeletal framework for a bunch of different setup screens. It cannot
 * be instantiated alone.
 * 
 * 1. create setup panel 2. create setup menu 3. list for changes in values
 * 4. create setup screen and display
 */

public abstract class SetupScreen
{
  private SetupPanel setupPanel;
  private BorderWrapper border;

  protected Menu firstSetupMenu;
  private ScreenManager screenManager;

  private CommonBackhaulMeasurementSettings settings;

  public SetupScreen(CommonBackhaulMeasurementSettings settings)
  {
    this.settings=settings;
  }

  public void installSetupScreen(ScreenManager screenManager)
  {
    this.screenManager=screenManager;
    setupPanel=new SetupPanel();
    // The border style is looked up in the resources named after the T1Screen class, which is
    // loaded once and cached in t1ScreenClass.
    border=
        new BorderWrapper(
            setupPanel,
            Resources
                .getResources(
                    (t1ScreenClass == null ? (t1ScreenClass=loadClass("britevan.gui.backhaul.T1Screen"))
                        : t1ScreenClass).getName())
                .getBorderConfig("border"), true);

    // create setup menu and display
    firstSetupMenu=createFirstSetupMenu();
    
    // The second menu is built only after the first and is reached through a more button placed at
    // index 6 of the first menu.
    firstSetupMenu.setMenuItem(createMoreButton(createSecondSetupMenu(), Text.More_n_1_of_2), 6);
    
    
    screenManager.installRightMenu(firstSetupMenu);
    screenManager.installDisplay(createDisplay());

    // repaint the setup panel when settings change
    addValueListeners();
  }

  /**
   * All eight shared settings get the same listener, and removeValueListeners removes exactly this
   * set; subclass values are handled by the two abstract hooks.
   */
  private void addValueListeners()
  {
    settings.getLineCode().addValueListener(valueListener);
    settings.getTestPattern().addValueListener(valueListener);
    settings.getRxInput().addValueListener(valueListener);
    settings.getFraming().addValueListener(valueListener);
    settings.getTxClock().addValueListener(valueListener);
    settings.getFillData().addValueListener(valueListener);
    settings.getSlipRef().addValueListener(valueListener);
    settings.getSecondaryTx().addValueListener(valueListener);
    addAdditionalValueListeners();
  }

  protected void removeValueListeners()
  {
    settings.getLineCode().removeValueListener(valueListener);
    settings.getTestPattern().removeValueListener(valueListener);
    settings.getRxInput().removeValueListener(valueListener);
    settings.getFraming().removeValueListener(valueListener);
    settings.getTxClock().removeValueListener(valueListener);
    settings.getFillData().removeValueListener(valueListener);
    settings.getSlipRef().removeValueListener(valueListener);
    settings.getSecondaryTx().removeValueListener(valueListener);
    removeAdditionalValueListeners();
  }

  SetupPanel getSetupPanel()
  {
    return setupPanel;
  }

  /**
   * Puts the mode title above the bordered setup panel; border is built by installSetupScreen
   * before this is called.
   */
  private Component createDisplay()
  {
    Container com=new JPanel(new BorderLayout());
    com.add(new ModeTitle(settings), BorderLayout.NORTH);
    com.add(border, BorderLayout.CENTER);
    return com;
  }

  public ScreenManager getScreenManager()
  {
    return screenManager;
  }

  /**
   * Builds a help context key from the SetupScreen class name, e.g. suffix "linecode" gives
   * "britevan.gui.backhaul.SetupScreen.linecode".
   */
  public static String getContextString(String suffix)
  {
    return (setupScreenClass == null ? (setupScreenClass=loadClass("britevan.gui.backhaul.SetupScreen"))
        : setupScreenClass)
        .getName()
        + "." + suffix;
  }

  /**
   * Pressing the button swaps the right-hand menu for the given one; the button itself is not
   * added to the setup panel.
   */
  protected PushButton createMoreButton(final Menu menu, String label)
  {
    return new PushButton(label, "", new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        getScreenManager().installRightMenu(menu);
      }
    });
  }

  protected MenuItem createRxInputButton()
  {
    return createSetupButton(settings.getRxInput(), getContextString("rxinput"));
  }

  protected MenuItem createFramingButton()
  {
    return createSetupButton(settings.getFraming(), getContextString("framing"));
  }

  protected MenuItem createSetupButton(LongActuator actuator, String help)
  {
    return addToSetupPanel(new ActuatorEditor(actuator, help));
  }

  protected MenuItem createSetupButton(ListActuator actuator, String help)
  {
    return addToSetupPanel(new ActuatorSubMenuButton(actuator, help, true));
  }

  /**
   * The line code choices shown omit the last value of the list.
   */
  protected MenuItem createLineCodeButton()
  {
    ActuatorSubMenuButton b=
        new ActuatorSubMenuButton(settings.getLineCode(),
            getContextString("linecode"), true)
        {
          protected ValueInterface[] getButtonValues(ValueListInterface li)
          {
            return SetupScreen.getArrayWithoutLastOne(li);
          }
        };
    addToSetupPanel(b);
    return b;
  }

  private MenuItem addToSetupPanel(MenuItem button)
  {
    setupPanel.addItem(button);
    return button;
  }

  /**
   * Enabled only in channel mode; the mode is read once here, when the button is created.
   */
  protected MenuItem createFillDataButton()
  {
    MenuItem b=
        createSetupButton(settings.getFillData(), getContextString("filldata"));
    b.setEnabled(settings.isChannelMode());
    return b;
  }

  /**
   * Disabled in delay or emulate mode, judged when the button is created.
   */
  protected MenuItem createSlipRefButton()
  {
    MenuItem b=
        createSetupButton(settings.getSlipRef(), getContextString("slipref"));
    b.setEnabled(!settings.isDelayMode() && !settings.isEmulateMode());
    return b;
  }

  protected MenuItem createSecondTxButton()
  {
    MenuItem b=
        createSetupButton(settings.getSecondaryTx(),
            getContextString("secondtx"));
    b.setEnabled(!settings.isDelayMode() && !settings.isEmulateMode());
    return b;
  }

  protected MenuItem createPatternSetupButton()
  {
    MenuItem b=createPatternButton(settings);
    addToSetupPanel(b);
    return b;
  }

  /**
   * Static and not added to any setup panel; createPatternSetupButton adds it. The pattern list
   * offered omits the last value.
   */
  public static MenuItem createPatternButton(CommonBackhaulMeasurementSettings settings)
  {
    return new ListActuatorButton(settings.getTestPattern(),
        getContextString("pattern"))
    {
      protected DefaultEListModel createListModel(ListActuator list)
      {
        return new DefaultEListModel(getArrayWithoutLastOne(list));
      }
    };
  }

  /**
   * Copies all values except the last, e.g. 4 values give a 3-element array. An empty list makes
   * the size -1 and throws NegativeArraySizeException, and an element that is not a Value makes
   * arraycopy throw ArrayStoreException.
   */
  static Value[] getArrayWithoutLastOne(ValueListInterface li)
  {
    ValueInterface[] uv=li.getValueList();
    Value[] tv=new Value[uv.length - 1];
    System.arraycopy(uv, 0, tv, 0, tv.length);
    return tv;
  }

  /**
   * Removing the listeners stops settings changes from repainting this screen's setup panel.
   */
  protected void uninstallScreen()
  {
    removeValueListeners();
  }

  /**
   * Called during installSetupScreen after the setup panel exists, so implementations can use the
   * create*Button helpers.
   */
  protected abstract Menu createFirstSetupMenu();
  
  protected abstract Menu createSecondSetupMenu();

  /**
   * Called at the end of addValueListeners; removeAdditionalValueListeners is its counterpart when
   * listeners are removed.
   */
  protected abstract void addAdditionalValueListeners();

  protected abstract void removeAdditionalValueListeners();

  /**
   * One shared listener instance is used for both adding and removing, so removal matches the
   * registered object; it repaints the panel created by installSetupScreen.
   */
  protected ValueListener valueListener=new ValueListener()
  {
    public void valueChanged(ValueInterface value)
    {
      getSetupPanel().repaint();
    }
  };
  /**
   * Lazily filled caches of Class objects for loadClass, used by installSetupScreen and
   * getContextString.
   */
  static Class t1ScreenClass;
  static Class setupScreenClass;

  /**
   * Wraps ClassNotFoundException as NoClassDefFoundError with the same message, so callers need no
   * checked-exception handling.
   */
  static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    } catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
