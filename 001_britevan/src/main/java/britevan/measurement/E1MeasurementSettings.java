/*
 * Holds the E1 analyzer's settings as actuators under the "e1Analyzer" topic, together with the
 * integer codes for control modes, line codes, framing, test patterns, inject types and result
 * views. addAdditionalActuators builds the actuators through createActuators and then registers
 * them, and the query methods compare the selected integer of an actuator against these codes.
 * measurementReceived and commandReceived react to traffic: a measurement that reports the unknown
 * pattern makes the pattern actuator send again, and a command that selects the unknown pattern or
 * the NA line code is undone by resending the earlier selections. instance() creates one shared
 * object on first use, and setInstance can replace it.
 */
package britevan.measurement;

import britevan.gui.valueobject.Value;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.RuntimeConfiguration;
import britevan.util.Text;

/**
 * E1 measurement settings.
 */
public class E1MeasurementSettings extends CommonBackhaulMeasurementSettings
{
  /* logger */
  private final static Logger _logger = LogManager.getLogger(E1MeasurementSettings.class);

  /**
   * Shared object handed out by instance(); it stays null until the first instance() call or until
   * setInstance stores a value.
   */
  private static E1MeasurementSettings instance;

  /* available topics */
  public static final String TOPIC = "e1Analyzer";
  public static final String TOPIC_DISPLAY = "display.e1Analyzer";
  
  /**
   * Property keys for the three actuators that only this class creates, all under TOPIC.
   */
  private static final String KEY_INVERTED_PATTERN = "invertPattern";
  private static final String KEY_TS_NUM = "tsNum";
  private static final String KEY_MONITOR_SOURCE = "monSrc";

  public static final String KEY_STATE = "e1State";

  /* control modes */
  public static final int VALUE_END_TO_END_FULL_E1 = 0;
  /**
   * Control mode codes 0 to 8. The mode predicates group them as follows: channel modes are 1, 2,
   * 4, 5, 6 and 7; monitor modes are 3, 4 and 5; delay is 8 alone.
   */
  public static final int VALUE_END_TO_END_CHANNEL = 1;
  public static final int VALUE_END_TO_END_CHANNEL_TONE = 2;
  public static final int VALUE_MONITOR_FULL_E1 = 3;
  public static final int VALUE_MONITOR_CHANNEL = 4;
  public static final int VALUE_MONITOR_CHANNEL_TONE = 5;
  public static final int VALUE_DROP_AND_INSERT_CHANNEL = 6;
  public static final int VALUE_DROP_AND_INSERT_CHANNEL_TONE = 7;
  public static final int VALUE_DELAY = 8;

  /* line code */
  public static final int VALUE_LINE_CODE_NA = 2;
  /**
   * Codes are declared in reverse, but createActuators lists AMI, HDB3 and NA in that order, so
   * each code equals its list position. commandReceived treats NA (2) as a selection to revert.
   */
  public static final int VALUE_LINE_CODE_HDB3 = 1;
  public static final int VALUE_LINE_CODE_AMI = 0;

  /* e1 alarm/error types */
  public static int VALUE_E1_LOSS_OF_SIGNAL = 0x1;
  /**
   * Inject codes 1 to 12. isAlarmType counts 1 through 6 as alarms, and 7 through 12 fall outside
   * it as errors.
   */
  public static int VALUE_E1_LOSS_OF_FRAME = 0x2;
  public static int VALUE_E1_FAS_DISTANT_ALARM = 0x3;
  public static int VALUE_E1_MFAS_DISTANT_ALARM = 0x4;
  public static int VALUE_E1_AIS_ALARM = 0x5;
  public static int VALUE_E1_TS_16_AIS_ALARM = 0x6;
  public static int VALUE_E1_BPV_ERROR = 0x7;
  public static int VALUE_E1_FAS_ERROR = 0x8;
  public static int VALUE_E1_MFAS_ERROR = 0x9;
  public static int VALUE_E1_CRC4_ERROR = 0xa;
  public static int VALUE_E1_FEB_ERROR = 0xb;
  public static int VALUE_E1_PATTERN_ERROR = 0xc;

