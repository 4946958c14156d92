package britevan.measurement;

import britevan.gui.WrappedTimer;
import britevan.gui.menu.FieldListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Holds a "button" listener for submitting changed values back to the server.
 */
public class FieldSubmitListener extends FieldListener {
	private final String commandChannelTopic;
	private WrappedTimer timer;

	public FieldSubmitListener(SettingsModel model, String property, String commandChannelTopic) {
		this(model, property, commandChannelTopic, 1);
	}

	public FieldSubmitListener(SettingsModel model, String property, String commandChannelTopic, int divisor) {
		super(model, property, divisor);
		this.commandChannelTopic = commandChannelTopic;
	}
	
	public static FieldSubmitListener makeGlobalTopicListener(SettingsModel model, String property, int divisor) {
		return new FieldSubmitListener(model, property, "global", divisor);
	}
	
	public static FieldSubmitListener makeGlobalTopicListener(SettingsModel model, String property) {
		return makeGlobalTopicListener(model, property, 1);
	}

	/**
	 * Submit the current value to the server for assignment to the given property
	 * on the given channel. The internal value is divided by the divisor before
	 * being submitted so that the internal value can be passed along in a more human
	 * friendly form such as kilohertz.
	 */
	public void submit(long newValue) {
		updateModelValue(newValue);
		sendSetCommand(newValue);
	}

	/**
	 * This debounces the submit. The model is updated at once, but the command is sent only when
	 * waitTime ms pass with no further call. Each call restarts the same timer.
	 */
	public void submit(long newValue, int waitTime) {
		updateModelValue(newValue);
		if(timer == null) {
			timer = new WrappedTimer(waitTime, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// This reads the model at fire time, so the most recent value is the one sent.
					sendSetCommand(getModelValue());
				}
			});
			timer.setRepeats(false);
		}
		
		timer.setInitialDelay(waitTime);
		timer.start();
	}
	
	private long getModelValue() {
		return getModel().getLong(getProperty());
	}
	
	protected void sendSetCommand(long newValue) {
		Command command = makeSetCommand();
		// The divisor uses integer division, which truncates. For example, 1234567 with a divisor
		// of 1000 sends 1234.
		command.addProperty(property, newValue/divisor);
		MeasurementFactory.instance().getCommandProcessor().send(command);
		// This stops a pending debounce timer, so a direct submit is not followed by a duplicate
		// send.
		if(timer != null) {
			timer.stop();
		}
	}

	protected Command makeSetCommand() {
		return Command.makeSetCommand(commandChannelTopic);
	}
		
	public String getCommandChannelTopic() {
		return commandChannelTopic;
	}

	/**
	 * Sends a GET command for this field to the server. If the current value is set in the model, the
	 * value is used to set a default value for the command.
	 */
	public void sendGetCommand() {
		MeasurementFactory.instance().getCommandProcessor().send(makeGetCommand());
	}

	private Command makeGetCommand() {
		String commandChannel = commandChannelTopic;
		// GET commands for the "global" topic are sent on the model's own topic.
		if("global".equals(commandChannelTopic)) {
			commandChannel = model.getTopic();
		}
		Command command = Command.makeGetCommand(commandChannel);
		String value = model.getString(property);	
		if(value == null) {
			// When the model has no value, a default of 0 is sent as the property.
			command.addProperty(property, 0L);
		}
		else {
			command.addProperty(property, value);
		}
		return command;
	}
	
}
