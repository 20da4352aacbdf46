package com.dorvilia.mahjongg.preferences;

/**
 * Keys passed to Preferences getters. A key with neither a user value nor an entry in
 * Preferences.properties makes the getters throw BackingStoreException.
 */
public class PreferencesKeys {

	// Location of tileset.
	public static final String TILESET_LOCATION = "tileset.location";

	// Name of tileset.
	public static final String TILESET = "tileset";

	// Size of application window.
	public static final String WINDOW_WIDTH = "window.width";

	public static final String WINDOW_HEIGHT = "window.height";

	// Location of application window.
	public static final String LOCATION_HORIZONTAL = "location.horizontal";

	public static final String LOCATION_VERTICAL = "location.vertical";

	// Location of layout data.
	public static final String LAYOUT_LOCATION = "layout.location";

	// Whether sound is enabled.
	public static final String SOUND_ENABLED = "sound.enabled";

	// Key bindings for arrow keys.
	public static final String UP_KEY = "up.key";

	public static final String DOWN_KEY = "down.key";

	public static final String LEFT_KEY = "left.key";

	public static final String RIGHT_KEY = "right.key";

	// Name of view.
	public static final String VIEW = "view";

	// Debug on/off.
	public static final String DEBUG = "debug";

	// Check for updates at startup.
	public static final String CHECK_UPDATES_STARTUP = "check.updates.startup";

}
