/*
 * Push button that, on every press, builds a set command for its topic, adds the fixed clear value
 * as the "mode" property and sends it through the shared measurement command processor.
 */
package britevan.gui.menu;

import britevan.measurement.Command;
import britevan.measurement.MeasurementFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ClearCalButton extends PushButton implements ActionListener
{
	private final String topic;
	private final int clearValue;

	public ClearCalButton(String label,
						  String contextString,
						  String topic,
						  int clearValue)
	{
		super(label, contextString);
		this.topic = topic;
		this.clearValue = clearValue;
		addActionListener(this);
	}

	public void actionPerformed(ActionEvent event)
	{
		Command clearCalCommand = Command.makeSetCommand(topic);
		clearCalCommand.addProperty("mode", clearValue);
		MeasurementFactory.instance().getCommandProcessor().send(clearCalCommand);
	}
}
