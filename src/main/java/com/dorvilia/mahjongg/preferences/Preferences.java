package com.dorvilia.mahjongg.preferences;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.prefs.BackingStoreException;

import org.apache.log4j.Logger;

/**
 * Reads a user value from this package's preference node and falls back to a bundled properties
 * file. The JDK class is fully qualified because it shares this class's simple name.
 */
public class Preferences {

	protected final static Logger logger = Logger.getLogger(Preferences.class.getName());

	private static final String PROPERTIES_EXTENSION = ".properties";

	private static volatile Preferences preferences = null;

	/**
	 * Get the singleton preferences object for this application.
	 * 
	 * @return The single preferences object.
	 */
	public static synchronized Preferences getPreferences() throws BackingStoreException {
		if (preferences == null) {
			preferences = new Preferences();
		}
		return preferences;
	}

	// Default preferences.
	private final Properties defaults;

	// User preferences.
	private final java.util.prefs.Preferences userPrefs;

	private final ArrayList<PreferencesListener> listeners;

	// Constructor.
	public Preferences() throws BackingStoreException {

		logger.debug("Loading preferences.");

		try {

			// Listeners.
			listeners = new ArrayList<PreferencesListener>();

			// Extract class name without package.
			String className = this.getClass().getName().replaceFirst(this.getClass().getPackage().getName() + ".", "");
			String propertiesFile = className + PROPERTIES_EXTENSION;

			logger.trace("Loading default preferences from: " + propertiesFile + ".");

			defaults = new Properties();
			// If the resource is absent, is is null and load throws. The catch below reports this
			// as BackingStoreException. The stream is closed either way.
			try (InputStream is = this.getClass().getResourceAsStream(propertiesFile)) {
				defaults.load(is);
			}

			logger.trace("Overriding default preferences with user preferences.");

			userPrefs = java.util.prefs.Preferences.userNodeForPackage(this.getClass());

		} catch (Exception e) {
			throw new BackingStoreException(e);
		}

	}

	/**
	 * Returns a string preference value. If there is no such preference, the default value is returned.
	 * 
	 * @param key
	 *            The key for the preference to return.
	 * @return The preference value.
	 * @throws BackingStoreException
	 *             - If there is no such key, or other problem.
	 */
	public synchronized String getString(String key) throws BackingStoreException {
		// A user value wins over the default. A key absent from both throws instead of returning
		// null.
		if (keyExistsInNode(userPrefs, key)) {
			return userPrefs.get(key, null);
		} else if (defaults.getProperty(key) == null) {
			throw new BackingStoreException(key + " does not have a stored preference value.");
		} else {
			return defaults.getProperty(key);
		}
	}

	/**
	 * Returns a boolean preference value. If there is no such preference, the default value is returned.
	 * 
	 * @param key
	 *            The key for the preference to return.
	 * @return The preference value.
	 * @throws BackingStoreException
	 *             - If there is no such key, or other problem.
	 */
	public synchronized boolean getBoolean(String key) throws BackingStoreException {
		if (keyExistsInNode(userPrefs, key)) {
			// The key is known to exist, so false is returned only if the stored text is not a
			// boolean.
			return userPrefs.getBoolean(key, false);
		} else if (defaults.getProperty(key) == null) {
			throw new BackingStoreException(key + " does not have a stored preference value.");
		} else {
			try {
				// Any text other than "true", ignoring case, gives false.
				return Boolean.parseBoolean(defaults.getProperty(key));
			} catch (Exception e) {
				throw new BackingStoreException(key + " does not have a valid boolean default value.");
			}
		}
	}

	/**
	 * Returns a int preference value. If there is no such preference, the default value is returned.
	 * 
	 * @param key
	 *            The key for the preference to return.
	 * @return The preference value.
	 * @throws BackingStoreException
	 *             - If there is no such key, or other problem.
	 */
	public synchronized int getInt(String key) throws BackingStoreException {
		if (keyExistsInNode(userPrefs, key)) {
			// The key is known to exist, so 0 is returned only if the stored text is not an int.
			return userPrefs.getInt(key, 0);
		} else if (defaults.getProperty(key) == null) {
			throw new BackingStoreException(key + " does not have a stored preference value.");
		} else {
			try {
				// A non-numeric default throws NumberFormatException, reported as
				// BackingStoreException.
				return Integer.parseInt(defaults.getProperty(key));
			} catch (Exception e) {
				throw new BackingStoreException(key + " does not have a valid int default value.");
			}
		}
	}

