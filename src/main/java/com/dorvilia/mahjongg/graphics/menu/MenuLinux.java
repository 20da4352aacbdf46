/*
 * Extends the shared menu bar by appending a separator plus a Quit, Preferences or About item to
 * the end of the File, Edit and Help menus.
 */
package com.dorvilia.mahjongg.graphics.menu;

import javax.swing.JMenu;
import javax.swing.JSeparator;

class MenuLinux extends MenuCommon {
	public MenuLinux() {
		super();
	}

	@Override
	protected JMenu createFileMenu() {
		// The parent builds the common items first, so the added entries always come last.
		JMenu menu = super.createFileMenu();

		menu.add(new JSeparator());
		menu.add(createMenuItem(QUIT));

		return menu;
	}

	@Override
	protected JMenu createEditMenu() {
		JMenu menu = super.createEditMenu();

		menu.add(new JSeparator());
		menu.add(createMenuItem(PREFERENCES));

		return menu;
	}

	@Override
	protected JMenu createHelpMenu() {
		JMenu menu = super.createHelpMenu();

		menu.add(new JSeparator());
		menu.add(createMenuItem(ABOUT));

		return menu;
	}
}
