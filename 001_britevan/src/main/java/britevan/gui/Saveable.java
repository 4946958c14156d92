/*
 * Contract for screens that write their data to a PrintWriter.
 */
package britevan.gui;

import java.io.PrintWriter;

public interface Saveable 
{
   public void saveData(PrintWriter writer) throws SaveDataUnsupportedException;
}
