/*
 * Holds the DTF measurement and display actuators as one lazily created instance, and the
 * constructor passes most of them to the inherited add(). Listeners tie the actuators together. A
 * change to the start/stop frequencies, the computed frequencies or the frequency-range mode
 * recomputes the selected cable's attenuation at the centre of the active range. A change of the
 * system DTF units switches every distance actuator and the attenuation actuator between feet and
 * meters. A change of the measured distance resets the allowed range of the display distance. Each
 * distance actuator owns its own unit system, so a conversion is matched across actuators by type
 * rather than shared.
 */
package britevan.measurement;

import britevan.gui.dtf.Cable;
import britevan.gui.dtf.Cables;
import britevan.gui.valueobject.Conversion;
import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.util.Text;

import java.util.Vector;

public class DtfMeasurementSettings extends MeasurementSettings
{

	/**
	 * Set on the first instance() call and returned by every later call until clearInstance() sets
	 * it back to null.
	 */
	private static DtfMeasurementSettings           instance;
	public final static String                      TOPIC_DTF                    = "antDtf";
	/**
	 * Evaluates to "display.antDtf". scaleDiv, refLevel, cableType, both cable lists and
	 * faultIndicator are keyed under this topic. interferenceRejection uses getTopic(), and every
	 * other actuator uses TOPIC_DTF.
	 */
	public final static String                      TOPIC_DTF_DISPLAY            = "display."
	                                                                                 + TOPIC_DTF;
	public final static String                      KEY_DTF_DISTANCE             = "distance";
	public final static String                      KEY_DTF_DISTANCE_UNITS       = "units";
	public final static String                      KEY_DTF_CABLE_ATTENUATION    = "cableAtten";
	public final static String                      KEY_DTF_CABLE_VELOCITY       = "cableVelocity";
	/**
	 * The cable-type value is appended to this prefix, giving cableKey_1 for the RG list and
	 * cableKey_2 for the list from getHeliaxCables. These suffixes match values 1 and 2 of
	 * cableType, which attenuationUpdater uses to choose a list.
	 */
	public final static String                      KEY_DTF_CABLE_KEY            = "cableKey_";
	public final static String                      KEY_DTF_CABLE_TYPE           = "cableType";
	private ScaleDivActuator                        scaleDiv                     = new ScaleDivActuator(
	                                                                                 TOPIC_DTF_DISPLAY);
	/**
	 * Built with scaleDiv as its last argument. The constructor does not pass it to add(); it goes
	 * to createHardwareFeatureListener together with scaleDiv instead.
	 */
	private LongActuator                            refLevel                     = LongActuator
	                                                                                 .createRefLevelActuator(
	                                                                                         TOPIC_DTF_DISPLAY,
	                                                                                         0,
	                                                                                         "dB",
	                                                                                         -10000,
	                                                                                         150000,
	                                                                                         scaleDiv);
	private LongActuator                            numAverages                  = LongActuator
	                                                                                 .createNumAverages(
	                                                                                         TOPIC_DTF,
	                                                                                         100);
	/**
	 * distance shares this validator with distanceWindowLength until updateDistanceWindowRange
	 * gives distanceWindowLength a validator of its own. The upper bound 30480 is 304.8 when
	 * divided by the meter factor 100, and 1000 when divided by the foot factor 30.48.
	 */
	private Validator                               distanceValidator            = new RangeValidator(
	                                                                                 100L,
	                                                                                 30480L, 0);
	/**
	 * Created at 0, then set to 10000 in the constructor once its validator and unit system are
	 * attached.
	 */
	private LongActuator                            distance                     = new LongActuator(
	                                                                                 TOPIC_DTF,
	                                                                                 KEY_DTF_DISTANCE,
	                                                                                 Text.Distance,
	                                                                                 0L);
	private ListActuator                            averaging                    = ListActuator
	                                                                                 .createStandardAveraging(TOPIC_DTF);
	/**
	 * Cable Type
	 */
	private ListActuator                            cableType                    = new ListActuator(
	                                                                                 TOPIC_DTF_DISPLAY,
	                                                                                 KEY_DTF_CABLE_TYPE,
	                                                                                 Text.Cable_Type,
	                                                                                 new Value[] {
	                                                                                         Value.createValue(
	                                                                                                 Text.RG,
	                                                                                                 1),
	                                                                                         Value.createValue(
	                                                                                                 Text.BTS,
	                                                                                                 2),
	                                                                                         Value.createValue(
	                                                                                                 Text.Cust,
	                                                                                                 0) });
	/**
	 * Must stay declared before rgCableList and hlxCableList. Field initializers run in textual
	 * order and both lists read this field, so declared later it would still be null there.
	 */
	private Cables                                  cables                       = new Cables();
	/**
	 * The choices are the vector from getRGCables() copied into a Cable array. attenuationUpdater
	 * reads this list when cableType is 1.
	 */
	private ListActuator                            rgCableList                  = new ListActuator(
	                                                                                 TOPIC_DTF_DISPLAY,
	                                                                                 KEY_DTF_CABLE_KEY
	                                                                                         + 1,
	                                                                                 Text.Select_Cable,
	                                                                                 cableVectorToArray(cables
	                                                                                         .getRGCables()));
	/**
	 * The choices are the vector from getHeliaxCables() copied into a Cable array.
	 * attenuationUpdater reads this list when cableType is 2.
	 */
	private ListActuator                            hlxCableList                 = new ListActuator(
	                                                                                 TOPIC_DTF_DISPLAY,
	                                                                                 KEY_DTF_CABLE_KEY
	                                                                                         + 2,
	                                                                                 Text.Select_Cable,
	                                                                                 cableVectorToArray(cables
	                                                                                         .getHeliaxCables()));
	private LongActuator                            cableVelocity                = LongActuator
	                                                                                 .createPercentActuator(
	                                                                                         TOPIC_DTF,
	                                                                                         KEY_DTF_CABLE_VELOCITY,
	                                                                                         Text.Prop_Vel,
	                                                                                         10000,
	                                                                                         100);
	/**
	 * updateAttenuation writes to this actuator through send(). Its default conversion switches
	 * between dB/100m and dB/100ft with the system DTF units.
	 */
	private LongActuator                            cableAttenuation             = new LongActuator(
	                                                                                 TOPIC_DTF,
	                                                                                 KEY_DTF_CABLE_ATTENUATION,
	                                                                                 Text.Cable_Atten);
	/**
	 * Keyed by getTopic() instead of a constant. Field initializers run after super(TOPIC_DTF)
	 * returns, so the base class has already received its topic when this runs.
	 */
	private ListActuator                            interferenceRejection        = ListActuator
	                                                                                 .createInterferenceRejection(getTopic());
	private FrequencyActuator                       startFreq                    = FrequencyActuator
	                                                                                 .createGlobalKilohertz(
	                                                                                         TOPIC_DTF,
	                                                                                         "start",
	                                                                                         Text.Start_Freq);
	private FrequencyActuator                       stopFreq                     = FrequencyActuator
	                                                                                 .createGlobalKilohertz(
	                                                                                         TOPIC_DTF,
	                                                                                         "stop",
	                                                                                         Text.Stop_Freq);
	/**
	 * Value 0 (Manual) equals FREQUENCY_MODE and value 1 (Auto) equals DISTANCE_MODE.
	 * updateAttenuation compares against these to choose between startFreq/stopFreq and
	 * calcStartFreq/calcStopFreq.
	 */
	private ListActuator                            distFreqMode                 = new ListActuator(
	                                                                                 TOPIC_DTF,
	                                                                                 "distFreqMode",
	                                                                                 Text.Freq_Range,
	                                                                                 new Value[] {
	                                                                                         Value.createValue(
	                                                                                                 Text.Manual,
	                                                                                                 0),
	                                                                                         Value.createValue(
	                                                                                                 Text.Auto,
	                                                                                                 1) });
	/**
	 * Gets a distance unit system but not distanceValidator. Each change to it rebuilds the range
	 * that distanceWindowLength accepts.
	 */
	private LongActuator                            calcDist                     = new LongActuator(
	                                                                                 TOPIC_DTF,
	                                                                                 "calcDist",
	                                                                                 Text.Measured_Distance);
	private FrequencyActuator                       calcStartFreq                = FrequencyActuator
	                                                                                 .createKilohertz(
	                                                                                         TOPIC_DTF,
	                                                                                         "calcStart",
	                                                                                         Text.Start_Freq);
	private FrequencyActuator                       calcStopFreq                 = FrequencyActuator
	                                                                                 .createKilohertz(
	                                                                                         TOPIC_DTF,
	                                                                                         "calcStop",
	                                                                                         Text.Stop_Freq);
	/**
	 * Starts out with distanceValidator. Once calcDist changes, it accepts only the range from
	 * (calcDist / 256) * 4 up to calcDist.
	 */
	private LongActuator                            distanceWindowLength         = new LongActuator(
	                                                                                 TOPIC_DTF,
	                                                                                 "displayDist",
	                                                                                 Text.Display_n_Distance);
	private ListActuator                            faultIndicator               = new ListActuator(
	                                                                                 TOPIC_DTF_DISPLAY,
	                                                                                 "faultIndicator",
	                                                                                 Text.Fault_n_Indicators,
	                                                                                 new Value[] {
	                                                                                         Value.createValue(
	                                                                                                 Text.On,
	                                                                                                 1),
	                                                                                         Value.createValue(
	                                                                                                 Text.Off,
	                                                                                                 0) });
	static final int                                MINIMUM_NUMBER_OF_POINTS_IN_WINDOW = 4;
	/**
	 * One shared listener on calcStartFreq, calcStopFreq, startFreq, stopFreq and distFreqMode. It
	 * ignores the ValueInterface passed in and rereads cableType, so a change to any of them leads
	 * to the same recomputation.
	 */
	private ValueListener                           attenuationUpdater           = new ValueListener()
	                                                                             {
		                                                                             public void valueChanged(
		                                                                                     ValueInterface vi)
		                                                                             {
			                                                                             // cableType value 1 reads the RG list and value 2
			                                                                             // the Heliax list. Value 0 (Cust), or any other
			                                                                             // value, leaves cableAttenuation unchanged.
			                                                                             final int command = getCableType()
			                                                                                     .getSelectedValue()
			                                                                                     .intValue();
			                                                                             if (command == 1)
			                                                                             {
				                                                                             DtfMeasurementSettings
				                                                                                     .updateAttenuation((Cable) rgCableList
				                                                                                             .getSelectedValue());
			                                                                             }
			                                                                             else if (command == 2)
			                                                                             {
				                                                                             DtfMeasurementSettings
				                                                                                     .updateAttenuation((Cable) hlxCableList
				                                                                                             .getSelectedValue());
			                                                                             }
		                                                                             }
	                                                                             };
	private DtfMeasurementSettings()
	{
		// By the time the rest of this body runs, every field initializer has run, so all
		// actuators and attenuationUpdater exist.
		super(TOPIC_DTF);
		// Registers the actuators with the base settings. refLevel and scaleDiv are left out of
		// these calls and are handed to createHardwareFeatureListener at the end instead.
		add(interferenceRejection);
		add(numAverages);
		add(averaging);
		add(distance);
		add(cableType);
		add(rgCableList);
		add(hlxCableList);
		add(cableVelocity);
		add(cableAttenuation);
		add(startFreq);
		add(stopFreq);
		add(distFreqMode);
		add(calcDist);
		add(calcStartFreq);
		add(calcStopFreq);
		add(faultIndicator);
		add(distanceWindowLength);
		// startFreq and stopFreq each get a ten-percent listener built around themselves. Both
		// frequency pairs and distFreqMode also get attenuationUpdater, so the attenuation follows
		// whichever range is active.
		startFreq.addValueListener(PercentValueListener
		        .createTenPercentValueListener(startFreq));
		calcStartFreq.addValueListener(attenuationUpdater);
		calcStopFreq.addValueListener(attenuationUpdater);
		startFreq.addValueListener(attenuationUpdater);
		stopFreq.addValueListener(attenuationUpdater);
		distFreqMode.addValueListener(attenuationUpdater);
		stopFreq.addValueListener(PercentValueListener
		        .createTenPercentValueListener(stopFreq));
		// refLevel gets a signed palette, while cableAttenuation further down gets an unsigned
		// one.
		refLevel.setPalette(Palette.createSignedDecimal());
		// Each distance actuator gets its own DistanceUnitSystem. distance and
		// distanceWindowLength also share distanceValidator, and calcDist gets no fixed validator.
		configureDistanceActuator(calcDist);
		configureDistanceActuatorWithValidator(distance);
		configureDistanceActuatorWithValidator(distanceWindowLength);
		// These values are set only after the validators and unit systems are attached, and 10000
		// lies inside distanceValidator's 100..30480. calcDist's own listener is added further
		// down, so this setValue cannot reach updateDistanceWindowRange.
		calcDist.setValue(10000);
		distance.setValue(10000);
		distanceWindowLength.setValue(10000);
		cableAttenuation.setPalette(Palette.createUnsignedDecimal());
		cableAttenuation
		        .setUnitsFactory(new AttenuationUnitSystem());
		// Each later change of the system DTF units runs updateFeetMeter again, switching all
		// three distance actuators and cableAttenuation together.
		SystemMeasurementSettings.instance().getDtfUnits()
		        .addValueListener(new ValueListener()
			        {
				        public void valueChanged(ValueInterface vi)
				        {
					        updateFeetMeter();
				        }
			        });
		// Keeps distanceWindowLength's accepted range tied to the current calcDist.
		calcDist.addValueListener(new ValueListener()
			{
				public void valueChanged(ValueInterface vi)
				{
					updateDistanceWindowRange();
				}
			});
		// Applies the current system units once at construction, because the units listener above
		// reacts only to later changes. The calcDist listener is already registered when
		// setFeetMeterUnits fires calcDist's change.
		updateFeetMeter();
		refresh();
		// Hands refLevel and scaleDiv, which were left out of add(), over with TOPIC_DTF.
		createHardwareFeatureListener(refLevel, scaleDiv, TOPIC_DTF);
	}
	/**
	 * Rebuilds distanceWindowLength's validator from calcDist. The maximum is calcDist itself, and
	 * the minimum is calcDist / 256 with integer division, multiplied by 4. For calcDist 10000:
	 * 10000 / 256 = 39, times 4 is 156, giving 156..10000. A calcDist below 256 gives a minimum of
	 * 0. The new validator replaces distanceValidator for this actuator only.
	 */
	private void updateDistanceWindowRange()
	{
		int maximum = calcDist.intValue();
		final int minimumNumberOfWindows = 4;
		int minimum = (calcDist.intValue() / 256) * minimumNumberOfWindows;
		RangeValidator validator = new RangeValidator(minimum, maximum);
		distanceWindowLength.setValidator(validator);
	}
	/**
	 * Only the exact VALUE_FEET value selects feet; any other units value selects meters.
	 */
	private void updateFeetMeter()
	{
		if (SystemMeasurementSettings.instance().getDtfUnits().intValue() == SystemMeasurementSettings.VALUE_FEET)
		{
			setDtfFeet();
		}
		else
		{
			setDtfMeters();
		}
	}
	/**
	 * The validator is attached first and the unit system second; both calls only set fields on
	 * the actuator.
	 */
	private void configureDistanceActuatorWithValidator(
	        LongActuator actuator)
	{
		actuator.setValidator(distanceValidator);
		configureDistanceActuator(actuator);
	}
	/**
	 * Each actuator needs a new unit system because its conversions are built around that
	 * particular actuator.
	 */
	private void configureDistanceActuator(LongActuator actuator)
	{
		actuator.setUnitsFactory(new DistanceUnitSystem(actuator));
	}
	/**
	 * Creates the object on the first call without any locking and returns that same object until
	 * clearInstance() runs.
	 */
	public static DtfMeasurementSettings instance()
	{
		if (instance == null)
		{
			instance = new DtfMeasurementSettings();
		}
		return instance;
	}
	/**
	 * Drops the reference, so the next instance() call constructs and wires a new object.
	 */
	public static void clearInstance()
	{
		instance = null;
	}
	/**
	 * Vector.copyInto throws ArrayStoreException if an element is not a Cable. An empty vector
	 * gives an empty array, and so an empty choice list.
	 */
	private Cable[] cableVectorToArray(Vector elements)
	{
		Cable[] rc = new Cable[elements.size()];
		elements.copyInto(rc);
		return rc;
	}
	public LongActuator getScaleDiv()
	{
		return scaleDiv;
	}
	public LongActuator getRefLevel()
	{
		return refLevel;
	}
	public LongActuator getNumAverages()
	{
		return numAverages;
	}
	public LongActuator getDistance()
	{
		return distance;
	}
	/**
	 * The conversions are taken from distance's factory; calcDist and distanceWindowLength get the
	 * matching Conversion from their own factories, each tied to its own actuator.
	 */
	private void setDtfFeet()
	{
		DistanceUnitSystem distanceUnits = (DistanceUnitSystem) distance
		        .getUnitsFactory();
		setFeetMeterUnits(distanceUnits.footConversion,
		        AttenuationUnitSystem.dbPer100ft);
	}
	/**
	 * Mirrors setDtfFeet, passing distance's meterConversion and the dB/100m conversion.
	 */
	private void setDtfMeters()
	{
		DistanceUnitSystem distanceUnits = (DistanceUnitSystem) distance
		        .getUnitsFactory();
		setFeetMeterUnits(distanceUnits.meterConversion,
		        AttenuationUnitSystem.dbPer100m);
	}
	/**
	 * All four default units are changed before any change is fired, so a listener reacting to one
	 * actuator already sees the others switched. Each actuator then fires its change so that
	 * anything displaying it picks up the new units.
	 */
	private void setFeetMeterUnits(Conversion distanceConversion,
	        Conversion attenuationConversion)
	{
		distance.getUnitsFactory().setDefaultUnits(distanceConversion);
		calcDist.getUnitsFactory().setDefaultUnits(
		        matchingConversion(calcDist, distanceConversion));
		distanceWindowLength.getUnitsFactory().setDefaultUnits(
		        matchingConversion(distanceWindowLength, distanceConversion));
		cableAttenuation.getUnitsFactory().setDefaultUnits(
		        attenuationConversion);
		distance.fireValueChanged();
		calcDist.fireValueChanged();
		distanceWindowLength.fireValueChanged();
		cableAttenuation.fireValueChanged();
	}
	/**
	 * Chooses by type, not identity, because each actuator's conversions are separate objects.
	 * Given distance's footConversion, it returns the target's own footConversion; any conversion
	 * that is not a FootConversion maps to the target's meterConversion.
	 */
	private static Conversion matchingConversion(LongActuator actuator,
	        Conversion conversion)
	{
		DistanceUnitSystem units = (DistanceUnitSystem) actuator
		        .getUnitsFactory();
		return conversion instanceof FootConversion ? units.footConversion
		        : units.meterConversion;
	}
	public ListActuator getAveraging()
	{
		return averaging;
	}
	public ListActuator getCableType()
	{
		return cableType;
	}
	public ListActuator getRgCableList()
	{
		return rgCableList;
	}
	public ListActuator getHlxCableList()
	{
		return hlxCableList;
	}
	public LongActuator getCableVelocity()
	{
		return cableVelocity;
	}
	public LongActuator getCableAttenuation()
	{
		return cableAttenuation;
	}
	public ListActuator getInterferenceMode()
	{
		return interferenceRejection;
	}
	public FrequencyActuator getStartFreq()
	{
		return startFreq;
	}
	public FrequencyActuator getStopFreq()
	{
		return stopFreq;
	}
	public ListActuator getDistFreqMode()
	{
		return distFreqMode;
	}
	public LongActuator getCalcDist()
	{
		return calcDist;
	}
	public FrequencyActuator getCalcStartFreq()
	{
		return calcStartFreq;
	}
	public FrequencyActuator getCalcStopFreq()
	{
		return calcStopFreq;
	}
	public LongActuator getDistanceWindowLength()
	{
		return distanceWindowLength;
	}
	public ListActuator getFaultIndicator()
	{
		return faultIndicator;
	}
	/** Sends the cable's attenuation at the centre of the active frequency range. */
	public static void updateAttenuation(Cable cable)
	{
		// freq stays 0 when distFreqMode is neither FREQUENCY_MODE nor DISTANCE_MODE, and the
		// attenuation is then looked up at 0.
		long freq = 0;
		if (DtfMeasurementSettings.instance().getDistFreqMode().intValue() == FREQUENCY_MODE)
		{
			// Takes the midpoint as start + (stop - start) / 2 using long integer division, so an
			// odd difference drops half a unit. For example, start 800000 and stop 1000000 give
			// 900000.
			freq = DtfMeasurementSettings.instance().getStartFreq()
			        .longValue()
			        + (DtfMeasurementSettings.instance().getStopFreq()
			                .longValue() - DtfMeasurementSettings.instance()
			                .getStartFreq().longValue()) / 2;
		}
		else if (DtfMeasurementSettings.instance().getDistFreqMode()
		        .intValue() == DISTANCE_MODE)
		{
			// In DISTANCE_MODE the computed calcStartFreq and calcStopFreq range is used, with the
			// same midpoint formula.
			freq = DtfMeasurementSettings.instance().getCalcStartFreq()
			        .longValue()
			        + (DtfMeasurementSettings.instance().getCalcStopFreq()
			                .longValue() - DtfMeasurementSettings.instance()
			                .getCalcStartFreq().longValue()) / 2;
		}
		// The attenuation is always requested per 100 meters. The feet/meter switch changes
		// cableAttenuation's default conversion, not this call.
		DtfMeasurementSettings
		        .instance()
		        .getCableAttenuation()
		        .send(
		                cable
		                        .getAttenuationInDbPer100Meters(freq));
	}
	/**
	 * These match the values in distFreqMode: 0 is Manual and 1 is Auto.
	 */
	public final static int FREQUENCY_MODE = 0;
	public final static int DISTANCE_MODE  = 1;

