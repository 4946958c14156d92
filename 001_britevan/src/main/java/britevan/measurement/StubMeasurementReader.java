/*
 * Emulates a measurement data source by generating synthetic payloads on a background daemon
 * thread and handing the unpacked measurements to listeners through fireMeasurementReceived.
 * doStart creates a single Runner, which announces startup to the emulator with echoed commands
 * and then loops. On each pass, if the emulator is not paused, the Runner emits a time/frequency
 * reference and a power supply measurement on their own timers. It then emits one measurement of
 * the type the emulator reports as active, unless single mode is on. Each generator's payload
 * stream is decoded by the matching measurement class's unpack, and when the loop ends the Runner
 * calls System.exit(0), which ends the whole process.
 */
package britevan.measurement;

import britevan.measurement.cdma.CdmaMeasurement;
import britevan.measurement.cdma.CdmaMeasurementGenerator;
import britevan.measurement.cdma.CdmaOverAirMeasurement;
import britevan.measurement.cdma.CdmaOverAirMeasurementGenerator;
import britevan.measurement.umts.UMTSMeasurement;
import britevan.measurement.umts.UMTSMeasurementGenerator;
import britevan.util.LogManager;
import britevan.util.Logger;

/** Stub reader that generates measurements for the emulator's active measurement type. */
public class StubMeasurementReader extends MeasurementReader
{
    private static final Logger logger = LogManager.getLogger(StubMeasurementReader.class);
    /**
     * Milliseconds slept at the end of every loop pass, paused or not; zero or a negative value
     * skips the sleep, so passes run back to back.
     */
    private int delay;
    /**
     * Run length in milliseconds; 0 means the loop runs until doStop.
     */
    private long runDuration;
    /**
     * Null until doStart and never set back to null, so a second doStart after doStop still throws
     * "Already started" and a reader runs only once.
     */
    private StubMeasurementReader.Runner runner;

    private MeasurementGenerator spectrumGenerator = new SpectrumMeasurementGenerator();
    /**
     * Declared with its concrete type because the constructor must call setCommandChannelEmulator
     * on it; the one-port generator below is declared the same way for the same reason.
     */
    private ReturnLossMeasurementGenerator returnLossGenerator = new ReturnLossMeasurementGenerator();
    private MeasurementGenerator insertionLossGenerator = new InsertionLossMeasurementGenerator();
    private MeasurementGenerator cdmaGenerator = new CdmaMeasurementGenerator();
    private MeasurementGenerator cdmaOaGenerator = new CdmaOverAirMeasurementGenerator();
    private MeasurementGenerator pwrMeterGenerator = new PowerMeterMeasurementGenerator();
    private MeasurementGenerator distanceToFaultMeasurementGenerator = new DistanceToFaultMeasurementGenerator();
    private MeasurementGenerator channelScannerMeasurementGenerator = new ChannelScannerMeasurementGenerator();
    private MeasurementGenerator t1MeasurementGenerator = new T1MeasurementGenerator();
    private MeasurementGenerator e1MeasurementGenerator = new E1MeasurementGenerator();
    private MeasurementGenerator sigGenMeasurementGenerator = new SigGenMeasurementGenerator();
    private MeasurementGenerator umtsMeasurementGenerator = new UMTSMeasurementGenerator();
    private OnePortInsertionLossMeasurementGenerator onePortMeasurementGenerator = new OnePortInsertionLossMeasurementGenerator();
    private MeasurementGenerator acpMeasurementGenerator = new ACPMeasurementGenerator();
    private CommandChannelEmulator emulator;

    /**
     * Create a new StubMeasurementReader.
     *
     * @param delay the delay between measurement generation.
     * @param duration how long the generator should run, 0 == until explicitely stopped.
     * @param emulator the emulator
     */
    public StubMeasurementReader(int delay, long duration, CommandChannelEmulator emulator)
    {
        this.delay = delay;
        this.runDuration = duration;
        this.emulator = emulator;

        // Only these two generators are given the emulator; every other generator builds its
        // payload without it.
        this.returnLossGenerator.setCommandChannelEmulator(emulator);
        this.onePortMeasurementGenerator.setCommandChannelEmulator(emulator);
    }