  /**
   * Codes for the invertedPattern choice, 0 for normal and 1 for inverted.
   */
  private static final int VALUE_INVERT_NO = 0;
  private static final int VALUE_INVERT_YES = 1;

  /**
   * All three stay null until createActuators runs, so their getters return null before that.
   */
  private ListActuator invertedPattern;
  private LongActuator timeslot;
  private ListActuator monitorSource;

  // Framing
  public static final int VALUE_FRAMING_UNFRAMED = 0;
  /**
   * Framing codes 0 to 4, in the same order createActuators lists them.
   */
  public static final int VALUE_FRAMING_PCM30 = 1;
  public static final int VALUE_FRAMING_PCM30_AND_CRC4 = 2;
  public static final int VALUE_FRAMING_PCM31 = 3;
  public static final int VALUE_FRAMING_PCM31_AND_CRC4 = 4;

  /* pattern types */
  public static final int VALUE_TEST_PATTERN_2E61 = 0;
  /**
   * Pattern codes 0 to 12. Code 12, the unknown pattern, triggers the resend and revert logic in
   * measurementReceived and commandReceived.
   */
  public static final int VALUE_TEST_PATTERN_2E91 = 1;
  public static final int VALUE_TEST_PATTERN_2E111 = 2;
  public static final int VALUE_TEST_PATTERN_2E151 = 3;
  public static final int VALUE_TEST_PATTERN_2E201 = 4;
  public static final int VALUE_TEST_PATTERN_QRSS = 5;
  public static final int VALUE_TEST_PATTERN_2E231 = 6;
  public static final int VALUE_TEST_PATTERN_ALL0S = 7;
  public static final int VALUE_TEST_PATTERN_1_7 = 8;
  public static final int VALUE_TEST_PATTERN_1_3 = 9;
  public static final int VALUE_TEST_PATTERN_1_1 = 10;
  public static final int VALUE_TEST_PATTERN_ALL1S = 11;
  public static final int VALUE_TEST_PATTERN_UNKNOWN = 12;

  /* Displayed Results Types */
  public static final int VALUE_DISPLAYED_RESULTS_PRIMARY_SUMMARY = 0;
  /**
   * Codes for result views. getResultValues offers them in its own order, not by number.
   */
  public static final int VALUE_DISPLAYED_RESULTS_PRIMARY_ERROR_SUMMARY = 1;
  public static final int VALUE_DISPLAYED_RESULTS_PRIMARY_LEVEL_FREQUENCY = 2;
  public static final int VALUE_DISPLAYED_RESULTS_PRIMARY_BPV_FAS_ERRORS = 3;
  public static final int VALUE_DISPLAYED_RESULTS_PRIMARY_MFAS_ERRORS = 4;
  public static final int VALUE_DISPLAYED_RESULTS_PRIMARY_CRC_EBITS = 5;
  public static final int VALUE_DISPLAYED_RESULTS_PRIMARY_ALARM_SECONDS = 6;
  public static final int VALUE_DISPLAYED_RESULTS_PRIMARY_PERFORMANCE = 7;
  public static final int VALUE_DISPLAYED_RESULTS_PRIMARY_CLOCK_FRAME_SLIPS = 8;
  public static final int VALUE_DISPLAYED_RESULTS_PRIMARY_TEST_PATTERN = 9;
  public static final int VALUE_DISPLAYED_RESULTS_PRIMARY_VF_CHANNEL_ACCESS = 10;
  public static final int VALUE_DISPLAYED_RESULTS_PRIMARY_30_CHANNEL_SIGNALING = 11;
  public static final int VALUE_DISPLAYED_RESULTS_SECONDARY_SUMMARY = 12;
  public static final int VALUE_DISPLAYED_RESULTS_SECONDARY_ERROR_SUMMARY = 13;
  public static final int VALUE_DISPLAYED_RESULTS_SECONDARY_BPV_FRAME_ERRORS = 14;
  public static final int VALUE_DISPLAYED_RESULTS_SECONDARY_CRC_ERRORS = 15;
  public static final int VALUE_DISPLAYED_RESULTS_SECONDARY_ALARM_SECONDS = 16;
  public static final int VALUE_DISPLAYED_RESULTS_SECONDARY_PERFORMANCE = 17;


