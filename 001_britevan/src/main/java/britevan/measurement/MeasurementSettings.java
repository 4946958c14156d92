/*
 * Keeps the actuators that mirror one measurement topic's settings and keeps them in step with the
 * instrument through the shared command processor. The constructor adds each instance to a static
 * list and subscribes it to set commands for its topic. Incoming commands are handled on the event
 * dispatch thread and handed to the actuators whose property names appear as keys. refresh sends
 * get commands for every actuator topic, but only while the instance is marked invalid; invalidate
 * and makeAllMeasurementSettingsInvalid set that mark again. Helpers derive default reference
 * level and scale values from a hardware-features reply, and link a toggle, a real actuator and a
 * stashing actuator.
 */
package britevan.measurement;

import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.util.EventDispatchThread;
import britevan.util.KeyValuePair;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Text;

import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MeasurementSettings extends SettingsModel {
    private static final Logger logger = LogManager.getLogger(MeasurementSettings.class);
    /**
     * The constructor appends every instance here so that makeAllMeasurementSettingsInvalid can
     * reach all of them; no method here removes entries.
     */
    private static final Vector allMeasurementSettings = new Vector();
    /**
     * Maps each actuator's property name to the actuator. Adding a second actuator with the same
     * name replaces the first.
     */
    private Hashtable actuators = new Hashtable();
    /**
     * Starts true so that the first refresh call sends the initial get commands.
     */
    private boolean needsRefresh = true;
    public static final int VALUE_AVERAGING_OFF = 0;
    public static final int VALUE_AVERAGING_RUN = 1;
    public static final int VALUE_AVERAGING_MAX = 2;
    public static final int VALUE_AVERAGING_GROUP = 3;
    public static final int VALUE_AVERAGING_GROUP_MAX = 4;
    public static final int VALUE_CHAN_SCANNER_DISPVALUE_OFF = 0;
    public static final int VALUE_CHAN_SCANNER_DISPVALUE_FREQ = 1;
    public static final int VALUE_CHAN_SCANNER_DISPVALUE_PWR = 2;
    protected static String KEY_PEAK_POWER_DETECTOR = "peakPwr";
    public static final String KEY_RANGE_HOLD = "rangeHold";
    public static final int VALUE_RANGE_AUTO = 0;
    public static final int VALUE_RANGE_HOLD = 1;
    public static final int VALUE_RANGE_MAX_HOLD = 2;
    private final CommandProcessor commandProcessor;
    public static final int VALUE_POWER_AVERAGE = 0;
    public static final int VALUE_POWER_PEAK = 1;
    public static final String KEY_THRESH_LVL = "threshLv";
    public static final String KEY_PN = "pn";
    public static final String KEY_PN_INC = "pnInc";
    public static final String KEY_THRESH_OFFSET = "threshOffset";
    public static final String KEY_MEAS_TIME = "measTime";
    public static final String KEY_QPAGE = "qPageChs";
    public static final String KEY_REF_LEVEL = "refLevel";
    public static final int FORMAT_TYPE_LIST_SELECTED = 1;
    public static final int FORMAT_TYPE_CUST_SELECTED = 2;
    public static final int FORMAT_TYPE_CHAN_SELECTED = 0;
    public static final String KEY_FORMATTYPE = "formatType";
    public static final String KEY_SELECTED_FORMAT = "selectedFormat";
    /**
     * These floor values are compared with the rlFloor and dtfFloor properties of a
     * hardware-features reply to choose default display values.
     */
    protected static final int VALUE_RETURN_LOSS_FLOOR_A_UNIT = 35000;
    protected static final int VALUE_RETURN_LOSS_FLOOR_B_UNIT = 42000;
    protected static final int VALUE_DTF_FLOOR_A_UNIT = 45000;
    protected static final int VALUE_DTF_FLOOR_B_UNIT = 55000;
    /**
     * AUTO is the toggle value at which makeStashedLossActuatorSet forwards the stashed value to
     * the real actuator.
     */
    public static final int AUTO = 1;
    public static final int MANUAL = 0;

    public MeasurementSettings(String topic) {
        super(topic);
        // getTopic only returns the topic after super(topic) has run, so the set-command
        // subscription on the next lines must stay after the super call.
        commandProcessor = MeasurementFactory.instance().getCommandProcessor();
        allMeasurementSettings.addElement(this);
        commandProcessor.addSetCommandListener(getTopic(), this);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        throw new RuntimeException("Method MeasurementSettings.addPropertyChangeListener() not implemented");
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        throw new RuntimeException("Method MeasurementSettings.removePropertyChangeListener() not implemented");
    }

    public void set(String key, long value) {
        throw new RuntimeException("Method MeasurementSettings.set() not implemented");
    }

    public void set(String key, String value) {
        throw new RuntimeException("Method MeasurementSettings.set() not implemented");
    }

    public String getString(String key) {
        throw new RuntimeException("Method MeasurementSettings.getString() not implemented");
    }

    public long getLong(String key) {
        throw new RuntimeException("Method MeasurementSettings.getLong() not implemented");
    }

    public int getInt(String key) {
        throw new RuntimeException("Method MeasurementSettings.getInt() not implemented");
    }

    public boolean propertyExists(String key) {
        throw new RuntimeException("Method MeasurementSettings.propertyExists() not implemented");
    }

    public void set(String key, boolean value) {
        throw new RuntimeException("Method MeasurementSettings.set() not implemented");
    }

    public boolean getBoolean(String key) {
        throw new RuntimeException("Method MeasurementSettings.getBoolean() not implemented");
    }

    /**
     * Copies the command into a final local for the inner Runnable and defers all actuator updates
     * to the event dispatch thread. The string built from the class name and "commandReceived" is
     * passed as the second argument to invokeLater.
     */
    public void commandReceived(Command command) {
        final Command fCommand = command;
        EventDispatchThread.invokeLater(new Runnable() {
                public void run() {
                    if (MeasurementSettings.logger.isDebugEnabled()) {
                        MeasurementSettings.logger.debug(
                            "command received for MeasurementSettings with topic " + fCommand.getProperty("topic"));
                        MeasurementSettings.logger.debug("command " + fCommand);
                    }

                    // Each property key that names a registered actuator causes the whole command
                    // to be passed to that actuator, and the actuator picks out its own value.
                    // Keys with no actuator, such as "topic", give null and are skipped. A
                    // repeated key calls receive again on the same actuator.
                    KeyValuePair[] pairs = fCommand.getProperties();
                    for (int i = 0; i < pairs.length; ++i) {
                        KeyValuePair pair = pairs[i];
                        Actuator actuator = get(pair.getKey());
                        if (actuator != null) {
                            if (MeasurementSettings.logger.isDebugEnabled()) {
                                MeasurementSettings.logger.debug(("setting actuator " + actuator.getPropertyName()) +
                                    " to value " +
                                    pair.getValue());
                            }

                            // A RuntimeException from one actuator is logged and the loop moves
                            // on, so the other actuators still receive the command.
                            try {
                                actuator.receive(fCommand);
                            } catch (RuntimeException e) {
                                MeasurementSettings.logger.error(("Error doing actuator.receive for actuator: " +
                                        actuator.getPropertyName()),
                                    e);
                            }

                        }
                    }
                }
            }, (getClass()
                      .getName() + ".") + "commandReceived");
    }

    /**
     * Returns null for a name that has no registered actuator.
     */
    protected Actuator get(String name) {
        return (Actuator)actuators.get(name);
    }

    /**
     * Returns its argument so a subclass can register an actuator and keep a reference to it in
     * one expression.
     */
    protected Actuator add(Actuator actuator) {
        actuators.put(actuator.getPropertyName(), actuator);
        return actuator;
    }

    /**
     * Works in two passes. The first collects each distinct actuator topic, using Vector.contains,
     * which compares with equals. The second builds one get command per topic, lets each actuator
     * on that topic add its entry, and sends the command. For example, three actuators spread over
     * two topics produce two sends. With no actuators nothing is sent, but the flag is still
     * cleared.
     */
    public void refresh() {
        if (needsRefresh) {
            Vector topics = new Vector();
            Enumeration actuatorEnu = actuators.elements();
            while (actuatorEnu.hasMoreElements()) {
                Actuator actuator = (Actuator)actuatorEnu.nextElement();
                if (!topics.contains(actuator.getTopic())) {
                    topics.addElement(actuator.getTopic());
                }
            }

            for (int i = 0; i < topics.size(); i++) {
                String topic = (String)topics.elementAt(i);
                Command getCommand = Command.makeGetCommand(topic);
                // An Enumeration cannot be rewound, so a fresh one is taken for each topic.
                actuatorEnu = actuators.elements();
                while (actuatorEnu.hasMoreElements()) {
                    Actuator actuator = (Actuator)actuatorEnu.nextElement();
                    logger.debug("actuator name: " + actuator.getPropertyName());
                    if (actuator.getTopic().equals(topic)) {
                        actuator.buildInitialGet(getCommand);
                    }
                }

                if (logger.isDebugEnabled()) {
                    logger.debug((("Sending inital get for " +
                        getClass()
                            .getName()) + "\n") + getCommand.toString());
                }
                commandProcessor.send(getCommand);
            }
            // The flag is cleared only after every send. If a send throws, the flag stays true and
            // the next refresh tries again.
            needsRefresh = false;
        }
    }

    public void invalidate() {
        needsRefresh = true;
    }

    /**
     * Only marks the instances; nothing is sent until refresh is called on each of them.
     */
    public static void makeAllMeasurementSettingsInvalid() {
        for (int i = 0; i < allMeasurementSettings.size(); i++) {
            MeasurementSettings ms = (MeasurementSettings)allMeasurementSettings.elementAt(i);
            ms.invalidate();
        }
    }

    /**
     * Registers a one-shot listener for "setHwFeatures" before sending "getHwFeatures", so the
     * reply cannot arrive before anyone is listening. On the reply it sets each actuator's default
     * value, puts the actuator in the map, which makes it visible to refresh and commandReceived,
     * and requests its current value. The listener then removes itself, so later replies do not
     * reset the values.
     */
    protected void createHardwareFeatureListener(final LongActuator refLevel, final LongActuator scaleDiv,
        final String measurementName) {
        final CommandProcessor commandProcessor = MeasurementFactory.instance().getCommandProcessor();
        CommandListener listener = new CommandListener() {
                public void commandReceived(Command command) {
                    refLevel.setValue(calculateDefaultRefLevel(command, measurementName));
                    add(refLevel);
                    refreshActuator(commandProcessor, refLevel);
                    scaleDiv.setValue(calculateDefaultScaleDiv(command, measurementName));
                    add(scaleDiv);
                    refreshActuator(commandProcessor, scaleDiv);
                    commandProcessor.removeCommandListener("setHwFeatures", this);
                }
            };
        commandProcessor.addCommandListener("setHwFeatures", listener);
        commandProcessor.send(new Command("getHwFeatures"));
    }

    /**
     * Picks the default by measurement name and floor value. antDtf gives -5000 for a dtfFloor of
     * 45000 and 5000 for 55000. antRetLoss gives -5000 for either rlFloor. antSpInsLoss gives
     * -4000 for 35000 and -3000 for 42000. If the property is absent or not an integer,
     * Integer.parseInt throws NumberFormatException.
     */
    protected int calculateDefaultRefLevel(Command command, String measurementName)
    // Falls back to a large arbitrary number above
    // the top of the normal range.
    {
        if (measurementName.equals("antDtf")) {
            if (Integer.parseInt(command.getProperty("dtfFloor")) == VALUE_DTF_FLOOR_A_UNIT) {
                return -5000;
            } else if (Integer.parseInt(command.getProperty("dtfFloor")) == VALUE_DTF_FLOOR_B_UNIT) {
                return 5000;
            }
        } else if (measurementName.equals("antRetLoss")) {
            if (Integer.parseInt(command.getProperty("rlFloor")) == VALUE_RETURN_LOSS_FLOOR_A_UNIT) {
                return -5000;
            } else if (Integer.parseInt(command.getProperty("rlFloor")) == VALUE_RETURN_LOSS_FLOOR_B_UNIT) {
                return -5000;
            }
        } else if (measurementName.equals("antSpInsLoss")) {
            if (Integer.parseInt(command.getProperty("rlFloor")) == VALUE_RETURN_LOSS_FLOOR_A_UNIT) {
                return -4000;
            } else if (Integer.parseInt(command.getProperty("rlFloor")) == VALUE_RETURN_LOSS_FLOOR_B_UNIT) {
                return -3000;
            }
        }

        return 999;
    }

    /**
     * Uses the same selection as calculateDefaultRefLevel. antDtf and antRetLoss give 5000 for
     * either known floor, while antSpInsLoss gives 2000 for an rlFloor of 35000 and 3000 for
     * 42000. Any other name or floor falls through to 999.
     */
    protected int calculateDefaultScaleDiv(Command command, String measurementName)
    // Falls back to a large arbitrary number above
    // the top of the normal range.
    {
        if (measurementName.equals("antDtf")) {
            if (Integer.parseInt(command.getProperty("dtfFloor")) == VALUE_DTF_FLOOR_A_UNIT) {
                return 5000;
            } else if (Integer.parseInt(command.getProperty("dtfFloor")) == VALUE_DTF_FLOOR_B_UNIT) {
                return 5000;
            }
        } else if (measurementName.equals("antRetLoss")) {
            if (Integer.parseInt(command.getProperty("rlFloor")) == VALUE_RETURN_LOSS_FLOOR_A_UNIT) {
                return 5000;
            } else if (Integer.parseInt(command.getProperty("rlFloor")) == VALUE_RETURN_LOSS_FLOOR_B_UNIT) {
                return 5000;
            }
        } else if (measurementName.equals("antSpInsLoss")) {
            if (Integer.parseInt(command.getProperty("rlFloor")) == VALUE_RETURN_LOSS_FLOOR_A_UNIT) {
                return 2000;
            } else if (Integer.parseInt(command.getProperty("rlFloor")) == VALUE_RETURN_LOSS_FLOOR_B_UNIT) {
                return 3000;
            }
        }
        return 999;
    }

    /**
     * Builds a get command for the actuator's topic that carries only this actuator's entry, added
     * through its web plug conversion, and sends it at once.
     */
    private void refreshActuator(CommandProcessor commandProcessor, LongActuator actuator) {
        Command makeGetCommand = Command.makeGetCommand(actuator.getTopic());
        actuator.getWebPlugConversion().buildInitialGet(makeGetCommand);
        commandProcessor.send(makeGetCommand);
    }

    public boolean isNeedsRefresh() {
        return this.needsRefresh;
    }

    /**
     * Copies the real actuator's label onto the stashing actuator. When the stashing value changes
     * while the toggle equals valueToSendStashed, the value is copied to the real actuator and
     * both are sent, but only if the two differ. With the other toggle value and autoValueToZero
     * set, the real actuator is set to 0 and sent instead. Example with AUTO: the toggle is 1,
     * stashing is 300 and real is 0, so real becomes 300 and both are sent. Switching the toggle
     * to 0 then sends real as 0.
     */
    private void localStashedActuatorSet(final Actuator toggle, final LongActuator realActuator,
        final Actuator stashingActuator, final int valueToSendStashed, final boolean autoValueToZero) {
        stashingActuator.setLabel(realActuator.getLabel());
        stashingActuator.addValueListener(new ValueListener() {
                public void valueChanged(ValueInterface v) {
                    if (toggle.intValue() == valueToSendStashed) // auto
                            {
                        // if really changed, change the base actuator,
                        // and send it's value to the hardware
                        if (reallyChanged(realActuator, stashingActuator)) {
                            // v is the stashing actuator whose value changed, so its value is
                            // copied into the real actuator.
                            realActuator.setValue(v.longValue());
                            realActuator.send();

                            // send the updated stashing actuator also, so it is synchronized with
                            // the toggle switch
                            stashingActuator.send();
                        }
                    } else // manual
                    {
                        if (autoValueToZero) {
                            realActuator.setValue(0);// so our auto numbers start at 0
                            realActuator.send();
                        }
                    }
                }
            });

        // A toggle change re-fires the stashing actuator's listener, so the rule above is applied
        // at once for the new toggle position.
        toggle.addValueListener(new ValueListener() {
                public void valueChanged(ValueInterface v) {
                    stashingActuator.fireValueChanged();
                }
            });
    }

    protected void makeStashedActuatorSet(final Actuator toggle, final LongActuator realActuator,
        final Actuator stashingActuator, final int valueToSendStashed) {
        localStashedActuatorSet(toggle, realActuator, stashingActuator, valueToSendStashed, false);
    }

    public void makeStashedLossActuatorSet(final Actuator toggle, final LongActuator realActuator,
        final Actuator stashingActuator) {
        localStashedActuatorSet(toggle, realActuator, stashingActuator, AUTO, true);
    }

    /**
     * Compares the long values of the two actuators.
     */
    private boolean reallyChanged(Actuator realActuator, Actuator stashingActuator) {
        boolean changed = realActuator.longValue() != stashingActuator.longValue();
        return changed;
    }

    /**
     * Lists On as 1 first and Off as 0 second.
     */
    protected Value[] createOnOffValueSet() {
        Value[] valueSet;
        valueSet = new Value[] { Value.createValue(Text.On, 1), Value.createValue(Text.Off, 0) };
        return valueSet;
    }
}