	/**
	 * Returns true if the key exists in preferences or default preferences.
	 * 
	 * @param key
	 *            Key to check
	 * @return true if key exists.
	 * @throws BackingStoreException
	 */
	public synchronized boolean keyExists(String key) throws BackingStoreException {
		if (keyExistsInNode(userPrefs, key)) {
			return true;
		} else if (defaults.getProperty(key) != null) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean keyExistsInNode(java.util.prefs.Preferences prefs, String key) throws BackingStoreException {
		for (String storedKey : prefs.keys()) {
			if (storedKey.equals(key)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Set the preference to the provided value.
	 * 
	 * @param key
	 *            Preference key to set.
	 * @param value
	 *            Preferences value to set.
	 */
	public synchronized void setString(String key, String value) {
		// check if we should fire an event.
		String oldData = null;
		try {
			// A missing key throws and leaves oldData null, so the first set always writes and
			// notifies.
			oldData = getString(key);
		} catch (BackingStoreException e) {
			// Do nothing, no value.
		}
		// Listeners fire only when the value differs from the effective one, including a default.
		// Setting a value equal to its default stores nothing.
		if (oldData == null || !oldData.equals(value)) {
			userPrefs.put(key, value);
			firePreferencesChanged(key);
		}
	}

	/**
	 * Set the preference to the provided value.
	 * 
	 * @param key
	 *            Preference key to set.
	 * @param value
	 *            Preferences value to set.
	 */
	public synchronized void setBoolean(String key, boolean value) {
		// check if we should fire an event.
		Boolean oldData = null;
		try {
			oldData = getBoolean(key);
		} catch (BackingStoreException e) {
			// Do nothing, no value.
		}
		if (oldData == null || oldData.booleanValue() != value) {
			userPrefs.putBoolean(key, value);
			firePreferencesChanged(key);
		}
	}

	/**
	 * Set the preference to the provided value.
	 * 
	 * @param key
	 *            Preference key to set.
	 * @param value
	 *            Preferences value to set.
	 */
	public synchronized void setInt(String key, int value) {
		// check if we should fire an event.
		Integer oldData = null;
		try {
			oldData = getInt(key);
		} catch (BackingStoreException e) {
			// Do nothing, no value.
		}
		if (oldData == null || oldData.intValue() != value) {
			userPrefs.putInt(key, value);
			firePreferencesChanged(key);
		}
	}

	/**
	 * Remove the stored preference value for this key.
	 * 
	 * @param key
	 *            Key of preference to remove.
	 */
	public synchronized void remove(String key) {
		// Listeners are notified even when no user value existed for the key.
		userPrefs.remove(key);
		firePreferencesChanged(key);
	}

	/**
	 * Remove all user preference values. Defaults are retained.
	 * 
	 * @throws BackingStoreException
	 */
	public synchronized void reset() throws BackingStoreException {
		logger.debug("Resetting all preferences.");
		// One event per removed key. Afterwards reads fall back to defaults.
		for (String key : userPrefs.keys()) {
			userPrefs.remove(key);
			firePreferencesChanged(key);
		}
	}

	/**
	 * Called from synchronized methods, so listeners run on the caller's thread while this
	 * object's lock is held.
	 */
	protected void firePreferencesChanged(String key) {
		// Listeners are notified in reverse order of registration.
		for (int i = listeners.size(); i > 0; i--) {
			listeners.get(i - 1).preferencesChanged(key);
		}
	}

	/**
	 * Duplicates are allowed and are notified once per registration. Removal drops only the first
	 * occurrence.
	 */
	public synchronized void addPreferencesListener(PreferencesListener prefsListener) {
		listeners.add(prefsListener);
	}

	public synchronized void removePrefencesListener(PreferencesListener prefsListener) {
		listeners.remove(prefsListener);
	}

}
