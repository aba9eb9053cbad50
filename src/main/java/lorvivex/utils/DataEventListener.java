package lorvivex.utils;

/**
 * Listener for data refresh events; what the payload holds depends on the event source.
 */
public interface DataEventListener {

	/**
	 * Event handler for data refresh event.
	 * 
	 * @param eventData
	 *            Event specific data
	 */
	public void handleRefresh(Object eventData);
}
