/*
 * Describes one measurement result view by its names, key and two kinds of rows, and builds the
 * Swing component that shows them. Reading fields are single-value rows, and TwoReadingRow entries
 * carry two value/unit pairs. Both kinds feed the laid-out result sub-panel and, through
 * getTabDelimitedFields, a flat TabDelimitable array. createComponent stacks a title strip over
 * the result rows and wraps them in a bordered panel. The static factories put primary or
 * secondary prefixes on the names.
 */
package britevan.gui.backhaul;

import britevan.gui.BorderWrapper;
import britevan.gui.ELabel;
import britevan.gui.Glue;
import britevan.gui.ReadingField;
import britevan.gui.TabDelimitable;
import britevan.gui.tablelayout.TableLayout;
import britevan.gui.tablelayout.TableLayoutConstraints;
import britevan.util.HydroBorderPainterConfig;
import britevan.util.Text;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JPanel;

public class ResultPanel
{
  private final String buttonName;
  private final String listName;
  private final String panelName;
  private final ReadingField[] readingFields;
  /**
   * Starts as an empty array, so constructors that take no two-reading rows still give zero-length
   * loops and copies; only the six-argument constructor replaces it, and a null there would make
   * getTabDelimitedFields and createResultsSubPanel throw NullPointerException.
   */
  protected TwoReadingRow[] twoReadingRows=new TwoReadingRow[0];
  private final int resultKey;


  protected ResultPanel(int resultKey, String buttonName, String listName,
      String panelName)
  {
    this(resultKey, buttonName, listName, panelName, new ReadingField[0]);
  }


  protected ResultPanel(int resultKey, String buttonName, String listName)
  {
    this(resultKey, buttonName, listName, listName, new ReadingField[0]);
  }


  /**
   * The panel name defaults to the list name here.
   */
  public ResultPanel(int resultKey, String buttonName, String listName,
      ReadingField[] readingFields)
  {
    this(resultKey, buttonName, listName, listName, readingFields);
  }


  public ResultPanel(int resultKey, String buttonName, String listName,
      String panelName, ReadingField[] readingFields)
  {
    this.buttonName=buttonName;
    this.listName=listName;
    this.panelName=panelName;
    this.readingFields=readingFields;
    this.resultKey=resultKey;
  }


  public ResultPanel(int resultKey, String buttonName, String listName,
      String panelName, ReadingField[] readingFields,
      TwoReadingRow[] twoReadingRows)
  {
    this.buttonName=buttonName;
    this.listName=listName;
    this.panelName=panelName;
    this.readingFields=readingFields;
    this.resultKey=resultKey;
    this.twoReadingRows=twoReadingRows;
  }


  public String getButtonName()
  {
    return buttonName;
  }


  public String getListName()
  {
    return listName;
  }


  public String getPanelName()
  {
    return panelName;
  }


  /**
   * Returns the button name, so wherever the panel is turned into a string it shows that name.
   */
  public String toString()
  {
    return buttonName;
  }


  /**
   * Reading fields come first and two-reading rows after them, e.g. 2 fields and 1 row give a
   * 3-slot array with the row at index 2; this is the reverse of the on-screen order built by
   * createResultsSubPanel.
   */
  TabDelimitable[] getTabDelimitedFields()
  {
    TabDelimitable[] tabs=
        new TabDelimitable[readingFields.length+twoReadingRows.length];
    System.arraycopy(readingFields, 0, tabs, 0, readingFields.length);
    System.arraycopy(twoReadingRows, 0, tabs, readingFields.length,
        twoReadingRows.length);
    return tabs;
  }


  /**
   * Returns the stored array itself, not a copy.
   */
  ReadingField[] getReadingFields()
  {
    return readingFields;
  }


  public Container createComponent()
  {
    // Uses the shared results title and passes -1 as the single column size to the overload below.
    return createComponent(Text.Results, -1);
  }


  protected Container createComponent(String title, float size)
  {
    // One column of the given size and two rows: the title strip goes in row 0 and the result rows
    // in row 1.
    float[][] spec={{size}, {-2, -1}};
    Container pan=new JPanel(new TableLayout(spec));
    pan.add(createPanelTitleTab(title), "0,0");
    pan.add(createResultsSubPanel(), "0,1");
    return borderizePanel(pan, PanelProperties.MEASUREMENT_PANEL_BORDER,
        true);
  }


