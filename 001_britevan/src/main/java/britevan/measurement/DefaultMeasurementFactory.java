/*
 * Turns a measurement topic name plus a DataInput into a Measurement by looking up a per-topic
 * creator, and keeps a fixed cache of one SettingsModel per topic built in the constructor. It
 * also asks the command processor for licenses, hardware features, the system id, component
 * revisions and saved states, and maps a measurement type to a new Screen. Several calls have an
 * order: setLicensesAndWorkingHardware must run before measurementAvailable, and
 * retrieveHardwareFeatures before the hardware accessors. The revision getters block on a latch
 * until the reply to retrieveRevisionInfo has been processed on the listener's thread.
 */
package britevan.measurement;

import britevan.gui.Screen;
import britevan.gui.ScreenManager;
import britevan.gui.acp.ACPScreen;
import britevan.gui.backhaul.E1Screen;
import britevan.gui.backhaul.T1Screen;
import britevan.gui.cdma.CdmaOverAirScreen;
import britevan.gui.cdma.CdmaScreen;
import britevan.gui.dtf.DistanceToFaultScreen;
import britevan.gui.insertionloss.OnePortInsertionLossScreen;
import britevan.gui.insertionloss.ReturnLossScreen;
import britevan.gui.insertionloss.TwoPortInsertionLossScreen;
import britevan.gui.power.PowerMeterScreen;
import britevan.gui.signalgenerator.SigGenScreen;
import britevan.gui.spectrum.ChannelScannerScreen;
import britevan.gui.spectrum.SpectrumScreen;
import britevan.gui.umts.UMTSScreen;
import britevan.measurement.cdma.CdmaMeasurement;
import britevan.measurement.cdma.CdmaOverAirMeasurement;
import britevan.measurement.umts.UMTSMeasurement;
import britevan.util.KeyValuePair;
import britevan.util.LogClient;

