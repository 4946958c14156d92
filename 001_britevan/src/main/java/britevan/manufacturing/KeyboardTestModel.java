/*
 * Holds how many times each tested key was pressed and notifies registered PropertyChangeListeners
 * after most changes, so a view can refresh. Key handlers such as KeyboardTestKeyManager bump the
 * counters. Most values are read back as strings for display, while the number-key array and the
 * scroll wheel values come back as ints. The notice passes null instead of an event, so a listener
 * can only re-read the values and cannot learn which one changed. The soft-key counters change
 * without any notice.
 */
package britevan.manufacturing;

import java.beans.PropertyChangeListener;
import java.util.Vector;

public class KeyboardTestModel {

    //-------------------------------------------------
    // private instance vars
    //-------------------------------------------------
    private int softLeftKeysCount[] = new int[7];
    /**
     * Like the left-side array above, one counter per soft key, indexes 0 to 6.
     */
    private int softRightCountKeys[] = new int[7];
    /**
     * Indexed by the digit itself, '0' to slot 0 through '9' to slot 9.
     */
    private int numberKeysCount[] = new int[10];
    private int _presetCount, _backLightCount, _backSpaceCount, _helpCount,
            _modeCount, _saveDataCount, _systemCount, _printScreenCount;
    private int _dotCount;
    private int _upArrowCount, _downArrowCount;
    /**
     * Set to a given value by their setters rather than counted up.
     */
    private int _scrollWheelCount, _scrollWheelRotation;
    private int _recallStateCount;
    private int _saveStateCount;
    /**
     * Registrations are never removed, and Vector keeps duplicates, so a listener registered twice
     * is called twice per change.
     */
    private Vector listeners = new Vector(1);

    //-------------------------------------------------
    // public instance methods
    //-------------------------------------------------
    public void registerPropertyChangedListener(PropertyChangeListener l) {
        listeners.addElement(l);
    }

    /**
     * Calls listeners in registration order on the caller's thread and hands each a null event, so
     * they must not dereference it.
     */
    private void firePropertyChanged() {
        for (int i = 0; i < listeners.size(); i++) {
            ((PropertyChangeListener)listeners.elementAt(i)).propertyChange(null);
        }
    }

    public String getSoftLeftKey(int index) {
        validateSoftkeyIndex(index);
        return String.valueOf(softLeftKeysCount[index]);
    }

    /**
     * Package-level and without firePropertyChanged, so listeners hear of soft-key presses only
     * when some other change fires.
     */
    void incrementSoftLeftKey(int index) {
        validateSoftkeyIndex(index);
        ++softLeftKeysCount[index];
    }

    public String getSoftRightKey(int index) {
        validateSoftkeyIndex(index);
        return String.valueOf(softRightCountKeys[index]);
    }

    void incrementSoftRightKey(int index) {
        validateSoftkeyIndex(index);
        ++softRightCountKeys[index];
    }

    /**
     * The range 0 to 6 matches the arrays' length of 7; an index of 7 throws
     * IllegalArgumentException here, before any array access.
     */
    private void validateSoftkeyIndex(int index) {
        if (index < 0 || index > 6)
            throw new IllegalArgumentException("index " + index + " out of range");
    }

    public void incrementPresetCount() {
        ++_presetCount;
        firePropertyChanged();
    }

    public String getPresetCount() {
        return String.valueOf(_presetCount);
    }

    public void incrementBacklightCount() {
        ++_backLightCount;
        firePropertyChanged();
    }

    public String getBacklightCount() {
        return String.valueOf(_backLightCount);
    }

    public void incrementHelpCount() {
        ++_helpCount;
        firePropertyChanged();
    }

    public String getHelpCount() {
        return String.valueOf(_helpCount);
    }

    public void incrementModeCount() {
        ++_modeCount;
        firePropertyChanged();
    }

    public String getModeCount() {
        return String.valueOf(_modeCount);
    }

    public void incrementSaveDataCount() {
        ++_saveDataCount;
        firePropertyChanged();
    }

    public String getSaveDataCount() {
        return String.valueOf(_saveDataCount);
    }

	public String getSystemCount() {
		return String.valueOf( _systemCount );
	}

	public void incrementSystemKeyCount() {
		++_systemCount;
		firePropertyChanged();
	}

    public void incrementPrintScreenCount() {
        ++_printScreenCount;
        firePropertyChanged();
    }

    public String getPrintScreenCount() {
        return String.valueOf(_printScreenCount);
    }

    /**
     * Returns the live array, not a copy: callers see later increments, and their writes change
     * the model without notice.
     */
    public int[] getNumberKeyCount() {
        return numberKeysCount;
    }

	/**
	 * No range check: an index outside 0 to 9 throws ArrayIndexOutOfBoundsException before any
	 * listener is called.
	 */
	public void incrementNumberKeyCount( int index ) {
		++numberKeysCount[ index ];
        firePropertyChanged();
	}

    public void incrementDotCount() {
        ++_dotCount;
        firePropertyChanged();
    }

	public void incrementBackSpaceCount() {
		++_backSpaceCount;
		firePropertyChanged();
	}

    /**
     * Replaces the value and notifies even when the value is unchanged.
     */
    public void setScrollWheelCount(int count) {
            _scrollWheelCount = count;
            firePropertyChanged();
    }

    public int getScrollWheelCount() {
        return _scrollWheelCount;
    }

    public void setScrollWheelRotation(int rotation) {
        _scrollWheelRotation = rotation;
        firePropertyChanged();
    }

    public int getScrollWheelRotation() {
        return _scrollWheelRotation;
    }

    public void incrementUpArrowCount() {
        ++_upArrowCount;
        firePropertyChanged();
    }

    public void incrementDownArrowCount() {
        ++_downArrowCount;
        firePropertyChanged();
    }

    public String getDotCount() {
        return String.valueOf(_dotCount);
    }

    public String getBackSpaceCount() {
        return String.valueOf(_backSpaceCount);
    }

    public String getUpArrowCount() {
        return String.valueOf(_upArrowCount);
    }

    public String getDownArrowCount() {
        return String.valueOf(_downArrowCount);
    }

    //-------------------------------------------------
    // package level methods
    //-------------------------------------------------
    Vector getListenersForTestPurposesOnly() {
        return listeners;
    }

    public String getSaveStateCount() {
        return String.valueOf(_saveStateCount);
    }

    public void incrementSaveStateCount() {
        ++_saveStateCount;
        firePropertyChanged();
    }

    public String getRecallStateCount() {
        return String.valueOf(_recallStateCount);
    }

    public void incrementRecallStateCount() {
        ++_recallStateCount;
        firePropertyChanged();
    }

}
