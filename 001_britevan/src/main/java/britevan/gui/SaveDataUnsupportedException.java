/*
 * Unchecked exception signalling that a screen cannot save its data.
 */
package britevan.gui;

public class SaveDataUnsupportedException extends RuntimeException
{
}
