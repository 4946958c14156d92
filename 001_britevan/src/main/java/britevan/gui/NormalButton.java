package britevan.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** 
 * A generic front panel button that injects a
 * key pressed into the front panel's component
 * hierarchy when clicked.
 */
class NormalButton extends FPButton
{ 	
	public NormalButton(String s, int key) 
	{
		super(s, key);
		
		// special case for pressing keypad keys.
		addActionListener(new ActionListener () 
		{  	
			public void actionPerformed(ActionEvent e) 
			{
				NormalButton.mainWindow.requestFocus();
				GlobalKeyManager.instance().simulateKey( NormalButton.mainWindow, NormalButton.this.key);
			}
		});	
	}


	/**
	 * Used for the "." key on the keypad.
	 * 
	 * @param s label on button
	 * @param key key code to simulate
	 * @param keychar char to send according to the KeyEvent specification item.
	 * keychar may be useful for alpha chars and date/numbers.
	 *
	 */
	public NormalButton(String s, int key, char keychar) 
	{
		super(s, key);
		this.keychar=keychar;

		addActionListener(new ActionListener () 
		{  	
			public void actionPerformed(ActionEvent e) 
			{
				NormalButton.mainWindow.requestFocus();
				GlobalKeyManager.instance().simulateKey( NormalButton.mainWindow, NormalButton.this.key, NormalButton.this.keychar);
			}
		});	
	}
}
