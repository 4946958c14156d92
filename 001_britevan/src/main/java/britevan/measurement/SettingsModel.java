/*
 * Holds the named settings for one command topic as a table of Long or String values and reports
 * each change to PropertyChangeListeners. Values arrive through the set methods or through
 * commandReceived. commandReceived applies each key/value pair of a set command either through a
 * per-key CommandHandler, which scales or checks the value first, or by storing it as a long when
 * it parses and as a string otherwise. Storing a long for center frequency, span, start or stop
 * then runs a SpecialPropertyHandler that recomputes the related pair, so cf/span and start/stop
 * stay consistent. Those recomputed values are written without running further handlers.
 */
package britevan.measurement;

import britevan.util.FileSystemHelper;
import britevan.util.KeyValuePair;
import britevan.util.LogManager;
import britevan.util.Logger;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.Hashtable;

public class SettingsModel implements CommandListener {
    /**
     * Static fields initialize in textual order, so settingsModelClass is still null here;
     * classForName resolves the class and the assignment caches it, and the declaration at the
     * bottom has no initializer, so it keeps that value.
     */
    private static final Logger logger = LogManager.getLogger(SettingsModel.settingsModelClass == null ? (settingsModelClass = classForName("britevan.measurement.SettingsModel")) : SettingsModel.settingsModelClass);

    /**
     * SetCommandDispatcher also delivers commands whose topics start with this prefix to listeners
     * registered under the rest of the topic.
     */
    public static final String DISPLAY_TOPIC_PREFIX         = "display.";
    public static final String TOPIC_DISPLAY_GLOBAL         = DISPLAY_TOPIC_PREFIX + "global";
    public static final String TOPIC_TIME_FREQ_REF          = "timeFreqRef";
    
    public static final String KEY_TIME_REF                         = "timeRef";
    public static final String KEY_FREQ_REF                         = "freqRef";
    public static final String NULL_PROPERTY                        = "NULL_PROPERTY";
    public static final String KEY_AVERAGE_NUM                      = "numAvg";
    public static final String KEY_CENTER_FREQUENCY                 = "cf";
    public static final String KEY_CENTER_FREQUENCY_OFFSET          = "cfOffset";
    public static final String KEY_CENTER_FREQUENCY_STEP            = "cfStep";
    public static final String KEY_CENTER_FREQUENCY_STEP_AUTO       = "cfStepAuto";
    public static final String KEY_CENTER_CHANNEL_STEP              = "ccStep";
    public static final String KEY_MODE                             = "mode";
    public static final String KEY_SPAN                             = "span";
    public static final String KEY_START                            = "start";
    public static final String KEY_STOP                             = "stop";
    public static final String KEY_DB_REFERENCE_LEVEL               = "dbReferenceLevel";
    public static final String KEY_DB_SCALE_DIV                     = "dbScaleDiv";
    public static final String KEY_INTERFERECE_REJECTION            = "intfrMode";
    public static final String KEY_RFIN_LOSS                        = "atten";
    public static final String KEY_AVERAGE_TYPE                     = "avgType";
    public static final String KEY_SYSTEM_GPS_LOCATION              = "systemGpsLocation";
    public static final String KEY_SENSITIVITY                      = "sensitivity";
    public static final String KEY_FREQCHAN_UNITS                   = "freqChanUnits";
    public static final String KEY_GLOBAL_CHANSTD                   = "chanStd";
    public static final String KEY_GLOBAL_OPT_TO_INSTALL            = "optToInstall";
    public static final String KEY_MARKER_CURRENT                   = "currentMarker";

    public static int VALUE_INTERNAL_GPS = 0;
    public static int VALUE_EXTERNAL_EVEN_SEC = 1;
    
    // Values for various KEY_TIME_REF values.
    public static int VALUE_INT_10M = 0;
    public static int VALUE_EXT_10M = 1;
    public static int VALUE_EXT_13M = 6;
    public static int VALUE_EXT_19M = 2;
    public static int VALUE_USE_TIME_REF  = 3;
    
    
    // Values for KEY_FREQCHAN_UNITS
    public static final int VALUE_CHAN_UNITS_SELECTED = 1;
    public static final int VALUE_FREQ_UNITS_SELECTED = 0;
    
    // Values for on/off type properties.
    public static final int VALUE_OFF = 0;
    public static final int VALUE_ON = 1;
    
    // Values for KEY_SENSITIVITY
    public static final int VALUE_SENSITIVITY_LOW = 0;
    public static final int VALUE_SENSITIVITY_HIGH = 1;
    
