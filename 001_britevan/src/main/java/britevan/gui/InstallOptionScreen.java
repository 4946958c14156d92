/*
 * Screen for installing a licensed option: it shows the model, serial number and host ID from
 * MeasurementFactory. When an option is given it also offers a right-menu button that pushes a
 * licence-key entry screen. Entering a key sends an addOption command with the key and the
 * option's order code through the command processor. The reply replaces the entry screen with a
 * LicenseResultScreen that reports the returned status. The no-argument constructor builds an
 * info-only variant with no option, no install button and its own heading; both screens keep their
 * HTML in an HTMLRenderer that ft_content reads back.
 */
package britevan.gui;

import britevan.gui.html.HTMLRenderer;
import britevan.gui.html.HTMLScreen;
import britevan.gui.menu.AlphaEditScreen;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.gui.valueobject.Value;
import britevan.measurement.Command;
import britevan.measurement.CommandTimeoutException;
import britevan.measurement.MeasurementFactory;
import britevan.util.LocaleManager;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Text;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

public class InstallOptionScreen extends Screen {
  private static final Logger logger = LogManager.getLogger(InstallOptionScreen.class);
  /**
   * Maps option order codes to descriptions in the current locale; LicenseResultScreen looks up
   * the returned option code here.
   */
  private static final ResourceBundle optionBundle = ResourceBundle.getBundle("britevan.options", LocaleManager.getCurrentLocale());
    
    private InstallableOption option;
    private final String screenSystemOptionInstallHeader;
    private final String screenSystemInstallOptionTitle;
    private final HTMLRenderer htmlRenderer = new HTMLRenderer();

    public InstallOptionScreen(InstallableOption option) {
        this.option = option;
        this.screenSystemOptionInstallHeader=Text.SCREEN_SYSTEM_OPTION_INSTALL_HEADER;
        this.screenSystemInstallOptionTitle = Text.Install_Option;
    }

    public InstallOptionScreen() {
        this.option = null;
        // Newlines in the label become spaces so it can serve as a one-line header and menu title.
        this.screenSystemOptionInstallHeader=Text.Install_n_Info.replace('\n', ' ');
        this.screenSystemInstallOptionTitle = this.screenSystemOptionInstallHeader;
    }

    public void installScreen(ScreenManager manager) {
        super.installScreen(manager);
        manager.installLeftMenu(createLeftMenu());
        manager.installRightMenu(createRightMenu());
        // The text is set on the renderer before the renderer is wrapped and installed, so
        // ft_content returns this content once the screen is up.
        this.htmlRenderer.setText(makeInstallInfo());
        manager.installDisplay(new BorderWrapper(htmlRenderer,
                                                 HTMLScreen.BORDER_CONFIG,
                                                 true));

    }
    private String makeInstallInfo() {
        StringBuffer sb = new StringBuffer("<html><body><h1>");
        sb.append(this.screenSystemOptionInstallHeader);
        sb.append("</h1>");       
        sb.append(
		"<p>" + Text.SCREEN_SYSTEM_OPTION_INSTALL_MESSAGE + "</p>");
        sb.append("<table>");
        sb.append(
			"<TR><TD width=\"30%\"><B>"+Text.Model_numberSymbol+"</B></TD>" +
			"<TD width=\"70%\">" + MeasurementFactory.instance().getModel() + "</TD></TR>");
        sb.append("<tr><TD width=\"30%\"><B>" + Text.Serial_numberSymbol +  "</B></TD>" + 
		  "<TD width=\"70%\">" + MeasurementFactory.instance().getSerial() + "</TD></TR>");
        sb.append("<tr><TD width=\"30%\"><B>" + Text.Host_ID + "</B></TD>" + 
		  "<TD width=\"70%\">" + MeasurementFactory.instance().getHost() + "</TD></TR>");

        // The option row and instructions appear only when an option was supplied, so the
        // info-only variant shows just the identity table.
        if (option != null) {
            sb.append("<TR><TD><B>" + Text.Option + "</B></TD><TD>" + option + "</TD></TR>");
        }
        sb.append("</table>");

        if (option != null) {
            sb.append("<p>" + Text.SCREEN_SYSTEM_OPTION_INSTALL_INSTRUCTIONS + "</p>");
        }
        
        sb.append("</body></html>");
        return sb.toString();
    }

    public String ft_content () {
      return this.htmlRenderer.getText();
    }
    
    private Menu createLeftMenu() {
        return new Menu("",
                        new MenuItem[] {});
    }

    private Menu createRightMenu() {
        // Seven slots: the install button first (null in the info-only variant), five empty slots,
        // then Back last.
        return new Menu(this.screenSystemInstallOptionTitle,
                        new MenuItem[] {
                            createLicenseKeyButton(),
                            null,
                            null,
                            null,
                            null,
                            null,
                            createPopScreenButton(),
                        });
    }
    
