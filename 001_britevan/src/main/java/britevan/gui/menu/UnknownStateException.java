/*
 * Checked exception that carries only a message.
 */
package britevan.gui.menu;

public class UnknownStateException extends Exception
{

  public UnknownStateException(String message)
  {
    super(message);
  }
}
