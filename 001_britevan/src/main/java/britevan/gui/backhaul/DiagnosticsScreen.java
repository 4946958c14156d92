/*
 * Runs the E1 or T1 verification flow. On install it shows an instruction drawing chosen by
 * measurement class, an empty left menu, and a right menu with Continue and Return. Continue
 * starts a fresh VerificationTests, shows its results panel, and leaves only Cancel until the
 * suite reports done. Then the test-done callback posts a Restart/Return menu to the event thread.
 * Cancel stops the suite, throws the results away and shows a blank results panel. A modal key
 * handler maps the L key to the slot-6 button and sends every other key to the soft keys, and
 * uninstalling resets the global key manager.
 */
package britevan.gui.backhaul;

import britevan.gui.BorderWrapper;
import britevan.gui.ELabel;
import britevan.gui.FixedPanel;
import britevan.gui.GlobalKeyManager;
import britevan.gui.Glue;
import britevan.gui.ModalKeyManager;
import britevan.gui.ProgressIndicator;
import britevan.gui.Screen;
import britevan.gui.ScreenManager;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.gui.tablelayout.TableLayout;
import britevan.gui.tablelayout.TableLayoutConstraints;
import britevan.util.EventDispatchThread;
import britevan.util.Text;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

/**
 * A verification screen for the E1 and T1 modes.
 */
public class DiagnosticsScreen extends Screen {

	private String measurementName;
	/**
	 * Replaced on every start and cancel. The results panel takes its labels and values from
	 * whichever instance is current when it is built, so replace this first.
	 */
	VerificationTests tests;
	private Class measurementClass;
	private String e1ImageFilename = "images/E1 Verification Drawing.png";
	private String t1ImageFilename = "images/T1 Verification Drawing.png";
	private Component verificationPanel;

