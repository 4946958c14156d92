/*
 * Shows lines of text in a scrollable window with an auto-scroll check box, and tells registered
 * Listener objects when the user closes the window. Callers push text through addOutputLine and
 * addErrLine, which end each line with the platform line separator; addErrLine also prefixes "Err:
 * ". The constructor registers the given listener before building the GUI, so a window close is
 * reported to it from the start.
 */
package com.telvizo.BritevanGuiSetup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

/**
 * Dialog to display output of britevan console running on a remote system.
 */
public class DebugOutputFrame extends JFrame {
  private JPanel centerPanel = new JPanel();
  private JScrollPane outLogPanel = new JScrollPane();
  private JTextArea outText = new JTextArea();
  private JPanel bottomPanel = new JPanel();
  private JCheckBox autoScrollBox = new JCheckBox();
  /**
   * Raw Vector of listeners; fireCloseEvent casts each element back to Listener, so only Listener
   * instances may be stored here.
   */
  private Vector listeners;
  private String lineSeparator;

  /**
   * Callback interface to notify client when output closes
   */
  public static interface Listener {
    public void closeOutput();
  }

  /**
   * Creates frame
   * @param parent Reference back to main program
   */
  public DebugOutputFrame(Listener parent) throws HeadlessException {
    super(Text.get("outputOut"));
    listeners = new Vector();
    try {
      // If reading the property throws, lines end with "\r\n" instead.
      lineSeparator = System.getProperty("line.separator");
    }
    catch (Exception e) {
      lineSeparator = "\r\n";
    }
    if (parent != null) addListener(parent);
    initGUI();
    pack();
  }

  public void addListener(Listener listener) {
    listeners.add(listener);
  }

  public void removeListener(Listener listener) {
    listeners.remove(listener);
  }

  /**
   * Notify client when we're closing
   */
  final void fireCloseEvent() {
    // Walks the listeners by index in registration order and calls closeOutput on each, on the
    // thread that delivered the window-closing event.
    for (int i = 0; i < listeners.size(); i++) {
      Listener listener = (Listener) listeners.elementAt(i);
      listener.closeOutput();
    }
  }

  private void initGUI() {
    outLogPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(
        new Color(153, 153, 153), 1), Text.get("outputOut"),
        TitledBorder.LEADING,
        TitledBorder.TOP, new Font("SansSerif", 0, 11),
        new Color(60, 60, 60)));
    outLogPanel.setMinimumSize(new Dimension(200, 100));
    outLogPanel.setPreferredSize(new Dimension(500, 500));
    outText.setText("");
    outLogPanel.getViewport().add(outText);
    outLogPanel.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
      public void adjustmentValueChanged(AdjustmentEvent event) {
        // While the box is checked, every scrollbar adjustment, including the one caused by
        // appended text, moves the value to the text area's height. The scroll model limits that
        // to its maximum, which keeps the view at the end; unchecking lets the user scroll freely.
        if (autoScrollBox.isSelected()) outLogPanel.getVerticalScrollBar().setValue(outText.getHeight());
      }
    });
    // A two-column grid holding a single component, so the log fills the centre area.
    centerPanel.setLayout(new GridLayout(1, 2));
    centerPanel.add(outLogPanel);
    autoScrollBox.setText(Text.get("debugAutoScroll"));
    autoScrollBox.setToolTipText(Text.get("debugAutoScrollTip"));
    autoScrollBox.setSelected(true);
    bottomPanel.add(autoScrollBox);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(centerPanel, BorderLayout.CENTER);
    getContentPane().add(bottomPanel, BorderLayout.SOUTH);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        fireCloseEvent();
      }
    });
  }

  public void addOutputLine(String newLine) {
    outText.append(new StringBuffer().append(newLine).append(lineSeparator).toString());
  }

  public void addErrLine(String newLine) {
    outText.append(new StringBuffer().append("Err: ").append(newLine).append(lineSeparator).toString());
  }

}
