/*
 * A reading bit row that reads flags from the analyzer's current backhaul measurement, using
 * either one bit index or a current bit and a history bit. Each bit is looked up on demand, either
 * through a status provider or as a boolean array, and reads false while there is no measurement.
 * The current bit is rendered as setText or notSetText for tab-delimited export.
 */
package britevan.gui.backhaul;

import britevan.measurement.BackhaulMeasurement;

public class BackhaulBitRow extends ReadingBitRow
{
    private BackhaulAnalyzer backhaulAnalyzer;
    private String longLabel;
    private String setText;
    private String notSetText;

    /**
     * Single-bit form: getTextForHistoryBit must not be used on such a row, because its indices
     * array has only one entry.
     */
    public BackhaulBitRow(BackhaulAnalyzer backhaulAnalyzer, String longLabel, int reading, int bitIndex,
                   String setText, String notSetText)
    {
        super(longLabel, reading, new int [] {bitIndex});
        this.backhaulAnalyzer = backhaulAnalyzer;
        this.setText = setText;
        this.notSetText = notSetText;
        this.longLabel = longLabel;
    }

    public BackhaulBitRow(BackhaulAnalyzer backhaulAnalyzer, String longLabel, int reading, int currentBit,
                   int historyBit, String setText, String notSetText)
    {
        super(longLabel, reading, new int [] {currentBit, historyBit});
        this.longLabel = longLabel;
        this.setText = setText;
        this.notSetText = notSetText;
        this.backhaulAnalyzer = backhaulAnalyzer;
    }

    /**
     * The provider captures only the bit index and queries the measurement at each isEnabled call,
     * so it reflects later measurements.
     */
    private StatusProvider createStatusProvider(final int bitIndex)
    {
        return new StatusProvider()
        {
            public boolean isEnabled()
            {
                return getValue(bitIndex);
            }
        };
    }

    protected boolean getValue(int bitIndex)
    {
        // No measurement yet reads as bit not set; any measurement present must be a
        // BackhaulMeasurement or the cast throws ClassCastException.
        if (backhaulAnalyzer.getMeasurement() == null)
        {
            return false;
        }
        else
        {
            return ((BackhaulMeasurement)backhaulAnalyzer.getMeasurement()).getBitReadingValue(getReading(),  bitIndex);
        }
    }

    public StatusProvider [] getStatusProviders()
    {
        int [] indices = getIndices();
        StatusProvider [] providers = new StatusProvider [indices.length];
        for (int i = 0; i < providers.length; i++)
        {
            providers[i] = createStatusProvider(indices[i]);
        }
        return providers;
    }

    /**
     * Values follow the index order: the current bit first, then the history bit when there is
     * one.
     */
    public boolean [] getValues()
    {
        int [] indices = getIndices();
        boolean [] values = new boolean [indices.length];
        for (int i = 0; i < values.length; i++)
        {
            values[i] = getValue(indices[i]);
        }
        return values;
    }

    /**
     * For example, longLabel LOS with the current bit set and setText Yes gives LOS, a tab, then
     * Yes; the history bit is not exported.
     */
    public String toTabDelimitedString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(longLabel).append('\t');
        buffer.append(getTextForCurrentBit());
        return buffer.toString();
    }

    String getTextForCurrentBit()
    {
        int [] indices = getIndices();
        boolean bitReadingValue = getValue(indices[0]);
        return bitReadingValue ? setText : notSetText;
    }

    String getTextForHistoryBit()
    {
        int [] indices = getIndices();
        return getValue(indices[1]) ? setText : notSetText;
    }

    /**
     * Changes only the label used for export; the label already passed to the superclass
     * constructor stays as it was.
     */
    public void setLongLabel(String longLabel)
    {
        this.longLabel = longLabel;
    }
}