    private final PropertyChangeSupport propertySupport = new PropertyChangeSupport(this);
    /**
     * Numeric settings are stored as Long and the rest as String; getLong casts, so the key must
     * hold a Long or be absent.
     */
    private final Hashtable properties = new Hashtable(64);
    private String topic;
    /**
     * Counts add and remove calls only; it is used solely to log an error once more than 10
     * listeners have been added.
     */
    private int numListeners;
    
    /**
     * Keyed by command property name; when commandReceived finds a handler here, it uses that
     * handler instead of its default parse-and-store path.
     */
    private final static Hashtable commandHandlers = new Hashtable(16);
    static {
  
        // Special handlers.
        commandHandlers.put(SettingsModel.KEY_CENTER_FREQUENCY, new CenterFrequencyHandler(SettingsModel.KEY_CENTER_FREQUENCY, SettingsModel.KEY_CENTER_FREQUENCY_OFFSET));
        // The source center frequency gets the same cf*1000+offset handling as "cf" but has no
        // entry in propertyHandlers, so storing it never updates start or stop.
        commandHandlers.put("srcCf", new CenterFrequencyHandler("srcCf", "srcCfOffset"));
        // A "srcCfOffset" pair is only checked for a companion "srcCf" pair and is not stored
        // itself; its value is used when the "srcCf" pair is handled.
        commandHandlers.put("srcCfOffset", new CenterFrequencyOffsetIgnorer("srcCf"));
        
        // Kilohertz properties.
        commandHandlers.put(SettingsModel.KEY_SPAN, new KilohertzHandler(SettingsModel.KEY_SPAN));
        commandHandlers.put(SettingsModel.KEY_START, new KilohertzHandler(SettingsModel.KEY_START));
        commandHandlers.put(SettingsModel.KEY_STOP, new KilohertzHandler(SettingsModel.KEY_STOP));
        commandHandlers.put("cfStep", new KilohertzHandler("cfStep"));
        
        // Hectohertz properties.
        commandHandlers.put("startCf", new HectohertzHandler("startCf"));
        commandHandlers.put("chStep", new HectohertzHandler("chStep"));
        commandHandlers.put("chanWidth", new HectohertzHandler("chanWidth"));

        // String properties.
        commandHandlers.put("chFreqList", new StringHandler("chFreqList"));
    }
    
    // Handler that updates properties depending on a property that was set, like center frequency and span.
    private interface SpecialPropertyHandler {
        public void handle(long value, SettingsModel settingsModel);
    }
    
    private interface CommandHandler {
        public void handle(Command command, SettingsModel settingsModel);
    }
    
    /**
     * These run after a long is stored under one of these keys; the handlers write their results
     * with setPropertySkipDeps, so one change cannot set off a chain of recalculations.
     */
    private static final Hashtable propertyHandlers;
    
    static {
        propertyHandlers = new Hashtable(16);
        propertyHandlers.put(SettingsModel.KEY_CENTER_FREQUENCY, new CenterFrequencyHandler(SettingsModel.KEY_CENTER_FREQUENCY, SettingsModel.KEY_CENTER_FREQUENCY_OFFSET));
        propertyHandlers.put(SettingsModel.KEY_SPAN, new SpanFrequencyHandler());
        propertyHandlers.put(SettingsModel.KEY_START, new StartFrequencyHandler());
        propertyHandlers.put(SettingsModel.KEY_STOP, new StopFrequencyHandler());
    }
    
    /** Constructs an empty settings model for the given topic.
     * @param topic the command topic for the model
     */
    public SettingsModel(String topic) {
        super();
        this.topic = topic;
    }
    
    /** @return the command topic for the model. */
    public String getTopic() {
        return topic;
    }
    
    public void addPropertyChangeListener(PropertyChangeListener listener) { 
        numListeners++;
        if (numListeners > 10) {
            logger.error("Suspicious number of property change listeners added to settings model with topic: " + getTopic() + " number of changeListeners: " + numListeners);
        }
        propertySupport.addPropertyChangeListener(listener); 
    }
    
    public void removePropertyChangeListener(PropertyChangeListener listener) { 
        numListeners--;
        propertySupport.removePropertyChangeListener(listener); 
    }

    // testing purposes only
    PropertyChangeSupport getPropertySupportForTesting() {
        return propertySupport;
    }
        
    /**
     * The value is stored before dependents are recalculated, so handlers read the new value
     * through getLong and listeners hear the main change before the derived ones.
     */
    public void set(String key, long value) {
        setPropertySkipDeps(key, new Long(value));
        updateDependentProperties(key, value);
    }
    
