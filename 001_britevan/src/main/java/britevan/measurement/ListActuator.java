/*
 * Implements an actuator whose value is one entry of a fixed ValueInterface list, stored as
 * AbstractActuator's value object. A WebplugConversion built at construction handles topic,
 * property, send and receive. Selection works by int value (setValue(int) through getValue) or by
 * equals match (setValueObject). getSelectedValueIndex, which increment uses, matches by identity
 * instead. Static factories build lists for fixed instrument settings.
 */
package britevan.measurement;

import britevan.gui.valueobject.Value;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Text;

public class ListActuator
	extends AbstractActuator
	implements ValueListInterface
{
	/**
	 * Caches the Class in listActuatorClass on first use. classForName turns
	 * ClassNotFoundException into NoClassDefFoundError.
	 */
	private static final Logger logger = LogManager.getLogger(ListActuator.listActuatorClass == null ? (listActuatorClass = classForName("britevan.measurement.ListActuator")) : ListActuator.listActuatorClass);

	private String label;
	private ValueInterface[] valueList;
	private WebplugConversion webPlug;

	/**
	 * Each label gets its array index as int value, so {"A","B"} gives A=0 and B=1.
	 */
	public static ListActuator makeListActuator(String topic, String propName, String label, String[] labels) {
		if (labels == null) throw new IllegalArgumentException("cannot create ListActuator without a value list");
		Value[] values = new Value[labels.length];
		for (int i=0; i<values.length; i++) {
			values[i] = Value.createValue(labels[i], i);
		}
		return new ListActuator(topic, propName, label, values);
	}

	public ListActuator(String topic, String propertyName, String label, ValueInterface[] valueList) {
		// The first list entry becomes the initial value.
		super(valueList[0]);
		if (valueList == null) {
			throw new IllegalArgumentException("cannot create ListActuator without a value list");
		}
		initValues(topic, propertyName, label, valueList);
	}

	private void initValues(String topic, String propertyName, String label, ValueInterface[] valueList) {
		// Every send, receive, getTopic and getPropertyName call goes through this conversion.
		webPlug = WebplugConversions.create(this, topic, propertyName);
		this.label = label;
		this.valueList = valueList;
	}

	public void setValue(long value) {
		throw new IllegalStateException("not yet implemented");
	}

	public void setValue(String label) {
		// The label must be a numeric string naming an int value, not a display label;
		// Integer.parseInt throws NumberFormatException otherwise.
		setValue(Integer.parseInt(label));
	}

	public void setValue(int value) {
		// getValue throws IllegalArgumentException when no entry has this int value.
		setValueObject(getValue(value));
	}

	public void setValueObject(ValueInterface value_) {
		// The list's own instance is stored, not the argument, which keeps the identity test in
		// getSelectedValueIndex working. An unknown value is only logged and leaves the selection
		// unchanged.
		for (int i=0; i<valueList.length; i++) {
			ValueInterface value = valueList[i];
			if (value.equals(value_)) {
				super.setValueObject(value);
				return;
			}
		}
		logger.error("Value '" + value_ + "' is not in the list -" + this);
	}

	public String toString() {
		return getValueObject().getLabel();
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setValueList(ValueInterface[] list) {
		this.valueList = list;
	}

	public ValueInterface[] getValueList() {
		return valueList;
	}

	public int getSelectedValueIndex() {
		ValueInterface[] values = getValueList();
		for (int i=0; i<values.length; i++) {
			// Identity comparison, so it relies on setValueObject having stored a list instance.
			if (values[i] == getValueObject()) {
				return i;
			}
		}
		throw new IllegalStateException("no value found for current value "+toString() + " for actuator "+getLabel());
	}

	public ValueInterface getSelectedValue() {
		return getValueObject();
	}

	public void increment() {
		int selectedValueIndex = getSelectedValueIndex();
		// Wraps to the first entry, so with three entries index 2 steps to 0.
		int nextSelectedValueIndex = (selectedValueIndex == valueList.length - 1)? 0 : selectedValueIndex + 1;
		setValueObject(valueList[nextSelectedValueIndex]);
		// send(int) looks the entry up again by int value, sets it and sends it.
		send(valueList[nextSelectedValueIndex].intValue());
	}

	public void send(int valueIndex) {
		setValue(valueIndex);
		send();
	}


	public void send(ValueInterface v) {
		setValueObject(v);
		send();
	}

	public ValueInterface getValue(int value) {
		ValueInterface[] values = getValueList();
		for (int i=0; i<values.length; i++) {
			ValueInterface val = values[i];
			if (val.intValue() == value) {
				return val;
			}
		}
		throw new IllegalArgumentException("Could not find label for value: " + value);
	}

	public String getTopic() {
		return webPlug.getTopic();
	}

	public String getPropertyName() {
		return webPlug.getPropertyName();
	}

	public String getLabel() {
		return label;
	}

	public void send() {
		webPlug.send();
	}

	public void receive(Command command) {
		webPlug.receive(command);
	}

	public Command buildInitialGet(Command get) {
		return webPlug.buildInitialGet(get);
	}

	/**
	 * For use by listeners that wish to be notified when the value of the widget changes, e.g. when
	 * a toggle button is checked or unchecked.
	 */
	public void addValueListener(ValueListener listener) {
		valueChangeSupport.addValueListener(listener);
	}

	public void removeValueListener(ValueListener listener) {
		valueChangeSupport.removeValueListener(listener);
	}

	public boolean hasListener(ValueListener listener) {
		return valueChangeSupport.hasListener(listener);
	}

	public void fireValueChanged() {
		valueChangeSupport.fireValueChanged(this);
	}

	// Begin creation methods

	public static ListActuator createStandardAveraging(String topic) {
		// Int values 0 to 4 match list order here.
		return new ListActuator(topic, "avgType", Text.Averaging,
			new Value[] {
				Value.createValue(Text.Off, 0),
				Value.createValue(Text.Running_n_Average, 1),
				Value.createValue(Text.Max_Hold, 2),
				Value.createValue(Text.Group_n_Average, 3),
				Value.createValue(Text.Group_Max_n_Average, 4),
			});
	}

	public static ListActuator createAveragingOffOn(String topic) {
		return new ListActuator(topic, "avgType", Text.Averaging,
			new Value[] {Value.createValue(Text.Off, 0),
			             Value.createValue(Text.On, 1),});
	}

	public static ListActuator createRangeHold(String topic) {
		AbstractActuator rangeCtrl;
		rangeCtrl = new ListActuator(topic, "rangeHold", Text.Range_Ctrl,
			new Value[] {Value.createValue(Text.Auto, 0),
				     Value.createValue(Text.Hold, 1),
			             Value.createValue(Text.Max, 2),
				     });
		return (ListActuator)rangeCtrl;
	}

	public static ListActuator createInterferenceRejection(String topic) {
		// List order differs from int value: On (1) is first and so is the initial value.
		// Selecting Off gives index 1 but int value 0.
		AbstractActuator interferenceRejection = new ListActuator(topic, "intfrMode", Text.Interference_n_Rejection,
			new Value[] {
				Value.createValue(Text.On, 1),
			    Value.createValue(Text.Off, 0),
			    });
		return (ListActuator)interferenceRejection;
	}

	public static ListActuator createNoiseCorrection(String topic) {
		// Same reversed order as interference rejection, so On is the initial value.
		AbstractActuator noiseCorrection = new ListActuator(topic, "noiseCorrection", Text.Noise_n_Correction,
			new ValueInterface[] {
				Value.createValue(Text.On, 1),
			    Value.createValue(Text.Off, 0),
			    });
		return (ListActuator)noiseCorrection;
	}

	public static ListActuator createSensitivity(String topic) {
		AbstractActuator w = new ListActuator(topic, "sensitivity", "Sensitivity",
			new Value[] {
			    Value.createValue(Text.Low, 0),
			    Value.createValue(Text.High, 1),
			    });
		return (ListActuator)w;
	}

	// end creation methods

	public void setWebPlugConversion(WebplugConversion webPlug) {
		// Replaces the conversion built in the constructor.
		this.webPlug = webPlug;
	}

	protected static ListActuator createpowerDetector(String topic) {
		AbstractActuator w;
		w = new ListActuator(topic, MeasurementSettings.KEY_PEAK_POWER_DETECTOR, Text.Power_n_Detector,
			new Value[] {Value.createValue(Text.Avg, 0),
				     Value.createValue(Text.Pk, 1),
				     });
		return (ListActuator)w;
	}

	protected static ListActuator createFormatType(String topic) {
		AbstractActuator formatType  = new ListActuator(topic, "formatType", Text.Format_Type,
			 new Value[] {
			     Value.createValue(Text.Chan, 0),
			     Value.createValue(Text.List, 1),
			     Value.createValue(Text.Cust, 2),
			     }
		);
		return (ListActuator)formatType;
	}


	protected static ListActuator createFormatList(String topic, Value[] values) {
		// The caller's first value becomes the initial selection.
		AbstractActuator formatList = new ListActuator(topic, "selectedFormat", Text.Format_List, values);
		return (ListActuator)formatList;
	}

	public int getNumValueListeners()
	{
		return valueChangeSupport.getNumListeners();
	}

	static Class listActuatorClass;

	static Class classForName(String name)
	{
		// Used only to resolve the logger's class.
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
