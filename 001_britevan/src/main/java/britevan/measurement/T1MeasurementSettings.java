/*
 * Holds the T1 analyzer's settings as list and number actuators, mostly on the t1Analyzer topic,
 * and keeps them consistent with incoming measurements and commands. createActuators builds each
 * actuator, and addAdditionalActuators registers them with the inherited settings machinery. The
 * constructor then attaches a control-mode listener and a 1 to 24 range check on the channel.
 * measurementReceived copies the loop state reported by the instrument into one of two loop-state
 * actuators, depending on the control mode. commandReceived lets the superclass apply a command,
 * then re-sends earlier selections when the command asked for the unknown pattern or the N/A line
 * code.
 */
package britevan.measurement;

import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.RuntimeConfiguration;
import britevan.util.Text;

public class T1MeasurementSettings extends CommonBackhaulMeasurementSettings {
    /**
     * Shared object returned by instance(); it is built lazily on the first call and can be
     * replaced through setInstance.
     */
    private static T1MeasurementSettings instance = null;
    private static final Logger logger = LogManager
            .getLogger(T1MeasurementSettings.class);

    public static final String TOPIC = "t1Analyzer";

    public static final String TOPIC_DISPLAY = "display.t1Analyzer";

    /**
     * Codes used by the loop-state actuators. 0 and 1 appear in both loopState and
     * loopbackLoopState; the others appear only in loopbackLoopState, where
     * setLoopBackStateUnknown, setSendingLoopUp and setSendingLoopDown write them and the matching
     * is-checks read them.
     */
    private static final int VALUE_LOOP_DOWN_COMPLETED = 0;
    private static final int VALUE_LOOP_UP_COMPLETED = 1;
    private static final int VALUE_PRE_EXISTING_LOOP = 2;
    private static final int VALUE_LOOP_TIMEOUT = 3;
    private static final int VALUE_SENDING_LOOP_UP = 91;
    private static final int VALUE_SENDING_LOOP_DOWN = 92;
    private static final int VALUE_LOOP_BACK_STATE_UNKNOWN = 69;

    /**
     * Control-mode codes, matching in order the seventeen entries built for controlMode in
     * createActuators. The is...Mode predicates group them: 0 to 2 end to end, 3 to 8 loopback
     * (CSU and NIU), 9 to 11 monitor, 14 and 15 emulate, 16 delay; 12 and 13 belong to none of
     * these groups. NUMBER_OF_MODES is one past the last code.
     */
    public static final int VALUE_T1_CONTROL_MODE_END_TO_END_FULL_T1_BERT = 0;
    public static final int VALUE_T1_CONTROL_MODE_END_TO_END_CHANNEL_BERT = 1;
    public static final int VALUE_T1_CONTROL_MODE_END_TO_END_CHANNEL_TONE = 2;
    public static final int VALUE_T1_CONTROL_MODE_CSU_FULL_T1_BERT = 3;
    public static final int VALUE_T1_CONTROL_MODE_CSU_CHANNEL_BERT = 4;
    public static final int VALUE_T1_CONTROL_MODE_CSU_CHANNEL_TONE = 5;
    public static final int VALUE_T1_CONTROL_MODE_NIU_FULL_T1_BERT = 6;
    public static final int VALUE_T1_CONTROL_MODE_NIU_CHANNEL_BERT = 7;
    public static final int VALUE_T1_CONTROL_MODE_NIU_CHANNEL_TONE = 8;
    public static final int VALUE_T1_CONTROL_MODE_MONITOR_FULL_T1_BERT = 9;
    public static final int VALUE_T1_CONTROL_MODE_MONITOR_CHANNEL_BERT = 10;
    public static final int VALUE_T1_CONTROL_MODE_MONITOR_CHANNEL_TONE = 11;
    public static final int VALUE_T1_CONTROL_MODE_DROP_AND_INSERT_CHANNEL = 12;
    public static final int VALUE_T1_CONTROL_MODE_DROP_AND_INSERT_CHANNEL_TONE = 13;
    public static final int VALUE_T1_CONTROL_MODE_EMULATE_CSU = 14;
    public static final int VALUE_T1_CONTROL_MODE_EMULATE_NIU = 15;
    public static final int VALUE_T1_CONTROL_MODE_DELAY_FULL_T1 = 16;
    public static final int VALUE_T1_CONTROL_MODE_NUMBER_OF_MODES = 17;

    /**
     * Line-code codes; they match the values given to the lineCode entries (AMI 0, B8ZS 1, N/A 2),
     * and commandReceived treats 1 and 2 specially.
     */
    public static final int VALUE_LINE_CODE_NA = 2;

    public static final int VALUE_LINE_CODE_B8ZS = 1;

    public static final int VALUE_LINE_CODE_AMI = 0;

