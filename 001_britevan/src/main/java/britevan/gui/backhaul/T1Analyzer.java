/*
 * Builds the T1 analyzer's results display: reading fields, LED and status bit rows, alarm panels
 * and result panels, all tied to the T1MeasurementSettings singleton. The init methods must run in
 * order: initResultPanels reads primaryErrorSummaryLeds and the reading-field references when it
 * builds its panels, so initBitRows and initReadingFields must already have run, or those panels
 * hold nulls. Incoming measurements are swapped into t1Measurement on the event dispatch thread,
 * and the panels read from that measurement. When the settings say emulate mode, panel lookups go
 * to a separate two-entry emulation panel array instead of the normal list. Saving picks
 * delay-mode fields or the normal savable fields, depending on the settings.
 */
package britevan.gui.backhaul;

import britevan.gui.DoubleReadingField;
import britevan.gui.ELabel;
import britevan.gui.IntegerReadingField;
import britevan.gui.ReadingField;
import britevan.gui.SaveData;
import britevan.measurement.BackhaulMeasurement;
import britevan.measurement.CommonBackhaulMeasurementSettings;
import britevan.measurement.Measurement;
import britevan.measurement.T1Measurement;
import britevan.measurement.T1MeasurementSettings;
import britevan.util.EventDispatchThread;
import britevan.util.Text;

import java.awt.Component;
import java.io.PrintWriter;

import javax.swing.JPanel;

public class T1Analyzer extends BackhaulAnalyzer
{
  /**
   * Row height in pixels, passed to every LED, status and alarms panel built here so their rows
   * line up.
   */
  public static final int ROW_HEIGHT = 18;
  
  /**
   * The measurement currently shown; null until the first measurementReceived call runs. It is
   * only replaced inside the event-dispatch task, which recycles the previous one first.
   */
  private T1Measurement t1Measurement;

  // primary panels:
  private IntegerReadingField primaryBpvErrors; 
  /**
   * Each field is assigned in initReadingFields and may be placed in more than one panel. For
   * example, primaryBpvErrors appears in both the emulation results panel and the BPV/Frame panel,
   * so one field object is shared between them.
   */
  private DoubleReadingField primaryBpvErrorRate; 
  private IntegerReadingField primaryBpvErroredSeconds; 
  private IntegerReadingField primaryFrameErrors; 
  private DoubleReadingField primaryFrameErrorRate; 
  private IntegerReadingField primaryFrameErroredSeconds; 
  private IntegerReadingField primaryCrcErrors; 
  private DoubleReadingField primaryCrcErrorRate; 
  private IntegerReadingField primaryCrcErroredSeconds; 
  private IntegerReadingField primarySignalLoss; 
  private IntegerReadingField primaryFrameSyncLoss; 
  private IntegerReadingField primaryExcessZeroes; 
  private IntegerReadingField primaryA1S; 
  private IntegerReadingField primaryYellowAlarm; 
  private IntegerReadingField primaryClockSlips; 
  private DoubleReadingField primarySlipRate; 
  private IntegerReadingField primaryPeakPosWander; 
  private IntegerReadingField primaryPeakNegWander; 
  private IntegerReadingField primaryPosFrameSlip; 
  private IntegerReadingField primaryNegFramSlip; 
  private IntegerReadingField primaryBitErrors; 
  private DoubleReadingField primaryBitErrorRate; 
  private IntegerReadingField primaryBitErrorSeconds; 
  private IntegerReadingField primaryPatternSyncLoss; 
  private IntegerReadingField primaryTestDataRate; 

  // secondary panels:
  private IntegerReadingField secondaryBpvErrors; 
  /**
   * Secondary fields are placed only in panels built with createSecondaryResultPanel.
   */
  private DoubleReadingField secondaryBpvErrorRate; 
  private IntegerReadingField secondaryBpvErroredSeconds; 
  private IntegerReadingField secondaryFrameErrors; 
  private DoubleReadingField secondaryFrameErrorRate; 
  private IntegerReadingField secondaryFrameErroredSeconds; 
  private IntegerReadingField secondaryCrcErrors; 
  private DoubleReadingField secondaryCrcErrorRate; 
  private IntegerReadingField secondaryCrcErroredSeconds; 
  private IntegerReadingField secondarySignalLoss; 
  private IntegerReadingField secondaryFrameSyncLoss; 
  private IntegerReadingField secondaryExcessZeroes; 
  private IntegerReadingField secondaryA1S; 
  private IntegerReadingField secondaryYellowAlarms; 

