package britevan.gui.marker;

import britevan.gui.valueobject.Value;
import britevan.measurement.ListActuator;
import britevan.measurement.LongActuator;
import britevan.measurement.MeasurementSettings;
import britevan.util.Text;

public class MarkerSettings
	extends MeasurementSettings
{
	ListActuator selectedMarker;

	private static final String KEY_SELECTED_MARKER = "selectedMarker";

	MarkerModel[] markerModels;

	// constructor - defines groups
	protected MarkerSettings(String identifier, LongActuator analyzer)
	{
		super(identifier);

		// initialize generic parameter stuff
		String base = "display." + identifier;

		// create selected marker parameter
		// items reflect marker number (starts at 1, not 0)
		int len = 4;
		// Four markers are created; list item values are indexes 0 to 3 while the shown labels run
		// "1" to "4", so getModel takes the list value and not the label.
		markerModels = new MarkerModel[len];
		Value[] values = new Value[markerModels.length];
		for (int i = 0; i < values.length; i++)
		{
			String item = String.valueOf(i + 1);
			values[i] = Value.createValue(item, i);

			// keep track of target models as well
			markerModels[i] = new MarkerModel(base, i, analyzer);
		}
		selectedMarker = new ListActuator(base,
			KEY_SELECTED_MARKER,
			/*label*/Text.Marker,
			values);
		add(selectedMarker);

		// add all model stuff to this group for persistence
		for (int i = 0; i < markerModels.length; i++)
		{
			MarkerModel model = markerModels[i];

			// put into nice groups
			add(model.getDeltaValue());
			add(model.getMode());
			add(model.getNormalValue());

			// add the display stuff in as well, that is, the
			// strings that can be changed
			add(model.getDeltaValueShown());
			add(model.getNormValueShown());
		}

		// Runs only after every actuator has been added, so the refresh covers the full set.
		refresh();
	}

	// selected marker property
	public ListActuator getSelectedMarker()
	{
		return selectedMarker;
	}

	// get marker models
	public MarkerModel getModel(int whichOne)
	{
		return markerModels[whichOne];
	}
}
