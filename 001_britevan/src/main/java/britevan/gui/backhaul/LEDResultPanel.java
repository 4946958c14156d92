/*
 * Lays out a result panel as a table. It has a History header, then one row per ReadingBitRow with
 * its label and a red LED per status provider, then a spacer, then the two-reading rows and the
 * single reading fields. Labels for the bit rows are built once in the constructors and are reused
 * by both the table and getELabel. getTabDelimitedFields exports the same three groups in the
 * order they are drawn.
 */
package britevan.gui.backhaul;

import britevan.gui.ELabel;
import britevan.gui.ReadingField;
import britevan.gui.TabDelimitable;
import britevan.gui.tablelayout.TableLayout;
import britevan.gui.tablelayout.TableLayoutConstraints;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Text;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JPanel;

public class LEDResultPanel extends ResultPanel {
    Logger logger = LogManager.getLogger(ledResultPanelClass == null ? (ledResultPanelClass = classForName("britevan.gui.backhaul.LEDResultPanel")) : ledResultPanelClass);

    private ReadingBitRow[] rows;
    private int rowHeight = 0;
    /**
     * Defaults to empty so that constructors without reading fields still give zero-length loops
     * and copies.
     */
    private ReadingField[] readingFields = new ReadingField[0];
    private ELabel[] rowELabels;

    public LEDResultPanel(int minimumHeight, String strId, String name, String unit, ReadingBitRow[] rows, int rowHeight) {

        // Passes the name and unit joined by a space and again joined by a colon; for example,
        // Rate and kbit/s give "Rate kbit/s" and "Rate: kbit/s".
        super(minimumHeight, strId, name + " " + unit
                , name + ": " + unit);

        this.rows = rows;
        this.rowHeight = rowHeight;

        initELabels();

    }

    public LEDResultPanel(int minimumHeight,
                          String strId,
                          String name,
                          String unit,
                          ReadingBitRow[] rows,
                          ReadingField[] readingFields,
                          TwoReadingRow[] twoReadingRows,
                          int rowHeight) {

        super(minimumHeight,
                strId,
                name,
                unit,
                readingFields,
                twoReadingRows);

        this.readingFields = readingFields;

        this.rows = rows;

        this.rowHeight = rowHeight;

        initELabels();
    }

    public LEDResultPanel(int minimumHeight,
                          String strId,
                          String name,
                          ReadingBitRow[] rows,
                          int rowHeight) {
        super(minimumHeight, strId, name);

        this.rows = rows;
        this.rowHeight = rowHeight;
        initELabels();
    }

    private void initELabels() {
        // Builds one label per bit row at the same index; rows must be set before this runs, as
        // each constructor does.
        rowELabels = new ELabel[rows.length];
        for (int i = 0; i < rows.length; i++) {
            rowELabels[i] = createLabel(rows[i].getLabel());
        }
    }

    protected Component createResultsSubPanel() {
        return createLEDTableWithHistory((float) 100);
    }

    ReadingBitRow[] getRows() {
        return rows;
    }


    TabDelimitable[] getTabDelimitedFields() {
        // Concatenates the bit rows, two-reading rows and reading fields; with 3, 1 and 2 entries,
        // the result has 6 elements and the groups start at 0, 3 and 4.
        TabDelimitable[] tabdelims = new TabDelimitable[rows.length + twoReadingRows.length + readingFields.length];
        System.arraycopy(rows, 0, tabdelims, 0, rows.length);
        System.arraycopy(twoReadingRows, 0, tabdelims, rows.length, twoReadingRows.length);
        System.arraycopy(readingFields, 0, tabdelims, rows.length + twoReadingRows.length, readingFields.length);
        return tabdelims;
    }

    protected Component createLEDTableWithHistory(float inlabelWidth) {
        // Defines eight columns: the label column of the given width, fixed widths 13, 32, 13, 32
        // and 25, then the values -1 and -2. The row array starts empty, and rows are inserted as
        // content is added.
        float[][] sizes =
                {{inlabelWidth, 13, 32, 13, 32, 25, -1, -2},
                        new float[]{}};

        TableLayout tablelayout = new TableLayout(sizes);
        JPanel mainPanel = new JPanel(tablelayout);
        mainPanel.setBackground((Color) null);

        // rownum is incremented before every insertRow. With 2 bit rows, 1 two-reading row and 1
        // reading field, the rows fall as header 0, LEDs 1 and 2, spacer 3, two-reading 4, reading
        // 5 and closing row 6.
        int rownum = -1;
        ELabel history = new ELabel(Text.History, Color.yellow, PanelProperties.HISTORY_FONT);
        history.setHAlignment(2);
        rownum++;
        tablelayout.insertRow(rownum, -2);
        // The History header spans columns 1 to 3, above the LEDs.
        mainPanel.add(history, TableLayoutConstraints.newSpan(1, rownum, 3, rownum));

        for (int i = 0; i < rows.length; i++) {
            rownum++;
            tablelayout.insertRow(rownum, rowHeight);

            mainPanel.add(rowELabels[i],
                    TableLayoutConstraints.newCell(0, rownum));

            StatusProvider[] dataSources = rows[i].getStatusProviders();

            for (int j = 0; j < dataSources.length; j++) {
                // Provider j goes into column j+1; each LED is red when its provider is enabled
                // and gray otherwise.
                LED temp = new LED(LED.Type.red, dataSources[j]);
                mainPanel.add(temp, TableLayoutConstraints.newCell(j + 1, rownum));
            }

        }

        rownum++;
        tablelayout.insertRow(rownum, 2);

        for (int i = 0; i < twoReadingRows.length; i++) {
            TwoReadingRow temp = twoReadingRows[i];

            rownum++;
            tablelayout.insertRow(rownum, rowHeight);

            // Uses five cells: the label at 0, spans over 1 to 3 and 4 to 5, then columns 6 and 7.
            this.addResultField(mainPanel, Color.white, PanelProperties.TITLE_FONT, rownum
                    , temp
                    , new TableLayoutConstraints[]{TableLayoutConstraints.newCell(0, rownum),
                        TableLayoutConstraints.newSpan(1, rownum, 3, rownum),
                        TableLayoutConstraints.newSpan(4, rownum, 5, rownum),
                        TableLayoutConstraints.newCell(6, rownum),
                        TableLayoutConstraints.newCell(7, rownum)}
            );

        }

        for (int i = 0; i < readingFields.length; i++) {

            rownum++;
            tablelayout.insertRow(rownum, rowHeight);

	    // Single readings span columns 1 to 6, with the value in column 7.
	    this.addResultField(mainPanel, Color.white, PanelProperties.TITLE_FONT, rownum
			, readingFields[i]
			, TableLayoutConstraints.newSpan(1, rownum, 6, rownum)
			, TableLayoutConstraints.newCell(7, rownum)
		);
        }

        rownum++;
        tablelayout.insertRow(rownum, -1);

        return mainPanel;

    }

    private ELabel createLabel(String s) {
        return new ELabel(s, PanelProperties.TEXT_COLOR, PanelProperties.TITLE_FONT
                , 3, 2);
    }

    public ELabel getELabel(String name) {
        // Searches linearly by exact label text; on a miss it logs an error and returns a new
        // ELabel rather than null.
        for (int i = 0; i < rowELabels.length; i++) {
            ELabel temp = rowELabels[i];
            if (temp.getText().equals(name)) {
                return temp;
            }
        }

        logger.error("Could not find ELabel with name: " + name);
        return new ELabel(4);
    }

    static Class ledResultPanelClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

}