    public void set(String key, String value) {
        setPropertySkipDeps(key, value); 
    } 
    
    public String getString(String key) {
        Object o = properties.get(key);
        return (o == null ? null : o.toString());
    }
    
    /**
     * Returns 0 for a null key or an absent key, so a stored zero and a missing value look alike;
     * propertyExists tells them apart. A String value makes the cast throw ClassCastException.
     */
    public long getLong(String key) {
        if (key != null) {
            Long value = (Long)properties.get(key);
            if (value != null) {
                return value.longValue();
            }
        }
        return 0L;
    }
    
    public int getInt(String key) {
        return (int)getLong(key);
    }

    public boolean propertyExists(String key) {
        if (key == null) {
            return false;
        }
        return properties.get(key) != null;
    }
    
    public void set(String key, boolean value) {
        set(key, value ? 1L : 0L);
    }
    
    /**
     * Only exactly 1 counts as true; 2 or -1 read as false.
     */
    public boolean getBoolean(String key) {
        return (getLong(key) == 1);
    }
    
    private void setPropertySkipDeps(String key, Object value) {
        Object oldValue = properties.get(key);
        properties.put(key, value);
        // PropertyChangeSupport fires nothing when the old and new values are equal and non-null,
        // so storing Long 5 over Long 5 notifies no one; the table is updated before any listener
        // runs.
        propertySupport.firePropertyChange(key, oldValue, value);
    } 

    private void updateDependentProperties(String key, long value) {
        // set special dependent properties.
        SpecialPropertyHandler handler = (SpecialPropertyHandler)propertyHandlers.get(key);
        if (handler != null) {
            handler.handle(value, this);
        }
    }
        
    public void commandReceived(Command command) {
        if (!command.isSetCommand()) {
            throw new IllegalArgumentException("SettingsModel.commandReceived() only processes set commands");
        } else if (command.getProperty("topic") == null) {
            throw new IllegalArgumentException("SettingsModel.commandReceived() was missing a topic");
        }
        KeyValuePair[] ary = command.getProperties();
        // Iteration starts at index 1, so the first key/value pair of the command is never
        // applied.
        for(int i = 1; i < ary.length; i++) {
            KeyValuePair kvp = ary[i];
            CommandHandler handler = (CommandHandler)commandHandlers.get(kvp.getKey());
            if (handler == null) { 
                // Numeric text is stored as a Long and so runs dependent handlers; anything else,
                // such as "abc" or "1.5", is stored as a String.
                try {
                    set(kvp.getKey(), Long.parseLong(kvp.getValue()));
                } catch (NumberFormatException ex) {
                    set(kvp.getKey(), kvp.getValue());
                }
            } else {
                // The handler reads its own key from the whole command rather than taking this
                // pair's value.
                handler.handle(command, this);
            }
        }
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("--------------------------------\n");
        sb.append("SettingsModel Dump: TOPIC=" + getTopic() + "\n");
        Enumeration e = properties.keys();
        while(e.hasMoreElements()) {
            String key = (String)e.nextElement();
            sb.append("   " + key + "=" + properties.get(key) + "\n");
        }
        sb.append("--------------------------------\n");
        return sb.toString();
    }

    private static class HectohertzHandler implements CommandHandler {
        private final String propertyName;
        
        HectohertzHandler(String propertyName) {
            this.propertyName = propertyName;
        }
        
        public void handle(Command command, SettingsModel model) {
            model.set(propertyName, command.getLong(propertyName) * 100L);
        }
    }

    private static class KilohertzHandler implements CommandHandler {
        private final String propertyName;
        
        KilohertzHandler(String propertyName) {
            this.propertyName = propertyName;
        }
        
        public void handle(Command command, SettingsModel model) {
            model.set(propertyName, command.getLong(propertyName) * 1000L);
        }
    }
    
    private static class StringHandler implements CommandHandler {
        private final String propertyName;
        
        public StringHandler(String propertyName) {
            this.propertyName = propertyName;
        }
        
        public void handle(Command command, SettingsModel model) {
            // getProperty returns the raw text, so even a list made of digits stays a String and
            // is never parsed.
            model.set(propertyName, command.getProperty(propertyName));
        }
    }

    private void setStartAndStop(long centerFrequency, long span) {
        // Integer division drops the remainder of an odd span: cf=1000 with span=201 gives start
        // 900 and stop 1100, a width of 200.
        long halfSpan = span / 2;
        setPropertySkipDeps(KEY_START, new Long(centerFrequency - halfSpan));
        setPropertySkipDeps(KEY_STOP, new Long(centerFrequency + halfSpan));
    }

