/*
 * Builds the signal-source settings as a lazily created singleton. The constructor creates
 * actuators for amplitude, amplitude step, RF on/off, modulation format, center frequency,
 * frequency and channel steps, output loss, PN offset and background mode under the "source" or
 * "display.source" topics, and registers them with the base settings. It then sets validators,
 * palettes and increments and calls refresh. A listener makes the amplitude increment follow the
 * amplitude step. Another listener reconfigures the center frequency for channel or frequency
 * entry whenever channel units, channel standard, frequency step or channel step change.
 * clearInstance drops the singleton, so the next instance() call builds a fresh one.
 */
package britevan.measurement;

import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.util.Text;
import britevan.util.chanstd.Band;
import britevan.util.chanstd.BandSegment;
import britevan.util.chanstd.BandSelector;

public class SigGenMeasurementSettings extends MeasurementSettings
{
    public static final String TOPIC_SIGNAL_GENERATOR         = "source";
    public static final String TOPIC_SIGNAL_GENERATOR_DISPLAY = "display.source";
    public static final String KEY_SIGGEN_MODULATION_FORMAT   = "modulation";
    public static final String KEY_SIGGEN_RF_POWER            = "pwrOnOff";
    public static final String KEY_SIGGEN_SRC_AMP             = "srcAmp";
    public static final String KEY_SIGGEN_AMP_STEP            = "ampStep";
    public static final String KEY_SIGGEN_CENTER_FREQUENCY    = "srcCf";
    public static final String KEY_SIGGEN_CENTER_FREQUENCY_OFFSET = "srcCfOffset";
    public static final String KEY_SIGGEN_PILOT_ID            = "pilotId";
    public static final String KEY_SIGGEN_FREQ_STEP           = "srcFreqStep";
    public static final String KEY_SIGGEN_CHAN_STEP           = "srcChanStep";
    public static final String KEY_SIGGEN_REVERSE_CHANNEL_POWER = "rfchPwr";
    public static final String KEY_RFOUT_LOSS                 = "rfOutLoss";
    /**
     * Integer values of the modulation-format list entries besides CW; isCwModulated compares the
     * selected entry against VALUE_CW_MODULATION (0).
     */
    public static final int    VALUE_SIG_GEN_256              = 256;
    public static final int    VALUE_SIG_GEN_272              = 272;
    public static final int    VALUE_SIG_GEN_288              = 288;
    public static final int    VALUE_SIG_GEN_289              = 289;
    public static final int    VALUE_SIG_GEN_290              = 290;
    public static final int    VALUE_SIG_GEN_800              = 800;
    public static final int    VALUE_SIG_GEN_802              = 802;
    public static final int    VALUE_CW_MODULATION            = 0;
    /**
     * Same strings as TOPIC_SIGNAL_GENERATOR and TOPIC_SIGNAL_GENERATOR_DISPLAY; the constructor
     * uses these shorter names.
     */
    public static final String TOPIC                                        = "source";
    public static final String TOPIC_DISPLAY                                = "display.source";

    private static SigGenMeasurementSettings instance=null;

    private LongActuator  reverseFundChannelPower;
    private LongActuator  amplitude;
    private LongActuator  amplitudeStep;
    private ListActuator  rfOnOff;
    private ListActuator  modulationFormat;
    private FrequencyActuator centerFrequency;
    private FrequencyActuator freqStep;
    private LongActuator  chanStep;
    private LongActuator  rfOutLoss;
    private LongActuator  stashedLoss;
    private ListActuator  lossToggle;
    private LongActuator  pnOffset;
    private ListActuator  backgroundMode;
    
