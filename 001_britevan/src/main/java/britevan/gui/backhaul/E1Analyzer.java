/*
 * Builds the E1 view of a backhaul analyzer. It defines the reading fields, bit rows, alarm panels
 * and result panels that display one E1Measurement, and it swaps in each new measurement on the
 * event thread. The init methods fill shared fields in stages: initReadingFields and initBitRows
 * set the fields and row arrays that initResultPanels later passes to its LED and result panels,
 * so those two must have run first. measurementReceived recycles the previous measurement, stores
 * the new one and repaints. saveData writes either the delay-mode fields or the savable fields
 * under the current measurement's title. Several rows change their value or their tab-delimited
 * text according to E1MeasurementSettings, such as the slip reference and the status selection.
 */
package britevan.gui.backhaul;

import britevan.gui.ELabel;
import britevan.gui.ReadingField;
import britevan.gui.SaveData;
import britevan.measurement.CommonBackhaulMeasurementSettings;
import britevan.measurement.E1Measurement;
import britevan.measurement.E1MeasurementSettings;
import britevan.measurement.Measurement;
import britevan.util.EventDispatchThread;
import britevan.util.Text;

import java.awt.Component;
import java.awt.Container;
import java.io.PrintWriter;

import javax.swing.JPanel;

/**
 * The E1MeasurementSettings singleton is both the settings object given to the base class and the
 * source of every mode check below, so all those checks see the same object.
 */
public class E1Analyzer extends BackhaulAnalyzer
{

    /**
     * Row height shared by the LED result panels and the status panel built here. The alarm panels
     * are given a literal 14 instead, so changing this constant does not change them.
     */
    public static final int ROW_HEIGHT = 14;
    /**
     * Latest measurement, written only inside the event-thread task in measurementReceived. It is
     * null until the first one arrives, and getMeasurement and saveData return or rely on it.
     */
    private E1Measurement e1Measurement;

    /**
     * Built in initAlarmsPanels and null until that runs. Unlike the secondary panel, it also
     * holds the pattern-invert row.
     */
    private AlarmsPanel primaryAlarmsPanel;
    private AlarmsPanel secondaryAlarmsPanel;

    /**
     * Seven rows: six E1ErrorBitRow entries plus the frame-slip row. This one array feeds both the
     * primary summary panel and the primary error panel in initResultPanels.
     */
    private ReadingBitRow[] primaryErrorSummaryBitRows;
    /**
     * Secondary counterparts of the first five primary error rows. Each bit and history bit is 8
     * above the primary one, e.g. BPV uses 8/24 against 0/16.
     */
    private E1ErrorBitRow[] secondaryErrorSummaryBitRows;
    /**
     * LED rows for the status panel: five StatusRow entries followed by the pattern-sync row.
     */
    private ReadingBitRow[] statusLedRows;
    /**
     * Text rows for the status panel: a pair of Alarms rows and a pair of Errors rows, each pair
     * with different bits.
     */
    private ReadingBitRow[] statusTextRows;

    /**
     * Filled by initResultPanels and returned as-is by getResultPanels, so it stays null until
     * that call.
     */
    ResultPanel[] resultPanelList;


    public E1Analyzer()
    {
        // Only hands the settings singleton to the base class; every row, field and panel is built
        // later by the init methods.
        super(E1MeasurementSettings.instance());
    }

    /**
     * Returns the array itself, so callers get the panels in the order laid out in
     * initResultPanels.
     */
    protected ResultPanel[] getResultPanels()
    {
        return resultPanelList;
    }

    /**
     * Test-pattern panel. Its bit error rate uses the plain double field with 6 as the last
     * argument, not the scientific-notation factory used for the BPV, FAS, MFAS, CRC4 and E-bit
     * rates.
     */
    private ResultPanel createPrimaryTestPatternPanel()
    {
        return ResultPanel.createPrimaryResultPanel(9, Text.Pattern, Text.Test_Pattern, new ReadingField[]
                {

                    ComponentFactory.createPrimaryReadingField(this, Text.Bit_Errors, 68),
                    ComponentFactory.createPrimaryDoubleReadingField(this, Text.Bit_Error_Rate, 69, 6),
                    ComponentFactory.createPrimaryReadingField(this, Text.Bit_Errd_Secs, 70),
                    ComponentFactory.createPrimaryReadingField(this, Text.Pattern_Sync_Loss_Secs, 71),
                    ComponentFactory.createPrimaryReadingField(this, Text.Test_Data_Rate, "Mbits/s", 73, 1000, 4),
                });

    }

