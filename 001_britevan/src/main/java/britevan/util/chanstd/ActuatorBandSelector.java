/*
 * Takes the band index from the list actuator's integer value on each request, so it follows the
 * actuator's current setting.
 */
package britevan.util.chanstd;

import britevan.measurement.ListActuator;

class ActuatorBandSelector extends BandSelector {

    private final ListActuator actuator;

    public ActuatorBandSelector(ListActuator actuator) {
        this.actuator = actuator;
    }

    protected int getCurrentBandIndex() {
    	return actuator.intValue();
    }
}