  /**
   * Built by initAlarmsPanels and handed out through the two getters below; each getter returns
   * null if that method has not run.
   */
  AlarmsPanel primaryAlarmsPanel;
  AlarmsPanel secondaryAlarmsPanel;

  /**
   * Filled by initBitRows and read through getStatusLedRows and getStatusTextRows when
   * createStatusPanel builds a status panel.
   */
  private ReadingBitRow[] statusLedRows;
  private ReadingBitRow[] statusTextRows;
  /**
   * One array shared by three LED panels (the emulation error summary, the primary summary and the
   * primary errors panel), so the same row objects are drawn in all three.
   */
  private ReadingBitRow[] primaryErrorSummaryLeds;

  /**
   * Order matters: getEmulationPanel returns index 0 for the emulation results and index 1 for the
   * primary error summary.
   */
  private ResultPanel[] emulationPanels;
  /**
   * Each panel's first argument, 0 through 13, equals its position in this array; getResultPanels
   * returns the array as is.
   */
  private ResultPanel[] resultPanelList;


  /**
   * The base class receives the T1 settings singleton; the overrides below query the same
   * singleton directly.
   */
  public T1Analyzer() {
    super(T1MeasurementSettings.instance());
  }

  /**
   * Needs primaryErrorSummaryLeds and the reading fields to exist already, because their current
   * references are copied into panel arrays here. Assigning those fields later would not reach
   * these panels.
   */
  protected void initResultPanels() {
    super.initResultPanels();

    // One slot for each of the three LED panels that include the frame-slip row, so all three
    // frame-slip labels can be reached later.
    frameELabels = new ELabel[3];

    // Its number is the emulation constant, not a list position, because this panel is only
    // reached through getEmulationPanel.
    LEDResultPanel primaryErrorPanel = new LEDResultPanel(
        T1MeasurementSettings.VALUE_DISPLAYED_RESULTS_EMULATE_PRIMARY_ERROR_SUMMARY,
        Text.Pri_Error,
        Text.Primary,
        Text.Error_Summary,
        primaryErrorSummaryLeds,
        ROW_HEIGHT);

    // The label is found by the frame-slip row's label text, which initBitRows set to
    // Text.Frame_Slip.
    frameELabels[0] = primaryErrorPanel.getELabel(Text.Frame_Slip);

    // Two panels, in the order getEmulationPanel expects; primaryElapsedTime is an inherited field
    // assigned in initReadingFields.
    emulationPanels = new ResultPanel[] {
      ResultPanel.createPrimaryResultPanel( T1MeasurementSettings.VALUE_DISPLAYED_RESULTS_EMULATE_RESULTS,
          Text.Emulation,
          Text.Emulation_Results,
          new ReadingField[] {
            primaryElapsedTime,
            primaryBpvErrors,
            primaryFrameErrors,
            primaryCrcErrors,
            primaryBitErrors
          }),
          primaryErrorPanel,
    };

    // A single row that shows the dBdsx and Vpp receiver levels side by side. The same array is
    // reused by the summary panel and the Level/Frequency panel.
    TwoReadingRow[] primaryRecieverLevelRows = new TwoReadingRow[] {
        new TwoReadingRow(primaryRecieverLevelDbdsx, primaryReceiverLevelVpp)
    };

    // Panel 0 adds the frequency fields and receiver-level row to the shared error LEDs.
    LEDResultPanel primarySummaryPanel = new LEDResultPanel(
          0,
          Text.Pri_Summary,
          Text.Primary_Summary,
          Text.Primary+": "+Text.Summary,
          primaryErrorSummaryLeds,
          primaryFrequencyFields,
          primaryRecieverLevelRows,
          ROW_HEIGHT);
    frameELabels[1] = primarySummaryPanel.getELabel(Text.Frame_Slip);

    // This panel has the same rows as primaryErrorPanel, but it is a separate object with number 2
    // for the normal list, so it has its own frame-slip label.
    LEDResultPanel primaryErrorsPanel = new LEDResultPanel(
          2,
          Text.Pri_Error,
          Text.Primary,
          Text.Error_Summary,
          primaryErrorSummaryLeds,
          ROW_HEIGHT);
    frameELabels[2] = primaryErrorsPanel.getELabel(Text.Frame_Slip);
    
    // The secondary error panel builds its own three T1ErrorBitRow objects inline (LED bits 4 to
    // 6, bit positions 12 to 14), while the primary side reuses the shared array. The CRC and
    // clock-slip panels can be replaced by error panels in getResultSubPanelComponent.
    resultPanelList = new ResultPanel[] {

        primarySummaryPanel,

        ResultPanel.createPrimaryResultPanel(
            1,
            Text.Lev_slash_Freq,
            Text.Level_Frequency, 
            Text.Level_slash_Freq_slash_Time, 
            primaryFrequencyFields, 
            primaryRecieverLevelRows),

            primaryErrorsPanel,

        new LEDResultPanel(
              3,
              Text.Sec_Error,
              Text.Secondary,
              Text.Error_Summary,
              new ReadingBitRow[] {
                  new T1ErrorBitRow(Text.Secondary, Text.BPV, 4, 12, this),
                  new T1ErrorBitRow(Text.Secondary, Text.Frame, 5, 13, this),
                  new T1ErrorBitRow(Text.Secondary, Text.CRC, 6, 14, this),
              },
              ROW_HEIGHT
            ),

        ResultPanel.createPrimaryResultPanel(
            4,
            Text.BPV_slash_Frame,
            Text.BPV_and_Frame_Errors, 
            Text.BPV_and_Frame, 
            new ReadingField[] {
              primaryBpvErrors, 
              primaryBpvErrorRate, 
              primaryBpvErroredSeconds, 
              primaryFrameErrors, 
              primaryFrameErrorRate, 
              primaryFrameErroredSeconds,
            }),

        ResultPanel.createSecondaryResultPanel(
            5,
            Text.BPV_slash_Frame,
            Text.BPV_and_Frame_Errors, 
            Text.BPV_and_Frame, 
            new ReadingField[] {
              secondaryBpvErrors, 
              secondaryBpvErrorRate, 
              secondaryBpvErroredSeconds, 
              secondaryFrameErrors, 
              secondaryFrameErrorRate, 
              secondaryFrameErroredSeconds,
            }),

        ResultPanel.createPrimaryResultPanel(
            6,
            Text.CRC, 
            Text.CRC_Errors,
            new ReadingField[] {
              primaryCrcErrors, 
              primaryCrcErrorRate, 
              primaryCrcErroredSeconds,
            }),

        ResultPanel.createSecondaryResultPanel(
            7,
            Text.CRC, 
            Text.CRC_Errors,
            new ReadingField[] {
            secondaryCrcErrors, 
            secondaryCrcErrorRate, 
            secondaryCrcErroredSeconds,
            }),

        ResultPanel.createPrimaryResultPanel(
            8,
            Text.Alarm, 
            Text.Alarm_Seconds,
            new ReadingField[] {
              primarySignalLoss,
              primaryFrameSyncLoss,
              primaryExcessZeroes,
              primaryA1S,
              primaryYellowAlarm,
            }),

        ResultPanel.createSecondaryResultPanel(
            9,
            Text.Alarm, 
            Text.Alarm_Seconds,
            new ReadingField[] {
            secondarySignalLoss,
            secondaryFrameSyncLoss,
            secondaryExcessZeroes,
            secondaryA1S,
            secondaryYellowAlarms,
            }),

        new PerformanceResultsPanel(
            10, 
            Text.Pri+" "+Text.Perform, 
            Text.Primary,
            Text.Performance,
            new PerformanceRow[] {
              ComponentFactory.createPrimaryPerformanceRow(this, Text.Error_Free_Secs,    38, 62),
              ComponentFactory.createPrimaryPerformanceRow(this, Text.Errored_Seconds,    39, 63),
              ComponentFactory.createPrimaryPerformanceRow(this, Text.Sever_Errd_Secs,    40, 64),
              ComponentFactory.createPrimaryPerformanceRow(this, Text.Available_Secs,     41, 65),
              ComponentFactory.createPrimaryPerformanceRow(this, Text.UnAvail_Secs,       42, 66),
              ComponentFactory.createPrimaryPerformanceRow(this, Text.Degraded_Mins,      43, 67),
            }),

        new PerformanceResultsPanel( 
            11,
            Text.Sec+" "+Text.Perform, 
            Text.Secondary,
            Text.Performance,
            new PerformanceRow[] {
              ComponentFactory.createSecondaryPerformanceRow(this, Text.Error_Free_Secs,  44, 68),
              ComponentFactory.createSecondaryPerformanceRow(this, Text.Errored_Seconds,  45, 69),
              ComponentFactory.createSecondaryPerformanceRow(this, Text.Sever_Errd_Secs,  46, 70),
              ComponentFactory.createSecondaryPerformanceRow(this, Text.Available_Secs,   47, 71),
              ComponentFactory.createSecondaryPerformanceRow(this, Text.UnAvail_Secs,     48, 72),
              ComponentFactory.createSecondaryPerformanceRow(this, Text.Degraded_Mins,    49, 73),
            }),

        ResultPanel.createPrimaryResultPanel(
            12,
            Text.Clock,
            Text.Clock_and_Frame_Slips,
            Text.ClockandSymbolFrame_Slips,
            new ReadingField[] {
              primaryClockSlips,
              primarySlipRate,
              primaryPeakPosWander,
              primaryPeakNegWander,
              primaryPosFrameSlip,
              primaryNegFramSlip,
            }),

        ResultPanel.createPrimaryResultPanel(
            13,
            Text.Pattern,
            Text.Test_Pattern,
            new ReadingField[] {
              primaryBitErrors,
              primaryBitErrorRate,
              primaryBitErrorSeconds,
              primaryPatternSyncLoss,
              primaryTestDataRate,
            }),
    };
  }


