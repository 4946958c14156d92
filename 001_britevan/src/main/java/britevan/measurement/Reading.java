package britevan.measurement;

import java.io.DataInput;
import java.io.IOException;
import java.io.Serializable;

/**
 * Abstract class for the classes that hold a reading
 */
public abstract class Reading implements Serializable
{
    static final long serialVersionUID = 1725537399396186580L;

    /**
     * To be implemented by a subclass to read data from a given data stream
     *
     * @param input   The data stream to read the data from
     * @throws IOException if reading from the data stream fails
     */
    public abstract void unpack(DataInput input)
        throws IOException;

    /**
     * Each accessor throws unless a subclass overrides it, so callers must use the accessor that
     * matches the concrete reading type.
     */
    public int intValue()
    {
        throw new IllegalStateException(getClass().getName() + " does not have an integer value");
    }

    public long longValue()
    {
        throw new IllegalStateException(getClass().getName() + " does not have a long value");
    }

    public float floatValue()
    {
        throw new IllegalStateException(getClass().getName() + " does not have a float value");
    }

    public double doubleValue()
    {
        throw new IllegalStateException(getClass().getName() + " does not have a double value");
    }

    public boolean booleanValue()
    {
        throw new IllegalStateException(getClass().getName() + " does not have a boolean value");
    }

    public String toString()
    {
        // The empty string is the default, so debug logs show nothing for subclasses that do not
        // override it.
        return "";
    }
}