    /**
     * Alarm and error codes for injectType; isAlarmType treats 0 to 4 as alarms, and of the errors
     * 5 to 8, isFrameError and isCRCError test 6 and 7.
     */
    public static final int VALUE_T1_CONTROL_LOSS_OF_SIGNAL = 0;
    public static final int VALUE_T1_CONTROL_LOSS_OF_FRAME = 1;
    public static final int VALUE_T1_CONTROL_YELLOW_ALARM = 2;
    public static final int VALUE_T1_CONTROL_AIS_ALARM = 3;
    public static final int VALUE_T1_CONTROL_IDLE_ALARM = 4;
    public static final int VALUE_T1_CONTROL_BPV_ERROR = 5;
    public static final int VALUE_T1_CONTROL_FRAME_ERROR = 6;
    public static final int VALUE_T1_CONTROL_CRC_ERROR = 7;
    public static final int VALUE_T1_CONTROL_PATTERN_ERROR = 8;

    /**
     * Pattern codes above the 0 to 10 range of ordinary test patterns; 12 marks a pattern the
     * instrument reports as unknown and triggers the re-send logic in measurementReceived and
     * commandReceived.
     */
    public static final int VALUE_T1_UNKNOWN_PATTERN = 12;
    public static final int VALUE_TEST_PATTERN_ALTERNATING = 11;

    /**
     * Property keys for actuators on the t1Analyzer topic; the loop-state key is used by both
     * loopState and loopbackLoopState.
     */
    public static final String KEY_T1_RESTART = "measState";
    public static final String KEY_T1_RX_INPUT = "rxInput";
    public static final String KEY_T1_LINE_CODE = "lineCoding";
    public static final String KEY_T1_FRAMING = "frameFormat";
    public static final String KEY_T1_PATTERN = "testPattern";
    public static final String KEY_T1_TX_CLOCK = "txClockSrc";
    public static final String KEY_T1_TX_LBO = "txOutput";
    public static final String KEY_T1_ESF_CODE = "esfLoopCode";
    public static final String KEY_T1_SECOND_TX = "line2TxSrc";
    public static final String KEY_T1_SLIP_REF = "refClockSrc";
    public static final String KEY_T1_FILL_DATA = "fillData";
    public static final String KEY_T1_STATUS = "status";
    public static final String KEY_T1_ALARMS = "alarms";
    public static final String KEY_T1_EMULATION_RESULTS = "emulationResults";

    public static final String KEY_T1_SETUP_MODE = "setupMode";
    public static final String KEY_T1_ALARM_MODE = "alarmMode";
    public static final String KEY_T1_ERROR_MODE = "errorMode";
    public static final String KEY_T1_INJECT_STATE = "injectState";
    public static final String KEY_T1_CHANNEL = "chanNum";
    public static final String KEY_T1_LOOP_STATE = "loopState";
    public static final String KEY_T1_AUTO_CONFIG = "autoConfig";
    public static final String KEY_T1_INJECT_TYPE = "injectType";

    /**
     * Page codes for emulationPanel; the constructor's listener sends 0, the emulation-results
     * page, whenever an emulate mode is chosen.
     */
    public static int VALUE_DISPLAYED_RESULTS_EMULATE_RESULTS = 0;
    public static int VALUE_DISPLAYED_RESULTS_EMULATE_PRIMARY_ERROR_SUMMARY = 1;

    /**
     * Codes for the result pages listed by getResultValues, numbered 0 to 13 in the order of that
     * array.
     */
    public static final int VALUE_DISPLAYED_RESULTS_PRIMARY_SUMMARY = 0;
    public static final int VALUE_DISPLAYED_RESULTS_PRIMARY_LEVEL_FREQUENCY = 1;
    public static final int VALUE_DISPLAYED_RESULTS_PRIMARY_ERROR_SUMMARY = 2;
    public static final int VALUE_DISPLAYED_RESULTS_SECONDARY_ERROR_SUMMARY = 3;
    public static final int VALUE_DISPLAYED_RESULTS_PRIMARY_BPV_FRAME_ERRORS = 4;
    public static final int VALUE_DISPLAYED_RESULTS_SECONDARY_BPV_FRAME_ERRORS = 5;
    public static final int VALUE_DISPLAYED_RESULTS_PRIMARY_CRC_ERRORS = 6;
    public static final int VALUE_DISPLAYED_RESULTS_SECONDARY_CRC_ERRORS = 7;
    public static final int VALUE_DISPLAYED_RESULTS_PRIMARY_ALARM_SECONDS = 8;
    public static final int VALUE_DISPLAYED_RESULTS_SECONDARY_ALARM_SECONDS = 9;
    public static final int VALUE_DISPLAYED_RESULTS_PRIMARY_PERFORMANCE = 10;
    public static final int VALUE_DISPLAYED_RESULTS_SECONDARY_PERFORMANCE = 11;
    public static final int VALUE_DISPLAYED_RESULTS_PRIMARY_CLOCK_FRAME_SLIPS = 12;
    public static final int VALUE_DISPLAYED_RESULTS_PRIMARY_TEST_PATTERN = 13;