    protected void doStart()
    {
        // Guards against starting a second thread that would generate alongside the first.
        if (runner != null)
            throw new IllegalArgumentException("Already started");
        runner = new Runner(this);
        runner.start();
    }

    protected void doStop()
    {
        // Stopping before any start has no thread to signal.
        if (runner == null)
            throw new IllegalArgumentException("Not started");
        // Only signals the thread and returns at once; the loop ends on its next condition check,
        // not inside this call.
        runner.shutdown();
    }

    public void resetDataChannel()
    {
    }

    private static class Runner extends Thread
    {
        /**
         * Volatile so that the false written by shutdown on the caller's thread is seen by the
         * loop on this thread.
         */
        private volatile boolean running;
        private final StubMeasurementReader reader;

        Runner(StubMeasurementReader reader)
        {
            super("StubReader");
            this.reader = reader;
            // Daemon, so a Runner that is still alive does not by itself keep the JVM running.
            this.setDaemon(true);
        }

        public void run()
        {
            running = true;

            // When forever is true, maxTime stays 0 and the time test in the loop condition is
            // always false. With runDuration 10000 started at t, maxTime is t + 10000.
            boolean forever = reader.runDuration == 0;
            long maxTime = 0;
            if( ! forever)
                maxTime = System.currentTimeMillis() + reader.runDuration;

            // Starting the schedule at 0 makes the first unpaused pass emit at once; the power
            // supply timer below starts the same way.
            long nextTimeFreqPacket = 0;
            TimeFreqRefMeasurementGenerator tfGen = new TimeFreqRefMeasurementGenerator();
            // Random mode is turned on only for this locally created time/frequency generator.
            tfGen.setRandomMode(true);
            
            long nextPowerSupplyPacket = 0;
            MeasurementGenerator powerSupplyGen = new PowerSupplyMeasurementGenerator();

            // Announce startup to the emulator.
            reader.emulator.echo(new Command("notifyEvent", "event", "startupInProcess"));
            // Sent between the startupInProcess and startupComplete events, before any measurement
            // is fired.
            reader.emulator.echo(new Command("setActive"));
            reader.emulator.echo(new Command("notifyEvent", "event", "startupComplete"));

            // In forever mode only the running flag ends the loop. In timed mode the flag is
            // ignored and the loop runs until maxTime, so doStop only cuts short a sleep and does
            // not end the run early.
            while((running && forever) || System.currentTimeMillis() < maxTime)
            {
                try
                {
                    // While paused, nothing is generated, not even the periodic packets, but the
                    // delay sleep still runs.
                    if (!reader.emulator.isPaused())
                    {
                        // Time/frequency reference every 5 seconds, power supply every 3 seconds.
                        long currentTime = System.currentTimeMillis();
                        // Each timer is rescheduled from the moment it fired, so gaps can exceed
                        // the period by up to one pass. For example, a pass at 12000 emits and
                        // sets the next time to 17000, and a pass at 16990 is skipped.
                        if( currentTime >= nextTimeFreqPacket) {
                            reader.fireMeasurementReceived(TimeFreqRefMeasurement.unpack(tfGen.generatePayloadDataInputStream()));
                            nextTimeFreqPacket = currentTime + 5000L;
                        }

                        if( currentTime >= nextPowerSupplyPacket) {
                            reader.fireMeasurementReceived(PowerSupplyMeasurement.unpack(powerSupplyGen.generatePayloadDataInputStream()));
                            nextPowerSupplyPacket = currentTime + 3000L;
                        }

                        String type = reader.emulator.getActiveMeasurement();
                        // With no active type, the pass sleeps 1800 ms and skips the delay sleep,
                        // so the periodic packets above still go out about every 1.8 s.
                        if (type == null)
                        {
                            Thread.sleep(1800);
                            continue;
                        }

                        // In single mode the periodic packets are still sent, but no active-type
                        // measurement is produced.
                        if (!reader.emulator.inSingleMode())
                        {
                            if (type.equals("spectrum"))
                            {
                                reader.fireMeasurementReceived(SpectrumMeasurement.unpack(reader.spectrumGenerator.generatePayloadDataInputStream()));
                            }
                            else if (type.equals("antRetLoss"))
                            {
                                reader.fireMeasurementReceived(ReturnLossMeasurement.unpack(reader.returnLossGenerator.generatePayloadDataInputStream()));
                            }
                            else if (type.equals("antInsLoss"))
                            {
                                reader.fireMeasurementReceived(TwoPortInsertionLossMeasurement.unpack(reader.insertionLossGenerator.generatePayloadDataInputStream()));
                            }
                            else if (type.equals("antSpInsLoss"))
                            {
                                reader.fireMeasurementReceived(OnePortInsertionLossMeasurement.unpack(reader.onePortMeasurementGenerator.generatePayloadDataInputStream()));
                            }
                            else if (type.equals("cdmaAn"))
                            {
                                reader.fireMeasurementReceived(CdmaMeasurement.unpack(reader.cdmaGenerator.generatePayloadDataInputStream()));
                            }
                            else if (type.equals("cdmaOa"))
                            {
                                reader.fireMeasurementReceived(CdmaOverAirMeasurement.unpack(reader.cdmaOaGenerator.generatePayloadDataInputStream()));
                            }
                            else if (type.equals("pwrMeter"))
                            {
                                reader.fireMeasurementReceived(PowerMeterMeasurement.unpack(reader.pwrMeterGenerator.generatePayloadDataInputStream()));
                            }
                            else if (type.equals("chScan"))
                            {
                                reader.fireMeasurementReceived(ChannelScannerMeasurement.unpack(reader.channelScannerMeasurementGenerator.generatePayloadDataInputStream()));
                            }
                            else if (type.equals("antDtf"))
                            {
                                reader.fireMeasurementReceived(DistanceToFaultMeasurement.unpack(reader.distanceToFaultMeasurementGenerator.generatePayloadDataInputStream()));
                            }
                            else if (type.equals("t1Analyzer"))
                            {
                                reader.fireMeasurementReceived(T1Measurement.unpack(reader.t1MeasurementGenerator.generatePayloadDataInputStream()));
                            }
                            else if (type.equals("e1Analyzer"))
                            {
                                reader.fireMeasurementReceived(E1Measurement.unpack(reader.e1MeasurementGenerator.generatePayloadDataInputStream()));
                            }
                            else if (type.equals("source"))
                            {
                                reader.fireMeasurementReceived(SigGenMeasurement.unpack(reader.sigGenMeasurementGenerator.generatePayloadDataInputStream()));
                            }
                            else if (type.equals("umtsAn"))
                            {
                                reader.fireMeasurementReceived(UMTSMeasurement.unpack(reader.umtsMeasurementGenerator.generatePayloadDataInputStream()));
                            }
                            else if (type.equals("adjChan"))
                            {
                                reader.fireMeasurementReceived(ACPMeasurement.unpack(reader.acpMeasurementGenerator.generatePayloadDataInputStream()));
                            }
                            else
                            {
                                // An unrecognised type is logged on every pass and the loop keeps
                                // running.
                                logger.warn("Unknown active measurement type: " + type);
                            }
                        }
                    }

                    if (reader.delay > 0)
                    {
                        Thread.sleep(reader.delay);
                    }
                }
                catch (InterruptedException e)
                {
                }
                catch (Exception e)
                {
                    // A failing generator or unpack is logged and the loop continues, so a
                    // persistent failure logs once per pass. An interrupt from shutdown lands in
                    // the empty catch above and the loop condition is rechecked at once.
                    logger.error("Error firing measurement", e);
                }
            }
            // Runs whenever the loop ends, whether by doStop or by the time limit, and ends the
            // whole JVM, not just this reader.
            System.exit(0);
        }

        void shutdown()
        {
            // The flag is cleared before the interrupt, so a loop woken early from a sleep already
            // sees false when it rechecks its condition.
            running = false;
            interrupt();
        }
    }
}