  private Component createPanelTitleTab(String title)
  {
    // Columns are title, a 6-unit gap and the tab label; rows are the labels, a rule of RULE_SIZE
    // height and a 5-unit spacer.
    float[][] size={{-2, 6, -1}, {-2, PanelProperties.RULE_SIZE, 5}};
    JPanel pan=new JPanel(new TableLayout(size));
    pan.setBackground(null);
    ELabel titleLabel=new ELabel(title, PanelProperties.TEXT_COLOR,
        PanelProperties.TITLE_FONT, 3, 2);
    ELabel tabLabel=
        new ELabel(getPanelName(), PanelProperties.MEASUREMENT_PANEL_TAB_COLOR,
            PanelProperties.TITLE_FONT, 3, 2);
    pan.add(titleLabel, "0,0");
    pan.add(new BorderWrapper(tabLabel,
        PanelProperties.MEASUREMENT_PANEL_TAB_BORDER, false), "2,0");
    // The rule spans all three columns of row 1, under both labels.
    pan.add(
        new Glue(1, PanelProperties.RULE_SIZE, PanelProperties.RULE_COLOR),
        "0,1,2,1");
    return pan;
  }


  protected Component createResultsSubPanel()
  {
    final float valWidth=140;
    final float unitWidth=40;
    final float trendWidth=40;
    final float labelWidth=-1;
    final float graphWidth=-2;
    // One height entry per row, two-reading rows plus reading fields, all given the same -2 size
    // value.
    float[] heights=new float[readingFields.length+twoReadingRows.length];
    for (int i=0; i<heights.length; i++)
      heights[i]=-2;
    float[][] spec=new float[][] {
            {valWidth, unitWidth, trendWidth, labelWidth, graphWidth}, heights};
    TableLayout lay=new TableLayout(spec);
    JPanel buffer=new JPanel(lay);
    buffer.setBackground(null);
    Font labelFont=new Font("SansSerif", Font.PLAIN, 12);
    Color color=Color.white;
    // Starts at -1 and is incremented before each use, so two-reading rows fill rows 0 to n-1 and
    // reading fields follow; with 1 row and 2 fields the rows used are 0, 1 and 2, matching the
    // heights array.
    int row=-1;
    for (int i=0; i<twoReadingRows.length; i++)
    {
      row++;
      // Label in column 0, first value and units in columns 1 and 2, second value and units in
      // columns 3 and 4.
      TableLayoutConstraints lConst=TableLayoutConstraints.newCell(0, row);
      TableLayoutConstraints vConst1=TableLayoutConstraints.newCell(1, row);
      TableLayoutConstraints uConst1=TableLayoutConstraints.newCell(2, row);
      TableLayoutConstraints vConst2=TableLayoutConstraints.newCell(3, row);
      TableLayoutConstraints uConst2=TableLayoutConstraints.newCell(4, row);
      addResultField(buffer, color, labelFont, row, twoReadingRows[i],
          new TableLayoutConstraints[] {lConst, vConst1, uConst1, vConst2,
              uConst2});
    }
    for (int i=0; i<readingFields.length; i++)
    {
      ReadingField field=readingFields[i];
      row++;
      // A single reading's value spans columns 1 to 3 and its units take column 4, leaving the
      // label in column 0.
      TableLayoutConstraints valConst=
          TableLayoutConstraints.newSpan(1, row, 3, row);
      TableLayoutConstraints uConst=TableLayoutConstraints.newCell(4, row);
      addResultField(buffer, color, labelFont, row, field, valConst, uConst);
    }
    return buffer;
  }