  /**
   * Registers the settings under TOPIC through the superclass constructor.
   */
  public E1MeasurementSettings()
  {
    super(TOPIC);
  }


  /* For handling the test parameters added to the E1 Analyzer */
  protected void addAdditionalActuators()
  {
    // Must run first, because every add below passes a field that is null until createActuators
    // assigns it.
    createActuators();

    add(controlMode);
    add(lineCode);
    add(framing);
    add(invertedPattern);
    add(testPattern);
    add(injectType); //alarm & error types
    add(monitorSource);
    add(timeslot);
  }

  /**
   * Each entry pairs a short label, a long label and a view code. The order mixes primary and
   * secondary views: for example, level/frequency (2) comes before error summary (1). Both CRC4
   * entries share the same short label and differ only by the Primary or Secondary prefix on the
   * long label.
   */
  protected Value[] getResultValues()
  {
    return new Value[]
        {
        Value.createValue(Text.Pri_Summary,Text.Primary_Summary,VALUE_DISPLAYED_RESULTS_PRIMARY_SUMMARY), 
        Value.createValue(Text.Pri + " " +Text.Lev_slash_Freq,Text.Primary + " " + Text.Level_Frequency,VALUE_DISPLAYED_RESULTS_PRIMARY_LEVEL_FREQUENCY),
        Value.createValue(Text.Pri_Error,Text.Primary_Error_Summary,VALUE_DISPLAYED_RESULTS_PRIMARY_ERROR_SUMMARY),
        Value.createValue(Text.Sec_Error,Text.Secondary + " " + Text.Error_Summary,VALUE_DISPLAYED_RESULTS_SECONDARY_ERROR_SUMMARY),
        Value.createValue(Text.BPV_andSymbol_FAS,Text.Primary + " " + Text.BPV_andSymbol_FAS,VALUE_DISPLAYED_RESULTS_PRIMARY_BPV_FAS_ERRORS),
        Value.createValue(Text.BPV_slash_FAS_Err,Text.Secondary + " " + Text.BPV_andSymbol_FAS,VALUE_DISPLAYED_RESULTS_SECONDARY_BPV_FRAME_ERRORS),
        Value.createValue(Text.CRC4_andSymbol_EBit,Text.Primary + " " + Text.CRC4_andSymbol_EBit,VALUE_DISPLAYED_RESULTS_PRIMARY_CRC_EBITS),
        Value.createValue(Text.CRC4_andSymbol_EBit,Text.Secondary + " " + Text.CRC4_andSymbol_EBit,VALUE_DISPLAYED_RESULTS_SECONDARY_CRC_ERRORS),
        Value.createValue(Text.Pri + " "+ Text.Alarm,Text.Primary + " " + Text.Alarm_Seconds,VALUE_DISPLAYED_RESULTS_PRIMARY_ALARM_SECONDS),
        Value.createValue(Text.Sec + " "+ Text.Alarm,Text.Secondary + " " + Text.Alarm_Seconds,VALUE_DISPLAYED_RESULTS_SECONDARY_ALARM_SECONDS),
        Value.createValue(Text.Pri + " " + Text.Perform,Text.Primary + " " + Text.Performance,VALUE_DISPLAYED_RESULTS_PRIMARY_PERFORMANCE),
        Value.createValue(Text.Sec + " " + Text.Perform,Text.Secondary + " " + Text.Performance,VALUE_DISPLAYED_RESULTS_SECONDARY_PERFORMANCE),
        Value.createValue(Text.Pri + " " + Text.Clock,Text.Primary + " " + Text.Clock_and_Frame_Slips,VALUE_DISPLAYED_RESULTS_PRIMARY_CLOCK_FRAME_SLIPS),
        Value.createValue(Text.Pri + " " + Text.Pattern,Text.Primary + " " + Text.Test_Pattern,VALUE_DISPLAYED_RESULTS_PRIMARY_TEST_PATTERN)
        };
  }