    /**
     * Framing codes, matching the framing actuator's entries; isUnframed, isD3D4Frammed and
     * isEsfFraming compare against them.
     */
    public static final int FRAMING_UNFRAMED = 0;
    public static final int FRAMING_D3_D4 = 1;
    public static final int FRAMING_ESF = 2;

    public static final String KEY_T1_CONTROL_MODE = "T1 Control Mode";

    /**
     * Set to true by commandReceived once a loop-state command arrives while in a loopback mode,
     * and reset to false by setSendingLoopUp and setSendingLoopDown. measurementReceived copies
     * the instrument's loop state into loopbackLoopState only while this is true, so a sending
     * state is not overwritten by measurements that arrive before such a command.
     */
    private boolean loopbackReceived;
    private ListActuator loopbackLoopState;
    private LongActuator channel;
    private ListActuator txLbo;
    private ListActuator esfCode;

    public static final String KEY_STATE = "t1State";
    private ListActuator moduleState;

    private ListActuator emulationPanel;

    /**
     * The body does not create any actuators itself, yet it uses controlMode and channel. These
     * must already have been built by createActuators before super(TOPIC) returns, or the listener
     * and validator calls below would fail on null.
     */
    public T1MeasurementSettings() {
        super(TOPIC);
        // Any change of control mode drops the loop and marks the loopback state unknown (code 69,
        // shown with an empty label). On entering an emulate mode (14 or 15), it also switches the
        // result panel to page 0, the emulation results.
        controlMode.addValueListener(new ValueListener() {
            @Override
            public void valueChanged(ValueInterface vi) {
                T1MeasurementSettings.this.setLoopDown();
                T1MeasurementSettings.this.setLoopBackStateUnknown();
                if (T1MeasurementSettings.this.isEmulateMode()) {
                    resultPanel.send(0);
                }
            }
        });

        // T1 carries 24 channels, so only channel numbers 1 to 24 are accepted; the actuator
        // itself starts at 1.
        channel.setValidator(new RangeValidator(1L,24L));
    }

    /**
     * Builds the actuators first, because add needs them to exist, then registers them in this
     * order.
     */
    @Override
    protected void addAdditionalActuators() {
        createActuators();
        add(lineCode);
        add(testPattern);
        add(loopState);
        add(channel);
        add(controlMode);
        add(txLbo);
        add(framing);
        add(esfCode);
        add(loopbackLoopState);
        add(this.moduleState);
        add(emulationPanel);
    }

    /**
     * Builds the fourteen result pages as short label, long label and page code. Codes run 0 to 13
     * in array order, so each entry's position equals its code.
     */
    @Override
    protected Value[] getResultValues() {
        Value resultValues[] = new Value[] {
                Value.createValue(Text.Pri_Error, Text.Primary_Summary,
                        T1MeasurementSettings.VALUE_DISPLAYED_RESULTS_PRIMARY_SUMMARY),
                Value.createValue(Text.Pri + " " + Text.Lev_slash_Freq,
                        Text.Primary + " " + Text.Level_Frequency,
                        T1MeasurementSettings.VALUE_DISPLAYED_RESULTS_PRIMARY_LEVEL_FREQUENCY),
                Value.createValue(Text.Pri_Error,
                        Text.Primary_Error_Summary,
                        T1MeasurementSettings.VALUE_DISPLAYED_RESULTS_PRIMARY_ERROR_SUMMARY),
                Value.createValue(Text.Sec_Error,
                        Text.Secondary + " " + Text.Error_Summary,
                        T1MeasurementSettings.VALUE_DISPLAYED_RESULTS_SECONDARY_ERROR_SUMMARY),
                Value.createValue(Text.Pri + " " + Text.BPV_slash_Frame,
                        Text.Primary + " " + Text.BPV_and_Frame_Errors,
                        T1MeasurementSettings.VALUE_DISPLAYED_RESULTS_PRIMARY_BPV_FRAME_ERRORS),
                Value.createValue(Text.Sec + " " + Text.BPV_slash_Frame,
                        Text.Secondary + " " + Text.BPV_and_Frame_Errors,
                        T1MeasurementSettings.VALUE_DISPLAYED_RESULTS_SECONDARY_BPV_FRAME_ERRORS),
                Value.createValue(Text.Pri + " " + Text.CRC,
                        Text.Primary + " " + Text.CRC_Errors,
                        T1MeasurementSettings.VALUE_DISPLAYED_RESULTS_PRIMARY_CRC_ERRORS),
                Value.createValue(Text.Sec + " " + Text.CRC,
                        Text.Secondary + " " + Text.CRC_Errors,
                        T1MeasurementSettings.VALUE_DISPLAYED_RESULTS_SECONDARY_CRC_ERRORS),
                Value.createValue(Text.Pri + " " + Text.Alarm,
                        Text.Primary + " " + Text.Alarm_Seconds,
                        T1MeasurementSettings.VALUE_DISPLAYED_RESULTS_PRIMARY_ALARM_SECONDS),
                Value.createValue(Text.Sec + " " + Text.Alarm,
                        Text.Secondary + " " + Text.Alarm_Seconds,
                        T1MeasurementSettings.VALUE_DISPLAYED_RESULTS_SECONDARY_ALARM_SECONDS),
                Value.createValue(Text.Pri + " " + Text.Perform,
                        Text.Primary + " " + Text.Performance,
                        T1MeasurementSettings.VALUE_DISPLAYED_RESULTS_PRIMARY_PERFORMANCE),
                Value.createValue(Text.Sec + " " + Text.Perform,
                        Text.Secondary + " " + Text.Performance,
                        T1MeasurementSettings.VALUE_DISPLAYED_RESULTS_SECONDARY_PERFORMANCE),
                Value.createValue(Text.Pri + " " + Text.Clock,
                        Text.Primary + " " + Text.Clock_and_Frame_Slips,
                        T1MeasurementSettings.VALUE_DISPLAYED_RESULTS_PRIMARY_CLOCK_FRAME_SLIPS),
                Value.createValue(Text.Pri + " " + Text.Pattern,
                        Text.Primary + " " + Text.Test_Pattern,
                        T1MeasurementSettings.VALUE_DISPLAYED_RESULTS_PRIMARY_TEST_PATTERN) };
        return resultValues;
    }