  /**
   * Creates the status LED rows, the status text rows and the shared primary error-summary LEDs.
   * It must run before initResultPanels, which reads primaryErrorSummaryLeds.
   */
  protected void initBitRows() {
    // this "pattern Sync" row has a hack so it shows up in the status tab only on
    // the primary side, but in Results.Status for both pri and sec.

    BackhaulBitRow patternSyncRow = new BackhaulBitRow(this, Text.Pattern_Sync, 3, 2, Text.Present, Text.Absent) {
      // When the status setting's selected value is 1 (the value StatusRow treats as secondary
      // only), this row writes an empty string, so tab-delimited output has no pattern-sync line
      // for the secondary side.
      public String toTabDelimitedString() {
        if (T1MeasurementSettings.instance().getStatus().getSelectedValue().intValue() == 1)
          return "";
        return super.toTabDelimitedString();
      }
    };

    // The long label gets a "Primary" prefix because this row reports only the primary side.
    patternSyncRow.setLongLabel(Text.Primary+" "+patternSyncRow.getLabel());

    // StatusRow takes an LED bit and a bit position, for example 0 and 6 for the pulses row; the
    // pattern-sync row is the anonymous subclass above.
    statusLedRows = new ReadingBitRow[] {
      new StatusRow(Text.T1_Pulses,     0,  6),
      new StatusRow(Text.B8ZS,          1,  7),
      new StatusRow(Text.Frame_Sync,    2,  8),
      patternSyncRow,
    };

    // Each label is listed twice with different bits (3/15 and 9/21 for Alarms, 4/16 and 10/22 for
    // Errors), so StatusPanel gets both entries for each label.
    statusTextRows = new ReadingBitRow[] {
      new StatusRow(Text.Alarms,   3,  15),
      new StatusRow(Text.Alarms,   9,  21),

      new StatusRow(Text.Errors,   4,  16),
      new StatusRow(Text.Errors,   10, 22),
    };

    // While the slip reference is set to none, getValue returns false for every index, whatever
    // the measurement holds. This matches getResultSubPanelComponent, which hides the clock-slip
    // panel in that case.
    BackhaulBitRow frameSlipRow = new BackhaulBitRow(this, Text.Frame_Slip, 3, 6, Text.Detected, Text.OK) {
      protected boolean getValue(int index) { 
        // settings is inherited and is read on each call, so changing the slip reference takes
        // effect on the next read.
        if (settings.isSlipRefNone())
          return false;
        return super.getValue(index); 
      }
    };
    
    // The "Primary" prefix is needed because this row appears in the primary error LEDs next to
    // T1ErrorBitRow rows, whose long labels already carry a side name.
    frameSlipRow.setLongLabel(Text.Primary+" "+frameSlipRow.getLabel());

    // Four error rows plus the frame-slip row; LED bits 0 to 3 match bit positions 8 to 11.
    primaryErrorSummaryLeds = new ReadingBitRow[] {
      new T1ErrorBitRow(Text.Primary, Text.BPV,     0,  8, this),
      new T1ErrorBitRow(Text.Primary, Text.Frame,   1,  9, this),
      new T1ErrorBitRow(Text.Primary, Text.CRC,     2, 10, this),
      new T1ErrorBitRow(Text.Primary, Text.Pattern, 3, 11, this),
      frameSlipRow
    };
  }

