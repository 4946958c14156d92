/*
 * Keeps the listener list for one value object and calls each listener in turn when
 * fireValueChanged runs, working from a snapshot of the list. A static recording mode is switched
 * by startRecording and endRecording and shared by all instances. While it is on, each add is
 * logged with its time, value, listener and a stack trace, and removes delete matching entries, so
 * the entries left at report time are listeners still attached. getRecordingLog groups those
 * entries by value label, orders the groups by count, and prints a summary plus an optional detail
 * section.
 */
package britevan.measurement;

import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.util.Arrays;
import britevan.util.LogManager;
import britevan.util.Logger;

import java.util.Vector;

/**
 * Manages a list of ValueListeners. When fire is called will broadcast the
 * notice to all listeners. The fireValueChanged should only be called after the
 * object value has indeed be changed.
 * 
 */
public class ValueChangeSupport
{
   private static final Logger logger = LogManager
      .getLogger(ValueChangeSupport.class);

   /**
    * Created fresh by startRecording and kept after endRecording, so a report can still be
    * produced. It is null until the first startRecording, and getRecordedTotalLiveListeners needs
    * it to be set.
    */
   private static java.util.Vector listenerLog;

   /**
    * Static, so one switch turns recording on or off for all instances.
    */
   private static boolean recording;

   /**
    * A warning is logged on each add once the list holds more than 15 listeners, i.e. at the 16th
    * and every one after it.
    */
   private static int listenerCountWarningThreshold = 15;

   /**
    * The owning value; it is used for labels in log text and as the key of recorded entries.
    */
   private Object value;

   private Vector listeners = new Vector();

   public ValueChangeSupport(Object value)
   {
      this.value = value;
   }


   /**
    * A null listener is logged with a stack trace but is still appended. Duplicates are appended
    * too, so a listener added twice is called twice per fire.
    */
   public void addValueListener(ValueListener l)
   {
      if (l == null)
         logger.error("null valueListener", new Exception("stack trace"));

      listeners.addElement(l);

      final int size = listeners.size();
      if (size > listenerCountWarningThreshold)
         logger.warn("suspiciously high listener count for value '"
                     + getValueLabel(value)
                     + "' ("
                     + size
                     + ")");

      if (recording)
         logAdd(value, l);
   }


   public void removeValueListener(ValueListener l)
   {
      // removeElement drops only the first equal entry, so a listener that was added twice remains
      // once.
      listeners.removeElement(l);

      if (recording)
         logRemove(value, l);
   }


   /**
    * Vector.contains matches with equals.
    */
   public boolean hasListener(ValueListener l)
   {
      return listeners.contains(l);
   }


   public int getNumListeners()
   {
      return listeners.size();
   }


   /**
    * The debug text, which calls the value's toString, is built only when debug logging is
    * enabled.
    */
   public void fireValueChanged(ValueInterface vi)
   {
      if (logger.isDebugEnabled())
         logger.debug("fireValueChanged ( "
                      + vi.getLabel()
                      + "="
                      + value.toString()
                      + ") "
                      + getValueTopic(value)
                      + ":"
                      + getValuePropertyName(value)
                      + " listener count=" + listeners.size());

      // Index loop over a copy of the Vector taken before dispatch: listeners added or removed
      // during dispatch do not change which listeners are called.
      Object[] snapshot = listeners.toArray();
      for (int i = 0; i < snapshot.length; i++)
         ((ValueListener)snapshot[i]).valueChanged(vi);
   }


   /**
    * Synchronized on the class, as logRemove is, so adds and removes on the shared log do not
    * interleave.
    */
   private synchronized static void logAdd(Object value, ValueListener l)
   {
      listenerLog.addElement(new LogElement(System.currentTimeMillis(), value, new Exception("Stack trace"), l));
   }


   private static synchronized void logRemove(Object value, ValueListener l)
   {
      // Entries match by identity on both value and listener. Each match is removed, and finding a
      // second match logs an error about duplicate adds.
      boolean matchFound = false;
      for (int i = 0; i < listenerLog.size(); i++)
      {
         LogElement e = (LogElement)listenerLog.elementAt(i);
         if (e.value == value && e.listener == l)
         {
            if (matchFound)
               logger
                  .error("Multiple adds of the same listener exist! value="
                         + value
                         + " listener="
                         + l);

            listenerLog.removeElement(e);
            matchFound = true;
         }
      }
   }


