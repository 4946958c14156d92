package britevan.gui;

import britevan.util.UIHelper;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

/**
 * A labelled reading that renders itself for the data box and as one tab-delimited line for saved
 * data.
 */
public abstract class ReadingField implements TabDelimitable
{
   protected String label, units;
   protected int readingIndex;
   protected String longLabel;
   
   /**
    * Reading not currently measured.
    */
   public final static String NOT_MEASURED = "-----", NO_UNITS = "";
   
   /**
    * To send no value for frequency 0 (zero), send THIS number.
    */
   public final static long NO_VALUE_THOUSAND = -333000;

   public ReadingField(String label, String units, int readingIndex)
   {
      this.label = label;
      this.units = units;
      // readingIndex selects which channel's data this field reads when the marker index changes.
      this.readingIndex = readingIndex; // For channel change purposes.
   }

   public ReadingField(String label, int readingIndex) // no units
   {
      this(label, ReadingField.NO_UNITS, readingIndex);
   }

   public String getLabel()
   {
      return label;
   }
   
   public String getUnits()
   {
      return units;
   }
   
   /**
    * Which channel the data reflects when the marker index has been changed.  
    * Allows for multiple readings from several channels (data) as opposed to
    * multiple readings from a single channel (data box).
    */
   public int getReadingIndex()
   {
      return readingIndex;
   }   

   public abstract String getValue();

   /**
    * Label used when saving data, as this field can appear differently than 
    * in the data box.  For example, frequency reading reads "Freq.:" in data box,
    * "Reading Frequency:" in save data.
    */
   public void setLongLabel(String longLabel)
   {
      this.longLabel = longLabel;
   }

   public String getLongLabel()
   {
      if(longLabel == null)
      {
         return label; // Use short label.
      }
      return longLabel;
   }
   
   public String formatValue(double value, int checkForDecimalPlacesAlreadyDone)
   {
      return UIHelper.format(value, checkForDecimalPlacesAlreadyDone);
   }

   /**
    * The label re-reads getValue on every paint, so it always shows the current reading without
    * needing explicit updates.
    */
   public ELabel createDynamicLabel(Color color, Font font)
   {
      return new ELabel(this.getValue(), color, font)
      {
         public void paint(Graphics g)
         {
            setTextNoRepaint(ReadingField.this.getValue());
            super.paint(g); // paint super of anonymous class.
         }
      };
   }
   
   /**
    * Assumed to be used for saving data; hence, longer label is used.
    */
   public String toTabDelimitedString()
   {
      StringBuffer buf = new StringBuffer();
      buf.append(getLongLabel()).append('\t').append(getValue());
      // NO_UNITS is the empty string, so fields without units produce just label and value, with
      // no trailing tab.
      if(!getUnits().equals(ReadingField.NO_UNITS))
      {
         buf.append('\t').append(getUnits()); // Only add units if units exist.
      }
      return buf.toString();
   }
}