import java.io.DataInput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DefaultMeasurementFactory extends MeasurementFactory {

	private MeasurementReader measurementReader;
	private CommandProcessor commandProcessor;
	private ScreenManager screenManager;
	/**
	 * Topic name to SettingsModel; filled only in the constructor, so the set of topics is fixed
	 * for the life of the factory.
	 */
	private Hashtable settingsModels;
	/**
	 * Keys are the licensed names returned by the server; values are always TRUE and only the
	 * presence of a key is ever tested.
	 */
	protected Hashtable licenses;
	/**
	 * Starts with the same keys as licenses; removeHardwareFromList drops names so they stop
	 * counting as available while staying licensed.
	 */
	private Hashtable workingHardware;
	/**
	 * Boolean flags plus the Integer floors "dtfFloor" and "rlFloor"; null until
	 * retrieveHardwareFeatures has run.
	 */
	protected Hashtable hardwareFeatures;
	/**
	 * Topic name to the MeasurementCreator that reads that topic's payload.
	 */
	private Hashtable creators;
	/**
	 * model, host and serial are set by SystemIdListener when the reply arrives, and read as null
	 * before that.
	 */
	protected String model;
	protected String host;
	protected String serial;
	/**
	 * Component names in the order their cmpN properties appeared in the last version reply.
	 */
	private java.util.Vector revisionComponentNames;
	private java.util.Hashtable componentRevisionMap;
	/**
	 * Opened when a version reply has been processed; the revision getters wait on it.
	 */
	private final Latch revisionInfoRetrived = new Latch();

	/**
	 * Settings models and creators are built eagerly here; the command processor is created lazily
	 * on first use.
	 */
	public DefaultMeasurementFactory() {
		measurementReader = new UDPMeasurementReader();
		createMeasurementSettingsModelCache();
		createCreators();
	}

	private void createMeasurementSettingsModelCache() {
	    // Only an initial capacity hint for the 16 topics below; the Hashtable grows if more are
	    // added.
	    int numberOfSettingsModels = 20;
	    settingsModels = new Hashtable(numberOfSettingsModels);
	    
	    createAndAddNewSettingsModelToCacheForTopic("antInsLoss");
	    createAndAddNewSettingsModelToCacheForTopic("antSpInsLoss");
	    createAndAddNewSettingsModelToCacheForTopic("antDtf");
	    createAndAddNewSettingsModelToCacheForTopic("antRetLoss");
	    createAndAddNewSettingsModelToCacheForTopic("spectrum");
	    createAndAddNewSettingsModelToCacheForTopic("chScan");
	    createAndAddNewSettingsModelToCacheForTopic("source");
		createAndAddNewSettingsModelToCacheForTopic("pwrMeter");
	    createAndAddNewSettingsModelToCacheForTopic("t1Analyzer");
	    createAndAddNewSettingsModelToCacheForTopic("e1Analyzer");
	    createAndAddNewSettingsModelToCacheForTopic("umtsAn");
	    createAndAddNewSettingsModelToCacheForTopic("cdmaAn");
	    createAndAddNewSettingsModelToCacheForTopic("cdmaOa");
	    createAndAddNewSettingsModelToCacheForTopic("timeFreqRef");
	    createAndAddNewSettingsModelToCacheForTopic("display.global");
	    createAndAddNewSettingsModelToCacheForTopic("system");
	}
	
	/**
	 * A second call for the same topic replaces the earlier model in the cache.
	 */
	private void createAndAddNewSettingsModelToCacheForTopic(String topicName) {
		SettingsModel settingsModel = new SettingsModel(topicName);
		settingsModels.put(topicName, settingsModel);
	}
    
	/**
	 * Each entry binds a topic string to the static unpack of one measurement class. These names,
	 * the settings-model topics and the branches in getScreenForMeasurementType are separate lists
	 * that do not match one to one, so a new type must be added to each list where it is needed.
	 */
	private void createCreators() {
	    MeasurementCreator[] mc = {
	        new MeasurementCreator("antInsLoss") {
	            public Measurement create(DataInput in) throws IOException {
	                return TwoPortInsertionLossMeasurement.unpack(in);
	            }
	        },
	        new MeasurementCreator("antSpInsLoss") {
	            public Measurement create(DataInput in) throws IOException {
	                return OnePortInsertionLossMeasurement.unpack(in);
	            }
	        },
	        new MeasurementCreator("antRetLoss") {
	            public Measurement create(DataInput in) throws IOException {
	                return ReturnLossMeasurement.unpack(in);
	            }
	        },
            new MeasurementCreator("antDtf") {
                public Measurement create(DataInput in) throws IOException {
                    return DistanceToFaultMeasurement.unpack(in);
                }
            },
	        new MeasurementCreator("spectrum") {
	            public Measurement create(DataInput in) throws IOException {
	                return SpectrumMeasurement.unpack(in);
	            }
	        },
	        new MeasurementCreator("chScan") {
	            public Measurement create(DataInput in) throws IOException {
	                return ChannelScannerMeasurement.unpack(in);
	            }
	        },
	        new MeasurementCreator("pwrMeter") {
	            public Measurement create(DataInput in) throws IOException {
	                return PowerMeterMeasurement.unpack(in);
	            }
	        },
            new MeasurementCreator("t1Analyzer") {
                public Measurement create(DataInput in) throws IOException {
                    return T1Measurement.unpack(in);
                }
            },
            new MeasurementCreator("e1Analyzer") {
                public Measurement create(DataInput in) throws IOException {
                    return E1Measurement.unpack(in);
                }
            },
            new MeasurementCreator("umtsAn") {
                public Measurement create(DataInput in) throws IOException {
                    return UMTSMeasurement.unpack(in);
                }
            },
            new MeasurementCreator("cdmaAn") {
                public Measurement create(DataInput in) throws IOException {
                    return CdmaMeasurement.unpack(in);
                }
            },
            new MeasurementCreator("cdmaOa") {
                public Measurement create(DataInput in) throws IOException {
                    return CdmaOverAirMeasurement.unpack(in);
                }
            },
            new MeasurementCreator("timeFreqRef") {
                public Measurement create(DataInput in) throws IOException {
                    return TimeFreqRefMeasurement.unpack(in);
                }
            },
            new MeasurementCreator("pwrSupply") {
                public Measurement create(DataInput in) throws IOException {
                    return PowerSupplyMeasurement.unpack(in);
                }
            },
            new MeasurementCreator("source") {
                public Measurement create(DataInput in) throws IOException {
                    return SigGenMeasurement.unpack(in);
                }
            },
            new MeasurementCreator("adjChan") {
                public Measurement create(DataInput in) throws IOException {
                    return ACPMeasurement.unpack(in);
                }
            }
	   	};
	    	    
	    // Keyed by getName(); if two creators shared a name, the later one would replace the
	    // earlier.
	    creators = new Hashtable(mc.length);
	    for(int i = 0; i < mc.length; i++) {
	        creators.put(mc[i].getName(), mc[i]);
	    }
	}
    
	/**
	 * Pairs a topic name with a method that reads one measurement of that topic from a stream.
	 */
	private static abstract class MeasurementCreator {

	    private final String name;

	    MeasurementCreator(String a_name) {
	        name = a_name;
	    }

	    String getName() {
	        return name;
	    }

	    abstract Measurement create(DataInput in) throws java.io.IOException;

	}
 
	/**
	 * The type must match a creator's name exactly. An unknown type is reported as an IOException,
	 * so callers handle it like a read failure, and any IOException from the creator's unpack also
	 * propagates.
	 */
	public Measurement createMeasurement(String type, DataInput in)
	throws java.io.IOException {

	    MeasurementCreator mc = (MeasurementCreator)creators.get(type);
	    if(mc == null) throw new IOException("Unknown Measurement type: '" + type + "'");

	    return mc.create(in);
	}    

	/**
	 * Synchronized so threads racing on the first call all get the same processor instance.
	 */
	public synchronized CommandProcessor getCommandProcessor() {
		if (commandProcessor == null) {
			commandProcessor = new DefaultCommandProcessor();
		}
		return commandProcessor;
	}
    
	public MeasurementReader getMeasurementReader() {
		return measurementReader;
	}
    
	/**
	 * May be set only once; a second call throws, and getScreenManager throws until this has been
	 * called.
	 */
	public void setScreenManager(ScreenManager screenManager) {
		if (this.screenManager != null) {
			throw new IllegalStateException("ScreenManager already defined");
		}
		this.screenManager = screenManager;
	}

	public ScreenManager getScreenManager() {
		if (screenManager == null) {
			throw new IllegalStateException("ScreenManager not yet defined");
		}
		return screenManager;
	}
    
	/**
	 * Only logs the cached topic keys; any exception while iterating is swallowed.
	 */
	public void dumpSettingsModels()
	{
		try {
			Enumeration keys = settingsModels.keys();
			while (keys.hasMoreElements()) {
				LogClient.log("DefaultMeasurmentFactory: settingsModels key = " + keys.nextElement());
			}
		}
		catch (Exception e) {
			//ignore
		}
	}

	/**
	 * Throws IllegalArgumentException rather than returning null for a topic that was not cached
	 * in the constructor, for example "pwrSupply".
	 */
	public SettingsModel getSettingsModel(String topic) {
		SettingsModel result = (SettingsModel) settingsModels.get(topic);
		if (result == null) {
			throw new IllegalArgumentException("Model not pre-cached for topic name: " + topic);
		} else {
			return result;
		}
	}
    
	/**
	 * Element order follows Hashtable enumeration, not the order the topics were added.
	 */
	public SettingsModel[] getAllSettingsModels() {
	    SettingsModel[] ret = new SettingsModel[settingsModels.size()];
	    Enumeration itr = settingsModels.elements();
	    
	    for(int i = 0; i < ret.length; i++) {
	        ret[i] = (SettingsModel)itr.nextElement();
	    }

	    return ret;
	}

	/**
	 * Replaces both tables on every call, so names removed earlier with removeHardwareFromList
	 * count as working again. Blocks for the server round trip in retrieveLicenses.
	 */
	public void setLicensesAndWorkingHardware() {
		licenses = new Hashtable();
		workingHardware = new Hashtable();
		String [] ret = retrieveLicenses();
		for (int i = 0; i < ret.length; i++)
		{
			licenses.put(ret[i], new Boolean(true));
			workingHardware.put(ret[i], new Boolean(true));	
		}
	}

	/**
	 * A missing key gives false, but hardwareFeatures must already be filled by
	 * retrieveHardwareFeatures.
	 */
	public boolean isHardwareFeatureAvailable(String hwtest) {
		return ((hardwareFeatures.get(hwtest) != null) && ((Boolean)(hardwareFeatures.get(hwtest))).booleanValue());
	}
	
	/**
	 * Leaves the license in place; measurementAvailable then reports false for this name.
	 */
	public void removeHardwareFromList(String hwtest){
		workingHardware.remove(hwtest);
	}

	public void addBogusEntry()
	{
		licenses.put("8675309", new Boolean(true));
	}

	/**
	 * Returns at once; model, host and serial are filled later when the getSystemId reply reaches
	 * SystemIdListener.
	 */
	public void retrieveSystemId() {
		  MeasurementFactory.instance().getCommandProcessor().sendSystemIdCommand(new SystemIdListener());
	}

	private class SystemIdListener implements CommandListener
	{
		/**
		 * Deregisters itself after the first reply, so later getSystemId replies do not overwrite
		 * these fields.
		 */
		public void commandReceived(Command command) {
			model = command.getProperty("model");		
			host   = command.getProperty("hostId");
			serial = command.getProperty("serialNum");
			MeasurementFactory.instance().getCommandProcessor().removeCommandListener("getSystemId", this);
		}
	}

	/**
	 * Sends getLicenses and waits for the setLicenses reply, returning every "meas" property
	 * value. A timeout or interruption becomes an unchecked RuntimeException.
	 */
	protected String [] retrieveLicenses() {
		CommandProcessor cp = MeasurementFactory.instance().getCommandProcessor();
		Command c = new Command("getLicenses");
		Command ret;

		try {
			ret = cp.call(c, "setLicenses");
			return ret.getPropertiesArray("meas");
		} catch (CommandTimeoutException cte) {
			throw new RuntimeException("Unable to get license list: No reponse from server: " + cte);
		} catch (InterruptedException ie) {
			throw new RuntimeException("Unable to get license list: Interrupted");
		}
	}

	/**
	 * Unboxes the "dcOut" entry directly, so retrieveHardwareFeatures must have run first.
	 */
	public boolean isDcBiasHardwareAvailable() {
		return  ((Boolean)hardwareFeatures.get("dcOut")).booleanValue();
	}
	
	/**
	 * Checks only the license, not whether the hardware is present.
	 */
	public boolean isDcBiasOptionAvailable() {
		return (licenses.get("dcOut") != null);
	}

	public int getDtfFloor() {
		return ((Integer)hardwareFeatures.get("dtfFloor")).intValue();
	}
	
	public int getRlFloor() {
		return ((Integer)hardwareFeatures.get("rlFloor")).intValue();
	}
	
	/**
	 * Half of rlFloor with integer division that truncates toward zero: 45 gives 22 and -45 gives
	 * -22.
	 */
	public int getOnePortFloor() {
		return ((Integer)hardwareFeatures.get("rlFloor")).intValue() / 2;
	}
	
	/**
	 * The table is replaced before the call, so after a timeout it is left empty rather than
	 * keeping earlier values.
	 */
	public void retrieveHardwareFeatures() {
		CommandProcessor cp = MeasurementFactory.instance().getCommandProcessor();
		Command c = new Command("getHwFeatures");
		Command ret;
		
		hardwareFeatures = new Hashtable();

		try {
			ret = cp.call(c, "setHwFeatures");
			int extRefMask;
			// A missing or non-numeric property makes parseInt throw NumberFormatException, which
			// is not caught here.
			extRefMask = Integer.parseInt(ret.getProperty("extRefFreqMask"));
			int dcTeeHw = Integer.parseInt(ret.getProperty("dcBiasTeeHw"));
			// Only the exact value 1 counts as present; 0, 2 or any other value gives false.
			hardwareFeatures.put("dcOut",   new Boolean(dcTeeHw == 1 ? true : false));
			// Each bit of the mask sets one flag: a mask of 0x05 makes "10MHz" and "1MHz" true and
			// the other five false.
			hardwareFeatures.put("10MHz",   new Boolean((extRefMask & 0x01) != 0 ? true : false));
			hardwareFeatures.put("1966MHz", new Boolean((extRefMask & 0x02) != 0 ? true : false));
			hardwareFeatures.put("1MHz",    new Boolean((extRefMask & 0x04) != 0 ? true : false));
			hardwareFeatures.put("495MHz",  new Boolean((extRefMask & 0x08) != 0 ? true : false));
			hardwareFeatures.put("13MHz",	new Boolean((extRefMask & 0x10) != 0 ? true : false));
			hardwareFeatures.put("15MHz",	new Boolean((extRefMask & 0x20) != 0 ? true : false));
			hardwareFeatures.put("2048MHz",	new Boolean((extRefMask & 0x40) != 0 ? true : false));
			// The floors are parsed as decimal integers, and a missing value throws
			// NumberFormatException.
			hardwareFeatures.put("dtfFloor", new Integer(ret.getProperty("dtfFloor")));
			hardwareFeatures.put("rlFloor", new Integer(ret.getProperty("rlFloor")));
		} catch (CommandTimeoutException cte) {
			throw new RuntimeException("Unable to get hardware feature list: No reponse from server: " + cte);
		} catch (InterruptedException ie) {
			throw new RuntimeException("Unable to get hardware feature list: Interrupted");
		}
	}
	
	/**
	 * Drops prefix.length() characters without checking that s starts with the prefix: ("ver",
	 * "ver12") gives 12. The Integer keys let cmpN and verN entries be matched by their number.
	 */
	static Integer
	extractNumber(String prefix, String s) {
	    return new Integer(s.substring(prefix.length()));
	}
    
    /**
     * Closes the latch if an earlier reply opened it, so the getters wait for this new reply. The
     * listener is registered before the request is sent so that a fast reply is not missed.
     */
    public void retrieveRevisionInfo() {
        if (revisionInfoRetrived.isLatched()) {
            System.out.println("retrieveRevisionInfo() clearLatch");
            revisionInfoRetrived.clearLatch();
            System.out.println("retrieveRevisionInfo() clearLatch done");
        }
        
        final CommandProcessor cp = getCommandProcessor();
        cp.addCommandListener("setVersionInfo", new CommandListener () {
            public void commandReceived(Command command) {
                KeyValuePair[] properties = command.getProperties();

                // Index to version string, taken from the verN properties.
                Hashtable rev = new Hashtable();
                for(int i = 0; i < properties.length; i++) {
                    String key = properties[i].getKey();
                    if(key.startsWith("ver")) {
                        String name = properties[i].getKey();
                        rev.put(extractNumber("ver", name), properties[i].getValue());
                    }
                }
                
                // Fresh collections are built for each reply and assigned before the latch is
                // released, so waiting getters see a complete set.
                revisionComponentNames = new java.util.Vector();
                componentRevisionMap = new Hashtable();

                // For example cmp3=foo with ver3=1.2 adds foo to the names and maps foo to "1.2".
                for(int i = 0; i < properties.length; i++) {
                    KeyValuePair kv = properties[i];

                    String key = kv.getKey();
                    if(key.startsWith("cmp")) {
                        String componentName = kv.getValue();
                        revisionComponentNames.addElement(componentName);
                        // A component with no matching verN gets null and is left out of the
                        // map, so its revision reads as null.
                        String revision = (String)rev.get(extractNumber("cmp", key));

                        if (revision != null) {
                            componentRevisionMap.put(componentName, revision);
                        }
                    }
                }

                // One-shot: later setVersionInfo replies are not handled by this listener.
                cp.removeCommandListener("setVersionInfo", this);

                // Wakes every thread blocked in acquire; the latch stays open, so later getter
                // calls return without waiting.
                revisionInfoRetrived.release();
            }
        });

        cp.send(new Command("getVersionInfo"));
    }
    
    /**
     * Blocks until a version reply has been processed, and keeps waiting if retrieveRevisionInfo
     * was never called. Returns a new array in reply order.
     */
    public String[] getRevisionComponentNames() {
        try {
            revisionInfoRetrived.acquire();
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted getting component revision info: " + e);
        }

        String[] names = new String[revisionComponentNames.size()];
        revisionComponentNames.copyInto(names);
		return names;
	}
    
    /**
     * Waits like getRevisionComponentNames; returns null for an unknown component or one whose
     * cmpN had no matching verN.
     */
    public String getComponentRevision(String component) {
        try {
            revisionInfoRetrived.acquire();
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted getting component revision info: " + e);
        }

        return (String)componentRevisionMap.get(component);
    }
    
	/**
	 * A name is available only when it is both licensed and still listed as working hardware.
	 */
	public boolean measurementAvailable(String measurementName) {
	    if(licenses == null)  throw new IllegalStateException("licenses not initialized");
	    
		return (licenses.get(measurementName) != null && workingHardware.get(measurementName) != null);
	}

	public boolean optionAvailable(String optionName) {
		return measurementAvailable(optionName);
	}

	/**
	 * Every licensed name, in Hashtable enumeration order.
	 */
	public String [] getLicensedList() {
		Vector list = new Vector();
		Enumeration services = licenses.keys();
		while (services.hasMoreElements()) {
			list.addElement(services.nextElement());
		}
		String [] l = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			l[i] = (String)list.elementAt(i);
		}
		return l;
	}
	
	/**
	 * Each call makes a fresh getStateList round trip to the server.
	 */
	public SavedState[] getWritableSavedStates() {
		return getSavedStateList().getWritableStates();
	}

	public SavedState[] getDeletableSavedStates() {
		return getSavedStateList().getDeletableStates();
	}
	
	/**
	 * Slot 0 always holds "FactoryDefaults" created with false, and each server "config" follows
	 * with true, so 3 configs give an array of 4. The current name comes from the reply's
	 * "current" property.
	 */
	public SavedStateList getSavedStateList() {
		try {
			CommandProcessor cmd = getCommandProcessor();
			Command response = cmd.call(new Command("getStateList"), "setStateList");

			String[] currentStates = response.getPropertiesArray("config");

			SavedState[] allStates = new SavedState[currentStates.length + 1];
			allStates[0] = new SavedState("FactoryDefaults", false);
			for (int i = 0; i < currentStates.length; i++) {
				allStates[i + 1] = new SavedState(currentStates[i], true);
			}

			return new SavedStateList(response.getProperty("current"), "Powerup", allStates);
		} catch (CommandTimeoutException cte) {
			throw new RuntimeException("Couldn't get saved state list: no response from server: " + cte);
		} catch (InterruptedException ie) {
			throw new RuntimeException("Couldn't get saved state list: thread interrupted: " + ie);
		}
	}
	
	/**
	 * Exact, case-sensitive matches; a type with no branch here, such as "timeFreqRef", throws
	 * IllegalArgumentException. Each call returns a new screen.
	 */
	public Screen getScreenForMeasurementType(String type) {
        if("spectrum".equals(type)) {
            return new SpectrumScreen();
        }
        if("antRetLoss".equals(type)) {
            return new ReturnLossScreen();
        }
        if("cdmaAn".equals(type)) {
            return new CdmaScreen();
        }
        if("cdmaOa".equals(type)) {
            return new CdmaOverAirScreen();
        }
        if("chScan".equals(type)) {
            return new ChannelScannerScreen();
        }
        if("antDtf".equals(type)) {
            return new DistanceToFaultScreen();
        }
        if("antInsLoss".equals(type)) {
            return new TwoPortInsertionLossScreen();
        }
        if("antSpInsLoss".equals(type)) {
            return new OnePortInsertionLossScreen();
        }
        if("pwrMeter".equals(type)) {
            return new PowerMeterScreen();
        }
        if("source".equals(type)) {
            return new SigGenScreen();
        }
        if("t1Analyzer".equals(type)) {
            return new T1Screen();
        }
        if("e1Analyzer".equals(type)) {
            return new E1Screen();
        }
        if("umtsAn".equals(type)) {
            return new UMTSScreen();
        }
        if ("adjChan".equals(type)) {
            return new ACPScreen();
        }
        throw new IllegalArgumentException("Unknown measurement type: " + type);
	}
    
	/**
	 * A linear scan of the inherited MEASUREMENT_TYPES that skips null entries; a null type gives
	 * false.
	 */
	public boolean validMeasurementType(String type) {
	    for(int i = 0; i < MEASUREMENT_TYPES.length; i++) {
	        if(MEASUREMENT_TYPES[i] != null && MEASUREMENT_TYPES[i].equals(type)) return true;
	    }
	    return false;
	}

	public String getModel() {
		return model;
	}

	public String getHost() {
		return host;
	}

	public String getSerial() {
		return serial;
	}

    /**
     * A one-shot gate: acquire waits until release, and the gate stays open until clearLatch.
     */
    private static class Latch {
        private boolean latched;

        public synchronized void release() {
            latched = true;
            notifyAll();
        }
        
        public synchronized void acquire() throws InterruptedException {
            // The loop waits again on wakeups that happen before release has run.
            while(!latched) {
                wait();
            }
        }
        
        public synchronized boolean isLatched() {
            return latched;
        }
        
        /**
         * Throws if the latch is already closed, which is why retrieveRevisionInfo checks
         * isLatched first.
         */
        public synchronized void clearLatch() {
            if(!isLatched()) {
                throw new RuntimeException("Latch already cleared");
            }
            
            latched = false;
        }
    }
}
