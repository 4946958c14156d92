package britevan.gui;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JPanel;

/**
 * A panel of custom function control buttons.
 */
class FunctionPad extends JPanel
{
	/**
	 * Create a new function panel.
	 */
	public FunctionPad()
	{
		setBackground(new Color(0x6666CA));
		GridLayout	grid = new GridLayout(2, 3);

		setLayout(grid);
		grid.setVgap(10);
		grid.setHgap(10);

		// Each button carries a fixed key code, 0x70 to 0x75, in fill order across the 2x3 grid.
		add(new CtrlButton("Mode", 0x70));
		add(new CtrlButton("Save Data", 0x71));
		add(new CtrlButton("Save State", 0x72));

		add(new CtrlButton("System", 0x73));
		add(new CtrlButton("Print Screen", 0x74));
		add(new CtrlButton("ReCall State", 0x75));
	}
}