    /**
     * Clock-slip panel. It is the only panel built with Text.ClockandSymbolFrame_Slips, which
     * getResultSubPanelComponent matches so that it can show an error message instead when no slip
     * reference is set.
     */
    private ResultPanel createPrimaryClockSlips()
    {
        return ResultPanel.createPrimaryResultPanel(8,
                                                    Text.Clock, Text.Clock_and_Frame_Slips, Text.ClockandSymbolFrame_Slips,
                                                    new ReadingField[]
                                                    {
                                                        ComponentFactory.createPrimaryReadingField(this,  Text.Clock_Slips, 62),
                                                        ComponentFactory.createPrimaryDoubleReadingField(this, Text.Slip_Rate, 63, 6),
                                                        ComponentFactory.createPrimaryReadingField(this, Text.Peak_PLUS_Wander, 64),
                                                        ComponentFactory.createPrimaryReadingField(this,  Text.Peak_NEGATIVE_Wander, 65),
                                                        ComponentFactory.createPrimaryReadingField(this, Text.PLUS_Frame_Slips, 66),
                                                        ComponentFactory.createPrimaryReadingField(this, Text.MINUS_Frame_Slips, 67),
                                                    });
    }

    /**
     * Calls the base method first, then builds the list. The list reads
     * primaryErrorSummaryBitRows, secondaryErrorSummaryBitRows, primaryFrequencyFields and the two
     * receiver-level fields, so these must already be set, or null is passed into the panels.
     */
    protected void initResultPanels()
    {
        super.initResultPanels();

        // One slot for each LED panel that contains the frame-slip row: slot 0 from the summary
        // panel, slot 1 from the primary error panel.
        frameELabels = new ELabel[2];

        // Puts the dBdsx and Vpp receiver levels in one row. The same array instance goes to both
        // the summary panel and the level/frequency panel.
        TwoReadingRow[] twoReadingRowList = new TwoReadingRow[]
                                            {
                                                new TwoReadingRow(primaryRecieverLevelDbdsx, primaryReceiverLevelVpp)
                                            };

        // Summary panel that joins the primary error rows with the frequency fields and the
        // receiver-level row.
        LEDResultPanel frameSlipsPanel = new LEDResultPanel(0,
                                                            Text.Pri_Summary,
                                                            Text.Primary_Summary, Text.Primary_Summary,
                                                            primaryErrorSummaryBitRows, primaryFrequencyFields, twoReadingRowList, ROW_HEIGHT);
        // Looked up by the label Text.Frame_Slip, which is the label of frameSlipRow inside the
        // shared primary row array.
        frameELabels[0] = frameSlipsPanel.getELabel(Text.Frame_Slip);

        // Shows the same row array as the summary panel, so every primary error row appears in two
        // panels.
        LEDResultPanel primaryErrorSummary = new LEDResultPanel(1,
                Text.Pri_Error,
                                                                Text.Primary, Text.Error_Summary, primaryErrorSummaryBitRows, ROW_HEIGHT);
        // Has to come after the panel is constructed, since the label is taken from the finished
        // panel.
        frameELabels[1] = primaryErrorSummary.getELabel(Text.Frame_Slip);


        // The order of this array is the order getResultPanels returns. It interleaves primary and
        // secondary panels and does not follow the first integer each panel is given: the
        // level/frequency panel carries 2 yet sits second, ahead of the panel carrying 1.
        resultPanelList = new ResultPanel[]
                          {
                                 frameSlipsPanel,
                                 ResultPanel.createPrimaryResultPanel(2,
                                                                      Text.Lev_slash_Freq, Text.Level_Frequency, Text.Level_slash_Freq_slash_Time,
                                                                      primaryFrequencyFields, twoReadingRowList),
                                 primaryErrorSummary,

                                 new LEDResultPanel(13,
                                                    Text.Sec_Error,  Text.Secondary,
                                                    Text.Error_Summary, secondaryErrorSummaryBitRows, ROW_HEIGHT),

                                 createPrimaryBpfFasPanel(),
                                 createSecondaryBpfFasPanel(),
                                 createPrimaryEbitCrc4Panel(),
                                 createSecondaryEbitCrc4Panel(),
                                 createPrimaryAlarmSecondsPanel(),
                                 createSecondaryAlarmSecondsPanel(),
                                 createPrimaryPerformancePanel(),
                                 createSecondaryPerformancePanel(),
                                 createPrimaryClockSlips(),
                                 createPrimaryTestPatternPanel(),
                          };
    }

