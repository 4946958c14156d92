/*
 * Builds the marker menu for a measurement screen and keeps it in step with four markers whose
 * models come from the shared marker settings. The constructor creates the markers and one mode
 * button per marker. Each mode button starts disabled until setMeasurement supplies a trace. The
 * constructor also registers listeners so that any change to a marker's mode or values tells the
 * trace analyzer. Each instance can make one menu, through getMenuButton or
 * getMenuButtonWithMinPeaks. Slot 1 of that menu is swapped for the selected marker's mode button,
 * and the action buttons after it are enabled or disabled together. dispose unregisters the
 * listeners.
 */
package britevan.gui.marker;

import britevan.gui.MeasurementScreen;
import britevan.gui.MultiStateActuatorButton;
import britevan.gui.TrimodeActuatorButton;
import britevan.gui.analyzer.TraceAnalyzer;
import britevan.gui.menu.ActionButton;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuButton;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.MenuPanel;
import britevan.gui.menu.PushButton;
import britevan.gui.menu.SimpleMenuButton;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.ListActuator;
import britevan.measurement.LongActuator;
import britevan.measurement.PeakFinder;
import britevan.measurement.TraceMeasurement;
import britevan.util.Text;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class MarkerButtonFactory {
	/**
	 * Number of markers built; createMarkers asks the settings for models 0 to 3, and every
	 * per-marker array is sized from the result.
	 */
	private static final int MARKER_COUNT = 4;
	/**
	 * Menu slot for the current marker's mode button, after the select button in slot 0; every
	 * item after this slot is treated as an action button.
	 */
	private static final int MARKER_TYPE_BUTTON_INDEX = 1;
	private final MeasurementScreen screen;
	private Menu markerMenu;
	/**
	 * The min-peak data is only filled by getMenuButtonWithMinPeaks; otherwise its nextPeakAction
	 * stays null, which updateMarkerActionButtonEnabledStates checks.
	 */
	private final PeakButtonData minPeakData = new PeakButtonData();
	private final PeakButtonData maxPeakData = new PeakButtonData();
	private TrimodeActuatorButton[] markerTypeButtons;
	private Marker[] markers;
	private final ListActuator selectedMarker;
	private final ValueInterface xCenterValue;
	private final ValueInterface yTopValue;
	private final boolean relativeDelta;
	private ValueListener selectedMarkerListener;
	private ValueListener[] modeListeners;
	private ValueListener[] markerUpdatedListeners;

	public MarkerButtonFactory(MeasurementScreen screen, ValueInterface xCenterValue, ValueInterface yTopValue,
			LongActuator xPrototypeValue, boolean relativeDelta) {
		this.screen = screen;
		this.xCenterValue = xCenterValue;
		this.yTopValue = yTopValue;
		this.relativeDelta = relativeDelta;
		MarkerSettingsFactory factory = MarkerSettingsFactory.instance();
		MarkerSettings settings = factory.getMarkerSettings(screen.getTopic(), xPrototypeValue);
		settings.refresh();
		// Markers must exist before the mode buttons and listeners are made, because those arrays
		// are indexed in parallel with markers.
		this.markers = createMarkers(screen.getTraceAnalyzer(), settings);
		this.selectedMarker = settings.getSelectedMarker();
		markerTypeButtons = new TrimodeActuatorButton[markers.length];
		for (int i = 0; i < markerTypeButtons.length; i++) {
			markerTypeButtons[i] = makeMarkerTypeButton(markers[i]);
			markerTypeButtons[i].setEnabled(false);
		}
		addValueListeners();
	}

	/**
	 * Keeps the listener instances in fields so that removeValueListeners can later unregister
	 * exactly the objects that were added.
	 */
	private void createListeners(MeasurementScreen screen) {
		selectedMarkerListener = new ValueListener() {
			public void valueChanged(ValueInterface newValue) {
				setSelectedMarker(newValue.intValue());
			}
		};
		modeListeners = new ValueListener[markers.length];
		markerUpdatedListeners = new ValueListener[markers.length];
		for (int i = 0; i < markers.length; i++) {
			modeListeners[i] = createModeListener(screen.getTraceAnalyzer(), markers[i]);
			markerUpdatedListeners[i] = createMarkerUpdatedListener(screen.getTraceAnalyzer());
		}
	}

	private ValueListener createMarkerUpdatedListener(final TraceAnalyzer analyzer) {
		return new ValueListener() {
			public void valueChanged(ValueInterface unused) {
				analyzer.markerUpdated();
			}
		};
	}

	private void addValueListeners() {
		createListeners(screen);
		selectedMarker.addValueListener(selectedMarkerListener);
		for (int i = 0; i < markers.length; i++) {
			// A single updated-listener per marker is shared by its mode, normal value and delta
			// value, so any of the three triggers analyzer.markerUpdated.
			markers[i].getModel().getMode().addValueListener(markerUpdatedListeners[i]);
			markers[i].getModel().getMode().addValueListener(modeListeners[i]);
			markers[i].getModel().getNormalValue().addValueListener(markerUpdatedListeners[i]);
			markers[i].getModel().getDeltaValue().addValueListener(markerUpdatedListeners[i]);
		}
	}

	private void removeValueListeners() {
		selectedMarker.removeValueListener(selectedMarkerListener);
		for (int i = 0; i < markers.length; i++) {
			markers[i].getModel().getMode().removeValueListener(markerUpdatedListeners[i]);
			markers[i].getModel().getMode().removeValueListener(modeListeners[i]);
			markers[i].getModel().getNormalValue().removeValueListener(markerUpdatedListeners[i]);
			markers[i].getModel().getDeltaValue().removeValueListener(markerUpdatedListeners[i]);
		}
	}

	private Marker[] createMarkers(TraceAnalyzer analyzer, MarkerSettings settings) {
		Marker markers[] = new Marker[MARKER_COUNT];
		// One validator is shared by every marker's normal value. With relativeDelta, each delta
		// gets its own RelativeSteppingValidator tied to that marker's normal value; otherwise the
		// delta shares the normal validator.
		IndexSteppingValidator normalMarkerVal = new IndexSteppingValidator(analyzer);
		for (int i = 0; i < markers.length; i++) {
			MarkerModel m = settings.getModel(i);
			m.getNormalValue().setValidator(normalMarkerVal);
			IndexSteppingValidator deltaVal = normalMarkerVal;
			if (relativeDelta) {
				deltaVal = new RelativeSteppingValidator(analyzer, m.getNormalValue());
			}
			m.getDeltaValue().setValidator(deltaVal);
			markers[i] = new Marker(analyzer, m, relativeDelta);
		}
		return markers;
	}

	/**
	 * The first time a marker leaves OFF, it records that it has been shown and centres the normal
	 * value in the view. The first time DELTA is chosen, the delta starts at the current normal
	 * value.
	 */
	private ValueListener createModeListener(final TraceAnalyzer analyzer, final Marker marker) {
		return new ValueListener() {
			public void valueChanged(ValueInterface vi) {
				if (!marker.getModel().hasNormMarkerBeenShown() && vi != MarkerModel.OFF) {
					marker.getModel().getNormValueShown().send(1L);
					if (analyzer.getTraceMeasurement() != null) {
						TraceMeasurement measurement = analyzer.getTraceMeasurement();
						long start = analyzer.getViewStartValue();
						long stop = analyzer.getViewStopValue();
						// Integer division: a view of 1000..2001 gives a halfSpan of 500, so a
						// relative marker lands at 1500.
						long halfSpan = (stop - start) / 2;
						if (relativeDelta) {
							marker.getModel().getNormalValue().send(start + halfSpan);
						} else {
							// Without relativeDelta, the midpoint is taken in trace indices so the
							// marker sits on a real point. For example, indices 10 and 31 give a
							// half of 10, so the marker goes to the x value of index 20.
							int startIndex = measurement.getIndexForXValue(start);
							int stopIndex = measurement.getIndexForXValue(stop);
							int halfSpanIndex = (stopIndex - startIndex) / 2;
							marker.getModel().getNormalValue().send(measurement.getXValueForIndex(startIndex + halfSpanIndex));
						}
					}
				}
				if (!marker.getModel().hasDeltaMarkerBeenShown() && vi == MarkerModel.DELTA) {
					marker.getModel().getDeltaValueShown().send(1L);
					marker.setDeltaValue(marker.getModel().getNormalValue().longValue());
				}
				// Runs on every mode change, not only the first ones, so turning a marker OFF
				// disables the action buttons.
				updateMarkerActionButtonEnabledStates();
			}
		};
	}

	public void updateMarkerXValueUnits() {
		for (int i = 0; i < markers.length; i++) {
			MarkerModel m = markers[i].getModel();
			m.configureValues();
		}
	}

	public Marker[] getMarkers() {
		// The clone is shallow: callers get their own array, but the Marker objects are shared.
		return markers.clone();
	}

	private MenuItem createMarkerSelectButton() {
		return new MultiStateActuatorButton(selectedMarker, "");
	}

	public MenuButton getMenuButton() {
		return createMenuButton();
	}

	private MenuButton createMenuButton() {
		makeMarkerToMaxPeakButtons();
		// The null in slot 1 is filled by setSelectedMarker. The centre and ref-level buttons
		// become null holes when their target values were not given.
		MenuItem[] markerMenuItems = new MenuItem[] { createMarkerSelectButton(), null, maxPeakData.peakButton,
				maxPeakData.nextPeakButton, xCenterValue != null ? makeMarkerToCenterFrequencyButton() : null,
				yTopValue != null ? makeMarkerToRefLevelButton() : null };
		SimpleMenuButton button = makeMenuButton(markerMenuItems);
		// This must follow makeMenuButton, because setSelectedMarker writes into markerMenu.
		setSelectedMarker(selectedMarker.intValue());
		return button;
	}

	public MenuButton getMenuButtonWithMinPeaks() {
		return createMenuButtonWithMinPeaks();
	}

	private MenuButton createMenuButtonWithMinPeaks() {
		makeMarkerToMinPeakButtons();
		makeMarkerToMaxPeakButtons();
		MenuItem[] markerMenuItems = new MenuItem[] { createMarkerSelectButton(), null, maxPeakData.peakButton,
				maxPeakData.nextPeakButton, minPeakData.peakButton, minPeakData.nextPeakButton };
		SimpleMenuButton button = makeMenuButton(markerMenuItems);
		setSelectedMarker(selectedMarker.intValue());
		return button;
	}

	private SimpleMenuButton makeMenuButton(MenuItem[] items) {
		// Only one menu is allowed, because markerMenu is a single field that the listeners and
		// setSelectedMarker all act on.
		if (markerMenu != null) {
			throw new RuntimeException("You already made a menu with this MarkerButtonFactory; " + "you can't make another");
		}
		markerMenu = new Menu(Text.Marker, items, 1);
		SimpleMenuButton menuButton = new SimpleMenuButton(Text.Marker, getScreen().getContextString("marker"), markerMenu);
		return menuButton;
	}

	private void makeMarkerToMinPeakButtons() {
		// A cursor of -1 makes the next-peak action see no peak left until the peak button has run
		// a search.
		minPeakData.peakIndex = new MutableInteger(-1);
		minPeakData.nextPeakButton = new PushButton(Text.Marker_To_n_Next_Min, "marker.toNextMinPeak");
		minPeakData.nextPeakAction = new MarkerToNextPeakAction(minPeakData);
		minPeakData.nextPeakButton.addActionListener(minPeakData.nextPeakAction);
		minPeakData.nextPeakButton.setEnabled(false);
		minPeakData.peakButton = new PushButton(Text.Marker_To_n_Min, "marker.toMinPeak", new MarkerToPeakAction(minPeakData,
				true));
	}

	private void makeMarkerToMaxPeakButtons() {
		maxPeakData.peakIndex = new MutableInteger(-1);
		maxPeakData.nextPeakButton = new PushButton(Text.Marker_To_n_Next_Peak, "marker.toNextPeak");
		maxPeakData.nextPeakAction = new MarkerToNextPeakAction(maxPeakData);
		maxPeakData.nextPeakButton.addActionListener(maxPeakData.nextPeakAction);
		maxPeakData.nextPeakButton.setEnabled(false);
		maxPeakData.peakButton = new PushButton(Text.Marker_To_n_Peak, "marker.toPeak", new MarkerToPeakAction(maxPeakData,
				false));
	}

	PushButton makeMarkerToCenterFrequencyButton() {
		if (xCenterValue == null)
			return null;
		return new PushButton(Text.Center_Freq_n_To_Marker, "marker.to.cf", new MarkerToCenterFrequencyAction());
	}

	public PushButton makeMarkerToRefLevelButton() {
		if (yTopValue == null)
			return null;
		return new PushButton(Text.Ref_Level_n_To_Marker, "marker.toRefLevel", new MarkerToRefLevelAction());
	}

	public Marker getCurrentMarker() {
		return markers[selectedMarker.intValue()];
	}

	private void setSelectedMarker(int index) {
		// The outgoing mode button gets removeNotify before it is replaced. index must be 0 to 3,
		// since it indexes markerTypeButtons.
		if (markerMenu.getItems()[MARKER_TYPE_BUTTON_INDEX] != null)
			markerMenu.getItems()[MARKER_TYPE_BUTTON_INDEX].removeNotify();
		markerMenu.getItems()[MARKER_TYPE_BUTTON_INDEX] = markerTypeButtons[index];
		updateMarkerActionButtonEnabledStates();
		getScreen().getTraceAnalyzer().markerUpdated();
		MenuPanel rightPanel = screen.getScreenManager().getRightMenuPanel();
		// The menu is reinstalled only if it is the one shown in the right panel, so the new
		// slot-1 button appears there.
		if (rightPanel.getMenu() == markerMenu) {
			rightPanel.installMenu(markerMenu);
		}
		rightPanel.repaint();
	}

	private TrimodeActuatorButton makeMarkerTypeButton(Marker marker) {
		MarkerModel markModel = marker.getModel();
		return new TrimodeActuatorButton(markModel.getMode(), "", new ValueInterface[] { null, markModel.getNormalValue(),
				markModel.getDeltaValue() });
	}

	/**
	 * Iterate through the marker action buttons. Enable them if (1) the marker type button is enabled and (2) the
	 * current marker is shown (normal or delta). Peak Detect buttons need further state setting
	 */
	private void updateMarkerActionButtonEnabledStates() {
		if (markerMenu == null)
			return;
		MenuItem[] menuItems = markerMenu.getItems();
		// Example: with the slot-1 button enabled and the mode at DELTA, showingNormal is true, so
		// every later non-null item is enabled.
		boolean markerSet = menuItems[MARKER_TYPE_BUTTON_INDEX].isEnabled() && getCurrentMarker().getMarkerModel().showingNormal();
		for (int i = MARKER_TYPE_BUTTON_INDEX + 1; i < menuItems.length; i++) {
			MenuItem item = menuItems[i];
			if (item != null) {
				item.setEnabled(markerSet);
			}
		}
		// After the blanket enable, each next-peak button is narrowed again to whether its search
		// still has peaks left.
		if (markerSet && minPeakData.nextPeakAction != null) {
			minPeakData.nextPeakAction.updateEnabledState();
		}
		if (markerSet && maxPeakData.nextPeakAction != null) {
			maxPeakData.nextPeakAction.updateEnabledState();
		}
	}

	class MarkerToCenterFrequencyAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			Marker marker = getCurrentMarker();
			// Copies the current marker's absolute x value into the centre value and sends it.
			xCenterValue.setValue(marker.getAbsoluteValue());
			xCenterValue.send();
		}
	}

	class MarkerToRefLevelAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			Marker marker = getCurrentMarker();
			yTopValue.setValue(marker.getAbsolutePowerLevel());
			yTopValue.send();
		}
	}

	/**
	 * Holds one search direction's state: the lazily made finder, the cursor into its peaks, and
	 * the two buttons.
	 */
	private static class PeakButtonData {
		PeakFinder peakFinder;
		MutableInteger peakIndex;
		ActionButton peakButton;
		ActionButton nextPeakButton;
		MarkerToNextPeakAction nextPeakAction;
	}

	private class MarkerToPeakAction implements ActionListener {
		private final PeakButtonData data;
		private final boolean shouldFindMinPeaks;

		MarkerToPeakAction(PeakButtonData data, boolean shouldFindMinPeaks) {
			this.data = data;
			this.shouldFindMinPeaks = shouldFindMinPeaks;
		}

		public void actionPerformed(ActionEvent e) {
			// The PeakFinder is created lazily, on first use once a trace is available.
			TraceAnalyzer sourceTraceModel = screen.getTraceAnalyzer();
			TraceMeasurement sourceMeasurement = sourceTraceModel.getTraceMeasurement();
			if (data.peakFinder == null) {
				data.peakFinder = sourceMeasurement.createPeakFinder();
			}
			// The trace is inverted when exactly one of "trace is inverted" and "find minima"
			// holds. For example, an inverted trace searched for minima is used as it is.
			boolean invertReturnedTrace = sourceMeasurement.isTraceInverted() ^ shouldFindMinPeaks;
			int[] trace = sourceMeasurement.getTrace();
			if (invertReturnedTrace) {
				trace = TraceMeasurement.inverted(trace);
			}
			int start = sourceMeasurement.getIndexForXValue(sourceTraceModel.getViewStartValue());
			int stop = sourceMeasurement.getIndexForXValue(sourceTraceModel.getViewStopValue());
			// The length counts both ends of the view: indices 10 to 20 give 11 points.
			data.peakFinder.processTrace(trace, start, stop - start + 1, sourceMeasurement);
			// Resets the cursor and reuses the next-peak action, so a single press moves the
			// marker to the first peak found.
			data.peakIndex.value = 0;
			data.nextPeakButton.setEnabled(true);
			data.nextPeakAction.actionPerformed(e);
		}
	}

	private class MarkerToNextPeakAction implements ActionListener {
		private final PeakButtonData data;

		public MarkerToNextPeakAction(PeakButtonData data) {
			this.data = data;
		}

		/**
		 * Example with 3 peaks: cursor 0 shows "1/3", moves the marker to peak 0 and advances to
		 * 1. After the third press the cursor is 3, so the next button is disabled.
		 */
		public void actionPerformed(ActionEvent e) {
			Marker m = getCurrentMarker();
			String desc;
			final boolean peakLeft = data.peakIndex.value >= 0
					&& data.peakIndex.value < data.peakFinder.getNumPeaks();
			if (peakLeft) {
				desc = (data.peakIndex.value + 1) + "/" + data.peakFinder.getNumPeaks();
			} else {
				desc = "";
			}
			data.peakButton.setBodyText(desc);
			if (peakLeft) {
				m.setAbsoluteValue(data.peakFinder.getPeakXValue(data.peakIndex.value++));
			}
			updateEnabledState();
		}

		void updateEnabledState() {
			// With the cursor at -1, the && stops before peakFinder is read, so this is fine
			// before any search has created the finder.
			boolean nextButtonEnabled = data.peakIndex.value >= 0 && data.peakIndex.value < data.peakFinder.getNumPeaks();
			data.nextPeakButton.setEnabled(nextButtonEnabled);
		}
	}

	/**
	 * An integer that can be passed by reference
	 * 
	 */
	static class MutableInteger {
		public int value;

		public MutableInteger(int i) {
			value = i;
		}
	}

	protected MeasurementScreen getScreen() {
		return screen;
	}

	/**
	 * Each mode button is enabled the first time a measurement arrives. The action states are only
	 * refreshed when the newly enabled button is the one in the menu slot.
	 */
	public void setMeasurement(TraceMeasurement traceMeasurement) {
		Marker[] markers = getMarkers();
		for (int i = 0; i < markers.length; i++) {
			markers[i].setMeasurement(traceMeasurement);
			if (!markerTypeButtons[i].isEnabled()) {
				markerTypeButtons[i].setEnabled(true);
				if (markerMenu != null && markerTypeButtons[i] == markerMenu.getItems()[MARKER_TYPE_BUTTON_INDEX]) {
					updateMarkerActionButtonEnabledStates();
				}
			}
		}
	}

	public void dispose() {
		// Unregisters the listeners added by the constructor from the shared settings actuators.
		removeValueListeners();
	}

}