    /**
     * Creates the settings' actuators; each entry pairs a display label with an integer code, and
     * list order sets display order rather than code order.
     */
    private void createActuators() {
        // Module power and self-test states, codes 0 to 4.
        moduleState = new ListActuator(TOPIC,KEY_STATE,Text.State,new Value[]{
            Value.createValue(Text.Off,0),
            Value.createValue(Text.On,1),
            Value.createValue(Text.ROM_Test,2),
            Value.createValue(Text.RAM_Test,3),
            Value.createValue(Text.Loop_Test,4)
        });
        lineCode = new ListActuator(TOPIC,T1MeasurementSettings.KEY_T1_LINE_CODE,
                Text.Line_Code, new Value[] { Value.createValue(Text.AMI, 0),
                        Value.createValue(Text.B8ZS, 1),
                        Value.createValue(Text.NA, 2) });
        // Listed in display order. All 0s has code 0 but comes after All 1s; the ordinary patterns
        // use codes up to 10, then 11 is alternating ones and zeroes and 12 is the unknown-pattern
        // entry.
        testPattern = new ListActuator(TOPIC,
                T1MeasurementSettings.KEY_T1_PATTERN, Text.Pattern,
                new Value[] { Value.createValue(Text._1_colon_7, 1),
                        Value.createValue(Text._2_in_8, 2),
                        Value.createValue(Text._3_in_24, 3),
                        Value.createValue(Text.All_1s, 4),
                        Value.createValue(Text.All_0s, 0),
                        Value.createValue(Text.QRSS, 5),
                        Value.createValue(Text.T1_DALY, 6),
                        Value.createValue(Text._55_Octet, 7),
                        Value.createValue(Text._2E15_1, 8),
                        Value.createValue(Text._2E20_1, 9),
                        Value.createValue(Text._2E23_1, 10),
                        Value.createValue(
                                Text.Alternating_n_1s_and_0s,
                                Text.Alternating_Ones_and_Zeroes,
                                T1MeasurementSettings.VALUE_TEST_PATTERN_ALTERNATING),
                        Value.createValue(
                                Text.Unknown_Pattern_live,
                                T1MeasurementSettings.VALUE_T1_UNKNOWN_PATTERN) });
        // Loop state the analyzer itself reports in emulate mode, limited to codes 0 and 1. It
        // shares its property key with loopbackLoopState below.
        loopState = new ListActuator(getTopic(),T1MeasurementSettings.KEY_T1_LOOP_STATE,
                "emulate loop state",new Value[]{Value.createValue(Text.Loop_Down,T1MeasurementSettings.VALUE_LOOP_DOWN_COMPLETED),
                Value.createValue(Text.Loop_Up,T1MeasurementSettings.VALUE_LOOP_UP_COMPLETED)});
        // Starts at channel 1; the constructor adds the 1 to 24 range check.
        channel = new LongActuator(TOPIC,T1MeasurementSettings.KEY_T1_CHANNEL,Text.Channel,1L);
        // Codes 0 to 16 follow the VALUE_T1_CONTROL_MODE constants in order, so the is...Mode
        // predicates and the setters below index into this list.
        controlMode = new ListActuator(TOPIC,
                "mode", Text.Control,
                new Value[] {
                        Value.createValue(Text.Full_T1_n_BERT,
                                0),
                        Value.createValue(Text.Channel_n_Bert,
                                1),
                        Value.createValue("EECT", 2),
                        Value.createValue(Text.CSU_n_Full_T1_BERT,
                                3),
                        Value.createValue(Text.CSU_n_Chan_BERT,
                                4), Value.createValue("CCT", 5),
                        Value.createValue(Text.NIU_n_Full_T1_BERT,
                                6),
                        Value.createValue(Text.NIU_n_Chan_BERT,
                                7), Value.createValue("NCT", 8),
                        Value.createValue(Text.Monitor_n_Full_T1,
                                9),
                        Value.createValue(Text.Monitor_n_Channel,
                                10), Value.createValue("MCT", 11),
                        Value.createValue("DIC", 12),
                        Value.createValue("DICT", 13),
                        Value.createValue(Text.Emulate_n_CSU, 14),
                        Value.createValue(Text.Emulate_n_NIU, 15),
                        Value.createValue(Text.Full_T1, 16) });
        txLbo = new ListActuator(TOPIC,
                T1MeasurementSettings.KEY_T1_TX_LBO, Text.TX_LBO,
                new Value[] { Value.createValue(Text.zero_db, 0),
                        Value.createValue(Text.minus_7_5_dB, 1),
                        Value.createValue(Text.minus_15_dB, 2) });
        framing = new ListActuator(TOPIC,
                T1MeasurementSettings.KEY_T1_FRAMING, Text.Framing,
                new Value[] { Value.createValue(Text.Unframed, 0),
                        Value.createValue(Text.D3_slash_D4, 1),
                        Value.createValue(Text.ESF, 2) });

        // ESF datalink (code 1) is listed before in-band (code 0).
        esfCode = new ListActuator(TOPIC,
                T1MeasurementSettings.KEY_T1_ESF_CODE, Text.Loop_Code,
                new Value[] {
                        Value.createValue(Text.ESF_Datalink, 1),
                        Value.createValue(Text.In_dash_band, 0), });
        // Alarm or error to inject, codes 0 to 8 taken from the VALUE_T1_CONTROL constants.
        injectType = new ListActuator(
                TOPIC,
                T1MeasurementSettings.KEY_T1_INJECT_TYPE,
                Text.Alarm_slash_Error,
                new Value[] {
                        Value.createValue(Text.Loss_of_Signal,
                                Text.Loss_of_Signal_Alarm,
                                T1MeasurementSettings.VALUE_T1_CONTROL_LOSS_OF_SIGNAL),
                        Value.createValue(Text.Loss_of_Frame,
                                Text.Loss_of_Frame_Alarm,
                                T1MeasurementSettings.VALUE_T1_CONTROL_LOSS_OF_FRAME),
                        Value.createValue(Text.Yellow,
                                Text.Yellow_Alarm,
                                T1MeasurementSettings.VALUE_T1_CONTROL_YELLOW_ALARM),
                        Value.createValue(Text.AIS, Text.AIS_Alarm,
                                T1MeasurementSettings.VALUE_T1_CONTROL_AIS_ALARM),
                        Value.createValue(Text.Idle, Text.Idle_Alarm,
                                T1MeasurementSettings.VALUE_T1_CONTROL_IDLE_ALARM),
                        Value.createValue(Text.BPV, Text.BPV_Error,
                                T1MeasurementSettings.VALUE_T1_CONTROL_BPV_ERROR),
                        Value.createValue(Text.Frame, Text.Frame_Error,
                                T1MeasurementSettings.VALUE_T1_CONTROL_FRAME_ERROR),
                        Value.createValue(Text.CRC, Text.CRC_Error,
                                T1MeasurementSettings.VALUE_T1_CONTROL_CRC_ERROR),
                        Value.createValue(Text.Pattern,
                                Text.Pattern_Error,
                                T1MeasurementSettings.VALUE_T1_CONTROL_PATTERN_ERROR)});
        // Far-end loop progress during loopback modes. Besides the completed, pre-existing and
        // timeout states, it holds the two sending states and an unknown state with an empty
        // label, which the constructor's listener selects on every mode change.
        loopbackLoopState = new ListActuator(TOPIC,
                T1MeasurementSettings.KEY_T1_LOOP_STATE,
                "loopback loop state", new Value[] {
                        Value.createValue(Text.Loop_Down_Completed,
                                T1MeasurementSettings.VALUE_LOOP_DOWN_COMPLETED),
                        Value.createValue(Text.Loop_Up_Completed,
                                T1MeasurementSettings.VALUE_LOOP_UP_COMPLETED),
                        Value.createValue(Text.Pre_existing_Loop,
                                T1MeasurementSettings.VALUE_PRE_EXISTING_LOOP),
                        Value.createValue(Text.Timeout,
                                T1MeasurementSettings.VALUE_LOOP_TIMEOUT),
                        Value.createValue(Text.Sending_Loop_Up,
                                T1MeasurementSettings.VALUE_SENDING_LOOP_UP),
                        Value.createValue(Text.Sending_Loop_Down,
                                T1MeasurementSettings.VALUE_SENDING_LOOP_DOWN),
                        Value.createValue("",
                                T1MeasurementSettings.VALUE_LOOP_BACK_STATE_UNKNOWN) });
        emulationPanel = new ListActuator(TOPIC_DISPLAY,T1MeasurementSettings.KEY_T1_EMULATION_RESULTS,
                Text.Results,new Value[] {Value.createValue(Text.Emulation, Text.Emulation_Results,
                        T1MeasurementSettings.VALUE_DISPLAYED_RESULTS_EMULATE_RESULTS),
                        Value.createValue(Text.Pri_Error,
                                Text.Primary_Error_Summary,
                                T1MeasurementSettings.VALUE_DISPLAYED_RESULTS_EMULATE_PRIMARY_ERROR_SUMMARY)});
        // Choosing a page here forwards its code to the result panel, so the panel follows the
        // emulation page selection.
        emulationPanel.addValueListener(new ValueListener() {
            @Override
            public void valueChanged(ValueInterface vi) {
                T1MeasurementSettings.this.resultPanel.send(vi.intValue());
            }
        });
    }