	/**
	 * The two conversions are static and shared by every instance. Each instance only records
	 * which one is the default, starting at dB/100m. getUnits returns the shared static array
	 * itself, not a copy.
	 */
	private static class AttenuationUnitSystem extends UnitsFactory
	{
		public final static Conversion dbPer100m   = new FactorConversion(
		                                                   "dB/100m",
		                                                   "1000")
		                                                   .setMaximumFractionDigits(2);
		/**
		 * 3280 is 3.28 times the 1000 used by dB/100m, which is about the number of feet in a
		 * meter. Both conversions show at most two fraction digits.
		 */
		public final static Conversion dbPer100ft  = new FactorConversion(
		                                                   "dB/100ft",
		                                                   "3280")
		                                                   .setMaximumFractionDigits(2);
		private final static Conversion allUnits[] = new Conversion[] {
		        dbPer100m, dbPer100ft                                 };
		private Conversion              units      = dbPer100m;
		public Conversion[] getUnits()
		{
			return allUnits;
		}

		/**
		 * Formats the value through whichever conversion setDefaultUnits last chose.
		 */
		public String toString(long value100secondths)
		{
			return units.toString(value100secondths);
		}
		public Conversion getDefaultUnits()
		{
			return units;
		}
		public void setDefaultUnits(Conversion units)
		{
			this.units = units;
		}
	}

