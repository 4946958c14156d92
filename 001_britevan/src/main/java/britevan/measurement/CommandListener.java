/*
 * Single-method callback handed a Command; CommandProcessor registers implementations by topic or
 * by command name.
 */
package britevan.measurement;

public interface CommandListener {

    public void commandReceived(Command command);
    
}
