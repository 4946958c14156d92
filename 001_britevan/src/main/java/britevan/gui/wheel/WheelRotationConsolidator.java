package britevan.gui.wheel;

import britevan.util.LogManager;
import britevan.util.Logger;

/**
 * An object which aggregates multiple wheel rotation
 * events into one, and calculates wheel acceleration.
 * The caller may add one or more wheel rotations and then call
 * createEvent() to produce a ScrollWheelEvent.
 *
 * After creating an object of this class, the typical workflow is to call
 * addRotation() a number of times, followed by a call to createEvent().
 */

public class WheelRotationConsolidator {
    /** Standard logger */
    final private static Logger logger = LogManager.getLogger(WheelRotationConsolidator.class);

    /** The number of wheel ticks that indicates a full wheel rotation to the next unit */
    private int ticksPerUnit;

    /**
     *  The minimum allowable period to be used in the calculation of wheel rotation acceleration.
     *  If the actual number of tick events elapsed time &lt; minElapsedTime, the
     *  acceleration calculation will use minElapsedTime rather than the elapsed time in the
     *  calculation.
     *  Units: milliseconds
     */
    private int minElapsedTime;

    /**
     *  The time (in milliseconds) at which the first (ie: not dropped) ScrollWheelEvent
     *  is recorded by this consolidator
     */
    private long initialTimeInMillis;

    /** The accumulated wheel rotation since the last call to createEvent()*/
    private int cummulativeRotation;

    /** The number of ticks of remaining rotation until a full unit is reached */
    private int unitTickRemainder;

    /** The time at which the last ScrollWheelEvent was added to this object */
    private long lastAddTimeInMillis;

    /** The number of wheel rotation events (not ticks) recorded since the last call
      * to createEvent().
      */
    private int rotationEventsRecorded;

   /**
     *  Accelerated number of units - 100% of actual value by default.
     *  May be updated by the consolidator.
     */
    private int acceleratedUnits;

    /**
     *  Accelerated rotation amount - 100% of actual value by default.
     *  May be updated by the consolidator.
     */
    private int acceleratedRotation;

    /** The time at which this consolidator was created.  Used for acceleration history **/
    private long createTime;

    /** The total number of different ticks provided via addRotation, unaffected by createEvent() */
    private int historicalRotations;

    /**
     *  Create a wheel event consolidator for wheel rotation that can't be processed until more
     *  rotation is received that will fill at least one unit. The wheel consolidator must eventually be
     *  finished by calling createEvent().
     *
     *  @param ticksPerUnit The number of wheel ticks that represent one full wheel rotation
     *  @param minElapsedTime The minimum allowable period used in calculating wheel ticks / time for
     *         acceleration.
     *  @param initialTimeInMillis The time of the first ScrollWheelEvent added to this object
     *  @param cummulativeRotation The rotation of the first added ScrollWheel add via addRotation()
     *  @param unitTickRemainder Amount of unprocessed wheel rotation held in rotationBuffer --- not actual
     *         number of wheel ticks.
     */
    public WheelRotationConsolidator(int ticksPerUnit,
                                            int minElapsedTime,
                                                      long initialTimeInMillis,
                                            int cummulativeRotation,
                                            int unitTickRemainder) {

        // The remainder is carried over from earlier wheel movement so partial units are not lost
        // between consolidators.
        this.unitTickRemainder = unitTickRemainder;
        this.initialTimeInMillis = initialTimeInMillis;
        this.minElapsedTime = minElapsedTime;
        // createTime never changes after this, so the history rate below covers the whole life of
        // this object.
        this.createTime = this.initialTimeInMillis;

        this.ticksPerUnit = ticksPerUnit;

        this.cummulativeRotation = cummulativeRotation;
        // History counts magnitude only, so back-and-forth movement still raises the historical
        // rate.
        historicalRotations = Math.abs(cummulativeRotation);
        // Starting last-add at the initial time makes the elapsed time zero until addRotation is
        // called.
        this.lastAddTimeInMillis = initialTimeInMillis;
        //Sanity check..
        if (this.cummulativeRotation != 0)
            this.rotationEventsRecorded = 1;
        else
            this.rotationEventsRecorded = 0;



        if (logger.isKeyPressEnabled())
            logger.keyPress("created with ticks/unit=" + ticksPerUnit
            + ", cummulative=" + cummulativeRotation
            + ", remainder="  + unitTickRemainder);
    }