    private MenuItem createLicenseKeyButton() {
        if (option != null) {
            // One Value with an empty initial key is made per menu build and shared by every press
            // of this button.
            final Value value = Value.createLicenseKeyValue(Text.Enter_License_Key, "");
            
            return new PushButton("Install\nOption", "install") {
                    public void press() {
                        // Each press pushes a new entry screen bound to this screen's option.
                        LicenseKeyEntryScreen entryScreen = new LicenseKeyEntryScreen(value, option);
                        MeasurementFactory.instance().getScreenManager().pushScreen(entryScreen);
                    }
                };
            
        }
        return null;
    }

    private MenuItem createPopScreenButton() {
        return new PushButton(Text.Back, "", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Pops this screen from the manager it was installed with.
                    getScreenManager().popScreen();
                }});
    }

    private class LicenseKeyEntryScreen extends AlphaEditScreen {
        public LicenseKeyEntryScreen(Value value, final InstallableOption option) {
            super(
                  value, 
                  new AlphaEditScreen.EntryListener() {
			public void valueEntered(String value) {
			  // The command carries the typed key and the option's order code; the reply command
			  // returned by call becomes the result screen's input.
			  Command cmd = new Command("addOption");
			  cmd.addProperty("key", value);
			  cmd.addProperty("option", option.getOrderCode());
			  
			  try {
			    Command res = MeasurementFactory.instance().getCommandProcessor().call(cmd,"addOption");
			    // Popping the entry screen before pushing the result leaves the result directly
			    // above the install screen, so Finish returns there.
			    MeasurementFactory.instance().getScreenManager().popScreen();
			    MeasurementFactory.instance().getScreenManager().pushScreen(new LicenseResultScreen(res));
			    MeasurementFactory.instance().getLicensedList();
			  } catch (CommandTimeoutException ex) {
			    logger.error("Unable to add option, timeout", ex);
			  } catch (InterruptedException ex) {
			    logger.error("Unable to add option, interrupted", ex);
			  }
			}
		  });
        }
    }

    
    /**
     * Shows the outcome of an addOption reply: the option code with its localized description, a
     * message picked by the status property, and a prompt; Finish pops it.
     */
    public static class LicenseResultScreen extends Screen {
        private Command command;
	HTMLRenderer htmlRenderer = new HTMLRenderer();

        /**
         * The command should be the result of the addOption call
         */
        public LicenseResultScreen(Command command) {
            this.command = command;
        }

        public void installScreen(ScreenManager manager) {
            super.installScreen(manager);
            manager.installRightMenu(createRightMenu());
            this.htmlRenderer.setText(this.makeContent());
            manager.installDisplay(new BorderWrapper(htmlRenderer,
                                                     HTMLScreen.BORDER_CONFIG,
                                                     true));

        }

        private Menu createRightMenu() {
            return  new Menu(Text.Install_Option,
                             new MenuItem[] {
                                new PushButton(Text.Finish, "", new ActionListener() {
                                        public void actionPerformed(ActionEvent e) {
                                            MeasurementFactory.instance().getScreenManager().popScreen();
                                        }
                                    }),
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                            });
        }

        private String makeContent() {
            StringBuffer sb = new StringBuffer("<html><body><h1>");
            sb.append(	
		Text.SCREEN_INSTALL_OPTION_CONFIRM_HEADER + "</h1>");
            sb.append("<br>");
            sb.append("<p>" + 
		Text.SCREEN_INSTALL_OPTION_CONFIRM_OPTION + " : " + command.getProperty("option") + " -- " + optionBundle.getString(
                                                       command.getProperty("option")) + "</p><br>");
            // Statuses ok, badKey and unknownOption each add a message; any other status adds
            // none, leaving only the option line and the prompt.
            if ("ok".equals(command.getProperty("status"))) {
                sb.append("<p>" + Text.SCREEN_INSTALL_OPTION_CONFIRM_SUCCESS + "</p>");
            } else if ("badKey".equals(command.getProperty("status"))) {
                sb.append("<p>" + Text.SCREEN_INSTALL_OPTION_CONFIRM_FAILURE_BAD_KEY + "</p>");
            } else if ("unknownOption".equals(command.getProperty("status"))) {
		sb.append("<p>" + Text.SCREEN_INSTALL_OPTION_CONFIRM_FAILURE_NO_OPT + "</p>");
            }

            sb.append("<br><br><br>");
            
            sb.append("<p>" + 
	      Text.SCREEN_INSTALL_OPTION_CONFIRM_PRESS_OK + "</p></body></html>");
            
	    return sb.toString();
        }

        public String ft_content () {
          return this.htmlRenderer.getText();
        }
    }
}
