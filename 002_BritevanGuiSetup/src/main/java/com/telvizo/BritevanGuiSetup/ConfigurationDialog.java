/*
 * Collects a server host name, a GUI name and, optionally, debug switches in a Swing frame, then
 * hands them to the RemoteMain passed to the constructor. The constructor settles the starting
 * names, and initGUI then builds and packs the panels; nothing here makes the frame visible, so
 * the caller does that. Pressing OK checks both names, may ask the user to confirm a run on the
 * local host, turns the checked debug options into a space-separated string of -D arguments and
 * calls setGuiInfo. Cancel and closing the window both call cancelGui instead. The last names
 * entered live in static fields, so a later dialog starts from them.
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
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.TitledBorder;

/**
 * Configures an Britevan GUI running on a remote system.
 */
public class ConfigurationDialog extends JFrame {

  /**
   * Log level numbers; okButtonActionPerformed appends the chosen one to "-DLogger.level=", so
   * WARN gives "-DLogger.level=2".
   */
  public static final int FATAL = 0;
  public static final int ERROR = 1;
  public static final int WARN = 2;
  public static final int INFO = 3;
  public static final int DEBUG = 4;

  private JPanel hostPanel = new JPanel();
  private JPanel guiPanel = new JPanel();
  private JTextField hostNameText = new JTextField();
  private JLabel hostNameLabel = new JLabel();
  private JTextField guiNameText = new JTextField();
  private JLabel guiNameLabel = new JLabel();
  private JButton okButton = new JButton();
  private JButton cancelButton = new JButton();
  private JPanel buttonPanel = new JPanel();
  private JPanel debugPanel = new JPanel();
  private JPanel debugCheckBoxPanel = new JPanel();
  private JCheckBox showFpsBox = new JCheckBox();
  private JCheckBox keyTimingBox = new JCheckBox();
  private JCheckBox showLanguageBox = new JCheckBox();
  private JCheckBox timerBox = new JCheckBox();
  private JPanel debugLevelPanel = new JPanel();
  private ButtonGroup debugLevelGroup = new ButtonGroup();
  private JRadioButton debugLevelDefault = new JRadioButton();
  private JRadioButton debugLevelFatal = new JRadioButton();
  private JRadioButton debugLevelError = new JRadioButton();
  private JRadioButton debugLevelWarn = new JRadioButton();
  private JRadioButton debugLevelInfo = new JRadioButton();
  private JRadioButton debugLevelDebug = new JRadioButton();
  private RemoteMain mainProgram;
  /**
   * Static, so every instance of the dialog shares it. Each OK press overwrites it, and the next
   * dialog shows that value unless its constructor gets a non-null replacement.
   */
  private static String lastGuiName = null;
  private static String lastHostname = "localhost";
  /**
   * Decides whether the debug panel is built and shown, and whether OK produces debug arguments at
   * all.
   */
  private boolean showDebug;


  /**
   * Creates frame
   * @param parent Reference back to main program
   */
  public ConfigurationDialog(RemoteMain parent, String initialGuiName, String initialHostname, boolean showDebug) {
    super(Text.get("dialogTitle"));
    // A null argument keeps the value left by an earlier dialog, or the static default, rather
    // than clearing it.
    if (initialGuiName != null) lastGuiName = initialGuiName;
    if (initialHostname != null) lastHostname = initialHostname;
    this.showDebug = showDebug;
    mainProgram = parent;
    // Runs only when neither an argument nor an earlier dialog supplied a GUI name. The fallback
    // order is the localAddress system property, then the local host's name, then "localhost" if
    // the local host cannot be resolved.
    if (lastGuiName == null) {
      try {
        lastGuiName = System.getProperty("localAddress");
        if (lastGuiName == null) {
          InetAddress ipAddress = InetAddress.getLocalHost();
          lastGuiName = ipAddress.getHostName();
        }
      } catch (UnknownHostException e) {
        lastGuiName = "localhost";
      }
    }
    initGUI();
  }

