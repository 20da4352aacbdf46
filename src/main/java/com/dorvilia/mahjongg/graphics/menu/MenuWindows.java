/*
 * Extends the common menus with quit, preferences and about entries, each added after a separator
 * at the end of the file, edit and help menus. The overrides run from the MenuCommon constructor,
 * and createMenuItem registers each new entry under its key, so callers reach these entries like
 * any other.
 */
package com.dorvilia.mahjongg.graphics.menu;

import javax.swing.JMenu;
import javax.swing.JSeparator;

/**
 * This class defines the menu bar.
 * 
 */
class MenuWindows extends MenuCommon {

    /**
     * Creates a default menu bar class for windows.
     */
    public MenuWindows() {
        super();
    }

    @Override
    protected JMenu createFileMenu() {
        final JMenu fileMenu = super.createFileMenu();
        fileMenu.add(new JSeparator());
        fileMenu.add(this.createMenuItem(QUIT));
        return fileMenu;
    }

    @Override
    protected JMenu createEditMenu() {
        final JMenu editMenu = super.createEditMenu();
        editMenu.add(new JSeparator());
        editMenu.add(this.createMenuItem(PREFERENCES));
        return editMenu;
    }

    @Override
    protected JMenu createHelpMenu() {
        final JMenu helpMenu = super.createHelpMenu();
        helpMenu.add(new JSeparator());
        helpMenu.add(this.createMenuItem(ABOUT));
        return helpMenu;
    }

}
