package britevan.gui.wheel;

import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.ListActuator;
import britevan.measurement.SystemMeasurementSettings;
import britevan.util.LogManager;
import britevan.util.Logger;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class RPGManager
extends    ScrollWheelManager
{
    /*
        This class is responsible for processing information from the RPG.

        There are two kinds of RPG we choose between:

        BumpyRPG - coarse-grained encoder
        SmoothRPG - fine-grained encoder
    */

    // The logger...

    private static final Logger logger = LogManager.getLogger(RPGManager.class);

    // RPG device we will be reading from...

    public static final String DEVICE = "/dev/rpg";

    // Local state variables...

    private int ticksPerUnit  = 1;
    /**
     * Scales each raw device value; set together with ticksPerUnit under the monitor.
     */
    private int rotationMult;

    /**
     * Starts a reader thread that runs forever; constructing more than one opens the device more
     * than once.
     */
    public RPGManager()
    {
        // Configure our value list listener...

        ListActuator list = SystemMeasurementSettings.instance().getRPGType();

        // Switching the RPG type at runtime swaps the accelerator and discards any partly
        // consolidated turn.
        list.addValueListener
        (
            new ValueListener()
            {
                public void valueChanged(ValueInterface value)
                {
                    updateRPG(value.intValue());
                }
            }
        );

        // Set up default startup values (bumpy RPG), and start RPG reader thread...

        setAccelerator(new BumpyRpgWheelAccelerator());

        // Applies the current setting; this overrides the bumpy accelerator set just above when
        // the smooth type is selected.
        updateRPG(list.intValue());

        RPGReader rpgReader = new RPGReader(this);
                  rpgReader.start();
    }

    /**
     * Any nonzero value selects the bumpy encoder.
     */
    private void updateRPG(int smoothRpg)
    {
        // Configure the RPG hookups (0 selects the smooth RPG)...

        if (smoothRpg == 0)
            setSmoothRpg(); else
            setBumpyRpg();
    }

    /**
     * Six ticks per unit with no scaling: six raw counts move one unit.
     */
    private synchronized void setSmoothRpg()
    {
        // Fine-grained encoder: more ticks per unit, raw values used as read...

        ticksPerUnit  = 6;
        rotationMult  = 1;

        setAccelerator(new SmoothRpgWheelAccelerator());

        reset();
    }

    /**
     * Each raw count becomes 3 ticks and 3 ticks make a unit, so one raw count is one unit.
     */
    private synchronized void setBumpyRpg()
    {
        // Coarse-grained encoder: each raw value is scaled up...

        ticksPerUnit  = 3;
        rotationMult  = 3;

        setAccelerator(new BumpyRpgWheelAccelerator());

        reset();
    }

    protected int getTicksPerUnit()
    {
        return(ticksPerUnit);
    }

    protected int getMinElapsedTime()
    {
        return(250);
    }

    // RPG event handler...

    private synchronized void processValue(int value)
    {
        // Negate to keep in line with scroll wheel...

        processWheelTurn(-value * rotationMult);
    }

    // Inner class implements the thread actually interfacing with the device driver...

    private static class RPGReader extends Thread
    {
        /**
         * Calls back into the private processValue and reset of this manager.
         */
        private final RPGManager manager;

        public RPGReader(RPGManager rpgManager)
        {
            manager = rpgManager;

            // Daemon so a blocked device read never keeps the JVM alive.
            setDaemon(true);
        }

        public void run()
        {
            // Accumulated time across reads since the last nonzero value, for the debug log only.
            long wait          = 0;
            long loopCount     = 0;
            long systemTime    = System.currentTimeMillis();
            long lastLoopTime  = systemTime;
            long lastValueTime = systemTime;

            if (logger.isDebugEnabled())
                logger.debug("RPGReader started");

            try
            {
                // If the device cannot be opened the thread logs once and ends; the wheel then
                // stays idle.
                DataInputStream dataIn = new DataInputStream(new FileInputStream(DEVICE));

                byte[] buf = new byte[2];

                // Clears any state left from before the device was opened.
                manager.reset();

                setPriority(NORM_PRIORITY + 1);

                while (true)
                {
                    // Wait for a value...

                    try
                    {
                        // Blocks until two bytes arrive; an end of stream raises an IOException
                        // and ends the thread.
                        dataIn.readFully(buf);

                        loopCount++;

                        systemTime = System.currentTimeMillis();

                        wait += (systemTime - lastLoopTime);

                        lastLoopTime = systemTime;

                        // Append low byte and high byte to compute 16-bit value (MSB is
                        // sign bit)...

                        int value = ((buf[0] & 0xff) | (buf[1] << 8));

                        // Ignore zeros...

                        if (value != 0)
                        {
                            // loopCount is at least 1 here, so the average never divides by zero.
                            if (logger.isKeyPressEnabled())
                                logger.keyPress("Average loop wait = " + Long.toString(wait / loopCount)+ ", loop count = " + loopCount + ", wait since last value = " + Long.toString(systemTime - lastValueTime));

                            lastValueTime = systemTime;

                            manager.processValue(value);

                            // Restart the averages so each log line covers only the gap before one
                            // value.
                            wait      = 0;
                            loopCount = 0;
                        }

                        // Throttles polling to at most about 50 reads per second.
                        sleep(20);
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt is logged and the loop continues; it never stops the
                        // reader.
                        logger.error("Unexpected interruption", e);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                logger.error(DEVICE + " not found, RPG not functional.");
            }
            catch (IOException e)
            {
                logger.error("Error reading from " + DEVICE, e);
            }
        }
    }
}
