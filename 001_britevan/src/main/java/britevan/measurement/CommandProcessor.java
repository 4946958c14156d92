/*
 * Declares the client side of the command channel: connecting, sending commands and set
 * shorthands, calls that wait for a reply with a given name, and registering listeners for set
 * commands by topic, for named commands, for notify and error events and for hardware failures.
 */
package britevan.measurement;

import britevan.gui.StatusHandler;

public interface CommandProcessor {

    
    public void connect();



    
    public void send(Command command);
    
    public void send(String command);
    public void set(String topic, String property, long value);
    public void set(String topic, String property, String value);


    public void setActive(String measurementName);
    public void setInactive();

    public void setDataChannel(String measurementName, int port);

    public void readyToReceive();


    /**
     * Declared to throw CommandTimeoutException when no reply arrives; the three-argument form
     * takes the wait limit in milliseconds.
     */
    Command call(Command command, String responseName) throws CommandTimeoutException, InterruptedException;

    public Command call(Command command, String responseName, long msecToWaitForReply) throws CommandTimeoutException, InterruptedException;


    
    public void addSetCommandListener(String topic, CommandListener listener);

    public void removeSetCommandListener(String topic, CommandListener listener);



    public void setStatusHandler(StatusHandler handler);

    
    public void sendPauseCommand();

    public void sendResumeCommand();
    public void sendSingleCommand();
    
    public void setNotifyEventListener(CommandListener cl);

    public void setErrorEventListener(CommandListener cl);


    



    
    public boolean isStartupComplete();


    public void addCommandListener(String whatToListenFor, CommandListener listener);
    public void removeCommandListener(String whatToListenFor, CommandListener listener);
    
    public void stopCommandListener();



	void addHardwareFailureListener(HardwareEventListener failureListener);
	void removeHardwareFailureListener(HardwareEventListener failureListener);
	
	
	
	void sendSystemIdCommand(CommandListener commandListener);
	
}
