/*
 * Lays out a 4 by 3 grid of keypad buttons, with 7-8-9 on the top row and 0, the decimal point and
 * backspace on the bottom. Each button simulates its key on the main window when clicked.
 */
package britevan.gui;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

class NumericPad extends JPanel
{
	public NumericPad()
	{
		setBackground(new Color(0x6666CA));
		GridLayout layout = new GridLayout(4,3);
		setLayout(layout);
		layout.setVgap(10);
		layout.setHgap(10);

		// Make the buttons 
		add(new NormalButton( "7", KeyEvent.VK_7));
		add(new NormalButton( "8", KeyEvent.VK_8));
		add(new NormalButton( "9", KeyEvent.VK_9));
		add(new NormalButton( "4", KeyEvent.VK_4));
		add(new NormalButton( "5", KeyEvent.VK_5));
		add(new NormalButton( "6", KeyEvent.VK_6));
		add(new NormalButton( "1", KeyEvent.VK_1));
		add(new NormalButton( "2", KeyEvent.VK_2));
		add(new NormalButton( "3", KeyEvent.VK_3));
		add(new NormalButton( "0", KeyEvent.VK_0));
		// Only this key uses the three-argument constructor, which sends the '.' character
		// together with the key code.
		add(new NormalButton( ".", KeyEvent.VK_DECIMAL, '.'));
		add(new NormalButton("BkSp", KeyEvent.VK_BACK_SPACE));
	}
}