   /**
    * Replaces any earlier log, so previously recorded entries are lost.
    */
   public static void startRecording()
   {
      recording = true;
      listenerLog = new java.util.Vector();
   }


   public static void endRecording()
   {
      recording = false;
   }


   /**
    * Counts entries added while recording and not yet removed. Listeners added before recording
    * started are not counted, and their later removal finds no match.
    */
   public static int getRecordedTotalLiveListeners()
   {
      return listenerLog.size();
   }


   public static String getRecordingLog(boolean showDetail)
      throws CloneNotSupportedException
   {
      if (listenerLog == null)
         return "No recorded data.";


      java.io.StringWriter logText = new java.io.StringWriter();
      java.io.PrintWriter logBuf = new java.io.PrintWriter(logText);

      logBuf.println("ValueChangeSupport recorded log report.");
      logBuf.println("Total live listeners: " + getRecordedTotalLiveListeners());
      logBuf.println();

      logBuf.println("Values with live listeners, grouped by value label, sorted by listener count");
      
      logBuf.println("Summary.");
      logBuf.println("============================================================================");
      // traverse each data item and extact unique value label,
      // encapsulate as wrapper class
      final int logSize = listenerLog.size();
      // Sized to the entry count, which is the most groups possible, since each entry opens at
      // most one new group.
      Vector[] valueGroups = new Vector[logSize];
      int numGroups = 0;
      for (int i = 0; i < listenerLog.size(); i++)
      {
         LogElement e = (LogElement)listenerLog.elementAt(i);

         // encapsulate value with group
         int j = searchForValueGroupWithLabel(valueGroups,
                                              numGroups,
                                              getValueLabel(e.value));
         // Prints every lookup to standard output as well as into the report.
         System.out.println("label='" + getValueLabel(e.value) + "' j=" + j);
         // No group has this label yet, so a new one is opened at the next free slot.
         if (j < 0)
         {
            j = numGroups;
            valueGroups[numGroups++] = new Vector();
         }
         valueGroups[j].addElement(e);
      }

      // The comparator returns a negative result for the smaller group, so the first numGroups
      // slots are ordered by ascending size.
      Arrays.sort(valueGroups, 0, numGroups, new VectorCountComparator());


      for (int i = 0; i < numGroups; i++)
      {
         Vector valueGroup = valueGroups[i];
         // Each summary row shows the listener class of the group's first entry only; other
         // entries in the group may have other classes.
         LogElement e = (LogElement)valueGroup.elementAt(0);
         // The count is right-aligned in 3 columns, the label left-aligned in 34, and the class
         // left-aligned in 36.
         printPadded(logBuf, String.valueOf(valueGroup.size()), 3, true);
         logBuf.print(' ');
         printPadded(logBuf, getValueLabel(e.value), 34, false);
         logBuf.print(' ');
         printPadded(logBuf,
                     e.listener.getClass().getName(),
                     36,
                     false);
         logBuf.println();
      }
      logBuf.println();
      logBuf.println();


      // The detail section lists every entry of each group with its add time in milliseconds and
      // the stack trace captured when it was added.
      if (showDetail)
      {
         logBuf.println("Detail:");
         logBuf.println("============================================================================");

         logBuf.println("<detail>");
         for (int i = 0; i < numGroups; i++)
         {
            Vector valueGroup = valueGroups[i];
            LogElement e = (LogElement)valueGroup.elementAt(0);
            logBuf.println("  <value name=\""
                           + getValueLabel(e.value)
                           + "\" listenerCount=\""
                           + valueGroup.size()
                           + "\">");

            for (int j = 0; j < valueGroup.size(); j++)
            {
               LogElement e2 = (LogElement)valueGroup.elementAt(j);

               logBuf.println("    <listener class=\""
                              + e2.listener.getClass().getName()
                              + "\" addTime=\""
                              + e2.addTime
                              + "\">");

               logBuf.println("      <addStack>");
               e2.addStackTrace.printStackTrace(logBuf);
               logBuf.println("      </addStack>");

               logBuf.println("    </listener>");
            }

            logBuf.println("  </value>");
         }
         logBuf.println("</detail>");
         logBuf.println();
         logBuf.println();
      }



      return logText.toString();
   }