    /**
     * Does nothing in stub mode. Otherwise the measurement must be a T1Measurement, or the cast
     * throws ClassCastException.
     */
    @Override
    public void measurementReceived(Measurement measurement) {
        logger.debug("T1Measurement received.");

        if (RuntimeConfiguration.runningInStubMode()) {
            return;
        }
        T1Measurement t1Measurement = (T1Measurement) measurement;

        // Status indicator 0 drives the pulse display.
        setPulses(t1Measurement.getCurrentStatusIndicator(0));

        // Loopback and emulate modes do not overlap (3 to 8 versus 14 and 15), so at most one
        // loop-state actuator is updated per measurement.
        if (isLoopbackMode()) {
            logger.debug("Setting loopback loop state to "
                    + t1Measurement.getLoopState());
            // Until a loop-state command has arrived since the last setSendingLoopUp or
            // setSendingLoopDown, the sending state shown in loopbackLoopState stays in place.
            if (loopbackReceived) {
                loopbackLoopState.setValue(t1Measurement.getLoopState());
                logger.debug("Loopback loop state set to "
                        + loopbackLoopState.toString());
            }
        } else if (isEmulateMode()) {
            logger.debug("Setting self loop state to "
                    + t1Measurement.getLoopState());
            loopState.setValue(t1Measurement.getLoopState());
            logger.debug("Self loop state set to " + loopState.toString());
        }
        // An unknown pattern reported by the instrument is answered by publishing the current
        // pattern selection again.
        if (t1Measurement.getTestPattern() == VALUE_T1_UNKNOWN_PATTERN) {
            testPattern.send();
        }
    }