    private static class CenterFrequencyHandler implements SpecialPropertyHandler, CommandHandler {
        private String keyCenterFrequency;
        private String keyCenterFrequencyOffset;
        
        public CenterFrequencyHandler(String keyCenterFrequency, String keyCenterFrequencyOffset) {
            this.keyCenterFrequency = keyCenterFrequency;
            this.keyCenterFrequencyOffset = keyCenterFrequencyOffset;
        }

        /**
         * Runs after cf is stored; if no span is stored, nothing is recalculated. Example:
         * cf=1000000 with span=200000 sets start 900000 and stop 1100000.
         */
        public void handle(long value, SettingsModel model) {
            if (model.propertyExists(KEY_SPAN)) {
                model.setStartAndStop(value, model.getLong(KEY_SPAN));
            }
        }
        
        /**
         * Combines the whole and fractional parts: cf=1500 with cfOffset=250 stores 1500250. A
         * missing offset counts as 0, and a negative cf or an offset outside 0..999 throws before
         * anything is stored.
         */
        public void handle(Command command, SettingsModel model) {
            if (!command.propertyExists(keyCenterFrequency)) {
                throw new IllegalArgumentException("could not find 'cf' property in command.");
            } else {
                long cf = command.getLong(keyCenterFrequency);
                long offset = 0;
                if (command.propertyExists(keyCenterFrequencyOffset)) {
                    offset = command.getLong(keyCenterFrequencyOffset);
                }
                if (cf < 0) {
                    throw new IllegalArgumentException("cf out of range: " + cf);
                } else if (offset < 0 || offset > 999) {
                    throw new IllegalArgumentException("cfOffset out of range: " + offset);
                } else {
                    model.set(keyCenterFrequency, cf * 1000 + offset);
                }
            }
        }
    }
    
    private static class CenterFrequencyOffsetIgnorer implements CommandHandler {
        private String keyCenterFrequency;
        
        public CenterFrequencyOffsetIgnorer(String keyCenterFrequency) {
            this.keyCenterFrequency = keyCenterFrequency;
        }
        
        public void handle(Command command, SettingsModel model) {
            if (!command.propertyExists(keyCenterFrequency)) {
                throw new IllegalArgumentException("'cfOffset' requires 'cf' property in command."); 
            }
        }
    }
    
    private void setCenterFrequencyAndSpan(long start, long stop) {
        // Example: start=900000 and stop=1100000 give span 200000 and cf 1000000.
        long span = stop - start;
        setPropertySkipDeps(KEY_SPAN, new Long(span));
        setPropertySkipDeps(KEY_CENTER_FREQUENCY, new Long(start + (span / 2)));
    }

    private static class StopFrequencyHandler implements SpecialPropertyHandler {
        public void handle(long value, SettingsModel model) {
            // A start must already be stored; setting stop before any start leaves cf and span
            // unchanged.
            if (model.propertyExists(KEY_START)) {
                model.setCenterFrequencyAndSpan(model.getLong(KEY_START), value);
            }
        }
    }
    
    private static class StartFrequencyHandler implements SpecialPropertyHandler {
        public void handle(long value, SettingsModel model) {
            if (model.propertyExists(KEY_STOP)) {
                model.setCenterFrequencyAndSpan(value, model.getLong(KEY_STOP));
            }
        }
    }

    private static class SpanFrequencyHandler implements SpecialPropertyHandler {
        public void handle(long value, SettingsModel model) {
            // Recentres start and stop on the stored cf using the new width; if no cf is stored,
            // the span is simply recorded.
            if (model.propertyExists(KEY_CENTER_FREQUENCY)) {
                model.setStartAndStop(model.getLong(KEY_CENTER_FREQUENCY), value);
            }
        }
    }

    // This is to get the global settings instance.
    public static final SettingsModel getGlobalSettingsModel() {
        // The instance is cached in a static field on FileSystemHelper and fetched from
        // MeasurementFactory by the global display topic whenever that field is null.
        if (FileSystemHelper.globalSettingsModel == null) {
            FileSystemHelper.globalSettingsModel =
                MeasurementFactory.instance().getSettingsModel(TOPIC_DISPLAY_GLOBAL);
        }
        return FileSystemHelper.globalSettingsModel;
    
    }
    
    /**
     * Wraps the checked ClassNotFoundException in NoClassDefFoundError so the call can appear in a
     * static field initializer.
     */
    static Class classForName(String type) {
        try {
            return Class.forName(type);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    static Class settingsModelClass;
}
