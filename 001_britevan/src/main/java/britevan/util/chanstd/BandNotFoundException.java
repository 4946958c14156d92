/*
 * Checked exception that Band.getBandByIndex throws for an index outside the band registry.
 */
package britevan.util.chanstd;

public class BandNotFoundException extends Exception {

    public BandNotFoundException (String msg) {
        super (msg);
    }
}
