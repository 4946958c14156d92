/*
 * Maps one long value to another, as the Conversions accessors supply.
 */
package britevan.util;

public interface Conversion {
    public long convert(long val);
}