    /**
     * Secondary performance panel. Each row takes two integers: 56 to 61 and 80 to 85 here,
     * against 50 to 55 and 74 to 79 on the primary side, so each column is six higher.
     */
    private ResultPanel createSecondaryPerformancePanel()
    {

        PerformanceRow[] primaryPerformanceRows = new PerformanceRow[]
                {
                    ComponentFactory.createSecondaryPerformanceRow(this, Text.Error_Free_Secs, 56, 80),
                    ComponentFactory.createSecondaryPerformanceRow(this, Text.Errored_Seconds, 57, 81),
                    ComponentFactory.createSecondaryPerformanceRow(this, Text.Sever_Errd_Secs, 58, 82),
                    ComponentFactory.createSecondaryPerformanceRow(this, Text.Available_Secs, 59, 83),
                    ComponentFactory.createSecondaryPerformanceRow(this, Text.UnAvail_Secs, 60, 84),
                    ComponentFactory.createSecondaryPerformanceRow(this, Text.Degraded_Mins, 61, 85),

                };
        // The title joins Text.Sec and Text.Perform with one space, mirroring Text.Pri and
        // Text.Perform on the primary panel.
        return new PerformanceResultsPanel(17,
                                          Text.Sec + " " + Text.Perform ,
                                          Text.Secondary,
                                          Text.Performance,  primaryPerformanceRows);

    }

    private ResultPanel createPrimaryPerformancePanel()
    {
        PerformanceRow[] primaryPerformanceRows = new PerformanceRow[]
                {
                    ComponentFactory.createPrimaryPerformanceRow(this, Text.Error_Free_Secs, 50, 74),
                    ComponentFactory.createPrimaryPerformanceRow(this, Text.Errored_Seconds, 51, 75),
                    ComponentFactory.createPrimaryPerformanceRow(this, Text.Sever_Errd_Secs, 52, 76),
                    ComponentFactory.createPrimaryPerformanceRow(this, Text.Available_Secs, 53, 77),
                    ComponentFactory.createPrimaryPerformanceRow(this, Text.UnAvail_Secs, 54, 78),
                    ComponentFactory.createPrimaryPerformanceRow(this, Text.Degraded_Mins, 55, 79),

                };

        return new PerformanceResultsPanel(7,
                                           Text.Pri + " " + Text.Perform,
                                           Text.Primary,
                                           Text.Performance,  primaryPerformanceRows);
    }

    /**
     * Rows follow the order of the alarms panel rather than index order: TS16 AIS seconds (43)
     * sits before FAS and MFAS distant seconds (41, 42).
     */
    private ResultPanel createPrimaryAlarmSecondsPanel()
    {
        return ResultPanel.createPrimaryResultPanel(6,
                                                    Text.Alarm, Text.Alarm_Seconds,
                                                    new ReadingField[]
                                                    {
                                                        ComponentFactory.createPrimaryReadingField(this, Text.Signal_Loss_Secs, 38),
                                                        ComponentFactory.createPrimaryReadingField(this, Text.Frame_Sync_Loss_Secs, 39),
                                                        ComponentFactory.createPrimaryReadingField(this,  Text.AIS_Secs, 40),
                                                        ComponentFactory.createPrimaryReadingField(this, Text.TS16_AIS_Secs, 43),
                                                        ComponentFactory.createPrimaryReadingField(this,  Text.FAS_Distant_Secs, 41),
                                                        ComponentFactory.createPrimaryReadingField(this,  Text.MFAS_Distant_Secs, 42),
                                                    });
    }