  /**
   * Builds a new panel on each call from whatever arrays the getters return; a subclass can change
   * the rows by overriding them.
   */
  protected StatusPanel createStatusPanel(boolean showPrimary, boolean showSecondary) {
    return new StatusPanel(showPrimary, showSecondary, getStatusTextRows(), getStatusLedRows(), ROW_HEIGHT);
  }

  /**
   * The secondary rows use LED bits and bit positions 8 higher than the primary ones; for example,
   * Signal Loss is 0/16 on the primary side and 8/24 on the secondary side.
   */
  protected void initAlarmsPanels() {
    primaryAlarmsPanel = new AlarmsPanel(Text.Pri, Text.Primary, new ReadingBitRow[] {
        new T1AlarmBitRow(Text.Primary, Text.Signal_Loss,   0, 16, this),
        new T1AlarmBitRow(Text.Primary, Text.Frame_Loss,    1, 17, this),
        new T1AlarmBitRow(Text.Primary, Text.Excess_Zeros,  2, 18, this),
        new T1AlarmBitRow(Text.Primary, Text.All_Ones_AIS,  3, 19, this),
        new T1AlarmBitRow(Text.Primary, Text.Yellow_Alarm,  4, 20, this),
        new T1AlarmBitRow(Text.Primary, Text.Idle_CDI,      5, 21, this),
      }, ROW_HEIGHT);

    secondaryAlarmsPanel = new AlarmsPanel(Text.Sec, Text.Secondary, new ReadingBitRow[] {
        new T1AlarmBitRow(Text.Secondary, Text.Signal_Loss,    8, 24, this),
        new T1AlarmBitRow(Text.Secondary, Text.Frame_Loss,     9, 25, this),
        new T1AlarmBitRow(Text.Secondary, Text.Excess_Zeros,  10, 26, this),
        new T1AlarmBitRow(Text.Secondary, Text.All_Ones_AIS,  11, 27, this),
        new T1AlarmBitRow(Text.Secondary, Text.Yellow_Alarm,  12, 28, this),
        new T1AlarmBitRow(Text.Secondary, Text.Idle_CDI,      13, 29, this),
      }, ROW_HEIGHT);
  }

