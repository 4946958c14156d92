/*
 * Fills a CdmaOverAirMeasurement from a stream by reading its five reading groups in turn, using
 * the shared CdmaUnpacker for the common sensor and actuator groups.
 */
package britevan.measurement.cdma;

import britevan.measurement.Reading;

import java.io.DataInput;
import java.io.IOException;

class CdmaOverAirUnpacker 
{
    private static CdmaOverAirUnpacker cdmaOverAirUnpacker;
    
    /**
     * Created on the first call and reused after.
     */
    public static CdmaOverAirUnpacker instance() {
        if (cdmaOverAirUnpacker == null)
            cdmaOverAirUnpacker = new CdmaOverAirUnpacker();
        
        return cdmaOverAirUnpacker;
    }
    
    /** Reads in the measurement values from the DataInput 
    * and returns the given CdmaOverAirMeasurement filled with them.
    * @throws IOException */
   CdmaOverAirMeasurement unpackMeasurement(CdmaOverAirMeasurement cma, DataInput in) throws IOException {
	   CdmaUnpacker cdmaUnpacker = CdmaUnpacker.instance();
	   
	   // This order must match createReadings and the stream layout; reading groups out of order
	   // would put values into the wrong readings.
	   cdmaUnpacker.setFirstSensorReadings(cma, in);
	   setReadingBetweenFirstSensorAndActuator(cma, in);
	   cdmaUnpacker.setActuatorReadings(cma, in);
	   Reading[] r = cma.getReadingsBetweenActuatorAndSecondSensor();
	   for (int i=0; i<r.length; i++)
	       r[i].unpack(in);
	   cdmaUnpacker.setSecondSensorReadings(cma, in);
	        
	   return cma;
   }
   
   void setReadingBetweenFirstSensorAndActuator(CdmaOverAirMeasurement cma,
           DataInput in) throws IOException {
       Reading[] r = cma.getReadingsBetweenFirstSensorAndActuator();
       for (int i=0; i<r.length; i++)
           r[i].unpack(in);
   }
}
