/*
 * Builds menu buttons that pick a channel standard and retune the instrument when the choice
 * changes. makeButton ties a ListActuatorButton to a list actuator and one of two listeners, after
 * first creating the settings singletons that the listeners use. Both listeners ignore a selection
 * whose index equals the old index. The global listener sends the band's default-channel centre
 * frequencies to the spectrum and signal-generator settings. The channel-scanner listener updates
 * step size, start frequency and, when needed, the scanner format.
 */
package britevan.gui;

import britevan.gui.menu.ItemSelectionEvent;
import britevan.gui.menu.ItemSelectionListener;
import britevan.gui.menu.MenuItem;
import britevan.gui.spectrum.ChannelScannerFormat;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.widgets.ChanStdCellRenderer;
import britevan.measurement.ChannelScannerMeasurementSettings;
import britevan.measurement.DisplayGlobalMeasurementSettings;
import britevan.measurement.ListActuator;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.SigGenMeasurementSettings;
import britevan.measurement.SpectrumMeasurementSettings;
import britevan.util.chanstd.Band;

public class FrequencyChannelButtonFactory
{
    public static MenuItem createChanStdSelectButton( String name )
    {
        return makeButton( DisplayGlobalMeasurementSettings.instance()
                .getChanStd(), name, createChanStandardListener() );
    }

    protected static ItemSelectionListener createChanStandardListener()
    {
        return new ItemSelectionListener()
        {
            public void itemSelected( ItemSelectionEvent e )
            {
                // Only acts when the global frequency-units actuator is in channel mode; in any
                // other unit mode a new standard leaves the centre frequency as it is.
                if( reallyChanged( e ) && isChannelMode( DisplayGlobalMeasurementSettings.instance()
                        .getChanFreqUnits() ) )
                {
                    // The signal generator is retuned only when the "source" measurement is
                    // available, and it gets the reverse frequency of the default channel, while
                    // the spectrum always gets the forward one.
                    if( haveSource() )
                        SigGenMeasurementSettings.instance()
                                .getCenterFrequency()
                                .send( getReverseFrequency( e ) );
                    SpectrumMeasurementSettings.instance()
                            .getCenterFrequency()
                            .send( getForwardFrequency( e ) );
                }
            }
        };
    }

    public static MenuItem createChannelScannerChanStdSelectButton( final String name )
    {
        final ListActuator actuator = ChannelScannerMeasurementSettings.instance()
                .getChanStd();
        ListActuatorButton menuItem = makeButton( actuator, name, createChannelStandardChanStandardSelectListener() );
        // The renderer reads the same actuator the button drives, so list cells and the selection
        // come from one source.
        menuItem.setCellRenderer( new ChanStdCellRenderer( actuator ) );
        return menuItem;
    }

    protected static ItemSelectionListener createChannelStandardChanStandardSelectListener()
    {
        final ChannelScannerMeasurementSettings settings = ChannelScannerMeasurementSettings.instance();
        return new ItemSelectionListener()
        {
            public void itemSelected( ItemSelectionEvent e )
            {
                if( reallyChanged( e ) )
                {
                    long bandChannelWidth = Band.getBandChannelWidth( e.getIndex() );
                    // The step size is sent only when it differs from the band's channel width, so
                    // reselecting a band with an equal width sends nothing.
                    if( settings.getStepSize().longValue() != bandChannelWidth )
                        settings.getStepSize().send( bandChannelWidth );
                    if( isChannelMode( settings.getFreqChanUnits() ) )
                        settings.getStartFreq().send( getForwardFrequency( e ) );
                    // The band's own scanner format is applied only while the format-type
                    // selection's value is 0; any other value keeps the user's bandwidth and time.
                    if( settings.getFormatType().getSelectedValue().intValue() == 0 )
                        changeFormat( Band.getCurrentBand( e.getIndex() ) );
                }
            }
        };
    }

    private static boolean reallyChanged( ItemSelectionEvent e )
    {
        return e.getOldIndex() != e.getIndex();
    }

    private static void changeFormat( Band currentBand )
    {
        ChannelScannerMeasurementSettings settings = ChannelScannerMeasurementSettings.instance();
        ChannelScannerFormat format = currentBand.getChannelScannerFormat();
        settings.getMeasBW().send( format.getBandwidth() );
        settings.getMeasTime().send( format.getTimeInterval() );
        ValueInterface[] fmtVals = settings.getFormatList().getValueList();
        // Finds the format entry by long label, and the first match wins. If no label matches, the
        // list stays unchanged even though bandwidth and time were already sent.
        for( int i = 0; i < fmtVals.length; i++ )
        {
            ValueInterface vi = fmtVals[i];
            if( vi.getLongLabel().equals( format.getLongLabel() ) )
            {
                settings.getFormatList().setValue( vi.intValue() );
                break;
            }
        }
    }

    private static boolean haveSource()
    {
        return MeasurementFactory.instance().measurementAvailable( "source" );
    }

    /**
     * Calling instance() creates these singletons now, so they exist before a listener first calls
     * send on them; the generator's settings are made only when a source exists.
     */
    private static void preloadMeasurementSettings()
    {
        if( haveSource() )
            SigGenMeasurementSettings.instance();
        SpectrumMeasurementSettings.instance();
    }

    private static ListActuatorButton makeButton( ListActuator actuator, String name, ItemSelectionListener listener )
    {
        preloadMeasurementSettings();
        ListActuatorButton menuItem = new ListActuatorButton( actuator, name );
        menuItem.addItemSelectionListener( listener );
        return menuItem;
    }

    private static boolean isChannelMode( ListActuator actuator )
    {
        // An actuator value of exactly 1 counts as channel mode; every other value is treated as
        // frequency entry.
        return actuator.intValue() == 1;
    }

    private static long getReverseFrequency( ItemSelectionEvent e )
    {
        // Uses the band at the event's new index, taking its default channel converted to reverse,
        // then that channel's centre frequency.
        long currRevFreq = Band.getCurrentBand( e.getIndex() ).getDefaultChannel().convertToReverse().getCenterFrequency();
        return currRevFreq;
    }

    private static long getForwardFrequency( ItemSelectionEvent e )
    {
        long currFwdFreq = Band.getCurrentBand( e.getIndex() ).getDefaultChannel().getCenterFrequency();
        return currFwdFreq;
    }
}
