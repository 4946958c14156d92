/*
 * Runs a full-screen editor for the text of a ValueInterface, built on AlphaEditField.
 * installScreen puts editing buttons in the left menu, OK, Clear and Cancel in the right one, and
 * the field below the value's label; the scroll wheel and keys then scroll the palette or edit the
 * text. After each text change, OK is enabled only when value.isValid accepts the text. OK closes
 * the screen, hands the text to the EntryListener and reports EXIT_OK to exit listeners; Cancel
 * closes it and reports EXIT_CANCEL with no text.
 */
package britevan.gui.menu;

import britevan.gui.BorderWrapper;
import britevan.gui.ELabel;
import britevan.gui.GlobalKeyManager;
import britevan.gui.Screen;
import britevan.gui.ScreenManager;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.wheel.ScrollWheelEvent;
import britevan.gui.wheel.ScrollWheelListener;
import britevan.gui.wheel.ScrollWheelManager;
import britevan.util.HydroBorderPainterConfig;
import britevan.util.Resources;
import britevan.util.Text;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Implements the user interface for an alphanumeric edit field.
 */
public class AlphaEditScreen
	extends Screen
	implements ScrollWheelListener,
		AlphaEditField.ValueChangeListener
{
	private static final Resources res = Resources.getResources(AlphaEditScreen.class.getName());

	private static final Color TITLE_COLOR = res.getColor("titleColor");
	private static final Font TITLE_FONT = res.getFont("titleFont");
	private static final HydroBorderPainterConfig BORDER = res.getBorderConfig("border");

	/**
	 * Exit codes passed to AlphaEditScreenExitListener.alphaEditScreenExit.
	 */
	public static final int EXIT_OK = 0;
	public static final int EXIT_CANCEL = 1;

	private final ValueInterface value;
	private final EntryListener entryListener;

	private AlphaEditField editField;


	private MenuItem secondRightMenuItem;
	private MenuItem okButton;

	// list of listeners to notify when screen is closing
	private Vector alphaEditScreenExitListeners = null;

	/**
	 * Kept so keyPressed can run the Cancel action from the keyboard.
	 */
	private PushButton cancelButton;

	/**
	 * Constructor. The entered text is set on the given value object.
	 */
	public AlphaEditScreen(ValueInterface valueObject)
	{
		// By default the entered text is written back onto the same value object.
		this(valueObject, new ValueEntryListener(valueObject));
	}

	public AlphaEditScreen(ValueInterface valueObject, EntryListener entryListener)
	{
		this.value = valueObject;
		this.entryListener = entryListener;
	}

	/**
	 * Called when the screen is installed in the ScreenManager.
	 */
	public void installScreen(ScreenManager screenManager)
	{
		super.installScreen(screenManager);

		// The right menu is built before the edit field, so okButton already exists when the field
		// reports its first change.
		screenManager.getLeftMenuPanel().installMenu(createLeftMenu());
		screenManager.getRightMenuPanel().installMenu(createRightMenu());

		// the title
		JPanel displayPanel = new JPanel();
		displayPanel.setLayout(new BorderLayout());
		displayPanel.add(new ELabel(value.getLabel(), TITLE_COLOR, TITLE_FONT), BorderLayout.NORTH);

		// The field is created only here, so getValue, setValue and key handling need the screen
		// to be installed first.
		editField = new AlphaEditField(value, this);
		// Starts with the cursor after the existing text, so new entries append.
		editField.gotoEnd();
		displayPanel.add(editField);

		screenManager.installDisplay(new BorderWrapper(displayPanel, BORDER, true));

		// uninstallScreen removes this listener again, so wheel events stop reaching a screen that
		// is gone.
		ScrollWheelManager.instance().addScrollWheelListener(this);
		GlobalKeyManager.makeInstance(screenManager);
	}

	private Menu createLeftMenu()
	{
		// Seven left-menu slots, each a PushButton that calls one AlphaEditField editing or cursor
		// method.
		return new Menu("",
						new MenuItem[]{
						createEnterButton(),
						createBackspaceButton(),
						createDeleteButton(),
						createLeftButton(),
						createRightButton(),
						createHomeButton(),
						createEndButton()});
	}

	private MenuItem createEnterButton()
	{
		return new PushButton(Text.Enter, "", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				editField.enter();
			}
		});
	}

	private MenuItem createBackspaceButton()
	{
		return new PushButton(Text.Backspace, "", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				editField.backspace();
			}
		});
	}

	private MenuItem createDeleteButton()
	{
		return new PushButton(Text.Delete, "", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				editField.deleteChar();
			}
		});
	}

	private MenuItem createLeftButton()
	{
		return new PushButton(Text.Left, "", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				editField.cursorBack();
			}
		});
	}

	private MenuItem createRightButton()
	{
		return new PushButton(Text.Right, "", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				editField.cursorForward();
			}
		});
	}

	private MenuItem createHomeButton()
	{
		return new PushButton(Text.Home, "", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				editField.setCursorPosition(0);
			}
		});
	}

	private MenuItem createEndButton()
	{
		return new PushButton(Text.End, "", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				editField.cursorToEnd();
			}
		});
	}

	/**
	 * @return the right menu
	 */
	private Menu createRightMenu()
	{
		okButton = createOKButton();
		// The three null slots stay empty, which leaves Clear and Cancel in the last two
		// positions.
		return new Menu("",
						new MenuItem[]{
						okButton,
						secondRightMenuItem,
						null, // empty
						null, // empty
						null, // empty
						createClearButton(),
						createCancelButton()});
	}

	MenuItem getOkButton()
	{
		return okButton;
	}

	/**
	 * Called when the screen is uninstalled from the ScreenManager.
	 */
	public void uninstallScreen(ScreenManager screenManager)
	{
		ScrollWheelManager.instance().removeScrollWheelListener(this);
		super.uninstallScreen(screenManager);
	}


	/**
	 * @return the clear button
	 */
	private MenuItem createClearButton()
	{
		return new PushButton(Text.Clear, "", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				editField.setValue("");
			}
		});
	}

	/**
	 * @return the OK button
	 */
	private MenuItem createOKButton()
	{
		return new PushButton(Text.Ok, "", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The screen is popped before the text is delivered; the field still holds the
				// text afterwards, so the entry listener and the exit listeners get the same final
				// value.
				getScreenManager().popScreen();
				entryListener.valueEntered(editField.getValue());
				fireAlphaEditScreenExit(EXIT_OK, editField.getValue());
			}
		});
	}

	/**
	 * @return the Cancel button
	 */
	private MenuItem createCancelButton()
	{
		cancelButton  = new PushButton(Text.Cancel, "", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Cancel leaves the value object untouched and reports null as the text.
				getScreenManager().popScreen();
				fireAlphaEditScreenExit(EXIT_CANCEL, null);
			}
		});
		return cancelButton;
	}

	/**
	 * Must be called before installScreen, because createRightMenu reads this field only then; a
	 * later call does not change the menu already shown.
	 */
	public void setSecondRightMenuItem(MenuItem item)
	{
		this.secondRightMenuItem = item;
	}

	public MenuItem getSecondRightMenuItem()
	{
		return this.secondRightMenuItem;
	}

	public ValueInterface getValueObject()
	{
		return value;
	}

	public String getValue()
	{
		return editField.getValue();
	}

	public void setValue(String signedInteger)
	{
		editField.setValue(signedInteger);
	}

	public void scrollWheelMoved(ScrollWheelEvent event)
	{
		// Wheel units map straight onto palette steps, in the same direction as scrollPalette's
		// index change.
		editField.scrollPalette(event.getUnitsMoved());
		event.consume();
	}

	/**
	 * Nothing is needed when scrolling stops, since each step is applied as it arrives.
	 */
	public void scrollWheelMoveComplete()
	{

	}

	public void keyPressed(KeyEvent keyEvent)
	{
		int keyCode = keyEvent.getKeyCode();
		if (keyCode == KeyEvent.VK_BACK_SPACE)
		{
			editField.backspace();
			keyEvent.consume();
		}
		else if (keyCode == KeyEvent.VK_DOWN)
		{
			// Down steps to the next palette entry and up to the previous one.
			editField.scrollPalette(1);
			keyEvent.consume();
		}
		else if (keyCode == KeyEvent.VK_UP)
		{
			editField.scrollPalette(-1);
			keyEvent.consume();
		}
		else if	(keyCode == KeyEvent.VK_ESCAPE
			|| keyCode == KeyEvent.VK_L)
		{
			// Escape or the L key runs the Cancel button's action, so the L key cancels instead of
			// being typed.
			cancelButton.press();
			keyEvent.consume();
		}
		else
		{

			// Any other key inserts its character only if the palette holds it; the event is
			// consumed only then, so other keys pass on.
			char enteredChar = keyEvent.getKeyChar();
			if (editField.enterChar(enteredChar)) { keyEvent.consume(); }
		}
	}

	public void valueChanged(String valueText)
	{
		// OK tracks whether the latest text is valid.
		getOkButton().setEnabled(value.isValid(valueText));
	}

	/** Inform any listeners that the alpha edit screen is exiting */
	private void fireAlphaEditScreenExit(int exitCode, String value_)
	{
		// No list means no listener was ever added.
		if (alphaEditScreenExitListeners == null)
			return;

		// Listeners run in the order they were added, and a listener added twice is called twice.
		int nListeners = alphaEditScreenExitListeners.size();
		for (int i = 0; i < nListeners; i++)
		{
			AlphaEditScreenExitListener listener =
				(AlphaEditScreenExitListener)alphaEditScreenExitListeners.elementAt(i);
			listener.alphaEditScreenExit(exitCode, value_);
		}
	}

	public void addExitListener(AlphaEditScreenExitListener listener)
	{
		// Null listeners are ignored, and the list is created on first use.
		if (listener == null)
			return;
		if (alphaEditScreenExitListeners == null)
			alphaEditScreenExitListeners = new Vector();
		alphaEditScreenExitListeners.addElement(listener);
	}

	public static interface AlphaEditScreenExitListener
	{
		/** Called when the user has made a selection or cancelled */
		public void alphaEditScreenExit(int reason, String value);
	}

	/**
	 * Receives the text confirmed with OK.
	 */
	public static interface EntryListener
	{
		public void valueEntered(String value);
	}

	/**
	 * Default EntryListener that stores the confirmed text on the value object through setValue.
	 */
	static class ValueEntryListener implements EntryListener
	{
		private ValueInterface value;

		ValueEntryListener(ValueInterface value)
		{
			this.value = value;
		}

		public void valueEntered(String value_)
		{
			this.value.setValue(value_);
		}
	}


}