   static private class LogElement
   {
      final long addTime;
      final Throwable addStackTrace;
      final Object value;
      final ValueListener listener;


      public LogElement(long addTime, Object value, Throwable addStackTrace, ValueListener listener)
      {
         this.addTime = addTime;
         this.value = value;
         this.addStackTrace = addStackTrace;
         this.listener = listener;
      }
   }


   static private class VectorCountComparator implements britevan.util.Comparator
   {
      /*
       * (non-Javadoc)
       * 
       * @see britevan.util.Comparator#compare(java.lang.Object,
       *      java.lang.Object)
       */
      public int compare(Object o1, Object o2)
      {
         // Compares sizes only, so groups of equal size compare as 0.
         Vector v1 = (Vector)o1;
         Vector v2 = (Vector)o2;
         int v1Size = v1.size();
         int v2Size = v2.size();
         if (v1Size < v2Size)
            return -1;
         if (v1Size == v2Size)
            return 0;
         return 1;
      }
   }


   /**
    * Linear search over the first length groups; returns -1 when no group's first entry has this
    * label.
    */
   private static int searchForValueGroupWithLabel(java.util.Vector[] data,
                                                   int length,
                                                   String valueLabel)
   {
      for (int i = 0; i < length; i++)
      {
         // Groups by label text rather than object identity, so two distinct values with the same
         // label share a group.
         if (getValueLabel(((LogElement)data[i].elementAt(0)).value).equals(valueLabel))
            return i;
      }
      return -1;
   }


   /**
    * The first matching instanceof wins, so the order decides which label getter is used for an
    * object of more than one of these types. A null value fails every instanceof check and reaches
    * the null test.
    */
   private static String getValueLabel(Object value)
   {
      if (value instanceof britevan.gui.valueobject.Value)
         return ((britevan.gui.valueobject.Value)value).getLabel();
      if (value instanceof ListActuator)
         return ((ListActuator)value).getLabel();
      if (value instanceof FrequencyActuator)
         return ((FrequencyActuator)value).getLabel();
      if (value instanceof LongActuator)
         return ((LongActuator)value).getLabel();
      if (value == null)
         return "NULL VALUE";
      return "UNKNOWN VALUE TYPE(" + value.getClass() + ")";
   }


   /**
    * Plain Value objects have no topic here and report "N/A".
    */
   private static String getValueTopic(Object value)
   {
      if (value instanceof britevan.gui.valueobject.Value)
         return "N/A";
      if (value instanceof ListActuator)
         return ((ListActuator)value).getTopic();
      if (value instanceof FrequencyActuator)
         return ((FrequencyActuator)value).getTopic();
      if (value instanceof LongActuator)
         return ((LongActuator)value).getTopic();
      if (value == null)
         return "NULL VALUE";
      return "UNKNOWN VALUE TYPE(" + value.getClass() + ")";
   }


   private static String getValuePropertyName(Object value)
   {
      if (value instanceof britevan.gui.valueobject.Value)
         return "N/A";
      if (value instanceof ListActuator)
         return ((ListActuator)value).getPropertyName();
      if (value instanceof FrequencyActuator)
         return ((FrequencyActuator)value).getPropertyName();
      if (value instanceof LongActuator)
         return ((LongActuator)value).getPropertyName();
      if (value == null)
         return "NULL VALUE";
      return "UNKNOWN VALUE TYPE(" + value.getClass() + ")";
   }


   /**
    * Pads with spaces up to length, before s when right-justified and after it otherwise. A string
    * as long as length or longer gets no padding and is not cut. Example: "7" at width 3,
    * right-justified, prints as "  7".
    */
   private static void printPadded(java.io.PrintWriter out, String s, int length, boolean rightJustified)
   {
      if (!rightJustified)
         out.print(s);
      for (int i = length - s.length(); i > 0; i--)
         out.print(' ');
      if (rightJustified)
         out.print(s);
   }

}