    /**
     * Same layout as the primary alarm-seconds panel, with every index six higher (44 to 49
     * against 38 to 43).
     */
    private ResultPanel createSecondaryAlarmSecondsPanel()
    {
        return ResultPanel.createSecondaryResultPanel(16,
                                                      Text.Alarm, Text.Alarm_Seconds,
                                                      new ReadingField[]
                                                      {
                                                          ComponentFactory.createSecondaryReadingField(this, Text.Signal_Loss_Secs, 44),
                                                          ComponentFactory.createSecondaryReadingField(this, Text.Frame_Sync_Loss_Secs, 45),
                                                          ComponentFactory.createSecondaryReadingField(this,  Text.AIS_Secs, 46),
                                                          ComponentFactory.createSecondaryReadingField(this, Text.TS16_AIS_Secs, 49),
                                                          ComponentFactory.createSecondaryReadingField(this,  Text.FAS_Distant_Secs, 47),
                                                          ComponentFactory.createSecondaryReadingField(this,  Text.MFAS_Distant_Secs, 48),
                                                      });
    }

    /**
     * The error rates use the scientific-notation factory with Text.Secondary as the side. The
     * counts and errored seconds use the secondary factory directly.
     */
    private ResultPanel createSecondaryEbitCrc4Panel()
    {
        return ResultPanel.createSecondaryResultPanel(15, Text.CRC4_slash_EBit, Text.CRC4_andSymbol_EBit,
                                                      new ReadingField[]
                                                      {

                                                          ComponentFactory.createSecondaryReadingField(this, Text.CRC4_Errors, 29),
                                                          ComponentFactory.createDoubleReadingFieldUsingScientificNotation(
                                                              this, Text.Secondary, Text.CRC4_Error_Rate, 30, 6),
                                                          ComponentFactory.createSecondaryReadingField(this, Text.CRC4_Errd_Secs, 31),
                                                          ComponentFactory.createSecondaryReadingField(this, Text.EBIT_Errors, 35),
                                                          ComponentFactory.createDoubleReadingFieldUsingScientificNotation(
                                                              this, Text.Secondary, Text.EBIT_Error_Rate, 36, 6),
                                                          ComponentFactory.createSecondaryReadingField(this, Text.EBIT_Errd_Secs, 37),
                                                      });
    }

    /**
     * Uses indices 26 to 28 for CRC4 and 32 to 34 for E-bit. The secondary panel uses 29 to 31 and
     * 35 to 37, so the two sides alternate in blocks of three.
     */
    private ResultPanel createPrimaryEbitCrc4Panel()
    {
        return ResultPanel.createPrimaryResultPanel(5,
                                                    Text.CRC4_slash_EBit, Text.CRC4_andSymbol_EBit,
                                                    new ReadingField[]
                                                    {
                                                        ComponentFactory.createPrimaryReadingField(this, Text.CRC4_Errors, 26),
                                                        ComponentFactory.createDoubleReadingFieldUsingScientificNotation(
                                                            this, Text.Primary, Text.CRC4_Error_Rate, 27, 6),
                                                        ComponentFactory.createPrimaryReadingField(this, Text.CRC4_Errd_Secs, 28),
                                                        ComponentFactory.createPrimaryReadingField(this, Text.EBIT_Errors, 32),
                                                        ComponentFactory.createDoubleReadingFieldUsingScientificNotation(
                                                            this, Text.Primary, Text.EBIT_Error_Rate, 33, 6),
                                                        ComponentFactory.createPrimaryReadingField(this, Text.EBIT_Errd_Secs, 34),
                                                    });
    }

    /**
     * Three blocks of count, rate and errored seconds for BPV, FAS and MFAS at 11 to 13, 17 to 19
     * and 23 to 25. Each block is three above the matching primary block.
     */
    private ResultPanel createSecondaryBpfFasPanel()
    {
        return ResultPanel.createSecondaryResultPanel(14, Text.BPV_slash_FAS_Err, Text.BPV_andSymbol_FAS, new ReadingField[]
                {
                    ComponentFactory.createSecondaryReadingField(this, Text.BPV_Errors, 11),
                    ComponentFactory.createDoubleReadingFieldUsingScientificNotation(
                        this, Text.Secondary, Text.BPV_Error_Rate, 12, 6),
                    ComponentFactory.createSecondaryReadingField(this, Text.BPV_Errd_Secs, 13),
                    ComponentFactory.createSecondaryReadingField(this, Text.FAS_Errors, 17),
                    ComponentFactory.createDoubleReadingFieldUsingScientificNotation(
                        this, Text.Secondary, Text.FAS_Error_Rate, 18, 6),
                    ComponentFactory.createSecondaryReadingField(this, Text.FAS_Errd_Secs, 19),
                    ComponentFactory.createSecondaryReadingField(this, Text.MFAS_Errors, 23),
                    ComponentFactory.createDoubleReadingFieldUsingScientificNotation(
                        this, Text.Secondary, Text.MFAS_Error_Rate, 24, 6),
                    ComponentFactory.createSecondaryReadingField(this, Text.MFAS_Errd_Secs, 25),
                });
    }

