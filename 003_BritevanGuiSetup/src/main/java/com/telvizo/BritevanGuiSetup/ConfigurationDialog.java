/*
 * Builds a Swing frame that asks for the server host, port and GUI name, checks the entries, and
 * passes them to the RemoteMain that created it. The constructor seeds the static last* fields
 * from non-null or positive arguments, falling back to the "localAddress" system property or the
 * local host name, and then initGUI assembles the panels. Which panels appear depends on showDebug
 * and on whether the GUI name is empty or "localhost". OK validates the entries and calls
 * setGuiInfo on the parent with host, GUI name, port and a space-separated string of -D switches.
 * Cancel and closing the window both call cancelGui.
 */
package com.telvizo.BritevanGuiSetup;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/**
 This dialog prompts the user for the GUI name and Server name. If
 debugging is enabled, additional panels show on the dialog to let
 the user pick a model type and additional JVM command line switches.
 The chosen values are handed to RemoteMain.
 */
public class ConfigurationDialog extends JFrame
{
  /**
   * Log levels 0 to 4, the same numbers written as -DLogger.level values for the Fatal through
   * Debug radio buttons in okButtonActionPerformed.
   */
  public static final int FATAL = 0;
  public static final int ERROR = 1;
  public static final int WARN = 2;
  public static final int INFO = 3;
  public static final int DEBUG = 4;

  /**
   * Written back into the port field when an entered port is rejected for being below 5000.
   */
  public static final int DEFAULT_SERVER_PORT = 5028;

  //
  // Variables declaration
  //
  private JMenuBar menuBar = new JMenuBar();
  private JMenu menuHelp = new JMenu();
  private JMenuItem helpAbout = new JMenuItem();
  private JMenuItem helpUsage = new JMenuItem();
  private JPanel hostPanel = new JPanel();
  private JPanel guiPanel = new JPanel();
  private JTextField hostNameText = new JTextField();
  private JLabel hostNameLabel = new JLabel();
  private JTextField hostPortText = new JTextField();
  private JLabel hostPortLabel = new JLabel();
  private JTextField guiNameText = new JTextField();
  private JLabel guiNameLabel = new JLabel();
  private JButton okButton = new JButton();
  private JButton cancelButton = new JButton();
  private JPanel buttonPanel = new JPanel();



  /**
   * The debug panels are filled and added to the frame only when showDebug is true; otherwise
   * these components stay empty and unused.
   */
  private JPanel debugPanel = new JPanel();
  private JPanel debugCheckBoxPanel = new JPanel();
  private JCheckBox showFpsBox = new JCheckBox();
  private JCheckBox keyTimingBox = new JCheckBox();
  private JCheckBox showLanguageBox = new JCheckBox();
  private JCheckBox timerBox = new JCheckBox();
  private JCheckBox instanceBox = new JCheckBox();

  private JPanel debugLevelPanel = new JPanel();
  private ButtonGroup debugLevelGroup = new ButtonGroup();
  private JRadioButton debugLevelDefault = new JRadioButton();
  private JRadioButton debugLevelFatal = new JRadioButton();
  private JRadioButton debugLevelError = new JRadioButton();
  private JRadioButton debugLevelWarn = new JRadioButton();
  private JRadioButton debugLevelInfo = new JRadioButton();
  private JRadioButton debugLevelDebug = new JRadioButton();

  private JPanel modelTypePanel = new JPanel();
  private ButtonGroup modelTypeGroup = new ButtonGroup();
  private JRadioButton modelTypeBox = new JRadioButton();
  private JRadioButton modelTypeToro = new JRadioButton();
  private JRadioButton modelTypeBritevan = new JRadioButton();

  //
  // End of variables declaration
  //

  private RemoteMain mainProgram;

  /**
   * These are static, so they persist across dialog instances in the same JVM, and a new dialog
   * opens with the previous entries unless the constructor is given replacements.
   */
  private static String lastGuiName = null;
  private static String lastHostname = "localhost";
  private static int lastHostPort = 5028;

  /**
   * Decides whether the port field, model choice and debug panels are shown, whether Help > Usage
   * adds the debug usage text, and whether OK builds debug arguments.
   */
  private boolean showDebug;