    public SigGenMeasurementSettings()
    {
    	super(TOPIC);
    		// Not passed through add here; it is registered further down, after its palette is
    		// set, and converts with a fixed-point factor of 1000 in dB.
    		reverseFundChannelPower = new LongActuator(getTopic(), KEY_SIGGEN_REVERSE_CHANNEL_POWER,Text.RFCH_Pwr, FactorConversion.createFixedPoint("dB",1000));
        // Amplitude is held in thousandths of a dBm (factor 1000), so 1000 units is 1 dBm; the
        // result of add is cast back to LongActuator.
        amplitude               = (LongActuator) add(new LongActuator(TOPIC, KEY_SIGGEN_SRC_AMP, Text.Amplitude, new FactorConversion("dBm", 1000L)));
        amplitudeStep           = (LongActuator) add(new LongActuator(TOPIC_DISPLAY, KEY_SIGGEN_AMP_STEP, Text.Ampl_Step, new FactorConversion("dB", 1000L)));
        // PN offset has no unit conversion and starts at 0; the validator below limits it to
        // 0..511.
        pnOffset                = (LongActuator) add(new LongActuator(TOPIC, KEY_SIGGEN_PILOT_ID,Text.PN_Offset, 0L));
        rfOnOff                 = new ListActuator(TOPIC, KEY_SIGGEN_RF_POWER, Text.RF, 
                                      new Value[] {Value.createValue(Text.On, 1), Value.createValue(Text.Off, 0)});
        
        modulationFormat = new ListActuator(TOPIC, KEY_SIGGEN_MODULATION_FORMAT, Text.Format,
        		new Value[] {
        				Value.createValue(Text.SIG_GEN_MOD_0_SHORT, Text.SIG_GEN_MOD_0_LONG, VALUE_CW_MODULATION),
        				Value.createValue(Text.SIG_GEN_MOD_256_SHORT, Text.SIG_GEN_MOD_256_LONG, VALUE_SIG_GEN_256),
        				Value.createValue(Text.SIG_GEN_MOD_272_SHORT, Text.SIG_GEN_MOD_272_LONG, VALUE_SIG_GEN_272),
        				Value.createValue(Text.SIG_GEN_MOD_288_SHORT, Text.SIG_GEN_MOD_288_LONG, VALUE_SIG_GEN_288),
        				Value.createValue(Text.SIG_GEN_MOD_289_SHORT, Text.SIG_GEN_MOD_289_LONG, VALUE_SIG_GEN_289),
        				Value.createValue(Text.SIG_GEN_MOD_290_SHORT, Text.SIG_GEN_MOD_290_LONG, VALUE_SIG_GEN_290),
        				Value.createValue(Text.SIG_GEN_MOD_800_SHORT, Text.SIG_GEN_MOD_800_LONG, VALUE_SIG_GEN_800),
        				Value.createValue(Text.SIG_GEN_MOD_802_SHORT, Text.SIG_GEN_MOD_802_LONG, VALUE_SIG_GEN_802)
        		});
        
        // rfOutLoss and stashedLoss share KEY_RFOUT_LOSS but sit under different topics;
        // makeStashedLossActuatorSet later ties both to lossToggle.
        rfOutLoss               = LongActuator.createLoss(TOPIC, KEY_RFOUT_LOSS, Text.RF_OUT_Loss, 0);
        stashedLoss             = LongActuator.createStashingLoss(TOPIC_DISPLAY, KEY_RFOUT_LOSS, 0);
        lossToggle              = new ListActuator("display.global", "lossToggle",
        											Text.RF_OUT_Loss, createOnOffValueSet());
        centerFrequency         = CenterFrequencyActuator.createCenterFrequencyActuator(TOPIC, KEY_SIGGEN_CENTER_FREQUENCY);
        freqStep                 = new FrequencyActuator(TOPIC_DISPLAY, KEY_SIGGEN_FREQ_STEP, Text.Freq_Step);
        
        
        chanStep                 = new LongActuator (TOPIC_DISPLAY,KEY_SIGGEN_CHAN_STEP, Text.Chan_Step,1L);
        backgroundMode          = new ListActuator (TOPIC, "backgroundMode", Text.Persist_n_Sig_Gen,new ValueInterface[] {
        		Value.createValue(Text.Yes, 1),  
                Value.createValue(Text.No, 0)});

        // In thousandths, amplitude may range from -200 to +200 dBm and the amplitude step from 1
        // to 50 dB.
        amplitude.setValidator(new RangeValidator(-200000L, 200000L,2));
        amplitude.setPalette(Palette.createSignedDecimal());
        amplitudeStep.setValidator(new RangeValidator(1000L, 50000L,2));
        amplitude.setIncrement(1000);
        amplitudeStep.setPalette(Palette.createUnsignedDecimal());
        // Keeps the amplitude increment equal to the step; setting the step to 5000 (5 dB) makes
        // each amplitude increment 5000 units.
        amplitudeStep.addValueListener(new ValueListener()
        {
        	public void valueChanged(ValueInterface value)
        	{
        		amplitude.setIncrement(value.intValue());
        	}
        });
        
        amplitudeStep.setIncrement(1000);

        pnOffset.setValidator(new RangeValidator(0L, 511L));
		reverseFundChannelPower.setPalette(Palette.createSignedDecimal());
        add(rfOnOff);
        add(modulationFormat);
        add(centerFrequency);
        add(freqStep);
        add(chanStep);
        add(backgroundMode);
        add(reverseFundChannelPower);
        add(rfOutLoss);
        add(stashedLoss);
        add(lossToggle);
        
        // Background mode starts at No (0).
        backgroundMode.setValue(0);

        // Frequency step is limited to 1000..1000000000 and moves by 1000 per increment; channel
        // step is limited to 1..100.
        freqStep.setValidator(new RangeValidator(1000L, 1000000000L));
        freqStep.setIncrement(1000);
        freqStep.setPalette(Palette.createUnsignedDecimal());
        chanStep.setValidator(new RangeValidator(1L, 100L));
        makeStashedLossActuatorSet(lossToggle, rfOutLoss, stashedLoss);
        

        // Runs once before the listeners exist so the center frequency starts in the mode matching
        // the current channel selection; the listeners below re-run it on each change.
        configureCenterFrequency();
        ValueListener centerFrequencyListener = new ValueListener()
        {
			public void valueChanged(ValueInterface value)
			{
				configureCenterFrequency();
			}
        };
        
        DisplayGlobalMeasurementSettings settings = DisplayGlobalMeasurementSettings.instance();
        settings.getChanFreqUnits().addValueListener(centerFrequencyListener);
        settings.getChanStd().addValueListener(centerFrequencyListener);
        freqStep.addValueListener(centerFrequencyListener);
        chanStep.addValueListener(centerFrequencyListener);
		// Called only after every actuator has been added.
		refresh();
    }
    /**
     * Creates the singleton on first call; later calls return the same object until clearInstance.
     */
    public static SigGenMeasurementSettings instance()
    {
    	if (instance==null)
    	{
    		instance = new SigGenMeasurementSettings();
    	}
    	return(instance); 			    	
    }
    public static void clearInstance()
    {
        instance = null;
    }
    