    /**
     * Selections are captured before super.commandReceived applies the command, because afterwards
     * they may already hold the command's values. These earlier values are what gets re-sent
     * below.
     */
    @Override
    public void commandReceived(Command command) {
        int testPatternValue = testPattern.getSelectedValue().intValue();
        int lineCodeValue = lineCode.getSelectedValue().intValue();

        // A command that carries the loop-state property while in a loopback mode allows later
        // measurements to update loopbackLoopState.
        if (command.propertyExists(loopState.getPropertyName())) {
            if (isLoopbackMode() && !loopbackReceived) {
                loopbackReceived = true;
            }
        }
        super.commandReceived(command);

        // An unknown pattern or N/A line code is answered by re-sending the previous selection
        if (newTestPatternUnknown(command)) {
            // Example: with QRSS (5) and AMI (0) selected, a command setting pattern 12 and line
            // code 2 makes this send 5 and then 0. If that command set B8ZS (1) instead, only 5 is
            // sent and B8ZS is kept.
            testPattern.send(testPatternValue);

            if (!newLineCodeB8ZS(command)) {
                lineCode.send(lineCodeValue);
            }
        } else if (newLineCodeNA(command, VALUE_LINE_CODE_NA)) {
            // Reached only when the pattern is not unknown; an N/A line code on its own restores
            // the previous line code.
            lineCode.send(lineCodeValue);
        }

    }

    /**
     * Selects B8ZS, code 1.
     */
    public void setLineCodeB8ZS() {
        lineCode.setValue(1);

    }
    
    /**
     * True only if the command carries the pattern property with a value that parses to 12. A null
     * value gives false, and a non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    private boolean newTestPatternUnknown(Command command) {
        boolean returnSet = false;
        if(command.propertyExists(testPattern.getPropertyName())) {
            String property = command.getProperty(testPattern.getPropertyName());
            if(property != null 
                    && Integer.parseInt(property) == VALUE_T1_UNKNOWN_PATTERN) {
                returnSet = true;
            }
        }
        
        return returnSet;
    }
 
    /**
     * Same check as newTestPatternUnknown, but for line code 1 (B8ZS); it has the same null and
     * parse behaviour.
     */
    private boolean newLineCodeB8ZS(Command command) {
        boolean returnSet = false;
        if(command.propertyExists(lineCode.getPropertyName())) {
            String property = command.getProperty(lineCode.getPropertyName());
            if(property != null 
                    && Integer.parseInt(property) == VALUE_LINE_CODE_B8ZS) {
                returnSet = true;
            }
        }
        
        return returnSet;
    }
    /**
     * Shows the sending-loop-up state and clears loopbackReceived, so measurements stop
     * overwriting it until the next loop-state command arrives in loopback mode.
     */
    public void setSendingLoopUp() {
        loopbackLoopState.setValue(VALUE_SENDING_LOOP_UP);
        loopbackReceived = false;
    }