    /**
     *  Add wheel rotation to this consolidator and update the wheel consolidator's timing
     *  information.
     *
     */
    public synchronized void addRotation(int rotation) {
        // Time comes from the system clock here, while the constructor takes its time from the
        // caller; both must use the same clock base.
        lastAddTimeInMillis = System.currentTimeMillis();
        rotationEventsRecorded++;
        cummulativeRotation += rotation;
        // Never reset by createEvent, so history keeps growing for the life of the consolidator.
        historicalRotations += Math.abs(rotation);
        if (logger.isKeyPressEnabled())
           logger.keyPress("addRotation(" + rotation + ") " + getElapsedTimeInMillis() + " ms" +
            ", rot=" + cummulativeRotation + ", history: " +  Long.toString(lastAddTimeInMillis - createTime) + " ms" +
            ", rot=" + historicalRotations);
    }

    /**
     *   Finish consolidating wheel events.
     */
    public ScrollWheelEvent createEvent() {

        // Acceleration also resets the per-chunk state, so a second createEvent without new
        // rotation yields zero rotation.
        applyAcceleration();

        return new ScrollWheelEvent(acceleratedUnits, acceleratedRotation);
    }

    /*------------------------------------------------------------------*\
    |*				Getters and Setters			      *|
    \*------------------------------------------------------------------*/

    public long getInitialTimeInMillis() {
        return initialTimeInMillis;
    }

    public void setInitialTimeInMillis(long theInitialTimeInMillis) {
        initialTimeInMillis = theInitialTimeInMillis;
    }

    public int getUnitTickRemainder() {
        return unitTickRemainder;
    }

    public int getTicksPerUnit() {
        return ticksPerUnit;
    }

    public void setTicksPerUnit(int theTicksPerUnit) {
        ticksPerUnit = theTicksPerUnit;
    }

    public int getRotationEventsRecorded() {
        return rotationEventsRecorded;
    }

    /**
     * Return the elapsed time in milliseconds covered by this consolidator.
     */

    public int getElapsedTimeInMillis() {
        // Narrowed to int; spans longer than about 24 days would overflow.
        return (int) (lastAddTimeInMillis - initialTimeInMillis);
    }


    /**
     * Apply the current acceleration calculation rules to the wheel units and rotation
     * for this wheel consolidator and store the results in acceleratedUnits and acceleratedRotation.
     * The accelerated rotation provided by the consolidator may be derived from the
     * normal wheel rotation
     */

    protected synchronized void applyAcceleration() {

        int unitsAcc;


        /*
         *   Calculate the number of units and the new rotation remainder.
         */


        int oldRem = unitTickRemainder;
        // Java integer division truncates toward zero, so the remainder keeps the sign of
        // accTicks. With 120 ticks per unit, -250 gives -2 units and remainder -10.
        int accTicks = unitTickRemainder + cummulativeRotation;
        unitsAcc = accTicks / ticksPerUnit;
        unitTickRemainder = accTicks - (unitsAcc * ticksPerUnit);

        /* Check for wacky wheels - if the remainder exceeds 2/3 of the way to
           the nearest wheel click, bump the number of units and adjust the
           remainder.
        */

        int threshold = (2 * ticksPerUnit) / 3;
        // Threshold is two thirds of a unit rounded down, 80 for 120 ticks; a remainder of 90
        // becomes one extra unit and remainder -30.
        if (unitTickRemainder < -threshold) {
            unitsAcc--;
            unitTickRemainder += ticksPerUnit;
        } else if (unitTickRemainder > threshold) {
            unitsAcc++;
            unitTickRemainder -= ticksPerUnit;
        }


        if (logger.isKeyPressEnabled())
            logger.keyPress("applyAcceleration() rot=" + cummulativeRotation
            + ", rem="  + oldRem + " =>"
            + " units=" + unitsAcc + ", new rem=" + unitTickRemainder);

        // Both calculations must run before initialInMillis is moved forward, since they read the
        // elapsed time of this chunk.
        acceleratedRotation = applyRotationAcceleration(cummulativeRotation, getElapsedTimeInMillis());

        acceleratedUnits = applyUnitAcceleration(unitsAcc, getElapsedTimeInMillis());


        // Only the chunk is cleared; unitTickRemainder stays for the next chunk.
        cummulativeRotation = 0;



        //Reset for next chunk of wheel movement;
        initialTimeInMillis = lastAddTimeInMillis;
        rotationEventsRecorded = 0;


    }

