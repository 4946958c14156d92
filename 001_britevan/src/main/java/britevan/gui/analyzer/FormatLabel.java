/*
 * Shows "Format: " followed by the custom text when the format type's value is 2. Otherwise it
 * shows the format list's string.
 */
package britevan.gui.analyzer;

import britevan.gui.DynamicLabel;
import britevan.measurement.ListActuator;
import britevan.measurement.Measurement;
import britevan.util.Text;

public class FormatLabel extends DynamicLabel {
  ListActuator formatType;
  ListActuator formatList;

  public FormatLabel(ListActuator formatType, ListActuator formatList) {
    super(2, TraceAnalyzer.VALUE_COLOR, TraceAnalyzer.VALUE_FONT);
    this.formatType = formatType;
    this.formatList = formatList;
  }

  public String formatValue(Measurement m) {
    String s;
    // Any other type value falls through to the list's text.
    if (formatType.intValue() == 2) s = Text.Custom;
    else s = formatList.toString();
    return (new StringBuffer()).append(Text.Format).append(": ").append(s).toString();
  }
}