    /**
     * Same as setSendingLoopUp, for the sending-loop-down code.
     */
    public void setSendingLoopDown() {
        loopbackLoopState.setValue(VALUE_SENDING_LOOP_DOWN);
        loopbackReceived = false;
    }

    /**
     * True when the self loop state is 1, loop up.
     */
    public boolean isLoopUp() {
        return loopState.intValue() == 1;
    }

    public ListActuator getLoopState() {
        return loopState;
    }

    /**
     * Publishes a loop-down request (code 0) on loopState; sendLoopUp publishes 1.
     */
    public void sendLoopDown() {
        loopState.send(0);
    }

    public void sendLoopUp() {
        loopState.send(1);
    }

    /**
     * Code 69 is the empty-labelled entry; it is called from the control-mode listener.
     */
    private void setLoopBackStateUnknown() {
        loopbackLoopState.setValue(VALUE_LOOP_BACK_STATE_UNKNOWN);
    }

    public LongActuator getChannel() {
        return channel;
    }

    public ListActuator getTxLbo() {
        return txLbo;
    }

    public boolean isEsfFraming() {
        return framing.intValue() == FRAMING_ESF;
    }

    public ListActuator getEsfCode() {
        return esfCode;
    }

    /**
     * Monitor modes are codes 9, 10 and 11.
     */
    public boolean isMonitorMode() {
        int controlModeValue = controlMode.intValue();
        return controlModeValue == VALUE_T1_CONTROL_MODE_MONITOR_CHANNEL_BERT
                || controlModeValue == VALUE_T1_CONTROL_MODE_MONITOR_FULL_T1_BERT
                || controlModeValue == VALUE_T1_CONTROL_MODE_MONITOR_CHANNEL_TONE;
    }

    /**
     * Codes 0 to 4 are alarms. Codes 5 to 8 (BPV, frame, CRC and pattern errors) return false, as
     * do codes outside 0 to 8.
     */
    public boolean isAlarmType(int type) {
        return type == T1MeasurementSettings.VALUE_T1_CONTROL_AIS_ALARM
                || type == T1MeasurementSettings.VALUE_T1_CONTROL_IDLE_ALARM
                || type == T1MeasurementSettings.VALUE_T1_CONTROL_LOSS_OF_SIGNAL
                || type == T1MeasurementSettings.VALUE_T1_CONTROL_LOSS_OF_FRAME
                || type == T1MeasurementSettings.VALUE_T1_CONTROL_YELLOW_ALARM;

    }

    /**
     * Covers only the channel BERT modes 1, 4, 7 and 10; channel tone modes and drop-and-insert
     * modes return false.
     */
    public boolean isChannelMode() {
        int controlModeValue = controlMode.intValue();
        return controlModeValue == VALUE_T1_CONTROL_MODE_END_TO_END_CHANNEL_BERT
                || controlModeValue == VALUE_T1_CONTROL_MODE_CSU_CHANNEL_BERT
                || controlModeValue == VALUE_T1_CONTROL_MODE_MONITOR_CHANNEL_BERT
                || controlModeValue == VALUE_T1_CONTROL_MODE_NIU_CHANNEL_BERT;
    }

    public boolean isDelayMode() {
        return controlMode.intValue() == VALUE_T1_CONTROL_MODE_DELAY_FULL_T1;
    }

    /**
     * CSU and NIU modes, codes 3 to 8, across all three test types.
     */
    public boolean isLoopbackMode() {
        int controlModeValue = controlMode.intValue();
        return controlModeValue == VALUE_T1_CONTROL_MODE_CSU_CHANNEL_BERT
                || controlModeValue == VALUE_T1_CONTROL_MODE_CSU_CHANNEL_TONE
                || controlModeValue == VALUE_T1_CONTROL_MODE_CSU_FULL_T1_BERT
                || controlModeValue == VALUE_T1_CONTROL_MODE_NIU_CHANNEL_BERT
                || controlModeValue == VALUE_T1_CONTROL_MODE_NIU_CHANNEL_TONE
                || controlModeValue == VALUE_T1_CONTROL_MODE_NIU_FULL_T1_BERT;
    }

    /**
     * Codes 14 and 15.
     */
    public boolean isEmulateMode() {
        int controlModeValue = controlMode.intValue();
        return controlModeValue == VALUE_T1_CONTROL_MODE_EMULATE_CSU
                || controlModeValue == VALUE_T1_CONTROL_MODE_EMULATE_NIU;
    }

