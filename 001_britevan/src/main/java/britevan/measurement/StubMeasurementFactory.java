/*
 * Supplies a stub measurement reader and a fixed license list. The constructor reads the
 * "duration" and "delay" system properties, defaulting to 0 and 10, and passes them with the
 * emulator channel to StubMeasurementReader.
 */
package britevan.measurement;

public class StubMeasurementFactory extends DefaultMeasurementFactory
{
    private StubMeasurementReader reader;

    public StubMeasurementFactory(CommandChannelEmulator channel)
    {
        long duration = 0;
        String durationText = System.getProperty("duration");
        if(durationText != null)
        {
            // A non-numeric property value makes the constructor throw NumberFormatException.
            duration = Long.parseLong(durationText);
        }

        int delay = 10;
        String delayText = System.getProperty("delay");
        if(delayText != null)
        {
            delay = Integer.parseInt(delayText);
        }

        reader = new StubMeasurementReader(delay, duration, channel);
    }

    public MeasurementReader getMeasurementReader()
    {
        return reader;
    }

    public String[] retrieveLicenses()
    {
        // Each call builds a new array holding the same 17 license names.
        String[] licenses = new String[]{"cdmaAn", "cdmaOa", "chScan", "antDtf", "timeFreqRef", "antInsLoss",
                                         "antSpInsLoss", "pwrMeter", "antRetLoss", "antGated", "source",
                                         "cdmaSource", "spectrum", "t1Analyzer", "e1Analyzer", "umtsAn", "adjChan"};

        return licenses;
    }
}
