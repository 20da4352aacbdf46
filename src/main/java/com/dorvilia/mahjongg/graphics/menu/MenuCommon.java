/*
 * Builds the shared file, edit and help menus from a resource bundle named after the runtime
 * subclass, and records every menu and item in a map keyed by its menu key. The constructor loads
 * the bundle and then calls the overridable create methods. Those methods build entries through
 * createMenu, createMenuItem or createCheckBoxMenuItem, which all pass through setItemValues to
 * read text, mnemonic and accelerator. The key-based listener, enabling and selection methods then
 * look entries up in that map.
 */
package com.dorvilia.mahjongg.graphics.menu;

import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

/**
 * This class defines the menu bar.
 * 
 */
abstract class MenuCommon extends AbstractMenuBar {

	protected static final Logger logger = Logger.getLogger(MenuCommon.class
			.getName());

	protected static final String SEPARATOR = ".";

	protected static final String TEXT = "text";
	protected static final String MNEMONIC = "mnemonic";
	protected static final String ACCELERATOR = "accelerator";

	protected final ResourceBundle resourceBundle;

	/**
	 * Holds menus as well as items, since JMenu is a JMenuItem; a later entry with the same key
	 * replaces an earlier one.
	 */
	protected final HashMap<String, JMenuItem> menuItems;

	private JMenuItem fileNewRandom;
	private JMenuItem fileNewSelect;
	private JMenuItem fileScores;

	private JMenuItem editUndo;
	private JMenuItem editHint;
	private JCheckBoxMenuItem editPause;

	private JMenuItem helpHelp;
	private JMenuItem helpUpdates;

	/**
	 * Creates a default menu bar.
	 */
	public MenuCommon() {
		final String resource = this.getClass().getName();
		logger.trace("Obtaining resource bundle: " + resource + ".");
		// The bundle must be loaded before the menus are built, since every entry reads its labels
		// from it.
		this.resourceBundle = ResourceBundle.getBundle(resource);

		this.menuItems = new HashMap<String, JMenuItem>();

		// These calls run during superclass construction, so subclass overrides must not depend on
		// subclass fields.
		this.add(this.createFileMenu());
		this.add(this.createEditMenu());
		this.add(this.createHelpMenu());
	}

	/**
	 * Creates a file menu.
	 * 
	 * @return the file menu.
	 */
	protected JMenu createFileMenu() {
		logger.trace("Creating file menu.");
		final JMenu fileMenu = this.createMenu(FILE);

		final JMenu fileNew = this.createMenu(FILE_NEW);
		this.fileNewRandom = this.createMenuItem(FILE_NEW_RANDOM);
		this.fileNewSelect = this.createMenuItem(FILE_NEW_SELECT);
		fileNew.add(this.fileNewRandom);
		fileNew.add(this.fileNewSelect);
		fileMenu.add(fileNew);

		fileMenu.add(new JSeparator());

		this.fileScores = this.createMenuItem(FILE_SCORES);
		fileMenu.add(this.fileScores);
		return fileMenu;
	}

	/**
	 * Creates a edit menu.
	 * 
	 * @return the edit menu.
	 */
	protected JMenu createEditMenu() {
		logger.trace("Creating edit menu.");
		final JMenu editMenu = this.createMenu(EDIT);
		this.editUndo = this.createMenuItem(EDIT_UNDO);
		this.editHint = this.createMenuItem(EDIT_HINT);
		// Pause is the only check-box item built in this class, which is what setSelected and
		// isSelected rely on.
		this.editPause = this.createCheckBoxMenuItem(EDIT_PAUSE);
		editMenu.add(this.editUndo);
		editMenu.add(new JSeparator());
		editMenu.add(this.editHint);
		editMenu.add(new JSeparator());
		editMenu.add(this.editPause);
		return editMenu;
	}

	/**
	 * Creates a help menu.
	 * 
	 * @return the help menu.
	 */
	protected JMenu createHelpMenu() {
		logger.trace("Creating help menu.");
		final JMenu helpMenu = this.createMenu(HELP);
		this.helpHelp = this.createMenuItem(HELP_HELP);
		this.helpUpdates = this.createMenuItem(HELP_UPDATES);
		helpMenu.add(this.helpHelp);
		helpMenu.add(new JSeparator());
		helpMenu.add(this.helpUpdates);
		return helpMenu;
	}

	protected JMenu createMenu(final String menuKey) {
		final JMenu menu = new JMenu();
		this.setItemValues(menu, menuKey);
		return menu;
	}

	protected JMenuItem createMenuItem(final String menuKey) {
		final JMenuItem menuItem = new JMenuItem();
		this.setItemValues(menuItem, menuKey);
		return menuItem;
	}

	protected JCheckBoxMenuItem createCheckBoxMenuItem(final String menuKey) {
		final JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem();
		this.setItemValues(menuItem, menuKey);
		return menuItem;
	}

	private void setItemValues(final JMenuItem menuItem, final String menuKey) {
		// Reads keys such as file.new.random.text, .mnemonic and .accelerator. getString throws
		// MissingResourceException for an absent key, and an empty value leaves that property
		// unset.
		final String text = this.resourceBundle.getString(menuKey + SEPARATOR
				+ TEXT);
		if ((text != null) && !"".equals(text)) {
			menuItem.setText(text);
		}

		final String mnemonic = this.resourceBundle.getString(menuKey
				+ SEPARATOR + MNEMONIC);
		if ((mnemonic != null) && !"".equals(mnemonic)) {
			// The mnemonic is parsed as a key stroke and only its key code is kept; for example, a
			// value of F gives the F key.
			menuItem.setMnemonic(KeyStroke.getKeyStroke(mnemonic).getKeyCode());
		}

		final String accelerator = this.resourceBundle.getString(menuKey
				+ SEPARATOR + ACCELERATOR);
		if ((accelerator != null) && !"".equals(accelerator)) {
			menuItem.setAccelerator(KeyStroke.getKeyStroke(accelerator));
		}

		// The action command equals the key, so one listener shared by several items can tell them
		// apart by command.
		menuItem.setActionCommand(menuKey);
		this.menuItems.put(menuKey, menuItem);
	}

	protected JMenuItem getMenuItem(final String menuKey) {
		return this.menuItems.get(menuKey);
	}

	@Override
	public void addActionListener(final String key,
			final ActionListener actionListener) {
		// The key must be registered; an unknown key yields null and the call fails with
		// NullPointerException.
		final JMenuItem menuItem = this.menuItems.get(key);
		menuItem.addActionListener(actionListener);
	}

	@Override
	public void removeActionListener(final String key,
			final ActionListener actionListener) {
		final JMenuItem menuItem = this.menuItems.get(key);
		menuItem.removeActionListener(actionListener);
	}

	@Override
	public void setEnabled(final String key, final boolean enabled) {
		final JMenuItem menuItem = this.menuItems.get(key);
		menuItem.setEnabled(enabled);
	}

	@Override
	public void setSelected(final String key, final boolean selected) {
		// The cast requires the key to name a check-box item; any other key causes a
		// ClassCastException.
		final JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) this.menuItems
				.get(key);
		menuItem.setSelected(selected);
	}

	@Override
	public boolean isSelected(final String key) {
		final JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) this.menuItems
				.get(key);
		return menuItem.isSelected();
	}

}