  protected void addResultField(Container container, Color textColor,
      Font textFont, int row, final TwoReadingRow twoReadingRow,
      TableLayoutConstraints[] cons)
  {
    // The constraints are used in the order label, value 1, units 1, value 2, units 2.
    if (cons.length!=5)
      throw new IllegalArgumentException(
          "Must provide 5 constraints to add a two reading row");
    
    ELabel labelLab=new ELabel(twoReadingRow.getLabel(), textColor, textFont);
    // The value labels re-read the row on each paint and set their text without asking for another
    // repaint, so repainting the panel shows current values; the label and units text stay as they
    // were when the row was added.
    ELabel valueLab1=new ELabel(twoReadingRow.getColumn1Value(), textColor, textFont)
    {
      public void paint(Graphics g)
      {
        setTextNoRepaint(twoReadingRow.getColumn1Value());
        super.paint(g);
      }
    };
    ELabel valueLab2=new ELabel(twoReadingRow.getColumn2Value(), textColor, textFont)
    {
      public void paint(Graphics g)
      {
        setTextNoRepaint(twoReadingRow.getColumn2Value());
        super.paint(g);
      }
    };
    ELabel unitsLab1=new ELabel(twoReadingRow.getColumn1Units(), textColor, textFont);
    ELabel unitsLab2=new ELabel(twoReadingRow.getColumn2Units(), textColor, textFont);
    container.add(labelLab, cons[0]);
    container.add(valueLab1, cons[1]);
    container.add(unitsLab1, cons[2]);
    container.add(valueLab2, cons[3]);
    container.add(unitsLab2, cons[4]);
  }


  protected void addResultField(Container container, Color textColor,
      Font textFont, int row, ReadingField readingField,
      TableLayoutConstraints valConst, TableLayoutConstraints uConst)
  {
    // The label's cell is built here from row; only the value and units positions come from the
    // caller. The value label comes from the field itself and is created with white text whatever
    // textColor is.
    ELabel labelLab=new ELabel(readingField.getLabel(), textColor, textFont);
    TableLayoutConstraints lConst=TableLayoutConstraints.newCell(0, row);
    container.add(labelLab, lConst);
    container.add(readingField.createDynamicLabel(Color.white, textFont),
        valConst);
    ELabel unitsLab=new ELabel(readingField.getUnits(), textColor, textFont);
    container.add(unitsLab, uConst);
  }


  protected BorderWrapper borderizePanel(Container pan,
      HydroBorderPainterConfig config, boolean fill)
  {
    return new BorderWrapper(pan, config, fill, 5, 1);
  }


  /**
   * Button name gets the Text.Pri prefix and a space, list name the Text.Primary prefix and a
   * space, and panel name Text.Primary plus ": " before the list name.
   */
  public static ResultPanel createPrimaryResultPanel(int resultCode,
      String buttonName, String listName, ReadingField[] readingFields)
  {
    return new ResultPanel(resultCode, Text.Pri+" "+buttonName,
        Text.Primary+" "+listName, Text.Primary+": "+listName, readingFields);
  }


  /**
   * Same prefixes, but the panel name is built from the separate panelName.
   */
  public static ResultPanel createPrimaryResultPanel(int resultCode,
      String buttonName, String listName, String panelName,
      ReadingField[] readingFields)
  {
    return new ResultPanel(resultCode, Text.Pri+" "+buttonName,
        Text.Primary+" "+listName, Text.Primary+": "+panelName, readingFields);
  }


  public static ResultPanel createPrimaryResultPanel(int resultCode,
      String buttonName, String listName, String panelName,
      ReadingField[] readingFields, TwoReadingRow[] twoReadingRows)
  {
    return new ResultPanel(resultCode, Text.Pri+" "+buttonName,
        Text.Primary+" "+listName, Text.Primary+": "+panelName, readingFields, twoReadingRows);
  }


  /**
   * Mirrors the primary factory with the Sec and Secondary texts; no secondary variant takes
   * two-reading rows.
   */
  public static ResultPanel createSecondaryResultPanel(int resultCode,
      String buttonName, String listName, ReadingField[] readingFields)
  {
    return new ResultPanel(resultCode, Text.Sec+" "+buttonName,
        Text.Secondary+" "+listName, Text.Secondary+": "+listName, readingFields);
  }


  public static ResultPanel createSecondaryResultPanel(int resultCode,
      String buttonName, String listName, String panelName,
      ReadingField[] readingFields)
  {
    return new ResultPanel(resultCode, Text.Sec+" "+buttonName,
        Text.Secondary+" "+listName, Text.Secondary+": "+panelName, readingFields);
  }


  public int getResultKey()
  {
    return resultKey;
  }
}
