/*
 * Connects the macOS application menu to the game's menu interface. The constructor turns on the
 * system About and Preferences items and registers this object with the Apple Application, which
 * then calls the handle methods. Listeners for About, Preferences and Quit are kept in one list
 * per command, and every other command goes to the superclass. Each system menu event becomes an
 * ActionEvent that carries the matching command string and goes to that command's list.
 */
package com.dorvilia.mahjongg.graphics.menu;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationEvent;
import com.apple.eawt.ApplicationListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

class MenuMacOSX extends MenuCommon implements ApplicationListener {
	final Application application;
	final List<ActionListener> aboutListeners;
	final List<ActionListener> preferencesListeners;
	final List<ActionListener> quitListeners;

	public MenuMacOSX() {
		application = new Application();
		aboutListeners = new LinkedList<>();
		preferencesListeners = new LinkedList<>();
		quitListeners = new LinkedList<>();

		application.addAboutMenuItem();
		application.setEnabledAboutMenu(true);
		application.addPreferencesMenuItem();
		application.setEnabledPreferencesMenu(true);
		application.addApplicationListener(this);
	}

	// Notifies the listeners in reverse order of registration.
	private static void fireCommonEvent(ApplicationEvent e, String actionCommand, List<ActionListener> list) {
		ActionEvent ae = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, actionCommand);
		for (int i = list.size(); i > 0; --i) {
			list.get(i - 1).actionPerformed(ae);
		}
	}

	@Override
	public void handleAbout(ApplicationEvent e) {
		fireCommonEvent(e, ABOUT, aboutListeners);
		// Marking the event handled stops the system from showing its own default About box.
		e.setHandled(true);
	}

	@Override
	public void handleOpenApplication(ApplicationEvent e) {
		// Do nothing
	}

	@Override
	public void handleOpenFile(ApplicationEvent e) {
		// Do nothing
	}

	@Override
	public void handlePrintFile(ApplicationEvent e) {
		// Do nothing
	}

	@Override
	public void handlePreferences(ApplicationEvent e) {
		fireCommonEvent(e, PREFERENCES, preferencesListeners);
		e.setHandled(true);
	}

	@Override
	public void handleQuit(ApplicationEvent e) {
		fireCommonEvent(e, QUIT, quitListeners);
		// Quit is left unhandled, so the system does not end the application by itself, and the
		// quit listeners decide what happens.
		e.setHandled(false);
	}

	@Override
	public void handleReOpenApplication(ApplicationEvent e) {
		// Do nothing
	}

	@Override
	public void addActionListener(String actionCommand, ActionListener l) {
		// Each comparison puts the constant first, so a null command reaches the superclass
		// instead of failing here.
		if (PREFERENCES.equals(actionCommand)) {
			preferencesListeners.add(l);
		} else if (ABOUT.equals(actionCommand)) {
			aboutListeners.add(l);
		} else if (QUIT.equals(actionCommand)) {
			quitListeners.add(l);
		} else {
			super.addActionListener(actionCommand, l);
		}
	}

	@Override
	public void removeActionListener(String actionCommand, ActionListener l) {
		if (PREFERENCES.equals(actionCommand)) {
			// List removal drops only the first matching entry, so a listener added twice still
			// gets one call per event after one removal.
			preferencesListeners.remove(l);
		} else if (ABOUT.equals(actionCommand)) {
			aboutListeners.remove(l);
		} else if (QUIT.equals(actionCommand)) {
			quitListeners.remove(l);
		} else {
			super.removeActionListener(actionCommand, l);
		}
	}

	@Override
	public void setEnabled(String actionCommand, boolean b) {
		if (PREFERENCES.equals(actionCommand)) {
			application.setEnabledPreferencesMenu(b);
		} else if (ABOUT.equals(actionCommand)) {
			application.setEnabledAboutMenu(b);
		} else if (QUIT.equals(actionCommand)) {
			// Quit throws whatever the value of b, so even setEnabled(QUIT, true) fails.
			throw new UnsupportedOperationException("Cannot disable quit on this system.");
		} else {
			super.setEnabled(actionCommand, b);
		}
	}
}