  /**
   * Assigns both this class's fields and inherited ones (receiver levels, frequency, elapsed time
   * and the delay fields). It must run before initResultPanels, because that method copies these
   * references into panels.
   */
  protected void initReadingFields() {
    primaryRecieverLevelDbdsx = ComponentFactory.createPrimaryReadingField(this, Text.Recv_Level,  Text.dBdsx,  5, 1000.0, 1);  
    primaryReceiverLevelVpp   = ComponentFactory.createPrimaryReadingField(this, Text.Recv_Level,  Text.VPP,    4, 1000.0, 1);                                                                                    
    primaryFrequency      = ComponentFactory.createPrimaryReadingField(this, Text.Frequency,    Text.MHz,   6, 1000000.0, 6);
    primaryElapsedTime    = ComponentFactory.createPrimaryTimeReadingField(this, Text.Elapsed_Time, 7);

    primaryBpvErrors = ComponentFactory.createPrimaryReadingField(this, Text.BPV_Errors, 8);
    // Unlike the other rate fields, the primary BPV error rate is built with the
    // scientific-notation factory method and is given the side name explicitly.
    primaryBpvErrorRate = ComponentFactory.createDoubleReadingFieldUsingScientificNotation(this, Text.Primary, Text.BPV_Error_Rate, 9, 6);
    primaryBpvErroredSeconds = ComponentFactory.createPrimaryReadingField(this, Text.BPV_Errd_Secs, 10);

    primaryFrameErrors = ComponentFactory.createPrimaryReadingField(this, Text.Frame_Errors, 14);
    primaryFrameErrorRate = ComponentFactory.createPrimaryDoubleReadingField(this, Text.Frame_Error_Rate, 15, 6);
    primaryFrameErroredSeconds = ComponentFactory.createPrimaryReadingField(this, Text.Frame_Errd_Secs, 16);

    primaryCrcErrors = ComponentFactory.createPrimaryReadingField(this, Text.CRC_Errors, 20);
    primaryCrcErrorRate = ComponentFactory.createPrimaryDoubleReadingField(this, Text.CRC_Error_Rate, 21, 6);
    primaryCrcErroredSeconds = ComponentFactory.createPrimaryReadingField(this, Text.CRC_Errd_Secs, 22);

    primarySignalLoss = ComponentFactory.createPrimaryReadingField(this, Text.Signal_Loss_Secs, 26);
    primaryFrameSyncLoss = ComponentFactory.createPrimaryReadingField(this, Text.Frame_Sync_Loss_Secs, 27);
    primaryExcessZeroes = ComponentFactory.createPrimaryReadingField(this, Text.Excess_Zeros_Secs, 30);
    primaryA1S = ComponentFactory.createPrimaryReadingField(this, Text.All_1s_Secs, 29);
    primaryYellowAlarm = ComponentFactory.createPrimaryReadingField(this, Text.Yellow_Alarm_Secs, 31);

    primaryClockSlips = ComponentFactory.createPrimaryReadingField(this, Text.Clock_Slips, 50);
    primarySlipRate = ComponentFactory.createPrimaryDoubleReadingField(this, Text.Slip_Rate, 51, 6);
    primaryPeakPosWander = ComponentFactory.createPrimaryReadingField(this, Text.Peak_PLUS_Wander, 52);
    primaryPeakNegWander = ComponentFactory.createPrimaryReadingField(this, Text.Peak_NEGATIVE_Wander, 53);
    primaryPosFrameSlip = ComponentFactory.createPrimaryReadingField(this, Text.PLUS_Frame_Slips, 54);
    primaryNegFramSlip = ComponentFactory.createPrimaryReadingField(this, Text.MINUS_Frame_Slips, 55);
    primaryBitErrors = ComponentFactory.createPrimaryReadingField(this, Text.Bit_Errors, 56);
    primaryBitErrorRate = ComponentFactory.createPrimaryDoubleReadingField(this, Text.Bit_Error_Rate, 57, 6);

    primaryBitErrorSeconds = ComponentFactory.createPrimaryReadingField(this, Text.Bit_Errd_Secs, 58);
    primaryPatternSyncLoss = ComponentFactory.createPrimaryReadingField(this, Text.Pattern_Sync_Loss_Secs, 59);
    primaryTestDataRate = ComponentFactory.createPrimaryReadingField(this, Text.Test_Data_Rate, "Mbits/s", 61, 1000.0, 4);

    secondaryBpvErrors = ComponentFactory.createSecondaryReadingField(this, Text.BPV_Errors, 11);
    secondaryBpvErrorRate = ComponentFactory.createSecondaryDoubleReadingField(this, Text.BPV_Error_Rate, 12, 6);
    secondaryBpvErroredSeconds = ComponentFactory.createSecondaryReadingField(this, Text.BPV_Errd_Secs, 13);
    secondaryFrameErrors = ComponentFactory.createSecondaryReadingField(this, Text.Frame_Errors, 17);
    secondaryFrameErrorRate = ComponentFactory.createSecondaryDoubleReadingField(this, Text.Frame_Error_Rate, 18, 6);
    secondaryFrameErroredSeconds = ComponentFactory.createSecondaryReadingField(this, Text.Frame_Errd_Secs, 19);
    secondaryCrcErrors = ComponentFactory.createSecondaryReadingField(this, Text.CRC_Errors, 23);
    secondaryCrcErrorRate = ComponentFactory.createSecondaryDoubleReadingField(this, Text.CRC_Error_Rate, 24, 6);
    secondaryCrcErroredSeconds = ComponentFactory.createSecondaryReadingField(this, Text.CRC_Errd_Secs, 25);
    secondarySignalLoss = ComponentFactory.createSecondaryReadingField(this, Text.Signal_Loss_Secs, 32);
    secondaryFrameSyncLoss = ComponentFactory.createSecondaryReadingField(this, Text.Frame_Sync_Loss_Secs, 33);
    secondaryExcessZeroes = ComponentFactory.createSecondaryReadingField(this, Text.Excess_Zeros_Secs, 36);
    secondaryA1S = ComponentFactory.createSecondaryReadingField(this, Text.All_1s_Secs, 35);
    secondaryYellowAlarms = ComponentFactory.createSecondaryReadingField(this, Text.Yellow_Alarm_Secs, 37);

    // The delay fields are inherited and are assigned here along with the others.
    delayUnitIntervals = ComponentFactory.createDelayReadingField(this, Text.Unit_Intervals, 74);
    delayMicroseconds = ComponentFactory.createDelayDoubleReadingField(this, Text.Microseconds, 75, 1);
    delayKiloFeet = ComponentFactory.createDelayDoubleReadingField(this, Text.Kilofeet, 76, 1);
    delayMiles = ComponentFactory.createDelayDoubleReadingField(this, Text.Miles, 77, 1);
    delayKilometers = ComponentFactory.createDelayDoubleReadingField(this, Text.Kilometers, 103, 2);
  }

