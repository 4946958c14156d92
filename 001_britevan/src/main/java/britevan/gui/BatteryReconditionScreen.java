/*
 * Drives a battery recondition from a screen that shows explanatory HTML, a Continue button, and a
 * Cancel button that reads Back or Abort. Continue saves the display brightness, blanks the
 * display, sends an APM set command with pwrMode recondition and rebuilds the right menu. Cancel
 * sends pwrMode auto, restores brightness and logs timestamps if Continue was pressed, then pops
 * the screen. A PowerSupplyMonitor listener shares the reconStarted and reconditioning flags with
 * both buttons: before the start it enables Continue, during the run it refreshes battery data and
 * can end the run, and afterwards it closes the screen. installScreen must run before either
 * button is pressed, since it creates both APM commands.
 */
package britevan.gui;

import britevan.gui.html.HTMLRenderer;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.gui.wheel.ScrollWheelEvent;
import britevan.gui.wheel.ScrollWheelListener;
import britevan.gui.wheel.ScrollWheelManager;
import britevan.measurement.Command;
import britevan.measurement.CommandTimeoutException;
import britevan.measurement.MeasurementFactory;
import britevan.util.EventDispatchThread;
import britevan.util.HydroBorderPainterConfig;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Platform;
import britevan.util.Resources;
import britevan.util.Text;
import britevan.util.TextMessage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JComponent;

public class BatteryReconditionScreen extends Screen implements ScrollWheelListener {

    private Logger logger = LogManager.getLogger(BatteryReconditionScreen.class);
    /**
     * Border settings come from the resources keyed by CautionErrorMessageScreen's class name, so
     * this screen uses that set's "border" entry.
     */
    private static final Resources res = Resources.getResources(CautionErrorMessageScreen.class.getName());
    private static final HydroBorderPainterConfig BORDER_CONFIG = res.getBorderConfig("border");
    private PushButton continueButton;
    PushButton cancelButton;
    HTMLRenderer htmlRenderer = new HTMLRenderer();
    private PowerSupplyMonitor.ChangeListener powerSupplyListener;
    /**
     * reconStarted marks that Continue was pressed and stays true after the run ends until the
     * screen closes; reconditioning is true only while the run is active.
     */
    private boolean reconStarted = false;
    private boolean reconditioning = false;
    private boolean cancelPending = false;
    private int currentBrightness;
    private Command setApmAutoCommand;
    private Command setApmReconditionCommand;
    private Command setApmResult;
    /**
     * Static, so it is shared by every instance; Continue resets it to zero.
     */
    private static int reconditionCounter = 0;
    private Date startDate;
    /**
     * With -DreconTiming=true the start, end and cancel log lines are also printed to standard
     * output.
     */
    private static boolean debugReconTiming = "true".equals(System.getProperty("reconTiming"));
    