    /**
     * The primary blocks sit at 8 to 10, 14 to 16 and 20 to 22, interleaved with the secondary
     * ones.
     */
    private ResultPanel createPrimaryBpfFasPanel()
    {
        return ResultPanel.createPrimaryResultPanel(3, Text.BPV_slash_FAS_Err, Text.BPV_andSymbol_FAS, new ReadingField[]
                {
                    ComponentFactory.createPrimaryReadingField(this, Text.BPV_Errors, 8),
                    ComponentFactory.createDoubleReadingFieldUsingScientificNotation(
                        this, Text.Primary, Text.BPV_Error_Rate, 9, 6),
                    ComponentFactory.createPrimaryReadingField(this, Text.BPV_Errd_Secs, 10),
                    ComponentFactory.createPrimaryReadingField(this, Text.FAS_Errors, 14),
                    ComponentFactory.createDoubleReadingFieldUsingScientificNotation(
                        this, Text.Primary, Text.FAS_Error_Rate, 15, 6),
                    ComponentFactory.createPrimaryReadingField(this, Text.FAS_Errd_Secs, 16),
                    ComponentFactory.createPrimaryReadingField(this, Text.MFAS_Errors, 20),
                    ComponentFactory.createDoubleReadingFieldUsingScientificNotation(
                        this, Text.Primary, Text.MFAS_Error_Rate, 21, 6),
                    ComponentFactory.createPrimaryReadingField(this, Text.MFAS_Errd_Secs, 22),
                });
    }


    protected CommonBackhaulMeasurementSettings getCommonSettings()
    {
        // Same singleton as the one given to the base constructor, so common and E1-specific
        // settings never diverge.
        return E1MeasurementSettings.instance();

    }

    /**
     * Null until initAlarmsPanels has run.
     */
    public AlarmsPanel getPrimaryAlarmsPanel()
    {
        return primaryAlarmsPanel;
    }

    /**
     * Null until initAlarmsPanels has run. It holds six rows, with no pattern-invert row.
     */
    public AlarmsPanel getSecondaryAlarmsPanel()
    {
        return secondaryAlarmsPanel;
    }

    /**
     * Swaps the clock-slip panel's content for an error message when the settings have no slip
     * reference. Every other panel, and this one when a reference is set, builds its own
     * component. The match is on the end of the panel name, so the swap only happens while that
     * name ends with Text.ClockandSymbolFrame_Slips.
     */
    protected Component getResultSubPanelComponent(ResultPanel panel)
    {
        if (panel.getPanelName().endsWith(Text.ClockandSymbolFrame_Slips) &&
                E1MeasurementSettings.instance().isSlipRefNone())
        {
            return new ErrorPanel(Text.SLIP_REF_ERROR_MESSAGE);
        }
        return panel.createComponent();
    };

    /**
     * Sets inherited fields that initResultPanels and the save paths use later. The receiver-level
     * and frequency fields must exist before initResultPanels builds its two-reading row.
     */
    protected void initReadingFields()
    {
        delayUnitIntervals = ComponentFactory.createDelayReadingField(this, Text.Unit_Intervals, 86);
        delayMicroseconds = ComponentFactory.createDelayDoubleReadingField(this, Text.Microseconds, 87, 1);
        delayKiloFeet = ComponentFactory.createDelayDoubleReadingField(this, Text.Kilofeet, 88, 1);
        delayMiles = ComponentFactory.createDelayDoubleReadingField(this, Text.Miles, 89, 1);
        delayKilometers = ComponentFactory.createDelayDoubleReadingField(this, Text.Kilometers, 120, 2);

        // Both receiver-level fields share the Recv_Level label and differ only in unit and
        // reading index (5 for dBdsx, 4 for Vpp).
        primaryRecieverLevelDbdsx = ComponentFactory.createPrimaryReadingField(this, Text.Recv_Level, Text.dBdsx, 5, 1000, 1);
        primaryReceiverLevelVpp = ComponentFactory.createPrimaryReadingField(this, Text.Recv_Level, Text.VPP, 4, 1000, 1);
        primaryFrequency = ComponentFactory.createPrimaryReadingField(this, Text.Frequency, Text.MHz, 6, 1000000, 6);
        primaryElapsedTime = ComponentFactory.createPrimaryTimeReadingField(this, Text.Elapsed_Time, 7);

    }

