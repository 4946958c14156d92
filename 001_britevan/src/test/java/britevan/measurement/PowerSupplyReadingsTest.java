package britevan.measurement;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import org.junit.Test;

/**
 * A power supply report unpacked from its generator's payload carries the generator's values in
 * its IntegerReading and BooleanReading slots (the readings the status bar's battery indicator
 * shows).
 */
public class PowerSupplyReadingsTest {

    @Test
    public void unpackedReadingsCarryTheGeneratorsValues() throws Exception {
        PowerSupplyMeasurementGenerator generator = new PowerSupplyMeasurementGenerator();
        // Several reports, so both boolean values and both batteries turn up.
        for (int report = 0; report < 10; report++) {
            DataInputStream payload = generator.generatePayloadDataInputStream();
            payload.mark(Integer.MAX_VALUE);
            int[] written = new int[9];
            for (int i = 0; i < written.length; i++) {
                written[i] = payload.readInt();
            }
            payload.reset();

            PowerSupplyMeasurement measurement = PowerSupplyMeasurement.unpack(payload);

            assertEquals(written[0] != 0, measurement.getBooleanReadingValue(PowerSupplyMeasurement.AC_POWER));
            for (int i = PowerSupplyMeasurement.TEMPERATURE; i <= PowerSupplyMeasurement.BATTERY; i++) {
                assertEquals("reading " + i, written[i], measurement.getIntegerReadingValue(i));
            }
            assertEquals(written[8] != 0, measurement.getBooleanReadingValue(PowerSupplyMeasurement.DC_BIAS_TEE));
        }
    }
}