	public DiagnosticsScreen(String measurementName, Class measurementClass) {
		this.measurementName = measurementName;
		this.measurementClass = measurementClass;
		// Built once here and reused on each install, and it depends on measurementClass already
		// being set.
		verificationPanel =	createVerificationPanel();
		tests = new VerificationTests();
	}
	public void installScreen(final ScreenManager manager) {
		super.installScreen(manager);

		//display the main verification screen
		manager.installDisplay(verificationPanel);
		manager.installLeftMenu(new Menu(measurementName, new MenuItem[0]));
		manager.installRightMenu(createContinueOrReturnMenu());
		manager.repaintImmediately();

		// add screen specific keys
		GlobalKeyManager.registerInstance(
		    new ModalKeyManager(manager) {
						protected void processKeyPress(KeyEvent e) {
							// L acts as escape by pressing slot 6. That is Return on the Continue
							// and Restart menus, and Cancel while tests run.
							if (e.getKeyCode() == KeyEvent.VK_L) {
								handleEscape();
							}
							else {
								processSoftkeyPress(e);
							}
						}
		    }
		);
	}
	final void handleEscape() {
		// Slot 6 is assumed to hold an item, and every menu built here puts its exit button at
		// index 6.
		getScreenManager().getRightMenuPanel().getMenuItems()[6].press();
	}
	final Menu createRestartOrReturnMenu() {
		return new Menu(Text.Verification,
		                new MenuItem[] {
		                         createRestartButton(),
		                         null,
		                         null,
		                         null,
		                         null,
		                         null,
		                         createReturnButton()});
	}
	private Menu createContinueOrReturnMenu() {
		return new Menu(Text.Verification,
		                new MenuItem[] {
		                         createContinueButton(),
		                         null,
		                         null,
		                         null,
		                         null,
		                         null,
		                         createReturnButton()});
	}
	protected PushButton createContinueButton() {
		return new PushButton(Text.Continue, "Verification", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				startTests();
			}
		});
	}

	private Menu createTestMenu() {
		Menu m = new Menu(Text.Verification,
		                  new MenuItem[] {
		                           null,
		                           null,
		                           null,
		                           null,
		                           null,
		                           null,
		                           createCancelTestsButton()
		                  }
		);
		return m;
	}

	protected MenuItem createCancelTestsButton() {
		return new PushButton(Text.Cancel, "verification", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Results show only after the suite confirms it has stopped. The screen changes
				// are posted through EventDispatchThread.invokeLater, tagged with a name.
				tests.stopTestSuite(new TestListener() {
					public void testsDone() {
						EventDispatchThread.invokeLater(new Runnable() {
							public void run() {
								//Since the user prematurely aborted the test suite, wipe out
								//any leftover results from the last test.
								tests = new VerificationTests();
								//show the summary screen since the test has been killed
								getScreenManager().installDisplay(createResultsPanel());
								getScreenManager().getRightMenuPanel().installMenu(createRestartOrReturnMenu());
							}
						}, "DiagnosticsScreen.createCancelTestsButton.testsDone" );
					}
				});
			}
		});
	}

	protected void startTests() {
		// A new suite is made before the results panel so that the panel shows this run's labels.
		// During the run only the Cancel menu is installed.
		tests = new VerificationTests();
		getScreenManager().installDisplay(createResultsPanel());
		getScreenManager().getRightMenuPanel().installMenu(createTestMenu());
		tests.startTest(measurementClass, new TestListener() {
			public void testsDone() {
				EventDispatchThread.invokeLater(new Runnable() {
					public void run() {
						getScreenManager().getRightMenuPanel().installMenu(createRestartOrReturnMenu());
					}
				}, "DiagnosticsScreen.startTests.testsDone" );
			}
		});
	}

	private PushButton createRestartButton() {
		return new PushButton(Text.Restart_n_Verification, "verification", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				startTests();
			}
		});
	}

	public void uninstallScreen(ScreenManager manager) {
		super.uninstallScreen(manager);
		// Pairs with the registerInstance call in installScreen by giving the screen manager a
		// fresh global key manager when the screen leaves.
		GlobalKeyManager.makeInstance(manager);
	}
	/**
	 * Returns the component to be installed into the main screen display.
	 */
	private Component createVerificationPanel() {

		BorderWrapper bw;

		// The E1 class is looked up by name once and cached in a static field. Any measurement
		// class other than E1 gets the T1 drawing.
		if (measurementClass.equals(e1MeasurementClass == null ? (e1MeasurementClass = classForName("britevan.measurement.E1Measurement")) : e1MeasurementClass)) {

			//setup the e1 image
			FixedPanel e1imagePanel = new FixedPanel(e1ImageFilename);
			e1imagePanel.addCenteredLabel(10, Text.E1_VERIFICATION_TITLE);
			e1imagePanel.addLabel(225, 60, Text.E1_VERIFICATION_TEXT_1);
			e1imagePanel.addLabel(70, 250, Text.E1_VERIFICATION_TEXT_2);
			e1imagePanel.addLabel(70, 270, Text.E1_VERIFICATION_TEXT_3);
			e1imagePanel.addLabel(70, 290, Text.E1_VERIFICATION_TEXT_4);
			e1imagePanel.addLabel(70, 310, Text.E1_VERIFICATION_TEXT_5);
			e1imagePanel.addLabel(70, 330, Text.E1_VERIFICATION_TEXT_6);
			e1imagePanel.addLine(141, 50, 220, 70);
			e1imagePanel.addLine(192, 50, 220, 60);
			bw = new BorderWrapper(e1imagePanel, ProgressIndicator.BORDER, true);

		} else {

			//setup the t1 image
			FixedPanel t1imagePanel = new FixedPanel(t1ImageFilename);
			t1imagePanel.addCenteredLabel(10, Text.T1_VERIFICATION_TITLE);
			t1imagePanel.addLabel(275, 230, Text.T1_VERIFICATION_TEXT_1);
			t1imagePanel.addLabel(70, 280, Text.T1_VERIFICATION_TEXT_2);
			t1imagePanel.addLabel(70, 300, Text.T1_VERIFICATION_TEXT_3);
			t1imagePanel.addLabel(70, 320, Text.T1_VERIFICATION_TEXT_4);
			t1imagePanel.addLabel(70, 340, Text.T1_VERIFICATION_TEXT_5);
			t1imagePanel.addLabel(70, 360, Text.T1_VERIFICATION_TEXT_6);
			t1imagePanel.addLine(237, 210, 270, 230);
			t1imagePanel.addLine(209, 210, 270, 235);
			bw = new BorderWrapper(t1imagePanel, ProgressIndicator.BORDER, true);

		}

		return bw;

	}

	protected PushButton createCancelButton() {
		// If the user presses cancel, pop to the previous screen
		return new PushButton(Text.Cancel, "Verification", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getScreenManager().popScreen();
			}
		});
	}

	protected PushButton createReturnButton() {
		// If the user presses return, pop to the previous screen
		return new PushButton(Text.Return, "Verification", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getScreenManager().popScreen();
			}
		});
	}

	/**
	 * Creates the results panel.
	 */
	protected Component createResultsPanel() {

		final Container topPanel = new JPanel(new BorderLayout());
		// Column 0 stays empty as a margin and results use columns 1 and 2. Of the eight rows, row
		// 0 is left blank and row 7 holds the wait message.
		final TableLayout tl = new TableLayout(new float[][]{ {0.15f, 0.5f, -1},
		        {25, 25, 25, 25, 30, 40, 40, 40}});
		final JPanel resultsPanel = new JPanel(tl);
		resultsPanel.setBackground(null);

		//setup the title
		final JPanel titlePanel = new JPanel(new BorderLayout());
		titlePanel.setBackground(null);
		titlePanel.add(new ELabel(measurementName + " " + Text.Verification_Results,
		                          Color.white, PanelProperties.TITLE_FONT, 2, 0), BorderLayout.NORTH);
		titlePanel.add(
		    new Glue(1,
		             PanelProperties.RULE_SIZE, PanelProperties.RULE_COLOR), BorderLayout.SOUTH);
		topPanel.add(titlePanel, BorderLayout.NORTH);

		//setup the results
		for (int i = 0; i < VerificationTests.NUMBER_OF_TESTS; i++) {
			// Test i goes in row i+1, for example the first test in row 1, with its label in
			// column 1 and its value in column 2.
			resultsPanel.add(tests.getLabels()[i], TableLayoutConstraints.newCell(1, i + 1));
			resultsPanel.add(tests.getValues()[i], TableLayoutConstraints.newCell(2, i + 1));
		}

		// Spans columns 1 to 2 on row 7, the last row.
		resultsPanel.add(tests.getWaitMessage(), TableLayoutConstraints.newSpan(1, 7, 2, 7));
		topPanel.add(resultsPanel, BorderLayout.CENTER);

		//wrap the panel in a border wrapper
		return new BorderWrapper(topPanel, PanelProperties.MEASUREMENT_PANEL_BORDER, true);

	}

	/**
	 * Shared by all instances and filled on first use by createVerificationPanel.
	 */
	static Class e1MeasurementClass;
	
	/**
	 * Turns the checked lookup failure into an error so that the comparison above needs no try
	 * block.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