    /**
     * Builds the rows used by the summary, error and status panels. frameSlipRow and
     * patternSyncRow are anonymous subclasses that change how they report.
     */
    protected void initBitRows()
    {
        // Built with the constructor that takes no separate history-bit argument, unlike the
        // E1ErrorBitRow rows it is listed with.
        BackhaulBitRow frameSlipRow = new BackhaulBitRow(this, Text.Frame_Slip, 3, 11,
                                                         Text.Detected, Text.OK)
        {

            // Without a slip reference no frame slip is reported
            protected boolean getValue(int i)
            {
                // The inherited settings field is checked on every call, so a change to the slip
                // reference takes effect without rebuilding the row.
                if (settings.isSlipRefNone())
                {
                    return false;
                }
                else
                {
                    return super.getValue(i);
                }
            }
        };
        // Long label is Primary plus the short label, in the same form E1ErrorBitRow builds but
        // without the trailing Error word.
        frameSlipRow.setLongLabel(Text.Primary + " " + frameSlipRow.getLabel());

        // Primary bits 0 to 5 with history bits 16 to 21, one pair per error kind. The frame-slip
        // row is appended last.
        primaryErrorSummaryBitRows = new ReadingBitRow[]
                                     {
                                         new E1ErrorBitRow(Text.Primary, Text.Code_BPV, 0, 16, this),
                                         new E1ErrorBitRow(Text.Primary, Text.FAS, 1, 17, this),
                                         new E1ErrorBitRow(Text.Primary, Text.MFAS, 2, 18, this),
                                         new E1ErrorBitRow(Text.Primary, Text.CRC_4, 3, 19, this),
                                         new E1ErrorBitRow(Text.Primary, Text.E_BIT, 4, 20, this),
                                         new E1ErrorBitRow(Text.Primary, Text.Pattern, 5, 21, this),
                                         frameSlipRow,


                                     };

        secondaryErrorSummaryBitRows = new E1ErrorBitRow[]
                                       {
                                           new E1ErrorBitRow(Text.Secondary, Text.BPV, 8, 24, this),
                                           new E1ErrorBitRow(Text.Secondary, Text.FAS, 9, 25, this),
                                           new E1ErrorBitRow(Text.Secondary, Text.MFAS, 10, 26, this),
                                           new E1ErrorBitRow(Text.Secondary, Text.CRC_4, 11, 27, this),
                                           new E1ErrorBitRow(Text.Secondary, Text.E_BIT, 12, 28, this)
                                       };


        // Reports Present or OK. It is listed among the status LEDs but does not use StatusRow's
        // per-side output.
        BackhaulBitRow patternSyncRow =
            new BackhaulBitRow(this, Text.Pattern_Sync, 3, 0, Text.Present, Text.OK)
        {
            // Left out of the saved data when status selection is 1
            public String toTabDelimitedString()
            {
                // Reads getSelectedValue() of the status setting. A value of 1 yields an empty
                // string, and any other value falls back to the base text.
                return (E1MeasurementSettings.instance().getStatus().getSelectedValue().intValue() ==
                        1) ? "" :
                    super.toTabDelimitedString();
            }
        };
        // Gives the row a Primary-prefixed long label, because it has no side of its own in the
        // status list.
        patternSyncRow.setLongLabel(Text.Primary + " " + Text.Pattern_Sync);

        // Six LED rows. The five StatusRow entries use bits 0 to 4 with history bits 8 to 12.
        statusLedRows = new ReadingBitRow[]
                        {
                            new StatusRow(Text.E1_Pulses, 0, 8, this),
                            new StatusRow( Text.HDB3, 1, 9, this),
                            new StatusRow(Text.FAS_Sync, 2, 10, this),
                            new StatusRow( Text.MFAS_SYNC, 3, 11, this),
                            new StatusRow(Text.CRC4_SYNC, 4, 12, this),
                            patternSyncRow
                        };


        // Alarms and Errors each appear twice with the same label but different bits: 5/21 and
        // 13/29 for Alarms, 6/22 and 14/30 for Errors.
        statusTextRows = new ReadingBitRow[]
                         {
                             new StatusRow(Text.Alarms, 5, 21, this),
                             new StatusRow(Text.Alarms, 13, 29, this),
                             new StatusRow(Text.Errors, 6, 22, this),
                             new StatusRow(Text.Errors, 14, 30, this),
                         };
    }

