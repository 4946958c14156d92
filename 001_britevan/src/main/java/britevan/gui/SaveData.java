/*
 * Writes a saved-data report: the title, a blank line, each item's tab-delimited line, then the
 * location text and a closing name line.
 */
package britevan.gui;

import britevan.gui.cdma.LocationMonitor;

import java.io.PrintWriter;

public class SaveData
{
   public static void saveData(TabDelimitable[] tabDelimtables,  PrintWriter writer, String title)
   {
      writer.println(title);
      writer.println();

      for (int i = 0; i < tabDelimtables.length; i++)
      {
         String line = tabDelimtables[i].toTabDelimitedString();

         // Items that return an empty string are skipped, so they leave no blank line.
         if (!"".equals(line))
         {
            writer.println(line);
         }
      }

      writer.println();
      writer.println(LocationMonitor.instance().getStringForSaveData());
      writer.println();
      writer.println("Example Instruments");
   }
}
