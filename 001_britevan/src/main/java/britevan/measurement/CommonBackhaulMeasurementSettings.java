/*
 * Builds the shared set of list actuators for a backhaul line test and registers each with the
 * inherited settings container. The constructor runs in a fixed order. Field initializers first
 * create the fill data and audio actuators. The body then builds receive input, clock, slip,
 * secondary transmit, display status and alarms, results, inject state and auto-config. It calls
 * addAdditionalActuators, wires inject type and audio, and ends with refresh. Control mode, inject
 * type, line code, framing, test pattern and loop state are declared but not assigned in this
 * class.
 */
package britevan.measurement;

import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.util.Text;

/**
 * Declares MeasurementListener but leaves measurementReceived abstract, so each concrete subclass
 * decides how incoming measurements update its actuators.
 */
abstract public class CommonBackhaulMeasurementSettings extends MeasurementSettings implements MeasurementListener {
	/**
	 * Not assigned in this class; the constructor registers a listener on it right after
	 * addAdditionalActuators returns, so that hook must set it.
	 */
	protected ListActuator controlMode;
    
    protected ListActuator testPattern;
    protected ListActuator lineCode;
    protected ListActuator framing;
    
    /**
     * The constructor gives this the alarm/error webplug conversion and adds it immediately after
     * addAdditionalActuators, so that hook must assign it.
     */
    protected ListActuator injectType;

    // some common default selections
    public static final int VALUE_ALARM_MODE_SINGLE = 0;
    public static final int VALUE_ERROR_MODE_SINGLE = 0;

    public static final int VALUE_ALARM_MODE_CONTINUOUS = 1;
 
    public static final int VALUE_INJECT_STATE_ON = 1;
    /**
     * Same codes as the VALUE_INJECT_STATE_* pair; either name reads the same value.
     */
    public final static int INJECT_STATE_ON = 1;
    public static final int VALUE_INJECT_STATE_OFF = 0;
    public final static int INJECT_STATE_OFF = 0;

    /**
     * Third status choice beside STATUS_PRIMARY (0) and STATUS_SECONDARY (1); the alarms list
     * offers only the first two.
     */
    public final static int STATUS_BOTH = 2;

    /**
     * Codes are not in display order: the receive input list shows Terminate, Monitor, Bridge but
     * carries 0, 2, 1.
     */
    public static final int VALUE_RXINPUT_TERMINATE = 0;
    public static final int VALUE_RXINPUT_MONITOR = 2;
    public static final int VALUE_RXINPUT_BRIDGE = 1;

    public static final int VALUE_TX_CLOCK_INTERNAL = 0;
    public static final int VALUE_T1_TX_CLOCK_PRIMARY_RX = 1;
    public static final int VALUE_T1_TX_CLOCK_SECONDARY_RX = 2;

    public static final int DO_AUTO_CONFIG = 1;
    
	/**
	 * Property names passed to the ListActuator constructors below as each actuator's key.
	 */
	public static final String KEY_RESTART = "measState";
    public static final String KEY_RX_INPUT = "rxInput";
    public static final String KEY_LINE_CODE = "lineCoding";
    public static final String KEY_FRAMING = "frameFormat";
    public static final String KEY_PATTERN = "testPattern";
    public static final String KEY_TX_CLOCK = "txClockSrc";
    public static final String KEY_TX_LBO = "txOutput";
    public static final String KEY_ESF_CODE = "esfLoopCode";
    public static final String KEY_SECOND_TX = "line2TxSrc";
    public static final String KEY_SLIP_REF = "refClockSrc";
    public static final String KEY_FILL_DATA = "fillData";

    public static final String KEY_STATUS = "status";
    public static final String KEY_ALARMS = "alarms";
    public static final String KEY_RESULTS = "results";

    public static final String KEY_SETUP_MODE = "setupMode";
    public static final String KEY_ALARM_MODE = "alarmMode";
    public static final String KEY_ERROR_MODE = "errorMode";
    public static final String KEY_INJECT_STATE = "injectState";

    public static final String KEY_CHANNEL = "chanNum";
    public static final String KEY_LOOP_STATE = "loopState";

    public static final String KEY_AUTO_CONFIG = "autoConfig";
    public static final String KEY_INJECT_TYPE = "injectType";

    public static final int VALUE_LOOP_DOWN = 0;
    public static final int VALUE_LOOP_UP = 1;
    
    public static final int VALUE_SLIP_REF_INTERNAL = 1;
	public static final int VALUE_SLIP_REF_SECONDARY = 2;
	public static final int VALUE_SLIP_REF_NONE = 0;

	protected ListActuator rxInput;

	protected ListActuator txClock;

	/**
	 * A field initializer runs after the MeasurementSettings constructor and before this
	 * constructor's body, so getTopic() already returns the topic and add(fillData) sees a built
	 * object.
	 */
	protected ListActuator fillData = new ListActuator(getTopic(), KEY_FILL_DATA, Text.Fill_Data, new Value[] {
            Value.createValue(Text.All_1s, 0),
            Value.createValue(Text.Idle, 1),
            Value.createValue(Text.Primary_RX, 2),
            Value.createValue(Text.Second_RX, 3) });

