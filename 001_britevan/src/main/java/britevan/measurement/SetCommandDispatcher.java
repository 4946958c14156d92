/*
 * Routes incoming set commands to listeners registered per topic. At construction each settings
 * model from MeasurementFactory is registered under its own topic. One GlobalSetListener is also
 * registered under the global display topic, and it forwards commands to all of those models.
 * commandReceived reads the command's topic and defers notification to a Runnable passed to
 * EventDispatchThread.invokeLater. That Runnable collects the listeners for the exact topic and,
 * for display-prefixed topics, those for the topic with the prefix removed, then calls each in
 * order.
 */
package britevan.measurement;

import britevan.util.EventDispatchThread;
import britevan.util.VectorMap;

import java.util.Vector;

class SetCommandDispatcher implements CommandListener {
    private VectorMap _setCommandListeners;
    
    public SetCommandDispatcher() {
        super();
        _setCommandListeners = new VectorMap();
        
        // Register the trace settings as set command listeners.
        SettingsModel [] allSettingsModels = MeasurementFactory.instance().getAllSettingsModels();
        for(int i = 0; i < allSettingsModels.length; i++) {
            SettingsModel model = allSettingsModels[i];
            addSetCommandListener(model.getTopic(), model);
        }
        addSetCommandListener(SettingsModel.TOPIC_DISPLAY_GLOBAL, new GlobalSetListener(allSettingsModels));
    }
    
    public void addSetCommandListener(String topic, CommandListener listener) {
        _setCommandListeners.addItem(topic, listener);
    }
    
    public void removeSetCommandListener(String topic, CommandListener listener) {
        _setCommandListeners.removeItem(topic, listener);
    }
    
    /**
     * A command without a topic is rejected here, before anything is queued, so the failure
     * reaches the caller rather than the deferred Runnable.
     */
    public void commandReceived(final Command command) {
        // Make a copy of topic so we don't have to keep looking it up.
        final String topic = command.getProperty("topic");
        
        // It is illegal to have a topic with a null string.
        if (topic == null) {
            throw new IllegalStateException("don't know how to receive command when topic is null");
        }
        
        // Dispatch en masse.
        EventDispatchThread.invokeLater(
            new Runnable() { 
                public void run() { 
                    notifyAllListenersForTopic(topic, command); 
                } 
            },
            "SetCommandDispatcher.commandReceived"
          );
    }

    private void notifyAllListenersForTopic(String topic, Command command) {
        Vector listeners  = getAllSetListenersForTopic(topic);
        for(int i = 0; i < listeners.size(); i++) {
            ((CommandListener) listeners.elementAt(i)).commandReceived(command);
        }
    }
    

    /**
     * For a topic such as "display.trace1", listeners registered under "trace1" are appended after
     * those under the full topic; a listener registered under both is called twice.
     */
    private void appendAllDisplayListenersForTopic(String topic, Vector collector) {
        if (topic.startsWith(SettingsModel.DISPLAY_TOPIC_PREFIX)) {
            String displayTopic = topic.substring(SettingsModel.DISPLAY_TOPIC_PREFIX.length());
            addAll(displayTopic, collector);
        }
    }

    /**
     * A new Vector is built on each call, so notifyAllListenersForTopic loops over the listeners
     * collected at that moment, not over the registration map itself.
     */
    private Vector getAllSetListenersForTopic(String topic) {
        Vector vector = new Vector();
        // add all of the listeners for the current string 
        addAll(topic, vector);
        
        // Add in all of the matching display listeners.
        appendAllDisplayListenersForTopic(topic, vector);
        
        return vector;
    }

    private void addAll(String topic, Vector vector) {            
        Vector listeners = getCommandListeners(topic);
        for(int i = 0 ; i < listeners.size(); i++) {
            vector.addElement(listeners.elementAt(i));
        }
    }

    Vector getCommandListeners(String topic) {
        return _setCommandListeners.getItems(topic);
    }
    
    private class GlobalSetListener implements CommandListener {
        public SettingsModel [] _allSettingsModels;
        
        public GlobalSetListener(SettingsModel [] allSettingsModels) {
            _allSettingsModels = allSettingsModels;
        }
        
        /**
         * The same command object goes to each model in array order; if one model's
         * commandReceived throws, the models after it receive nothing.
         */
        public void commandReceived(Command command) {
            // Forward the global command to every settings model.
            for(int i = 0; i < _allSettingsModels.length; i++) {
                _allSettingsModels[i].commandReceived(command);
            }
        }
    }
}
