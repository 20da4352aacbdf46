/*
 * Entry point: main logs a start message and queues a Main instance on the Swing event thread.
 * There, run raises root logging to TRACE if the debug preference is set, turns on anti-aliased
 * text, picks a look and feel, disables lightweight popups and shows the main frame. Each risky
 * step catches and logs its own exception, so a failure in one still lets the later steps run.
 */
package com.dorvilia.mahjongg;

import com.dorvilia.mahjongg.graphics.MainFrame;
import com.dorvilia.mahjongg.preferences.Preferences;
import com.dorvilia.mahjongg.preferences.PreferencesKeys;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Mahjongg starts here.
 * 
 */
public class Main implements Runnable {

	protected static final Logger logger = Logger.getLogger(Main.class.getName());

	private static final String QUAQUA_LOOK_AND_FEEL = "ch.randelshofer.quaqua.QuaquaLookAndFeel";

	public void run() {

		try {

			logger.trace("Checking debug settings.");
			if (Preferences.getPreferences().getBoolean(PreferencesKeys.DEBUG)) {
				Logger.getRootLogger().setLevel(Level.TRACE);
			}

		} catch (Exception e) {
			logger.warn("Cannot determine debug settings.");
		}

		System.setProperty("swing.aatext", "true");

		try {

			logger.trace("Setting look and feel.");
			if (Platform.isMacOSX()) {
				// On Mac OS X the Quaqua look and feel is loaded by class name; if it cannot be
				// loaded, the exception is logged and Swing keeps its current look and feel.
				UIManager.setLookAndFeel(QUAQUA_LOOK_AND_FEEL);
			} else {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}

		} catch (Exception e) {
			logger.warn("Unable to select a suitable look and feel.  Continuing anyway.", e);
		}

		logger.trace("Disabling lightweight popups.");
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);

		try {

			logger.trace("Creating main frame and setting visible.");
			new MainFrame().setVisible(true);

		} catch (final Exception e) {

			logger.error("Unknown exception creating main frame.", e);

		}

	}

	public static void main(String[] args) {

		logger.debug("Mahjongg starting...");

		// run executes later on the event dispatch thread, where the Swing components are created.
		SwingUtilities.invokeLater(new Main());

	}

}
