/*
 * Supplies the T1 version of the control menus, indexed by slot, along with the loop-up and
 * loop-down buttons they contain. createControlMenus fills a 17-slot array, and slots 14 and 15
 * share one cached emulate menu, while the other slots get fresh instances. Send-loop buttons mark
 * the settings as sending up or down and then push 1 or 0 to the loop state. Self-loop buttons
 * call the settings directly and update their enabled state through value listeners on the loop
 * state, which dispose removes. All settings come from the T1MeasurementSettings singleton.
 */
package britevan.gui.backhaul;

import britevan.gui.ActuatorEditor;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.LongActuator;
import britevan.measurement.T1MeasurementSettings;
import britevan.util.Text;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class T1ControlMenuAbstractFactory extends ControlMenuAbstractFactory
{
	private T1Screen screen;
	private T1MeasurementSettings settings;
	private ValueListener loopDownValueListener;
	private ValueListener loopUpValueListener;
	private Menu emulateMenu;
	
	protected Menu[] createControlMenus()
	{
		// Slots 2, 5, 8, 11, 12 and 13 are left null.
		Menu[] m = new Menu[17];
		
		m[0] = createControlHardLoopMenu();
		m[1] = createControlChannelMenu();
		m[3] = createNiuCsuFullT1Menu();
		m[4] = createLoopNiuCsuChannelMenu();
		
		// These are separate calls, so slots 6 and 7 get their own buttons rather than sharing
		// those of slots 3 and 4.
		m[6] = createNiuCsuFullT1Menu();
		m[7] = createLoopNiuCsuChannelMenu();
		
		
		// Monitor Mode
		m[9] = createMonitorFullMenu();
		m[10] = createMonitorChannelMenu();

		
		// Both calls return the same cached menu, so its self-loop buttons and their listeners are
		// created only once.
		m[14] = createEmulateNiuCsuMenu();
		m[15] = createEmulateNiuCsuMenu();
		
		m[16] = createBlankControlMenu();
		return m;
	}


	public T1ControlMenuAbstractFactory(T1Screen screen)
	{
		super(screen, T1MeasurementSettings.instance());
		settings = T1MeasurementSettings.instance();
		this.screen = screen;
	}
	
	protected MenuItem createChannelButton()
	{
		return createChannelButton(settings.getChannel());
	} 		
	
	protected MenuItem createChannelButton(LongActuator channel)
	{
		return new ActuatorEditor(channel, 
			SetupScreen.getContextString("channel"));
	}
	
	/**
	 * The listener captures value: 1 marks the settings as sending loop up, any other value as
	 * sending loop down, and then the same value is sent through the loop state.
	 */
	private ActionListener createLoopStateActionListener(final int value)
	{
		return new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				// 1 means loop up, 0 means loop down
				if (value == 1)
				{
					settings.setSendingLoopUp();
				}
				else
				{
					settings.setSendingLoopDown();
				}
				
				settings.getLoopState().send(value);
			}
		};
	}
	
	MenuItem createSendLoopUpButton()
	{
		return new PushButton(Text.Send_Loop_n_Up, 
			screen.getContextString("sendLoopUp"), 
			createLoopStateActionListener(1));
	}
	
	MenuItem createSendLoopDownButton()
	{
		return new PushButton(Text.Send_Loop_n_Down, 
			screen.getContextString("sendLoopDown"), 
			createLoopStateActionListener(0));
	}

	
	Menu createNiuCsuFullT1Menu()
	{
		// Null entries leave item positions empty; unlike createLoopNiuCsuChannelMenu, this layout
		// has no channel or fill-data button.
		return new Menu(Text.Control,
                              new MenuItem[] 
                              {
                              		SetupScreen.createPatternButton(T1MeasurementSettings.instance()),
                              		null,
                              		null,
				                	createAlarmErrorButton(),
				                	null,
				                	createSendLoopUpButton(),
				                	createSendLoopDownButton()
                          });
	}
	
	Menu createLoopNiuCsuChannelMenu()
	{
		return new Menu(Text.Control,
                              new MenuItem[] 
                              {
                              		SetupScreen.createPatternButton(T1MeasurementSettings.instance()),
                              		createChannelButton(),
                              		createFillDataButton(),
				                	createAlarmErrorButton(),
				                	null,
				                	createSendLoopUpButton(),
				                	createSendLoopDownButton()
                          });
	}

	protected void configureInjectButton()
	{
		if (isAlarmType())
		{
			alarmInjectButton.setBodyText(getInjectStateText());    
			setButtonInPosition4(alarmInjectButton);
		}
		else
		{
			T1MeasurementSettings s = T1MeasurementSettings.instance();
			// && binds tighter than ||, so injection is disabled for unframed with a frame error,
			// D3D4 framed with a CRC error, or unframed with a CRC error, and enabled for every
			// other combination.
			if (s.isUnframed() && s.isFrameError() ||
				s.isD3D4Frammed() && s.isCRCError() ||
				s.isUnframed() && s.isCRCError())
				errorInjectButton.setEnabled(false);
			else
				errorInjectButton.setEnabled(true);
				
	    		// Runs for every error case, disabled or not, so the error button always shows the
	    		// current inject text in position 4.
	    		errorInjectButton.setBodyText(getInjectStateText());
			setButtonInPosition4(errorInjectButton);
		}
	}
	
	
	/*
	If T1 Mode == NIU, CSU, or Full-T1 and Loop Up State == No
		Send Loop Up: Send Loop Up
		Send Loop Down: *disabled in gray text
	
	If T1 Mode == NIU, CSU, or Full-T1 and Loop Up State == Yes
		Send Loop Up: *disabled in gray text
		Send Loop Down: Send Loop Down
*/
	
	Menu createEmulateNiuCsuMenu()
	{
		// Built on the first call only and reused afterwards.
		if (emulateMenu == null)
		{
			emulateMenu =  new Menu(Text.Control,
		                              new MenuItem[] 
		                              {
		                              		SetupScreen.createPatternButton(T1MeasurementSettings.instance()),
		                              		null,
		                              		null,
						                	null,
						                	null,
						                	createSelfLoopUpButton(),
						                	createSelfLoopDownButton()
		                          });
		}
		return emulateMenu;
	}

	MenuItem createSelfLoopUpButton()
	{
		final PushButton b =  new PushButton(Text.Self_Loop_n_Up, "");
		
		b.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				settings.sendLoopUp();
			}
		});

		// Set now from the current loop state, then again on each loop-state change through the
		// listener: the up button is enabled only while the loop is not up, and the down button
		// follows the opposite rule.
		enableLoopUpButton(b);
		
		// Kept in a field so dispose can unregister it.
		loopUpValueListener = new ValueListener()
		{
			public void valueChanged(ValueInterface vi)
			{
				enableLoopUpButton(b);
			}
		};
		settings.getLoopState().addValueListener(loopUpValueListener);
		
		return b;
	}
	
	
	private void enableLoopUpButton(PushButton b)
	{
		b.setEnabled(!settings.isLoopUp());
	}
	
	MenuItem createSelfLoopDownButton()
	{
		final PushButton b = new PushButton(Text.Self_Loop_n_Down, "");
	
		b.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				settings.sendLoopDown();
			}
		});

		enableLoopDownButton(b);

		loopDownValueListener = new ValueListener()
		{
			public void valueChanged(ValueInterface vi)
			{
				enableLoopDownButton(b);
			}
		};
		settings.getLoopState().addValueListener(loopDownValueListener);
		return b;
	}
	
	private void enableLoopDownButton(PushButton b)
	{
		b.setEnabled(settings.isLoopUp());
	}

	/**
	 * Removes both self-loop listeners from the shared loop state.
	 */
	protected void dispose()
	{
		settings.getLoopState().removeValueListener(loopDownValueListener);
		settings.getLoopState().removeValueListener(loopUpValueListener);
	}
}