    /**
     *  Apply the current acceleration rules to the rotationAmount and the elapsedTime
     *  and return the result.
     */

    protected int applyRotationAcceleration(int rotationAmount, int elapsedTime) {

        // Clamping to minElapsedTime keeps the division below from dividing by zero when events
        // arrive in the same millisecond, provided minElapsedTime is positive.
        if (elapsedTime < minElapsedTime)
            elapsedTime = minElapsedTime;

        int histElapsedTime = (int)(lastAddTimeInMillis - createTime);

        if (histElapsedTime < minElapsedTime)
            histElapsedTime = minElapsedTime;

        WheelAccelerator a = ScrollWheelManager.getAccelerator();

        /* Use the rotation/time ratio normalized to milliseconds to index into the
         * FactorVector for the rotation acceleration factor.
         */

        final int PRECISION = 1000;

        // The factor is a weighted average of the current-chunk rate and the lifetime rate, both
        // in rotation per 1000 ms. For 30 ticks over 100 ms the index is 300.
        int factor = (a.getCurrentWeight() * a.getRotationAccelerationFactor( (PRECISION *  Math.abs(rotationAmount)) / elapsedTime  ) +
                     a.getHistoryWeight() * a.getRotationAccelerationFactor( (PRECISION *  historicalRotations) / histElapsedTime) )
                        / (a.getCurrentWeight() + a.getHistoryWeight());

        // The factor is scaled by 1000, so a factor of 1500 turns a rotation of 40 into 60; the
        // sign of the rotation is kept.
        int result = (factor  * rotationAmount) / PRECISION;
        if (logger.isKeyPressEnabled())
            logger.keyPress("Acceleration:rotation=" +  rotationAmount + ", elapsed="
            + elapsedTime +
            "=> factor=" + Float.toString( ((float)  factor) / PRECISION ) +
            "=> accl value="  + result);

       return result;
    }

/**
 *  Apply the current acceleration rules to the number of "units" and return the result.
 *  A "unit", in this context, is the number of wheel ticks that constitute a logical unit in the
 *  native platform's way of thinking - generally either a wheel rotation or an amount of motion
 *  that generates a value.
 */

protected int applyUnitAcceleration(int units, int elapsedTime) {


        if (elapsedTime < minElapsedTime)
            elapsedTime = minElapsedTime;

        int histElapsedTime = (int)(lastAddTimeInMillis - createTime);

        if (histElapsedTime < minElapsedTime)
            histElapsedTime = minElapsedTime;

        WheelAccelerator a = ScrollWheelManager.getAccelerator();

        /* Use the units/time ratio normalized to milliseconds to index into the
         * FactorVector for the unit acceleration factor.
         */
        final int PRECISION = 1000;

        // The history rate is converted from ticks to units first, so ticksPerUnit must be
        // non-zero.
        int factor = (a.getCurrentWeight() * a.getUnitAccelerationFactor( (PRECISION *  Math.abs(units)) / elapsedTime  ) +

                    (a.getHistoryWeight() * a.getUnitAccelerationFactor( (PRECISION * historicalRotations / ticksPerUnit)   / histElapsedTime) )
        )
                /(a.getCurrentWeight() + a.getHistoryWeight());



        // Integer division truncates, so small unit counts with a factor below 1000 can become
        // zero.
        int result = (factor * units) / PRECISION;

        if (logger.isKeyPressEnabled())
            logger.keyPress("Acceleration:units=" + units + ", elapsed=" + elapsedTime +
            "=> factor=" + Float.toString( ((float)  factor) / PRECISION ) +
            "=> accl value=" +  result);


        return result;

    }
}