  /**
   * initialize the GUI
   */
  private void initGUI() {
    guiPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 1),
        Text.get("guiGroupTitle"), TitledBorder.LEADING, TitledBorder.TOP, new Font("SansSerif", 0, 11),
        new Color(60, 60, 60)));
    guiPanel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT));
    guiPanel.add(guiNameLabel);
    guiPanel.add(guiNameText);
    // The field is filled even when guiPanel is left out below, so OK still reads and submits this
    // name.
    guiNameText.setText(lastGuiName);
    guiNameText.setToolTipText(Text.get("guiTip"));
    guiNameText.setMinimumSize(new Dimension(120, 20));
    guiNameText.setPreferredSize(new Dimension(120, 20));
    guiNameLabel.setText(Text.get("guiLabel"));
    guiNameLabel.setToolTipText("");
    guiNameLabel.setLabelFor(guiNameText);
    cancelButton.setText(Text.get("cancel"));
    cancelButton.setActionCommand(Text.get("cancel"));
    okButton.setText(Text.get("ok"));
    okButton.setActionCommand(Text.get("ok"));
    okButton.setToolTipText("");
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        okButtonActionPerformed(e);
      }
    });
    // Panels stack top to bottom in the order they are added: server, GUI name, debug, buttons.
    getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.Y_AXIS));
    getContentPane().add(hostPanel);
    // The GUI name panel appears only when the name is empty or "localhost". A name resolved from
    // the property or the host lookup hides the panel and is submitted unchanged.
    if (lastGuiName.length() < 1 || lastGuiName.equalsIgnoreCase("localhost")) {
      getContentPane().add(guiPanel);
    }
    if (showDebug) {
      getContentPane().add(debugPanel);
    }
    getContentPane().add(buttonPanel);
    hostPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 1),
        Text.get("serverGroupTitle"), TitledBorder.LEADING, TitledBorder.TOP, new Font("SansSerif", 0, 11),
        new Color(60, 60, 60)));
    hostPanel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT));
    hostPanel.add(hostNameLabel);
    hostPanel.add(hostNameText);
    hostNameText.setText(lastHostname);
    hostNameText.setToolTipText(Text.get("serverTip"));
    hostNameText.setMinimumSize(new Dimension(120, 20));
    hostNameText.setPreferredSize(new Dimension(120, 20));
    hostNameLabel.setText(Text.get("serverLabel"));
    hostNameLabel.setToolTipText("");
    hostNameLabel.setLabelFor(hostNameText);
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        cancelButtonActionPerformed(e);
      }
    });
    // Closing the window goes through the same cancelDialog path as the Cancel button, so
    // RemoteMain is told either way.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        cancelDialog();
      }
    });
    // The debug widgets are labelled and grouped only when showDebug is set. Otherwise they are
    // never shown, and OK never reads them, because it checks showDebug too.
    if (showDebug) {
      debugPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 1),
          Text.get("debugGroup"), TitledBorder.LEADING, TitledBorder.TOP, new Font("SansSerif", 0, 11),
          new Color(60, 60, 60)));
      debugPanel.setLayout(new javax.swing.BoxLayout(debugPanel, javax.swing.BoxLayout.Y_AXIS));
      debugLevelPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 1),
          Text.get("debugLevel"), TitledBorder.LEADING, TitledBorder.TOP, new Font("SansSerif", 0, 11),
          new Color(60, 60, 60)));
      debugLevelDebug.setText(Text.get("debugLevelDebug"));
      debugLevelDefault.setText(Text.get("debugLevelDefault"));
      debugLevelError.setText(Text.get("debugLevelError"));
      debugLevelFatal.setText(Text.get("debugLevelFatal"));
      debugLevelInfo.setText(Text.get("debugLevelInfo"));
      debugLevelWarn.setText(Text.get("debugLevelWarn"));
      debugLevelPanel.add(debugLevelDefault);
      debugLevelPanel.add(debugLevelFatal);
      debugLevelPanel.add(debugLevelError);
      debugLevelPanel.add(debugLevelWarn);
      debugLevelPanel.add(debugLevelInfo);
      debugLevelPanel.add(debugLevelDebug);
      // All six radio buttons share one group, so at most one level is selected. Default is
      // preselected and adds no Logger.level argument.
      debugLevelGroup.add(debugLevelDefault);
      debugLevelGroup.add(debugLevelFatal);
      debugLevelGroup.add(debugLevelError);
      debugLevelGroup.add(debugLevelWarn);
      debugLevelGroup.add(debugLevelInfo);
      debugLevelGroup.add(debugLevelDebug);
      debugLevelDefault.setSelected(true);
      showFpsBox.setText(Text.get("debugShowFps"));
      keyTimingBox.setText(Text.get("debugKeyTiming"));
      showLanguageBox.setText(Text.get("debugLanguage"));
      timerBox.setText(Text.get("debugTimer"));
      debugCheckBoxPanel.add(showFpsBox);
      debugCheckBoxPanel.add(keyTimingBox);
      debugCheckBoxPanel.add(showLanguageBox);
      debugCheckBoxPanel.add(timerBox);
      debugPanel.add(debugCheckBoxPanel);
      debugPanel.add(debugLevelPanel);
    }
    // Must come after every panel is added, so the frame is sized to fit the panels actually
    // present.
    pack();
  }

  /**
   * Event handler - OK button pressed
   * @param e
   */
  public void okButtonActionPerformed(ActionEvent e) {
    // Gather input
    lastHostname = hostNameText.getText();
    // Both names are stored in the static fields before they are checked, so even rejected input
    // becomes the starting text of the next dialog.
    lastGuiName = guiNameText.getText();

    // Sanity check input
    String blanks = "               ";
    // Rejects an empty name and any string that sorts at or before fifteen spaces. For example, "
    // " is a prefix of blanks, compares negative and is rejected, while "a" sorts after a space
    // and passes. On rejection the method returns and the dialog stays open for correction.
    if ( (lastHostname.length() < 1) || (lastHostname.compareTo(blanks) <= 0)) {
      JOptionPane.showConfirmDialog(this, Text.get("invalidServerName"),
                                    Text.get("errorTitle"), JOptionPane.DEFAULT_OPTION,
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }
    if ( (lastGuiName.length() < 1) || (lastGuiName.compareTo(blanks) <= 0)) {
      JOptionPane.showConfirmDialog(this, Text.get("invalidGuiName"), Text.get("errorTitle"),
                                    JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
      return;
    }

    // Warn about local system runs
    if ( (lastGuiName.equalsIgnoreCase("localhost"))
         || (lastGuiName.equals("127.0.0.1"))
         || (lastHostname.equalsIgnoreCase("localhost"))
         || (lastHostname.equals("127.0.0.1"))) {
      int response = JOptionPane.showConfirmDialog(this, Text.get("warningLocalHost"),
                                                   Text.get("warningTitle"),
                                                   JOptionPane.YES_NO_OPTION,
                                                   JOptionPane.WARNING_MESSAGE);
      if (response != JOptionPane.YES_OPTION) return;
    }

    // Gather command-line parameters
    String debugArgs = null;
    // Each checked option adds a space followed by its argument, so the result starts with a
    // space. For example, FPS and Warn checked give " -Dshowfps=true -DLogger.level=2", and
    // nothing checked gives the empty string. debugArgs stays null when showDebug is false.
    if (showDebug) {
      StringBuffer argText = new StringBuffer();
      appendToSpaceSeparatedList( showFpsBox, argText, "-Dshowfps=true");
      appendToSpaceSeparatedList( keyTimingBox, argText, "-DkeyTiming=true");
      appendToSpaceSeparatedList( showLanguageBox, argText, "-DshowLanguageButton=true");
      appendToSpaceSeparatedList( timerBox, argText, "-Dtimer=true");
      appendToSpaceSeparatedList( debugLevelFatal, argText, "-DLogger.level=" + FATAL);
      appendToSpaceSeparatedList( debugLevelError, argText, "-DLogger.level=" + ERROR);
      appendToSpaceSeparatedList( debugLevelWarn, argText, "-DLogger.level=" + WARN);
      appendToSpaceSeparatedList( debugLevelInfo, argText, "-DLogger.level=" + INFO);
      appendToSpaceSeparatedList( debugLevelDebug, argText, "-DLogger.level=" + DEBUG);
      debugArgs = argText.toString();
    }

    // Pass to main program
    mainProgram.setGuiInfo(lastHostname, lastGuiName, debugArgs);
  }

  /**
   * append to a space separated list
   * @param button
   * @param argText
   * @param arg
   */
  private void appendToSpaceSeparatedList(JToggleButton button,
                                          StringBuffer argText,
                                          String arg) {
    // An unselected button adds nothing, so the caller can offer every option and let the
    // selection filter them.
    if (button.isSelected()) {
      argText.append(" ");
      argText.append(arg);
    }
  }

  /**
   * Event handler for cancel button
   * @param e
   */
  public void cancelButtonActionPerformed(ActionEvent e) {
    cancelDialog();
  }

  /**
   * Conveys the final cancel event after editing config settings
   */
  final void cancelDialog() {
    // Only notifies the main program; the frame is not hidden or disposed here.
    mainProgram.cancelGui();
  }

}
