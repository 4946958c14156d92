package britevan.gui.marker;

/**
 * Listens for changes to the trace markers
 * 
 */
public interface MarkerListener {
	/**
	 * Called whenever a marker's position or mode changes.
	 */
	void markerUpdated();
}
