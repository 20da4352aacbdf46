/*
 * Checks that MenuWindows has three menus, labels the QUIT item Exit, and passes the action
 * command about to a listener added for ABOUT. doClick fires listeners on the calling thread, so
 * the list is filled before the assertion runs.
 */
package com.dorvilia.mahjongg.graphics.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/**
 * Builds the Windows menu bar from its bundle; each item reports its key as action command.
 */
public class MenuWindowsTest extends TestCase {

	public void testMenuBarFromBundle() {
		MenuWindows menu = new MenuWindows();
		assertEquals(3, menu.getMenuCount());
		assertEquals("Exit", menu.getMenuItem(AbstractMenuBar.QUIT).getText());
		final List<String> commands = new ArrayList<String>();
		menu.addActionListener(AbstractMenuBar.ABOUT, new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				commands.add(event.getActionCommand());
			}
		});
		menu.getMenuItem(AbstractMenuBar.ABOUT).doClick();
		assertEquals("[about]", commands.toString());
	}

}