    protected ListActuator injectState;

    protected ListActuator loopState;

    protected ListActuator slipRef;

    protected ListActuator secondaryTx;

    protected ListActuator autoConfig;

    private boolean pulses = false;

    protected ListActuator resultPanel;

    /**
     * getResultValues and addAdditionalActuators are overridable calls made here, before the
     * subclass's own field initializers run, so overrides must not depend on subclass fields set
     * at declaration.
     */
    protected CommonBackhaulMeasurementSettings(String topic) {
        super(topic);

        rxInput = new ListActuator(getTopic(), KEY_RX_INPUT, Text.RX_Input, new Value[] {
                Value.createValue(Text.Terminate, VALUE_RXINPUT_TERMINATE),
                Value.createValue(Text.Monitor, VALUE_RXINPUT_MONITOR),
                Value.createValue(Text.Bridge, VALUE_RXINPUT_BRIDGE) });
        add(fillData);
        add(rxInput);

        txClock = new ListActuator(getTopic(), KEY_TX_CLOCK, Text.TX_Clock, new Value[] {
                Value.createValue(Text.Internal, VALUE_TX_CLOCK_INTERNAL),
                Value.createValue(Text.Primary_RX, VALUE_T1_TX_CLOCK_PRIMARY_RX),
                Value.createValue(Text.Second_RX, VALUE_T1_TX_CLOCK_SECONDARY_RX) });

        add(txClock);

        slipRef = new ListActuator(getTopic(), KEY_SLIP_REF, Text.Slip_Ref, new Value[] {
                Value.createValue(Text.None, VALUE_SLIP_REF_NONE),
                Value.createValue(Text.Internal, VALUE_SLIP_REF_INTERNAL),
                Value.createValue(Text.Second_RX, VALUE_SLIP_REF_SECONDARY) });
        
        add(slipRef);

        // Listed AIS, Second RX, Primary RX while carrying 0, 2, 1, so the code sent is not the
        // list position.
        secondaryTx = new ListActuator(getTopic(), KEY_SECOND_TX, Text.Second_TX, new Value[] {
                Value.createValue(Text.AIS, 0),
                Value.createValue(Text.Second_RX, 2), 
                Value.createValue(Text.Primary_RX, 1) });
        add(secondaryTx);

        // Status and alarms use the display topic, e.g. topic "t1" gives "display.t1", apart from
        // the settings topic the other actuators use.
        status = new ListActuator(getDisplayTopic(), KEY_STATUS, Text.Status, new Value[] {
                Value.createValue("Pri", STATUS_PRIMARY),
                Value.createValue("Sec", STATUS_SECONDARY),
                Value.createValue("Both", STATUS_BOTH) });
        add(status);        

        alarms = new ListActuator(getDisplayTopic(), KEY_ALARMS, Text.Alarms, new Value[] {
                Value.createValue("Pri", STATUS_PRIMARY),
                Value.createValue("Sec", STATUS_SECONDARY) });
        add(alarms);
        
        // Result choices come from the subclass through getResultValues, called during
        // construction.
        resultPanel = new ListActuator(getTopic(), KEY_RESULTS, Text.Results, getResultValues());

        add(resultPanel);

        injectState = new ListActuator(getTopic(), KEY_INJECT_STATE, Text.Inject, new Value[] {
                Value.createValue(Text.On, VALUE_INJECT_STATE_ON),
                Value.createValue(Text.Off, VALUE_INJECT_STATE_OFF) });

        injectState.setValue(VALUE_INJECT_STATE_OFF);  // start off

        injectState.setWebPlugConversion(WebplugConversions.createInject(injectState));
        add(injectState);

        // Both choices have empty labels; the entries carry DO_AUTO_CONFIG (1) and 0.
        autoConfig = new ListActuator(getTopic(), KEY_AUTO_CONFIG, "", new Value[] {
                Value.createValue("", DO_AUTO_CONFIG),
                Value.createValue("", 0) });
        add(autoConfig);

        // The override has to assign injectType and controlMode, both dereferenced just below, or
        // construction fails with a NullPointerException.
        addAdditionalActuators();
        
        injectType.setWebPlugConversion(WebplugConversions.createAlarmError(injectType));

        add(injectType);

        // audioState and audioVolume are declared further down, but they already exist here
        // because all instance initializers run before the constructor body.
        add(audioState);
        add(audioVolume);
        
        // sound is switched off whenever the control mode leaves channel mode
        controlMode.addValueListener(new ValueListener () {
            public void valueChanged(ValueInterface valueObject) {
                // A change that keeps channel mode leaves sound alone; sending 0 selects the Off
                // entry of audioState.
                if (!isChannelMode()){
                    audioState.send(0);
                }
            }
        });
        
        // Runs last, once every actuator, including the subclass ones, has been added.
        refresh();
    }

