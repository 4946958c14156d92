/*
 * A raised-bevel button with a fixed background color and cursor that carries the key code it was
 * built with. Every instance shares one main window, set through the static setter.
 */
package britevan.gui;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;

class FPButton extends JButton
{

	/**
	 * Because this is static, one setMainWindow call applies to every FPButton.
	 */
	protected static JComponent mainWindow;
	protected int key;
	protected char keychar;

	FPButton(String text, int key)
	{
		super(text);
		this.key = key;
		setBorder(BorderFactory.createRaisedBevelBorder());
		setBackground(new Color(12105983));
		setCursor(new Cursor(12));
	}


	public static void setMainWindow(JComponent mainWindow)
	{
		FPButton.mainWindow = mainWindow;
	}
}