  /**
   * True only for codes 3, 4 and 5. The channel monitor modes 4 and 5 also make isChannelMode
   * true.
   */
  public boolean isMonitorMode()
  {
    int intValue = controlMode.intValue();
    return (intValue == E1MeasurementSettings.VALUE_MONITOR_CHANNEL || 
            intValue == E1MeasurementSettings.VALUE_MONITOR_CHANNEL_TONE ||
            intValue == E1MeasurementSettings.VALUE_MONITOR_FULL_E1);
  }

  /**
   * Depends only on its argument, not on any actuator. Codes 1 to 6 return true; the error codes 7
   * to 12 and any other integer return false.
   */
  public boolean isAlarmType(int alarmType)
  {
    if ((alarmType == VALUE_E1_LOSS_OF_SIGNAL)
        || (alarmType == VALUE_E1_LOSS_OF_FRAME)
        || (alarmType == VALUE_E1_FAS_DISTANT_ALARM)
        || (alarmType == VALUE_E1_MFAS_DISTANT_ALARM)
        || (alarmType == VALUE_E1_AIS_ALARM)
        || (alarmType == VALUE_E1_TS_16_AIS_ALARM)) {
      return true;
    }
    return false;
  }


  /**
   * True for 1, 2, 4, 5, 6 and 7. False for the full-E1 modes 0 and 3 and for delay 8. Each
   * comparison reads controlMode again.
   */
  public boolean isChannelMode()
  {
    if (
        ((controlMode.intValue() == E1MeasurementSettings.VALUE_DROP_AND_INSERT_CHANNEL)
      || (controlMode.intValue() == E1MeasurementSettings.VALUE_DROP_AND_INSERT_CHANNEL_TONE)
      || (controlMode.intValue() == E1MeasurementSettings.VALUE_MONITOR_CHANNEL)
      || (controlMode.intValue() == E1MeasurementSettings.VALUE_MONITOR_CHANNEL_TONE)
      || (controlMode.intValue() == E1MeasurementSettings.VALUE_END_TO_END_CHANNEL)
      || (controlMode.intValue() == E1MeasurementSettings.VALUE_END_TO_END_CHANNEL_TONE)) 
       )
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public boolean isDelayMode()
  {
    return controlMode.intValue() == E1MeasurementSettings.VALUE_DELAY;
  }


  /**
   * Always false for E1, whatever controlMode holds.
   */
  public boolean isLoopbackMode()
  {
    return false;
  }

  /**
   * Always false for E1, whatever controlMode holds.
   */
  public boolean isEmulateMode()
  {
    return false;
  }


  /**
   * Assigns every actuator that addAdditionalActuators registers, including the inherited
   * controlMode, lineCode, framing, testPattern and injectType.
   */
  private void createActuators()
  {
    /* Actuator creation */
    monitorSource = new ListActuator(TOPIC, KEY_MONITOR_SOURCE, 
                                     Text.Monitor, 
                                     new Value[] {
                                       Value.createValue(Text.Primary, 0),
                                       Value.createValue(Text.Secondary, 1),
                                       Value.createValue(Text.Both, 2)
                                     });

    
    // Uses the property name "mode" and lists the values in code order 0 to 8, so each list
    // position matches its code.
    controlMode = new ListActuator(getTopic(), "mode", 
                                   Text.Control, 
                                   new Value[] {
        Value.createValue(Text.Full_E1_n_BERT, VALUE_END_TO_END_FULL_E1),
        Value.createValue(Text.Hard_Loop_slash_End_End_Channel_BERT, VALUE_END_TO_END_CHANNEL),
        Value.createValue(Text.Hard_Loop_slash_End_End_Channel_Tone, VALUE_END_TO_END_CHANNEL_TONE),
        Value.createValue(Text.Monitor_n_Full_E1, VALUE_MONITOR_FULL_E1),
        Value.createValue(Text.Monitor_Channel, VALUE_MONITOR_CHANNEL),
        Value.createValue(Text.Monitor_Channel_Tone, VALUE_MONITOR_CHANNEL_TONE),
        Value.createValue(Text.Drop_and_Insert_Channel, VALUE_DROP_AND_INSERT_CHANNEL),
        Value.createValue(Text.Drop_and_Insert_Channel_Tone, VALUE_DROP_AND_INSERT_CHANNEL_TONE),
        Value.createValue(Text.Delay, VALUE_DELAY),
    });
    
    
    // The list order AMI, HDB3, NA gives positions 0, 1 and 2, matching the declared codes.
    lineCode = new ListActuator(TOPIC, "lineCoding",
                                Text.Line_Code,
                                new Value[] {
        Value.createValue(Text.AMI, VALUE_LINE_CODE_AMI),
        Value.createValue(Text.HDB3, VALUE_LINE_CODE_HDB3),
        Value.createValue(Text.NA, VALUE_LINE_CODE_NA),
    });

    /* Framing values */
    framing = new ListActuator(TOPIC, "frameFormat", 
                               Text.Framing,
                               new Value[] {
        Value.createValue(Text.Unframed, VALUE_FRAMING_UNFRAMED),
        Value.createValue(Text.PCM30, VALUE_FRAMING_PCM30),
        Value.createValue(Text.PCM30_n_plus_CRC4, VALUE_FRAMING_PCM30_AND_CRC4),
        Value.createValue(Text.PCM31, VALUE_FRAMING_PCM31),
        Value.createValue(Text.PCM31_n_plus_CRC4, VALUE_FRAMING_PCM31_AND_CRC4),
    });

    /* Test pattern values */
    testPattern = new ListActuator(TOPIC, "testPattern",
                                   Text.Pattern,
                                   new Value[] 
        {
          Value.createValue(Text._2E6_1, VALUE_TEST_PATTERN_2E61),
          Value.createValue(Text._2E9_1, VALUE_TEST_PATTERN_2E91),
          Value.createValue(Text._2E11_1, VALUE_TEST_PATTERN_2E111),
          Value.createValue(Text._2E15_1, VALUE_TEST_PATTERN_2E151),
          Value.createValue(Text._2E20_1, VALUE_TEST_PATTERN_2E201),
          Value.createValue(Text.QRSS, VALUE_TEST_PATTERN_QRSS),
          Value.createValue(Text._2E23_1, VALUE_TEST_PATTERN_2E231),
          Value.createValue(Text.All_0s,VALUE_TEST_PATTERN_ALL0S),
          Value.createValue(Text._1_colon_7,VALUE_TEST_PATTERN_1_7),
          Value.createValue(Text._1_colon_3,VALUE_TEST_PATTERN_1_3),
          Value.createValue(Text._1_colon_1,VALUE_TEST_PATTERN_1_1),
          Value.createValue(Text.All_1s,VALUE_TEST_PATTERN_ALL1S),
          Value.createValue(Text.Unknown_Pattern_live, VALUE_TEST_PATTERN_UNKNOWN)
        });

    // The inverted choice uses a literal "Invert" label, while the other choice uses Text.Normal.
    invertedPattern = new ListActuator(TOPIC, KEY_INVERTED_PATTERN, 
                                       Text.TX_Pattern,
                                       new Value[] {
      Value.createValue(Text.Normal, VALUE_INVERT_NO),
      Value.createValue("Invert", VALUE_INVERT_YES)
    });
        
    // The timeslot number is limited to 0 through 31 inclusive, which covers the 32 timeslots of
    // an E1 frame.
    timeslot = new LongActuator(TOPIC, KEY_TS_NUM, Text.Timeslot);
    timeslot.setValidator(new RangeValidator(0L , 31L));

    /* Configured alarms and errors */
    injectType = new ListActuator(TOPIC, "injectType", Text.Alarm_slash_Error,
                                  new Value[]
            {
              Value.createValue(Text.Loss_of_Signal, Text.Loss_of_Signal_Alarm,VALUE_E1_LOSS_OF_SIGNAL),
              Value.createValue(Text.Loss_of_Frame, Text.Loss_of_Frame_Alarm,VALUE_E1_LOSS_OF_FRAME),
              Value.createValue(Text.FAS_Distant, Text.FAS_Distant_Alarm,VALUE_E1_FAS_DISTANT_ALARM),
              Value.createValue(Text.MFAS_Distant, Text.MFAS_Distant_Alarm,VALUE_E1_MFAS_DISTANT_ALARM),
              Value.createValue(Text.AIS, Text.AIS_Alarm,VALUE_E1_AIS_ALARM),
              Value.createValue(Text.TS_16_AIS, Text.TS_16_AIS_Alarm,VALUE_E1_TS_16_AIS_ALARM),
              Value.createValue(Text.Code_BPV, Text.BPV_Error,VALUE_E1_BPV_ERROR),
              Value.createValue(Text.FAS, Text.FAS_Error,VALUE_E1_FAS_ERROR),
              Value.createValue(Text.MFAS, Text.MFAS_Error,VALUE_E1_MFAS_ERROR),
              Value.createValue(Text.CRC_4, Text.CRC_4_Error,VALUE_E1_CRC4_ERROR),
              Value.createValue(Text.FEB_E_Bit, Text.FEB_E_Bit_Error,VALUE_E1_FEB_ERROR),
              Value.createValue(Text.Pattern, Text.Pattern_Error,VALUE_E1_PATTERN_ERROR),
            });


  }
  
  /**
   * In stub mode it returns before the cast, so any Measurement is accepted there. Otherwise the
   * argument must be an E1Measurement, or the cast throws ClassCastException.
   */
  public void measurementReceived(Measurement measurement)
  {
    _logger.debug("E1Measurement received.");
    if (RuntimeConfiguration.runningInStubMode())
    {
      return;
    }
     E1Measurement m = (E1Measurement)measurement;
     // Passes status indicator 0 of the measurement to setPulses.
     setPulses(m.getCurrentStatusIndicator(0));

     // always resend the test pattern if the received value is unknown
     if (m.getTestPattern() == E1MeasurementSettings.VALUE_TEST_PATTERN_UNKNOWN)
     {
       // Sends the current testPattern selection again whenever a measurement reports code 12.
       // This repeats for every such measurement.
       testPattern.send();
     }

  }

  /**
   * process test pattern and line code parameter changes
   * @param command Command
   */
  public void commandReceived(Command command)
  {
    // Both selections are read before the superclass handles the command, so the values in place
    // before the command survive and can be sent back.
    int previousTestPattern = testPattern.getSelectedValue().intValue();
    int previousLineCode = lineCode.getSelectedValue().intValue();
        
    super.commandReceived(command);

    // Example: previous pattern 3 and line code 0, and the command sets testPattern=12 and
    // lineCode=0. The pattern reverts to 3 and the line code is sent back as 0. If the command had
    // set lineCode=1 (HDB3), the pattern would still revert but HDB3 would stay. If the pattern is
    // not 12, only a line code of NA (2) is reverted.
    if (newTestPatternUnknown(command))
    {
      testPattern.send(previousTestPattern);
      if (!newLineCodeHDB3(command))
      {
        lineCode.send(previousLineCode); // restore the previous line code
      }
    }
    else if (newLineCodeNA(command, VALUE_LINE_CODE_NA))
    {
      lineCode.send(previousLineCode); // restore the previous line code
    }
  }

  /**
   * True only when the command carries a non-null lineCode property whose integer value is 1. Text
   * that is not a number makes Integer.parseInt throw NumberFormatException.
   */
  private boolean newLineCodeHDB3(Command command)
  {
    
    if (command.propertyExists(lineCode.getPropertyName()))
    {
      if (command.getProperty(lineCode.getPropertyName()) != null && Integer.parseInt(command.getProperty(lineCode.getPropertyName())) == VALUE_LINE_CODE_HDB3)
      {
        return true;
      }
    }   
    return false;
  }

  /**
   * Same check as newLineCodeHDB3, but for the testPattern property and code 12. Non-numeric text
   * also throws NumberFormatException.
   */
  private boolean newTestPatternUnknown(Command command)
  {
    if (command.propertyExists(testPattern.getPropertyName()))
    {
      String tempString = (command.getProperty(testPattern.getPropertyName()));
      if (tempString != null && Integer.parseInt(tempString) == VALUE_TEST_PATTERN_UNKNOWN)
      {
        return true;
      }
    }   
    return false;
  }

  /**
   * The first call constructs the object, and later calls return that same object until
   * setInstance replaces it.
   */
  public static E1MeasurementSettings instance()
  {
    if(instance == null) {
      instance = new E1MeasurementSettings();
    }    
    return instance;
  }
  
  /**
   * Stores any object, including null. After a null, the next instance() call constructs a new
   * one.
   */
  public static void setInstance(E1MeasurementSettings fakeSettings)
  {
    instance = fakeSettings;
  }
  
	/**
	 * These getters return the fields that createActuators assigns, so they return null before
	 * that method has run.
	 */
	public ListActuator getInvertedPattern() {
		return invertedPattern;
	}
	public LongActuator getTimeslot() {
		return timeslot;
	}
	public ListActuator getInjectType() {
		return injectType;
	}
	public ListActuator getMonitorSource() {
		return monitorSource;
	}
  
  /**
   * Each framing predicate matches exactly one code. For example, isPCM31Framed is false when
   * PCM31 with CRC4 (4) is selected.
   */
  public boolean isUnframed() {
    return framing.intValue() == VALUE_FRAMING_UNFRAMED; 
  }
  public boolean isPCM30Framed() {
    return framing.intValue() == VALUE_FRAMING_PCM30; 
  }
  public boolean isPCM31Framed() {
    return framing.intValue() == VALUE_FRAMING_PCM31; 
  }
  public boolean isPCM31plusCRC4Framed() {
    return framing.intValue() == VALUE_FRAMING_PCM31_AND_CRC4; 
  }
  /**
   * Each inject predicate checks whether the selected injectType equals exactly one code.
   */
  public boolean isBPVErrorInjectType() {
    return injectType.intValue() == E1MeasurementSettings.VALUE_E1_BPV_ERROR;
  }
  public boolean isFEBErrorInjectType() {
    return injectType.intValue() == E1MeasurementSettings.VALUE_E1_FEB_ERROR;
  }
  public boolean isCRC4ErrorInjectType() {
    return injectType.intValue() == E1MeasurementSettings.VALUE_E1_CRC4_ERROR;
  }
  public boolean isMFASErrorInjectType() {
    return injectType.intValue() == E1MeasurementSettings.VALUE_E1_MFAS_ERROR;
  }
  public boolean isMFASDistantAlarmInjectType() {
    return injectType.intValue() == E1MeasurementSettings.VALUE_E1_MFAS_DISTANT_ALARM;
  }
  public boolean isAISInjectType() {
    return injectType.intValue() == E1MeasurementSettings.VALUE_E1_AIS_ALARM;
  }
  public boolean isTS16InjectType() {
    return injectType.intValue() == E1MeasurementSettings.VALUE_E1_TS_16_AIS_ALARM;
  }
  /**
   * Tests the selected inject type (code 1, loss of signal), not a received alarm.
   */
  public boolean isLOSAlarm() {
    return injectType.intValue() == E1MeasurementSettings.VALUE_E1_LOSS_OF_SIGNAL;
  }

}