  /**
   * Returns null if initResultPanels has not run.
   */
  protected ResultPanel[] getResultPanels() {
    return resultPanelList;
  }

  /**
   * Returns the same object as getBackhaulMeasurement; null until a measurement has been received.
   */
  public Measurement getMeasurement() {
    return t1Measurement;
  }

  public BackhaulMeasurement getBackhaulMeasurement() {
      return t1Measurement;
  }

  /**
   * Delay mode is checked at save time, so the output follows the current setting. Both branches
   * use the current measurement's title, so this throws NullPointerException if no measurement has
   * arrived yet.
   */
  public void saveData(PrintWriter processedPort) {
      if (T1MeasurementSettings.instance().isDelayMode())
        SaveData.saveData(createDelayModeReadingFields(), processedPort, getMeasurement().getMeasurementTitle());
      else
        SaveData.saveData(getSavableFields(), processedPort, getMeasurement().getMeasurementTitle());
  }

  /**
   * Package-private so tests can reach the inherited results component.
   */
  Component getResultsPanelForTesting()
  {
    return resultsPanelComponent;
  }

  /**
   * The cast runs on the caller's thread, so a non-T1 measurement throws ClassCastException there
   * and nothing is scheduled.
   */
  public void measurementReceived(Measurement measurement) {
    final T1Measurement newMeasurement = (T1Measurement)measurement;
    // The swap, the panel change and the repaint all run as one task on the event dispatch thread,
    // so Swing never sees the field change during painting. The string passed in names the task.
    EventDispatchThread.invokeLater(new Runnable() {
      public void run() {
        T1Measurement oldMeasurement = t1Measurement;
        // Null on the first call, so there is nothing to recycle yet. Later calls recycle the old
        // measurement before it is replaced.
        if (oldMeasurement != null)
          oldMeasurement.recycle();
        t1Measurement = newMeasurement;
        showMainPanel();
        // Repaints the whole analyzer at once instead of waiting for a queued repaint, so the new
        // values show right away.
        T1Analyzer.this.paintImmediately(0, 0, T1Analyzer.this.getWidth(), T1Analyzer.this.getHeight());
      }

    }, "T1Analyzer.measurementReceived");
  }