    /**
     * Codes 0 to 2.
     */
    public boolean isEndToEndMode() {
        int controlModeValue = controlMode.intValue();
        return controlModeValue == VALUE_T1_CONTROL_MODE_END_TO_END_CHANNEL_BERT
                || controlModeValue == VALUE_T1_CONTROL_MODE_END_TO_END_CHANNEL_TONE
                || controlModeValue == VALUE_T1_CONTROL_MODE_END_TO_END_FULL_T1_BERT;
    }

    /**
     * Has the same effect as setDelayFullT1Mode: both select code 16.
     */
    public void setDelayMode() {
        controlMode
                .setValue(T1MeasurementSettings.VALUE_T1_CONTROL_MODE_DELAY_FULL_T1);
    }

    public void setEmulateCsuMode() {
        controlMode
                .setValue(T1MeasurementSettings.VALUE_T1_CONTROL_MODE_EMULATE_CSU);
    }

    public void setEndToEndChannelBertMode() {
        controlMode
                .setValue(T1MeasurementSettings.VALUE_T1_CONTROL_MODE_END_TO_END_CHANNEL_BERT);
    }

    public void setCsuChannelBertMode() {
        controlMode
                .setValue(T1MeasurementSettings.VALUE_T1_CONTROL_MODE_CSU_CHANNEL_BERT);
    }

    public void setEmulateNiuMode() {
        controlMode
                .setValue(T1MeasurementSettings.VALUE_T1_CONTROL_MODE_EMULATE_NIU);
    }

    /**
     * Selects code 11.
     */
    public void setTestPatternAlternating() {
        testPattern.setValue(VALUE_TEST_PATTERN_ALTERNATING);
    }

    public void setMonitorFullT1BertMode() {
        controlMode
                .setValue(T1MeasurementSettings.VALUE_T1_CONTROL_MODE_MONITOR_FULL_T1_BERT);

    }

    public void setDelayFullT1Mode() {
        controlMode
                .setValue(T1MeasurementSettings.VALUE_T1_CONTROL_MODE_DELAY_FULL_T1);
    }

    public void setFraming_unframed() {
        framing.setValue(FRAMING_UNFRAMED);
    }

    public void setFraming_ESF() {
        framing.setValue(T1MeasurementSettings.FRAMING_ESF);
    }

    public void setFraming_D3_D4() {
        framing.setValue(T1MeasurementSettings.FRAMING_D3_D4);
    }

    /**
     * Marks the far-end loop as already present, code 2.
     */
    public void setPreExistingLoop() {
        loopbackLoopState.setValue(T1MeasurementSettings.VALUE_PRE_EXISTING_LOOP);
    }

    public ListActuator getLoopbackLoopState() {
        return loopbackLoopState;
    }

    public void setLoopUpCompleted() {
        loopbackLoopState.setValue(T1MeasurementSettings.VALUE_LOOP_UP_COMPLETED);
    }

    public void setLoopTimeout() {
        loopbackLoopState.setValue(T1MeasurementSettings.VALUE_LOOP_TIMEOUT);
    }

    /**
     * These checks compare loopbackLoopState against the sending and unknown codes 91, 92 and 69.
     */
    public boolean isSendingLoopUp() {
        return loopbackLoopState.intValue() == T1MeasurementSettings.VALUE_SENDING_LOOP_UP;
    }

    public boolean isSendingLoopDown() {
        return loopbackLoopState.intValue() == VALUE_SENDING_LOOP_DOWN;
    }

    public boolean isLoopBackStateUnkown() {
        return loopbackLoopState.intValue() == VALUE_LOOP_BACK_STATE_UNKNOWN;
    }

    /**
     * Selects code 2; when a command sets this value, commandReceived re-sends the earlier line
     * code.
     */
    public void setLineCodeNA() {
        lineCode.setValue(T1MeasurementSettings.VALUE_LINE_CODE_NA);
    }


    /**
     * Builds the shared object on first use and returns the same one afterwards, unless
     * setInstance has replaced it. Setting null makes the next call build a new one.
     */
    public static T1MeasurementSettings instance() {
        if (instance == null) {
            instance = new T1MeasurementSettings();
        }
        return instance;
    }

    public static void setInstance(T1MeasurementSettings instance) {
        T1MeasurementSettings.instance = instance;
    }

    /**
     * Framing tests compare against codes 0 and 1 here; isEsfFraming tests 2.
     */
    public boolean isUnframed() {
        return framing.intValue() == FRAMING_UNFRAMED;
    }

    public boolean isD3D4Frammed() {
        return framing.intValue() == FRAMING_D3_D4;
    }

    /**
     * These read injectType, built in createActuators: frame error is code 6 and CRC error is code
     * 7.
     */
    public boolean isFrameError() {
        return injectType.intValue() == VALUE_T1_CONTROL_FRAME_ERROR;
    }

    public boolean isCRCError() {
        return injectType.intValue() == VALUE_T1_CONTROL_CRC_ERROR;
    }
    
    public ListActuator getModuleState() {
        return moduleState;
    }

    public ListActuator getEmulationPanel() {
        return emulationPanel;
    }
}
