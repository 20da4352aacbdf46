package com.dorvilia.mahjongg.preferences;

/**
 * Invoked synchronously while Preferences holds its lock.
 */
public interface PreferencesListener {

	/**
	 * Called when a preference item has been changed.
	 * 
	 * @param key
	 *            The string key representing the item.
	 */
	public void preferencesChanged(String key);

}