    /**
     * True only when the command carries the line code property with a non-null value whose
     * integer parse equals selection; e.g. "2" with selection 2 gives true, "1" gives false. A
     * non-numeric value makes Integer.parseInt throw NumberFormatException, and lineCode must
     * already be set.
     */
    public boolean newLineCodeNA(Command command, int selection)
    {
        if ((command.propertyExists(lineCode.getPropertyName())) && (command.getProperty(lineCode.getPropertyName())!=null) && (Integer.parseInt(command.getProperty(lineCode.getPropertyName()))==selection))
        {
            return true;
        }
        return false;
    }
    
    /**
     * Called once from the constructor after the common actuators are added and before injectType
     * and controlMode are used.
     */
    protected abstract void addAdditionalActuators();
    
    /**
    * @return Returns the resultPanel.
    */
    public ListActuator getResultPanel() {
        return resultPanel;
    }

    /**
     * @return Returns the fillData.
     */
    public ListActuator getFillData() {
        return fillData;
    }

    /**
     * @return Returns the rxInput.
     */
    public ListActuator getRxInput() {
        return rxInput;
    }

    public ListActuator getTxClock() {
        return txClock;
    }
    /**
     * @return Returns the slipRef.
     */
    public ListActuator getSlipRef() {
        return slipRef;
    }

    /**
     * @return Returns the secondaryTx.
     */
    public ListActuator getSecondaryTx() {
        return secondaryTx;
    }

    /**
     * @return Returns the status.
     */
    public ListActuator getStatus() {
        return status;
    }

    /**
     * @return Returns the alarms.
     */
    public ListActuator getAlarms() {
        return alarms;
    }

    /**
     * loopState is not assigned in this class, so these two setters need it created elsewhere
     * before being called.
     */
    public void setLoopUp()
    {
        loopState.setValue(VALUE_LOOP_UP);
    }

    public void setLoopDown()
    {
        loopState.setValue(VALUE_LOOP_DOWN);
    }


    /**
     * Each writes one VALUE_SLIP_REF_* code; isSlipRefNone compares against code 0.
     */
    public void setSlipRefInternal()
    {
        slipRef.setValue(VALUE_SLIP_REF_INTERNAL);
    }

    public void setSlipRefSecondRx()
    {
        slipRef.setValue(VALUE_SLIP_REF_SECONDARY);
    }

    public void setSlipRefNone()
    {
        slipRef.setValue(VALUE_SLIP_REF_NONE);
    } 

	public boolean isSlipRefNone() {
		return (slipRef.intValue() == VALUE_SLIP_REF_NONE);
	}

	public ListActuator getInjectState() {
        return injectState;
    }

    // alarm type or error type
    public ListActuator getInjectType() {
        return injectType;
    }

    public ListActuator getAutoConfig()
    {
        return autoConfig;
    }

    /**
     * Plain flag, false until set; in this class only pulses() reads it.
     */
    public void setPulses(boolean hasPulses)
    {
        pulses = hasPulses;
    }

    public boolean pulses()
    {
        return pulses;
    }

	/**
	 * Built on each call from the current topic; status and alarms are created on this topic.
	 */
	public String getDisplayTopic() {
		return "display." + getTopic();
	}
    
	/**
	 * Mode queries supplied by subclasses; isChannelMode is also consulted by the control mode
	 * listener to switch sound off.
	 */
	abstract public boolean isChannelMode();
    
	abstract public boolean isMonitorMode();
    
	abstract public boolean isEmulateMode();
    
	abstract public boolean isLoopbackMode();
    
	abstract public boolean isDelayMode();
	
	abstract public boolean isAlarmType(int alarmType);

	public ListActuator getControlMode() {
		return controlMode;
	}

	public ListActuator getLineCode() {
		return lineCode;
	}

	public ListActuator getTestPattern() {
        return testPattern;
    }

	public ListActuator getFraming() {
		return framing;
	}

	abstract public void measurementReceived(Measurement measurement);
	
	abstract protected Value [] getResultValues();
    
    private static final String KEY_AUDIO_STATE = "audioState";
    
    private ListActuator audioState = new ListActuator(getTopic(), KEY_AUDIO_STATE, Text.Sound,
            new Value[] {
                Value.createValue(Text.Off, 0),
                Value.createValue(Text.On, 1) });

    /**
     * Validated by a RangeValidator with bounds 1 and 10.
     */
    private LongActuator audioVolume  = new LongActuator(getTopic(), "audioVolume", Text.Volume, 0, new RangeValidator(1, 10));

    public ListActuator getAudioState() {
        return audioState;
    }

    public LongActuator getAudioVolume() {
        return audioVolume;
    }
    
    public final static int VALUE_LOOP_TEST = 4;
    public final static int VALUE_ROM_TEST = 2;
    public final static int VALUE_RAM_TEST = 3;
    
    /**
     * Declared after the constructor that uses them; as compile-time constants their position does
     * not matter.
     */
    public final static int STATUS_PRIMARY = 0;
    public final static int STATUS_SECONDARY = 1;
    
    /**
     * Set in the constructor on the display topic and exposed through getStatus and getAlarms.
     */
    private ListActuator status;
    private ListActuator alarms;
}
