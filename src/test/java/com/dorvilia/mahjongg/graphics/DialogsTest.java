/*
 * Builds the about, high score and preferences dialogs without an owner and checks their labels,
 * the score store and the stored preferences. Widgets are looked up by component name, and the
 * text and click helpers cast the result, so a renamed widget fails with a NullPointerException
 * and a widget of another kind fails with a ClassCastException.
 */
package com.dorvilia.mahjongg.graphics;

import com.dorvilia.mahjongg.graphics.about.AboutDialog;
import com.dorvilia.mahjongg.graphics.highscores.HighScoreDialog;
import com.dorvilia.mahjongg.graphics.preferences.PreferencesDialog;
import com.dorvilia.mahjongg.highscores.HighScore;
import com.dorvilia.mahjongg.highscores.HighScoreStore;
import com.dorvilia.mahjongg.preferences.Preferences;

import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import junit.framework.TestCase;

/**
 * Builds each dialog from its form and bundle, as the menus do, and checks what it shows and
 * stores.
 */
public class DialogsTest extends TestCase {

	private static String text(JDialog dialog, String name) {
		return ((JLabel) Components.find(dialog, name)).getText();
	}

	private static void click(JDialog dialog, String name) {
		((AbstractButton) Components.find(dialog, name)).doClick();
	}

	public void testAboutShowsBundleTexts() {
		AboutDialog dialog = new AboutDialog(null, false);
		assertEquals("Mahjongg", text(dialog, "name"));
		assertEquals("1.0", text(dialog, "version"));
		assertEquals("About Mahjongg", dialog.getTitle());
		dialog.dispose();
	}

	public void testHighScoresShowStoreAndReset() throws Exception {
		HighScoreStore store = new HighScoreStore();
		store.clear();
		// Calling clear first makes this the only score, so it lands in row 0 and row 1 shows the
		// dash of an empty slot; 3725000 ms is 3725 s, that is 1 h 2 min 5 s, shown as 01:02:05.
		store.submitScore(new HighScore("Ann", "Turtle", 3725000));
		HighScoreDialog dialog = new HighScoreDialog(null, false);
		assertEquals("Ann", text(dialog, "name0"));
		assertEquals("01:02:05", text(dialog, "time0"));
		assertEquals("-", text(dialog, "layout1"));
		click(dialog, "reset");
		assertEquals("-", text(dialog, "name0"));
		assertTrue(store.getScores().isEmpty());
		dialog.dispose();
	}

	public void testPreferencesOkStoresChanges() throws Exception {
		Preferences preferences = Preferences.getPreferences();
		// The old value is read first so the test holds whichever way the box started; both keys
		// are removed at the end so later runs do not see what this test stored.
		boolean sound = preferences.getBoolean("sound.enabled");
		PreferencesDialog dialog = new PreferencesDialog(null, false);
		click(dialog, "soundCheckBox");
		click(dialog, "view.topRightRadioButton");
		click(dialog, "ok");
		assertEquals(!sound, preferences.getBoolean("sound.enabled"));
		assertEquals("topright", preferences.getString("view"));
		preferences.remove("sound.enabled");
		preferences.remove("view");
	}

	public void testPreferencesKeyFieldShowsOnlyTheKeyName() throws Exception {
		PreferencesDialog dialog = new PreferencesDialog(null, false);
		JTextField up = (JTextField) Components.find(dialog, "upTextField");
		long when = System.currentTimeMillis();
		// The field must show the key's name K, not the typed k; the empty invokeAndWait lets any
		// work the press queued on the event thread run before the typed event follows.
		up.dispatchEvent(new KeyEvent(up, KeyEvent.KEY_PRESSED, when, 0, KeyEvent.VK_K, 'k'));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {}
		});
		up.dispatchEvent(new KeyEvent(up, KeyEvent.KEY_TYPED, when, 0, KeyEvent.VK_UNDEFINED, 'k'));
		assertEquals("K", up.getText());
		dialog.dispose();
	}

}