    public BatteryReconditionScreen() {
        super();
        
        cancelButton = new PushButton(Text.Cancel, getContextString("system.stats.cancel"), new ActionListener() {
           public void actionPerformed(ActionEvent e) {
               try {
                   // A timeout or interrupt is only logged, and the screen still closes.
                   setApmResponse(setApmAutoCommand);
               } catch (CommandTimeoutException cte) {
                   logger.error("no response from server for set APM auto");
               } catch (InterruptedException e2) {
                   logger.error("no response from server for set APM auto");
               }               
               // Detaching the listener first keeps power notifications from acting on this screen
               // after it is popped.
               PowerSupplyMonitor.instance().removeChangeListener(powerSupplyListener);
               // Brightness is restored and timestamps logged only once Continue was pressed,
               // including the window after the run ended but before the listener closed the
               // screen.
               if (reconStarted == true) {
                   reconStarted = false;
                   reconditioning = false;
                   Platform.setDisplayBrightness(currentBrightness);
                   DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.FULL);
                   
                   StringBuffer logMessage1 = new StringBuffer("Start Recondition: ");
                   String logMessage = "";
                   logMessage1.append(dateFormat.format(startDate));
                   logMessage = new String(logMessage1);
                   if (debugReconTiming)
                       System.out.println(logMessage);
                   logger.info(logMessage);
                   
                   logMessage1 = new StringBuffer("Cancel Recondition: ");
                   logMessage1.append(dateFormat.format(new Date()));
                   logMessage = new String(logMessage1);
                   if (debugReconTiming)
                       System.out.println(logMessage);
                   logger.info(logMessage);
               }                   
               setStatus("");
               getScreenManager().popScreen();
           }
        });
    }

    public void installScreen(ScreenManager mgr) {
        super.installScreen(mgr);
        mgr.installLeftMenu(new Menu(Text.Battery, new MenuItem[]{
        }));
        mgr.installRightMenu(createRightMenu());
        mgr.installDisplay(createPanel());
        
        // While this screen is installed, L triggers Cancel, the arrow keys page the text and are
        // consumed, and other keys go to softkey handling.
        GlobalKeyManager.registerInstance(new ModalKeyManager(getScreenManager()) {
            public void processKeyPress(KeyEvent me) {
                switch (me.getKeyCode()) {
                case KeyEvent.VK_L:
                    cancelButton.press();
                    break;
                case KeyEvent.VK_UP:
                    me.consume();
                    htmlRenderer.scrollPageUp();
                    break;
                case KeyEvent.VK_DOWN:
                    me.consume();
                    htmlRenderer.scrollPageDown();
                    break;
                default:
                    processSoftkeyPress(me);
                    break;
                }
            }
        });
        
        ScrollWheelManager.instance().addScrollWheelListener(this);
        // The two set commands differ only in their pwrMode property, one for each button.
        setApmAutoCommand = Command.makeSetCommand("APM");
        setApmReconditionCommand = Command.makeSetCommand("APM");
        setApmAutoCommand.addProperty("pwrMode", "auto");
        setApmReconditionCommand.addProperty("pwrMode", "recondition");
    }

    public void uninstallScreen(ScreenManager mgr) {
        super.uninstallScreen(mgr);
        // Replaces the modal key manager registered in installScreen.
        GlobalKeyManager.makeInstance(mgr);
    }
    
    private JComponent createPanel() {
        htmlRenderer.setText(TextMessage.BATTERY_RECONDITION);
        htmlRenderer.render();
       
        return new BorderWrapper(htmlRenderer, BORDER_CONFIG, true);
    }

    private Menu createRightMenu() {
        // Once reconditioning, the menu drops Continue and relabels Cancel as Abort; otherwise a
        // fresh Continue button is built and Cancel reads Back.
        if (reconditioning)  {
            continueButton = null;
            cancelButton.setText(Text.Abort);
        }
        else {
            continueButton = createContinueButton();
            cancelButton.setText(Text.Back);
        }

        // The menu has seven slots, with Continue in the first and Cancel in the last.
        return new Menu(Text.Recondition, new MenuItem[] {
                    continueButton,
                    null,
                    null,
                    null,
                    null,
                    null,
                    cancelButton
                });
    }

    private PushButton createContinueButton() {
        PushButton button = new PushButton(Text.Continue, getContextString("system.stats.continue"), new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                reconStarted = true;
                reconditioning = true;
                reconditionCounter = 0;
                setStatus(Text.Recondition_Battery);
                startDate = new Date();
                // Brightness is saved before blanking so Cancel or the close branch can restore
                // it.
                currentBrightness = Platform.getDisplayBrightness();
                Platform.setDisplayBrightness(0);                                
                try {
                    // A failed recondition command is only logged; the flags stay set and the menu
                    // still switches to Abort.
                    setApmResponse(setApmReconditionCommand);
                } catch (CommandTimeoutException cte) {
                    logger.error("no response from server for set APM recondition");
                } catch (InterruptedException e2) {
                    logger.error("no response from server for set APM recondition");
                }                
             
                getScreenManager().installRightMenu(createRightMenu());
            }
        });

        // Each call builds and registers a new listener in the powerSupplyListener field, which
        // Cancel and the close branch later remove.
        powerSupplyListener = new PowerSupplyMonitor.ChangeListener() {
            public void stateChanged() {
                // Before Continue is pressed, each change enables Continue only when the monitor
                // reports that reconditioning is possible now.
                if (!reconStarted) {
                    PowerSupplyMonitor mon = PowerSupplyMonitor.instance();
                    continueButton.setEnabled(mon.canReconditionNow());
                }
                else if (!reconditioning) {
                    reconStarted = false;
                    Platform.setDisplayBrightness(currentBrightness);
                    PowerSupplyMonitor.instance().removeChangeListener(powerSupplyListener);
                    EventDispatchThread.invokeLater(new Runnable() {
                        public void run() {
                            setStatus("");
                            getScreenManager().popScreen();
                        }
                    }, "BatteryRecondition.closeScreen");
                }
                else {
                    // Stop reconditioning after more than two successive readings with no DC
                    // power input, or when reconditioning is no longer possible
                    if (PowerSupplyMonitor.instance().getDcPowerIn() == 0)
                        reconditionCounter++;
                    else
                        reconditionCounter = 0;
                    
                    // With DC readings 0, 0, 0 the counter goes 1, 2, 3 and the third ends the
                    // run; any nonzero reading resets it. Ending clears only reconditioning, so
                    // the next change takes the close branch.
                    if (reconditionCounter > 2 || PowerSupplyMonitor.instance().canReconditionNow() == false) {
                        reconditioning = false;
                        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.FULL);
                        StringBuffer logMessage1 = new StringBuffer("Start Recondition: ");
                        String logMessage = "";
                        logMessage1.append(dateFormat.format(startDate));
                        logMessage = new String(logMessage1);
                        if (debugReconTiming)
                            System.out.println(logMessage);
                        logger.info(logMessage);
                        
                        logMessage1 = new StringBuffer("End Recondition: ");
                        logMessage1.append(dateFormat.format(new Date()));
                        logMessage = new String(logMessage1);
                        if (debugReconTiming)
                            System.out.println(logMessage);
                        logger.info(logMessage);
                    }
                                            
                    // The battery data is re-rendered on every change during the run, including
                    // the one that ends it.
                    htmlRenderer.setText(makeContent());
                    htmlRenderer.repaint();
                }
            }
        };

        // Registered at once; the button itself stays disabled until the first change notification
        // enables it.
        PowerSupplyMonitor.instance().addChangeListener(powerSupplyListener);
        /* stays disabled until the power supply listener enables it */
        button.setEnabled(false);

        return button;
    }

    protected String makeContent() {
        // Wraps a heading and whatever markup PowerSupplyReader.readBatteryData returns in html
        // and body tags.
        return new StringBuffer().append("<html><body>")
                    .append("<h1>")
                    .append(Text.Recondition_Battery)
                    .append(" -- ")
                    .append(Text.In_Process)
                    .append("</h1>")
                    .append(PowerSupplyReader.readBatteryData())
                    .append("</body></html>").toString();
    }
    
    /**
     * Sends the given APM set command and keeps the response.
     *
     * @throws CommandTimeoutException
     * @throws InterruptedException
     */
    protected void setApmResponse(Command setApmCommand) throws CommandTimeoutException, InterruptedException {  
        // Blocks on the command processor's call with the "set" operation and keeps its reply in
        // setApmResult; timeouts and interrupts pass to the caller.
        setApmResult = MeasurementFactory.instance().getCommandProcessor().call(setApmCommand, "set");
    }
    
    private void setStatus(String status) {
       MeasurementFactory.instance().getScreenManager().getStatusHandler().setStatus(status);
    } // end of setStatus
    
    public void scrollWheelMoved(ScrollWheelEvent e) {
        // Each wheel unit scrolls the text by 5, so a three-unit move calls scrollBy(15).
        htmlRenderer.scrollBy(e.getUnitsMoved() * 5);
    }

    public void scrollWheelMoveComplete() {
    }

}