  protected ReadingBitRow[] getStatusTextRows() {
    return statusTextRows;
  }
  
  protected ReadingBitRow[] getStatusLedRows() {
    return statusLedRows;
  }

  /**
   * Returns a new component on each call. Panels whose name ends with the CRC text get an error
   * message unless ESF framing is selected; the clock/frame-slip panel gets one when the slip
   * reference is none.
   */
  public Component getResultSubPanelComponent(ResultPanel panel) {
    String panelName = panel.getPanelName();
    if (panelName.endsWith(Text.CRC_Errors) && !T1MeasurementSettings.instance().isEsfFraming())
      return new ErrorPanel(Text.ESF_FRAMING_ERROR_MESSAGE);
    if (panelName.endsWith(Text.ClockandSymbolFrame_Slips) && T1MeasurementSettings.instance().isSlipRefNone())
      return new ErrorPanel(Text.SLIP_REF_ERROR_MESSAGE);

    return panel.createComponent();
  }

  protected CommonBackhaulMeasurementSettings getCommonSettings() {
    return T1MeasurementSettings.instance();
  }

  public AlarmsPanel getPrimaryAlarmsPanel() {
    return primaryAlarmsPanel;
  }

  public AlarmsPanel getSecondaryAlarmsPanel() {
    return secondaryAlarmsPanel;
  }