	/**
	 * A new instance is built per actuator, and meters are the default until setDefaultUnits is
	 * called. getUnits builds a new array on every call, with meters first.
	 */
	private static class DistanceUnitSystem extends UnitsFactory
	{
		public final RelativeFactorConversion footConversion;
		public final RelativeFactorConversion meterConversion;
		private Conversion                    units;
		public DistanceUnitSystem(LongActuator actuator)
		{
			this.meterConversion = new RelativeFactorConversion("m",
			        "100", actuator);
			// The foot conversion is a FootConversion, which is what matchingConversion tests for.
			// It shows no fraction digits.
			this.footConversion = new FootConversion("ft", "30.48",
			        actuator);
			this.footConversion.setMaximumFractionDigits(0);
			this.units = meterConversion;
		}
		public Conversion[] getUnits()
		{
			return new Conversion[] { meterConversion, footConversion };
		}

		public String toString(long value100secondths)
		{
			return units.toString(value100secondths);
		}
		public Conversion getDefaultUnits()
		{
			return units;
		}
		public void setDefaultUnits(Conversion units)
		{
			this.units = units;
		}
	}
	/**
	 * Having its own type lets matchingConversion tell feet from meters, and its getStep steps in
	 * whole feet.
	 */
	private static class FootConversion
	        extends RelativeFactorConversion
	{
		public FootConversion(String name, String factorText,
		        LongActuator actuator)
		{
			super(name, factorText, actuator);
		}
		/**
		 * Converts actuator.intValue() to whole feet: value * 1000 / factor is cast to int, then
		 * integer-divided by 1000, which truncates. For value 10000 and factor 30.48: 10000000 /
		 * 30.48 = 328083.98, which casts to 328083 and divides down to 328. The truncated percent
		 * increment of that, with argument 10, is multiplied by getFactor() and cast to int.
		 */
		int getStep()
		{
			return (int) (calculateTruncatedPercentIncrement((int) (actuator
			        .intValue()
			        * 1000 / factor.doubleValue()) / 1000, 10) * getFactor());
		}
	}
}