    /**
     * Builds both alarm panels. Only the primary one gets the pattern-invert row.
     */
    protected void initAlarmsPanels()
    {


        // Uses the constructor with both a bit and a history bit, unlike the frame-slip and
        // pattern-sync rows.
        BackhaulBitRow patternInvertRow = new BackhaulBitRow(this, Text.Pattern_Inv, 3, 3, 7, Text.Detected, Text.OK);
        patternInvertRow.setLongLabel(Text.Primary + " " + patternInvertRow.getLabel());


        // Rows are in display order, not bit order: AIS and TS16 AIS (bits 4, 5) come before FAS
        // and MFAS distant (bits 2, 3).
        primaryAlarmsPanel = new AlarmsPanel(
            Text.Alarms, Text.Primary,
            new ReadingBitRow[]
            {
                new E1AlarmBitRow(Text.Primary, Text.Signal_Loss, 0, 16, this),
                new E1AlarmBitRow(Text.Primary, Text.Frame_Loss, 1, 17, this),
                new E1AlarmBitRow(Text.Primary, Text.AIS, 4, 20, this),
                new E1AlarmBitRow(Text.Primary, Text.TS_16_AIS, 5, 21, this),
                new E1AlarmBitRow(Text.Primary, Text.FAS_Distant, 2, 18, this),
                new E1AlarmBitRow(Text.Primary, Text.MFAS_Distant, 3, 19, this),
                patternInvertRow


            }, 14);

        // Bits 8 to 13 and history bits 24 to 29, each 8 above the primary row with the same
        // label.
        secondaryAlarmsPanel = new AlarmsPanel(
            Text.Alarms, Text.Secondary,
            new ReadingBitRow[]
            {
                new E1AlarmBitRow(Text.Secondary, Text.Signal_Loss, 8, 24, this),
                new E1AlarmBitRow(Text.Secondary, Text.Frame_Loss, 9, 25, this),
                new E1AlarmBitRow(Text.Secondary, Text.AIS, 12, 28, this),
                new E1AlarmBitRow(Text.Secondary, Text.TS_16_AIS, 13, 29, this),
                new E1AlarmBitRow(Text.Secondary, Text.FAS_Distant, 10, 26, this),
                new E1AlarmBitRow(Text.Secondary, Text.MFAS_Distant, 11, 27, this),


            }, 14);

    }

    /**
     * Returns the array built by initBitRows, or null before that runs.
     */
    protected ReadingBitRow[] getStatusTextRows()
    {
        return statusTextRows;
    }

    /**
     * Builds a new StatusPanel on each call. It reads the rows through the overridable getters
     * rather than the fields.
     */
    protected StatusPanel createStatusPanel(boolean statusOk, boolean alarmsOk)
    {
        return new StatusPanel(statusOk, alarmsOk, getStatusTextRows(), getStatusLedRows(), ROW_HEIGHT);
    }

    protected JPanel getModeTitle()
    {
        // A new ModeTitle per call, built from the settings singleton.
        return new ModeTitle(E1MeasurementSettings.instance());
    }

    /**
     * Returns the array built by initBitRows, or null before that runs.
     */
    protected ReadingBitRow[] getStatusLedRows()
    {
        return statusLedRows;
    }


    /**
     * Null until the first measurementReceived task has run on the event dispatch thread.
     */
    public Measurement getMeasurement()
    {
        return e1Measurement;
    }