    /**
     * In channel mode the center frequency uses the channel label, the global band selector and
     * chanStep, and its increment comes from setChannelIncrement; otherwise it uses the frequency
     * label and the frequency step as its increment.
     */
    private void configureCenterFrequency()
    {
    	if (DisplayGlobalMeasurementSettings.instance().isChannelSelected())
    	{
			centerFrequency.configureForChannels(Text.Channel, BandSelector.getGlobalBandSelector(), chanStep);
    		setChannelIncrement(getChanStep());
    	}
    	else
    	{
    		centerFrequency.configureForFreq(Text.Frequency);
    		centerFrequency.setIncrement(getFrequencyStep().intValue());
    	}
    }    

    // Center frequency increment is the channel step times the channel bandwidth of the first band segment.
    private void setChannelIncrement(LongActuator xChanStep)
    {
    	// The band comes from the current channel-standard value, and only the first segment's
    	// bandwidth is used, so the band must have at least one segment or the index throws.
    	Band chanStdBand = Band.getCurrentBand(DisplayGlobalMeasurementSettings.instance().getChanStd().intValue());
    	BandSegment[] segments = chanStdBand.getBandSegments();
    	long increment = segments[0].getChannelBandWidth();
    	 
    	// Worked case: channel step 2 and bandwidth 30000 give 60000; the long product is cast to
    	// int, so values above Integer.MAX_VALUE wrap.
    	getCenterFrequency().setIncrement((int)(xChanStep.intValue() * increment));
    }
    
    public LongActuator getAmplitude()
    {
        return(amplitude);
    }
    public LongActuator getAmplitudeStep()
    {
        return(amplitudeStep);
    }
    public LongActuator getPNOffset()
    {
        return(pnOffset);
    }
    public ListActuator getRFOnOff()
    {
        return(rfOnOff);
    }

    public ListActuator getModulationFormat()
    {
        return(modulationFormat);
    }

    public LongActuator getRfOutLoss()
    {
        return rfOutLoss;
    }

    public FrequencyActuator getCenterFrequency()
    {
        return(centerFrequency);
    }
    public FrequencyActuator getFrequencyStep()
    {
        return(freqStep);
    }
    public LongActuator getChanStep()
    {
        return(chanStep);
    }
    public LongActuator getRfchPwr()
    {
        return(reverseFundChannelPower);
    }

	/**
	 * Returns true iff the modulation of the signal to be generated is CW modulation.
	 * @return true, iff the modulation is CW modulation
	 */
	public boolean isCwModulated() {
		boolean isCwModulation = this.getModulationFormat().intValue() == VALUE_CW_MODULATION;
		return isCwModulation;
	}
    
    public ListActuator getBackgroundMode()
    {
        return(backgroundMode);
    }

    public ListActuator getLossToggle()
    {
        return lossToggle;
    }

    public LongActuator getStashedLoss()
    {
        return stashedLoss;
    }
}