  public ConfigurationDialog (RemoteMain parent, String initialGuiName, String initialHostname, int initialHostPort, boolean showDebug) {

    super(Text.get(Text.KEY_SETUP_DIALOG_TITLE));

    if (initialGuiName != null) {
      lastGuiName = initialGuiName;
    }

    if (initialHostname != null) {
      lastHostname = initialHostname;
    }

    // A port of zero or below keeps the previous lastHostPort, which starts at 5028.
    if (initialHostPort > 0) {
      lastHostPort = initialHostPort;
    }

    this.showDebug = showDebug;

    mainProgram = parent;

    // default the GUI name to the "localAddress" property,
    // otherwise to this machine's host name
    if (lastGuiName == null) {
      // Fallback order: an argument or earlier dialog value, then the "localAddress" system
      // property, then InetAddress.getLocalHost().getHostName().
      try {
        lastGuiName = System.getProperty("localAddress");
        if (lastGuiName == null) {

         InetAddress ipAddress = InetAddress.getLocalHost();
          lastGuiName = ipAddress.getHostName();

        }

      } catch (UnknownHostException e) {
        // Only getLocalHost throws this, so a failed lookup leaves the literal "localhost", which
        // in turn makes the GUI name panel visible.
        lastGuiName = "localhost";
      }
    }


    initGUI();
  } // end of ConfigurationDialog()