    /**
     * Accepts a measurement from any thread and defers every state change to the event dispatch
     * thread.
     */
    public void measurementReceived(Measurement measurement)
    {
        // The cast runs on the calling thread, so an argument that is not an E1Measurement fails
        // here before anything is queued.
        final E1Measurement newMeasurement = (E1Measurement)measurement;

        EventDispatchThread.invokeLater(new Runnable()
        {
            public void run()
            {

                // The old measurement is recycled before being replaced, so after this task
                // nothing here still refers to it. On the first call it is null and the recycle is
                // skipped.
                Measurement oldMeasurement = e1Measurement;
                if (oldMeasurement != null)
                {
                    oldMeasurement.recycle();
                }

                // Set before the panel is shown and painted, so anything they read through
                // getMeasurement sees the new measurement.
                e1Measurement = newMeasurement;
                showMainPanel();
                // Paints the whole component area at once inside this task, rather than queueing a
                // repaint.
                paintImmediately(0, 0, getWidth(), getHeight());

            }
        }, "E1Analyzer.measurementReceived");
    }

    public void dispose()
    {
    	// Only delegates to the base class. e1Measurement is neither recycled nor cleared here.
    	super.dispose();
    }

    /**
     * Writes under the current measurement's title, so a measurement must have been received
     * first. Delay mode writes only the delay reading fields; otherwise the savable fields are
     * written.
     */
    public void saveData(PrintWriter writer)
    {
        if (E1MeasurementSettings.instance().isDelayMode())
        {
            SaveData.saveData(createDelayModeReadingFields(), writer, getMeasurement().getMeasurementTitle());
        }
        else
        {
            SaveData.saveData(getSavableFields(), writer, getMeasurement().getMeasurementTitle());
        }

    }

    /**
     * Error row that reports Detected or OK, with a long label such as Primary FAS Error.
     */
    class E1ErrorBitRow extends BackhaulBitRow
    {

        public E1ErrorBitRow(String side, String label, int bit, int historyBit, BackhaulAnalyzer analyzer)
        {
            // Every error row passes 2 as the third argument, where alarm rows pass 0 and status
            // rows pass 1.
            super(analyzer, label, 2, bit, historyBit, Text.Detected, Text.OK);
            setLongLabel(side + " " + label + " " + Text.Error);
        }
    }

    /**
     * Alarm row that reports Detected or OK, with a long label such as Secondary AIS Alarm.
     */
    class E1AlarmBitRow extends BackhaulBitRow
    {

        public E1AlarmBitRow(String side, String label, int bit, int historyBit, BackhaulAnalyzer analyzer)
        {
            super(analyzer, label, 0, bit, historyBit, Text.Detected, Text.OK);
            setLongLabel(side + " " + label + " " + Text.Alarm);
        }
    }


    /**
     * Status row that reports Present or Absent and whose saved text depends on the status
     * setting.
     */
    private class StatusRow extends BackhaulBitRow
    {

        public StatusRow(String label, int bit, int historyBit, BackhaulAnalyzer analyzer)
        {
            super(analyzer, label, 1, bit, historyBit, Text.Present, Text.Absent);
        }

        /**
         * Status 0 gives one primary line and status 1 one secondary line; any other value gives
         * both, joined by a newline. For the HDB3 row with status 2, the result is "Primary HDB3",
         * a tab and its text, then a newline, "Secondary HDB3", a tab and its text.
         */
        public String toTabDelimitedString()
        {
            String outstr;
            if (E1MeasurementSettings.instance().getStatus().intValue() == 0)
            {
                outstr = makePrimaryStatusString();
            }
            else if (E1MeasurementSettings.instance().getStatus().intValue() == 1)
            {
                outstr = makeSecondaryStatusString();
            }
            else
            {
                outstr = makePrimaryStatusString() + "\n" + makeSecondaryStatusString();
            }

            return outstr;

        }

        private String makePrimaryStatusString()
        {
            // Primary text comes from the current bit, e.g. bit 1 for the HDB3 row.
            return Text.Primary + " " + getLabel() + "\t" + getTextForCurrentBit();
        }

        private String makeSecondaryStatusString()
        {
            // Secondary text comes from the history bit, e.g. history bit 9 for the HDB3 row.
            return Text.Secondary + " " + getLabel() + "\t" + getTextForHistoryBit();
        }
    }

	public Container getPatternInvertPanel() {
		return null;
	}
}
