/*
 * Abstract source of the band index that Band.getCurrentBand reads; each factory builds a new
 * ActuatorBandSelector, over either the global channel-standard actuator or a caller's list.
 */
package britevan.util.chanstd;

import britevan.measurement.DisplayGlobalMeasurementSettings;
import britevan.measurement.ListActuator;

public abstract class BandSelector {

    public static BandSelector getGlobalBandSelector() {
        return new ActuatorBandSelector( DisplayGlobalMeasurementSettings.instance().getChanStd());
    }

    public static BandSelector getCustomBandSelector(ListActuator list) {
        return new ActuatorBandSelector( list);
    }

    abstract protected int getCurrentBandIndex();
}