  private void initGUI() {
    // Captured for the anonymous listeners, where "this" would refer to the listener rather than
    // the frame used as the message dialog parent.
    final JFrame dialogParent = this;


    helpAbout.setMnemonic('A');
    helpAbout.setText(Text.get(Text.KEY_ABOUT));
    helpAbout.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // title, copyright and version, one per line
            String lineSeparator = System.getProperty("line.separator");

            StringBuffer aboutMessage = new StringBuffer();
            aboutMessage.append(Text.get(Text.KEY_REMOTE_GUI_LAUNCHER_TITLE));
            aboutMessage.append(lineSeparator);
            aboutMessage.append(Text.get(Text.KEY_COPYRIGHT));
            aboutMessage.append(lineSeparator);
            aboutMessage.append(Text.get(Text.KEY_VERSION_LAUNCHER));


            JOptionPane.showMessageDialog(dialogParent,aboutMessage.toString(), Text.get(Text.KEY_ABOUT), JOptionPane.INFORMATION_MESSAGE);
        }
    }); // end of helpAbout.addActionListener

    helpUsage.setMnemonic('U');
    helpUsage.setText(Text.get(Text.KEY_USAGE));
    helpUsage.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            String lineSeparator = System.getProperty("line.separator");

            StringBuffer aboutMessage = new StringBuffer();
            aboutMessage.append(Text.get(Text.KEY_USAGE_TEXT));

            if (showDebug) {
              aboutMessage.append(lineSeparator);
              aboutMessage.append(Text.get(Text.KEY_DEBUG_USAGE));
            }

            JOptionPane.showMessageDialog(dialogParent,aboutMessage.toString(), Text.get(Text.KEY_USAGE), JOptionPane.INFORMATION_MESSAGE);
        }
    }); // end of helpUsage.addActionListener

    menuHelp.setMnemonic('H');
    menuHelp.setText(Text.get(Text.KEY_HELP));
    menuHelp.add(helpAbout);
    menuHelp.add(helpUsage);
    menuBar.add(menuHelp);
    setJMenuBar(menuBar);

    // The arguments 4 and 2 are TitledBorder's LEADING justification and TOP position constants;
    // the same border style is repeated for every panel.
    guiPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)
        ,1),Text.get(Text.KEY_GUI_GROUP_TITLE), 4, 2, new java.awt.Font("SansSerif", Font.PLAIN, 11)
        , new java.awt.Color(60, 60, 60)))
    ;
    guiPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
    guiPanel.add(guiNameLabel);
    guiPanel.add(guiNameText);

    guiNameText.setText(lastGuiName);
    guiNameText.setToolTipText(Text.get(Text.KEY_GUI_TIP));
    guiNameText.setMinimumSize(new Dimension(120, 20));
    guiNameText.setPreferredSize(new Dimension(120, 20));
    guiNameLabel.setText(Text.get(Text.KEY_GUI_LABEL));
    guiNameLabel.setToolTipText("");
    guiNameLabel.setLabelFor(guiNameText);

    cancelButton.setText(Text.get(Text.KEY_CANCEL));
    cancelButton.setActionCommand(Text.get(Text.KEY_CANCEL));

    okButton.setText(Text.get(Text.KEY_OK));
    okButton.setActionCommand(Text.get(Text.KEY_OK));
    okButton.setToolTipText("");
    okButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
           okButtonActionPerformed(e);
        }
    });

    // The content pane stacks panels top to bottom in add order: server, optional GUI name,
    // optional model and debug, then buttons.
    getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
    getContentPane().add(hostPanel);
    // The GUI name panel appears only for an empty name or "localhost". Otherwise the field is
    // hidden but still holds lastGuiName, which OK submits unchanged; for example, a localAddress
    // of "host1" is sent without being shown.
    if (lastGuiName.length() < 1 || lastGuiName.equalsIgnoreCase("localhost")) {
      getContentPane().add(guiPanel);
    }
    if (showDebug) {
      getContentPane().add(modelTypePanel);
      getContentPane().add(debugPanel);
    }
    getContentPane().add(buttonPanel);

    hostPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)
        ,1),Text.get(Text.KEY_SERVER_GROUP_TITLE), 4, 2, new java.awt.Font("SansSerif", Font.PLAIN, 11)
        , new java.awt.Color(60, 60, 60)));
    hostPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
    hostPanel.add(hostNameLabel);
    hostPanel.add(hostNameText);

    // Outside debug mode the port field is hidden, but it still holds lastHostPort as text and OK
    // parses that value.
    if (showDebug) {
      hostPanel.add(hostPortLabel);
      hostPanel.add(hostPortText);
    }

    hostNameText.setText(lastHostname);
    hostNameText.setToolTipText(Text.get(Text.KEY_SERVER_TIP));
    hostNameText.setMinimumSize(new Dimension(120, 20));
    hostNameText.setPreferredSize(new Dimension(120, 20));

    hostNameLabel.setText(Text.get(Text.KEY_SERVER_LABEL));
    hostNameLabel.setToolTipText("");
    hostNameLabel.setLabelFor(hostNameText);

    hostPortText.setText(Integer.toString(lastHostPort));
    hostPortText.setToolTipText(Text.get(Text.KEY_SERVER_PORT_TIP));
    hostPortText.setMinimumSize(new Dimension(60, 20));
    hostPortText.setPreferredSize(new Dimension(60, 20));

    hostPortLabel.setText(Text.get(Text.KEY_SERVER_PORT));
    hostPortLabel.setToolTipText("");
    hostPortLabel.setLabelFor(hostPortText);

    buttonPanel.add(okButton, null);
    buttonPanel.add(cancelButton, null);

    cancelButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            cancelButtonActionPerformed(e);
        }
    });

    // Closing the window takes the same path as the Cancel button.
    this.addWindowListener(new WindowAdapter(){
        public void windowClosing(WindowEvent evt) {
            cancelDialog();
        }
    });

    if (showDebug) {
      modelTypePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)
          ,1),Text.get(Text.KEY_MODEL_TITLE), 4, 2, new java.awt.Font("SansSerif", Font.PLAIN, 11)
          , new java.awt.Color(60, 60, 60)));
      modelTypeToro.setText(Text.get(Text.KEY_MODEL_TORO));
      modelTypeBox.setText(Text.get(Text.KEY_MODEL_ANY));
      modelTypeBritevan.setText(Text.get(Text.KEY_MODEL_BRITEVAN));
      modelTypePanel.add(modelTypeBox, null);
      modelTypePanel.add(modelTypeBritevan, null);
      modelTypePanel.add(modelTypeToro, null);

      modelTypeGroup.add(modelTypeBox);
      modelTypeGroup.add(modelTypeBritevan);
      modelTypeGroup.add(modelTypeToro);

      // select current model type
      switch (mainProgram.getDefaultModelNumber()) {

        case 1: // Britevan
          modelTypeBritevan.setSelected(true);
        break;
        case 2: // Toro
          modelTypeToro.setSelected(true);
        break;
        default:
          modelTypeBox.setSelected(true);
      }


      debugLevelPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)
          ,1),Text.get(Text.KEY_DEBUG_LEVEL), 4, 2, new java.awt.Font("SansSerif", Font.PLAIN, 11)
          , new java.awt.Color(60, 60, 60)));
      debugLevelDebug.setText(Text.get(Text.KEY_DEBUG_LEVEL_DEBUG));
      debugLevelDefault.setText(Text.get(Text.KEY_DEBUG_LEVEL_DEFAULT));
      debugLevelError.setText(Text.get(Text.KEY_DEBUG_LEVEL_ERROR));
      debugLevelFatal.setText(Text.get(Text.KEY_DEBUG_LEVEL_FATAL));
      debugLevelInfo.setText(Text.get(Text.KEY_DEBUG_LEVEL_INFO));
      debugLevelWarn.setText(Text.get(Text.KEY_DEBUG_LEVEL_WARN));

      debugLevelPanel.add(debugLevelDefault);
      debugLevelPanel.add(debugLevelFatal);
      debugLevelPanel.add(debugLevelError);
      debugLevelPanel.add(debugLevelWarn);
      debugLevelPanel.add(debugLevelInfo);
      debugLevelPanel.add(debugLevelDebug);

      debugLevelGroup.add(debugLevelDefault);
      debugLevelGroup.add(debugLevelFatal);
      debugLevelGroup.add(debugLevelError);
      debugLevelGroup.add(debugLevelWarn);
      debugLevelGroup.add(debugLevelInfo);
      debugLevelGroup.add(debugLevelDebug);

      // The default level has no matching switch in okButtonActionPerformed, so leaving it
      // selected adds no -DLogger.level argument.
      debugLevelDefault.setSelected(true);

      showFpsBox.setText(Text.get(Text.KEY_DEBUG_SHOWFPS));
      keyTimingBox.setText(Text.get(Text.KEY_DEBUG_KEYTIMING));
      showLanguageBox.setText(Text.get(Text.KEY_DEBUG_LANGUAGE));
      timerBox.setText(Text.get(Text.KEY_DEBUG_TIMER));
      instanceBox.setText(Text.get(Text.KEY_DEBUG_INSTANCE));

      debugCheckBoxPanel.add(showFpsBox);
      debugCheckBoxPanel.add(keyTimingBox);
      debugCheckBoxPanel.add(instanceBox);
      debugCheckBoxPanel.add(showLanguageBox);
      debugCheckBoxPanel.add(timerBox);

      debugPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)
          ,1),Text.get(Text.KEY_DEBUG_GROUP), 4, 2, new java.awt.Font("SansSerif", Font.PLAIN, 11)
          , new java.awt.Color(60, 60, 60)));

      debugPanel.setLayout(new BoxLayout(debugPanel, BoxLayout.Y_AXIS));

      debugPanel.add(debugCheckBoxPanel);
      debugPanel.add(debugLevelPanel);
    }

    // Sizes the frame from its components' preferred sizes, so it must come after every add; the
    // frame is not made visible here.
    pack();

  } // end of initGUI()


  public void okButtonActionPerformed(ActionEvent e) {

      // The fields are stored before validation, so a rejected entry still becomes the static
      // value a later dialog shows.
      lastHostname = hostNameText.getText();
      lastGuiName = guiNameText.getText();


      try {
        // A non-numeric port becomes -1 so that it falls into the below-5000 rejection.
        lastHostPort = Integer.parseInt(hostPortText.getText());
      } catch (NumberFormatException e1) {
        lastHostPort = -1;
      }

      // Names comparing at or below fifteen spaces are rejected, such as "" or "   " (a prefix
      // sorts lower), while "host" sorts higher and passes.
      String blanks = "               "; // for exclusion of spaces

      if ((lastHostname.length() < 1) || lastHostname.compareTo(blanks) <= 0) {
        JOptionPane.showConfirmDialog(this, Text.get(Text.KEY_INVALID_SERVERNAME),
                          Text.get(Text.KEY_ERROR_TITLE), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
        return;
      }

      // check port numbers here
      if (lastHostPort < 5000) {
        JOptionPane.showConfirmDialog(this, Text.get(Text.KEY_INVALID_SERVERPORT),
                    Text.get(Text.KEY_ERROR_TITLE), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
        lastHostPort = DEFAULT_SERVER_PORT;
        hostPortText.setText(Integer.toString(lastHostPort));
        return;
      }

      if ((lastGuiName.length() < 1) || lastGuiName.compareTo(blanks) <= 0) {
        JOptionPane.showConfirmDialog(this, Text.get(Text.KEY_INVALID_GUINAME),
                          Text.get(Text.KEY_ERROR_TITLE), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
        return;
      }

      // either one is on the local machine
      if (lastGuiName.equalsIgnoreCase("localhost") || lastGuiName.equals("127.0.0.1")
        || lastHostname.equalsIgnoreCase("localhost") || lastHostname.equals("127.0.0.1")) {

        int response = JOptionPane.showConfirmDialog(this, Text.get(Text.KEY_WARNING_LOCALHOST),
                          Text.get(Text.KEY_WARNING_TITLE), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (response != JOptionPane.YES_OPTION) {
          return;
        }
      }

      // Stays null when debug panels are hidden, so setGuiInfo receives no debug switches in that
      // case.
      String debugArgs = null;
      if (showDebug) {
        StringBuffer argText = new StringBuffer();

        // Each selected toggle appends a space and its switch, so the result starts with a space.
        // For example, show FPS plus Warn gives " -Dshowfps=true -DLogger.level=2".
        appendToSpaceSeparatedList(showFpsBox, argText, "-Dshowfps=true");
        appendToSpaceSeparatedList(keyTimingBox, argText, "-DkeyTiming=true");
        appendToSpaceSeparatedList(instanceBox, argText, "-DLogger.instanceTrack=true");
        appendToSpaceSeparatedList(showLanguageBox, argText, "-DshowLanguageButton=true");
        appendToSpaceSeparatedList(timerBox, argText, "-Dtimer=true");
        appendToSpaceSeparatedList(debugLevelFatal, argText, "-DLogger.level=0");
        appendToSpaceSeparatedList(debugLevelError, argText, "-DLogger.level=1");
        appendToSpaceSeparatedList(debugLevelWarn, argText, "-DLogger.level=2");
        appendToSpaceSeparatedList(debugLevelInfo, argText, "-DLogger.level=3");
        appendToSpaceSeparatedList(debugLevelDebug, argText, "-DLogger.level=4");

        debugArgs = argText.toString();

        // The three radios share one ButtonGroup and one is selected in initGUI, so exactly one of
        // these calls runs.
        if (modelTypeBox.isSelected()) {
          mainProgram.setDefaultModelNumber(0);  // box
        }
        if (modelTypeBritevan.isSelected()) {
          mainProgram.setDefaultModelNumber(1); // britevan
        }
        if (modelTypeToro.isSelected()) {
          mainProgram.setDefaultModelNumber(2);  // toro
        }
      }

      // Nothing in this method hides or disposes the frame; submission is handed entirely to
      // setGuiInfo.
      mainProgram.setGuiInfo(lastHostname, lastGuiName, lastHostPort, debugArgs);


  } // end of okButtonActionPerformed()

  // helper method
  private void appendToSpaceSeparatedList(JToggleButton button, StringBuffer argText, String arg) {
    // Unselected buttons leave argText untouched, so with no boxes checked the debug string is
    // empty rather than null.
    if (button.isSelected()) {
      argText.append(" ");
      argText.append(arg);
    }
  }

  public void cancelButtonActionPerformed(ActionEvent e) {
    cancelDialog();
  } // end of cancelButtonActionPerformed



  /**
   * Shared by the Cancel button and the window-closing handler, so both routes end in the parent's
   * cancelGui.
   */
  final void cancelDialog() {
    mainProgram.cancelGui();
  } // end of cancelDialog()




}
