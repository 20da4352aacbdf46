/*
 * Declares the menu keys and the key-addressed operations that platform menu bars provide. Each
 * key names one menu or item. Callers attach listeners, enable items, and read or set check states
 * by key instead of holding item references.
 */
package com.dorvilia.mahjongg.graphics.menu;

import java.awt.event.ActionListener;

import javax.swing.JMenuBar;

/**
 * This class defines the menu bar.
 * 
 */
public abstract class AbstractMenuBar extends JMenuBar {

	/**
	 * In MenuCommon each key also serves as the resource prefix, the map key and the item's action
	 * command.
	 */
	public static final String FILE = "file";
	public static final String FILE_NEW = "file.new";
	public static final String FILE_NEW_RANDOM = "file.new.random";
	public static final String FILE_NEW_SELECT = "file.new.select";
	public static final String FILE_SCORES = "file.scores";

	public static final String EDIT = "edit";
	public static final String EDIT_UNDO = "edit.undo";
	public static final String EDIT_HINT = "edit.hint";
	public static final String EDIT_PAUSE = "edit.pause";
	public static final String EDIT_UNPAUSE = "edit.unpause";

	public static final String HELP = "help";
	public static final String HELP_HELP = "help.help";
	public static final String HELP_UPDATES = "help.updates";

	public static final String PREFERENCES = "preferences";

	public static final String ABOUT = "about";

	public static final String QUIT = "quit";

	public abstract void addActionListener(final String key,
			ActionListener actionListener);

	public abstract void removeActionListener(final String key,
			ActionListener actionListener);

	/**
	 * Overloads the component's own setEnabled(boolean) and acts only on the item with this key.
	 */
	public abstract void setEnabled(final String key, final boolean enabled);

	public abstract void setSelected(final String key, final boolean selected);

	public abstract boolean isSelected(final String key);

}
