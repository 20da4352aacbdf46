/*
 * Round-trips values through Preferences, which reads the Preferences.properties resource next to
 * its class and the real user node for its package. The test keys must be absent at first, must
 * read back after being set, and must be gone after reset. reset removes every user value for the
 * application, not only the ones this test sets.
 */
package com.dorvilia.mahjongg.preferences;

import java.util.prefs.BackingStoreException;

import junit.framework.TestCase;

public class PreferencesTest extends TestCase {

	private final static String BOOLEAN = "BOOLEAN";

	/**
	 * Preferences has no setters for these types, so these keys are only checked for absence.
	 */
	private final static String BYTEARRAY = "BYTEARRAY";

	private final static String DOUBLE = "DOUBLE";

	private final static String FLOAT = "FLOAT";

	private final static String INT = "INT";

	private final static String LONG = "LONG";

	private final static String STRING = "STRING";

	private final static boolean BOOLEANV = true;

	private final static int INTV = 34223;

	private final static String STRINGV = "adfiosfgbsf";

	public void testPreferences() throws Exception {

		Preferences prefs = new Preferences();

		// Make sure all preferences are missing.
		assertTrue(allMissing(prefs));

		// Add one of each.
		prefs.setBoolean(BOOLEAN, BOOLEANV);
		prefs.setInt(INT, INTV);
		prefs.setString(STRING, STRINGV);

		assertTrue(prefs.getBoolean(BOOLEAN));
		assertTrue(prefs.getInt(INT) == INTV);
		assertTrue(prefs.getString(STRING).equals(STRINGV));

		// Remove all preferences.
		prefs.reset();

		// Make sure all preferences are missing.
		assertTrue(allMissing(prefs));

	}

	/**
	 * keyExists looks in the defaults as well as the user node, so none of these keys may appear
	 * in the properties resource.
	 */
	private boolean allMissing(Preferences prefs) throws BackingStoreException {
		return !prefs.keyExists(BOOLEAN) && !prefs.keyExists(BYTEARRAY) && !prefs.keyExists(DOUBLE)
				&& !prefs.keyExists(FLOAT) && !prefs.keyExists(INT) && !prefs.keyExists(LONG) && !prefs.keyExists(STRING);
	}

}