  public ResultPanel[] getEmulationPanels() {
    return emulationPanels;
  }
  
  
  

    /**
     * Passes 1 as the third argument to the base class, where the alarm rows pass 0 and the error
     * rows pass 2. All status rows read Present/Absent.
     */
    class StatusRow extends BackhaulBitRow {
      public StatusRow(String label, int ledBit, int bitPosition) {
        super(T1Analyzer.this, label, 1, ledBit, bitPosition, Text.Present, Text.Absent);
      }

      /**
       * A status setting of 0 gives the primary line, 1 gives the secondary line, and any other
       * value gives both joined by a newline. For example, with 2 the Frame Sync row writes the
       * primary label, a tab and the current-bit text, then a newline, then the same for the
       * secondary side using the history bit.
       */
      public String toTabDelimitedString() {
        String status;
        if (T1MeasurementSettings.instance().getStatus().intValue() == 0)
          status =  makePrimaryStatusString();
        else if (T1MeasurementSettings.instance().getStatus().intValue() == 1)
          status =  makeSecondaryStatusString();
        else
          status =  makePrimaryStatusString() + "\n" + makeSecondaryStatusString();
        
        return status;
      }

   
      /**
       * The primary side reads the current bit.
       */
      private String makePrimaryStatusString() {
        return Text.Primary+" "+getLabel() + "\t" + getTextForCurrentBit();
      }
   
      /**
       * The secondary side reads the history bit, not the current bit.
       */
      private String makeSecondaryStatusString() {
        return Text.Secondary+" "+getLabel() + "\t" + getTextForHistoryBit();
      }
    }
  
    /**
     * Alarm rows show Detected or OK. The long label is the side name, the bit name and the alarm
     * word joined by spaces.
     */
    class T1AlarmBitRow extends BackhaulBitRow
    {
      public T1AlarmBitRow(String sideName, String bitName, int ledBit, int bitPosition, BackhaulAnalyzer analyzer) {
        super(analyzer, bitName, 0, ledBit, bitPosition, Text.Detected, Text.OK);
        setLongLabel(sideName+" "+bitName+" "+Text.Alarm);
      }

    }
  
    /**
     * Error rows differ from alarm rows only in the third argument to the base class (2 instead of
     * 0) and the word that ends the long label.
     */
    class T1ErrorBitRow extends BackhaulBitRow
    {
      public T1ErrorBitRow(String sideName, String bitName, int ledBit, int bitPosition, BackhaulAnalyzer analyzer) {
        super(analyzer, bitName, 2, ledBit, bitPosition, Text.Detected, Text.OK);
        setLongLabel(sideName+" "+bitName+" "+Text.Error);
      }

    }

    /**
     * Returns a new title panel for the T1 settings on each call.
     */
    protected JPanel getModeTitle() {
      return new ModeTitle(T1MeasurementSettings.instance());
    }

    /**
     * Only delegates; nothing extra is released here.
     */
    public void dispose() {
      super.dispose();
    }

    /**
     * In emulate mode, the settings' emulation-panel value picks the panel, bypassing the normal
     * result list.
     */
    protected ResultPanel getCurrentResultPanel() {
      if (T1MeasurementSettings.instance().isEmulateMode())
        return getEmulationPanel(T1MeasurementSettings.instance().getEmulationPanel().intValue());
      return super.getCurrentResultPanel();
    }

    /**
     * In emulate mode the number must be one of the two emulation constants; normal list positions
     * are not translated.
     */
    public ResultPanel getResultsPanel(int panelNumber) {
      if (T1MeasurementSettings.instance().isEmulateMode())
        return getEmulationPanel(panelNumber);
      return super.getResultsPanel(panelNumber);
    }

    /**
     * Only the two emulation constants map to a panel. Any other number throws a RuntimeException
     * that includes the number, unless it happens to equal one of those constants.
     */
    private ResultPanel getEmulationPanel(int panelNumber) {
      if (panelNumber == T1MeasurementSettings.VALUE_DISPLAYED_RESULTS_EMULATE_RESULTS)
        return emulationPanels[0];
      else if (panelNumber == T1MeasurementSettings.VALUE_DISPLAYED_RESULTS_EMULATE_PRIMARY_ERROR_SUMMARY)
        return emulationPanels[1];
      throw new RuntimeException("No panel for emulation mode: "+panelNumber);
    }
}
