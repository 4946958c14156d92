package britevan.gui;

public abstract class DistanceStrategy
    extends NumberFieldStrategy {

    //////////////////////////////////////////////////////////////////////////////
    // Fields
    //////////////////////////////////////////////////////////////////////////////
    private static DistanceStrategy instance;

    //////////////////////////////////////////////////////////////////////////////
    // Abstract methods
    //////////////////////////////////////////////////////////////////////////////
    public abstract String format(long value);

    //////////////////////////////////////////////////////////////////////////////
    // Static methods
    //////////////////////////////////////////////////////////////////////////////
    public static void registerInstance(DistanceStrategy instance) {
        DistanceStrategy.instance = instance;
    }

    /**
     * Callers must register a formatter, for example the feet or metres singleton, before the
     * first call here.
     */
    public static DistanceStrategy instance() {
        if (instance == null) {
            throw new IllegalStateException("instance not registered");
        }

        return instance;
    }

    //////////////////////////////////////////////////////////////////////////////
    // Implemented stuff
    //////////////////////////////////////////////////////////////////////////////
    public boolean decimalEntryAllowed() {
        return true;
    }
}
