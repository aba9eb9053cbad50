/*
 * Callback with a single no-argument method, processEvent.
 */
package lorvivex.utils;

public interface AppEventListener {

	/**
	 * Event handler.
	 */
	public void processEvent();
}
