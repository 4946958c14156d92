/*
 * Decides whether a long reading passes optional low and high limit actuators, and turns that
 * result into a display colour and a tab-prefixed P or F marker. Each limit is scaled by
 * limitMultiplier and, when a reading id is set, offset by that reading's integer value from the
 * ACPMetrics measurement, so limits can be absolute or relative to another reading. The enabled
 * flag and the limit values are read again on every call, so changes take effect at once.
 */
package britevan.gui.acp;

import britevan.measurement.ListActuator;
import britevan.measurement.LongActuator;

import java.awt.Color;

/** This class encapsulates all limit calculations.
 *  */

class Limits
{
    /**
     * Green marks a pass, red a fail, and blue a reading shown while limits are switched off.
     */
    static final Color darkGreen = new Color(0, 160 , 0);
    static final Color darkRed = new Color( 0xff, 0x28, 0x20 );
    static final Color darkBlue = new Color(  0x14, 0x14, 0xa0 );
    static final Color gray = new Color(160, 160,  160);

    private final ListActuator limitsEnabled;
    private final LongActuator lowLimit;
    private final LongActuator highLimit;
    private final ACPMetrics acpMetrics;
    private int readingIdLimitsAreRelativeTo;
    private int limitMultiplier;

    public Limits( ACPMetrics acpMetrics, ListActuator limitsEnabled, LongActuator lowLimit, LongActuator highLimit )
    {
        // A reading id of -1 keeps the limits absolute, and a multiplier of 1 leaves them
        // unscaled.
        readingIdLimitsAreRelativeTo = -1;
        limitMultiplier = 1;
        this.acpMetrics = acpMetrics;
        this.limitsEnabled = limitsEnabled;
        this.lowLimit = lowLimit;
        this.highLimit = highLimit;
    }

    /** Used when the limit values are relative to a specific reading, rather than absolute values. */
    public void setReadingIdLimitsAreRelativeTo(int readingId)
    {
        this.readingIdLimitsAreRelativeTo = readingId;
    }

    /** Sets the factor the limit values are multiplied by before they are compared. */
    public void setLimitMultiplier(int limitMultiplier)
    {
        this.limitMultiplier = limitMultiplier;
    }

    public Color getValueColor( long reading )
    {
        if ( isLimitsEnabled() )
            return passes( reading ) ? darkGreen : darkRed;
        else
            return darkBlue;
    }

    public String getPassFailString( long reading )
    {
        // The tab separates the P or F marker from preceding text; with limits off only an empty
        // string is returned.
        if ( isLimitsEnabled() )
            return passes( reading ) ? "\tP" : "\tF";
        else
            return "";
    }

    private boolean passes( long reading )
    {
        // Either limit may be null and is then skipped; a reading exactly equal to a limit passes
        // because both comparisons are strict.
        if ( lowLimit != null )
        {
            long lowLimitValue = convertLimit( lowLimit.longValue() );
            if ( reading < lowLimitValue ) return false;
        }
        if ( highLimit != null )
        {
            long highLimitValue = convertLimit( highLimit.longValue() );
            if ( reading > highLimitValue ) return false;
        }
        return true;
    }

    private long convertLimit( long limit )
    {
        // Example: a high limit of 5 with multiplier 10 becomes 50; relative to a reading whose
        // integer value is 200 it becomes 250, so a reading of 260 fails and one of 250 passes.
        long converted = limit * limitMultiplier;
        if ( readingIdLimitsAreRelativeTo >= 0 )
            converted += acpMetrics.getMeasurement().getIntegerReadingValue(readingIdLimitsAreRelativeTo);
        return converted;
    }

    public boolean isLimitsEnabled()
    {
        return limitsEnabled.booleanValue();
    }
}
