/*
 * IOException subtype carrying only a message; both call methods of CommandProcessor declare it.
 */
package britevan.measurement;

import java.io.IOException;

public class CommandTimeoutException extends IOException {

    public CommandTimeoutException(String msg) {
        super(msg);
    }
    
}
