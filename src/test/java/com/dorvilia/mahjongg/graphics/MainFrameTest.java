/*
 * Drives the real main window. start builds and shows MainFrame on the event thread, waitForText
 * polls a status label until it matches, and closePromptOf finds menu items by action command.
 * Each test disposes its frame in finally, so a failed assertion leaves no window open.
 */
package com.dorvilia.mahjongg.graphics;

import com.dorvilia.mahjongg.game.persistors.LayoutPersistor;
import com.dorvilia.mahjongg.game.persistors.TileSetLoader;
import com.dorvilia.mahjongg.game.pile.Pile;
import com.dorvilia.mahjongg.graphics.mahjonggpanel.MahjonggPanel;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import junit.framework.TestCase;

/**
 * Starts the main window as Main does and waits for the first game to reach the status bar; plays
 * the prompts and the panel's changes as the window drives them.
 */
public class MainFrameTest extends TestCase {

	private static MainFrame start() throws Exception {
		final AtomicReference<MainFrame> frame = new AtomicReference<MainFrame>();
		// invokeAndWait returns once the frame is built and visible; a checked exception from the
		// constructor is wrapped here and reaches the caller inside an InvocationTargetException.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					frame.set(new MainFrame());
					frame.get().setVisible(true);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return frame.get();
	}

	private static void waitForText(JLabel label, String text) throws InterruptedException {
		// Polls every 200 ms for up to 60 s; on timeout the assertEquals fails and shows the last
		// text seen.
		long end = System.currentTimeMillis() + 60000;
		while (!text.equals(label.getText()) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		assertEquals(text, label.getText());
	}

	public void testStartShowsRandomGame() throws Exception {
		MainFrame frame = start();
		try {
			waitForText((JLabel) Components.find(frame, "center"), "144 tiles remaining");
			assertEquals("Turtle", ((JLabel) Components.find(frame, "right")).getText());
			assertNotNull(frame.getJMenuBar());
		} finally {
			frame.dispose();
		}
	}

	/** Chooses a menu item, as a player does, and closes the prompt it opens with its close button. */
	private static void closePromptOf(MainFrame frame, String command) throws Exception {
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
			final JMenuItem item = find(frame.getJMenuBar().getMenu(i), command);
			if (item != null) {
				// The click runs later on the event thread, so a modal prompt cannot block this
				// thread; every matching item in every menu is clicked.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						item.doClick();
					}
				});
			}
		}
		JDialog prompt = null;
		// Waits up to 30 s in 100 ms steps for any showing JDialog; if several are showing, the
		// last one that Window.getWindows lists is taken.
		for (int i = 0; prompt == null && i < 300; i++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					prompt = (JDialog) window;
				}
			}
		}
		assertNotNull(prompt);
		// WINDOW_CLOSING acts like the title-bar close button, and the empty invokeAndWait waits
		// for anything the closing queued on the event thread.
		prompt.dispatchEvent(new WindowEvent(prompt, WindowEvent.WINDOW_CLOSING));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {}
		});
	}

	private static JMenuItem find(JMenu menu, String command) {
		for (Component component : menu.getMenuComponents()) {
			if (component instanceof JMenu) {
				JMenuItem item = find((JMenu) component, command);
				if (item != null) {
					return item;
				}
			} else if (component instanceof JMenuItem
					&& command.equals(((JMenuItem) component).getActionCommand())) {
				return (JMenuItem) component;
			}
		}
		return null;
	}

	public void testClosingThePromptKeepsTheGame() throws Exception {
		MainFrame frame = start();
		try {
			// The test expects a modified game to bring up a prompt; pile is read by reflection so
			// the test can tell whether cancelling kept the same Pile object.
			Field field = MainFrame.class.getDeclaredField("pile");
			field.setAccessible(true);
			Pile pile = (Pile) field.get(frame);
			pile.setModified(true);

			closePromptOf(frame, "file.new.random");
			assertSame(pile, field.get(frame));

			// Closing the quit prompt must not end the program (and with it this test).
			closePromptOf(frame, "quit");
			assertTrue(frame.isDisplayable());
		} finally {
			frame.dispose();
		}
	}

	public void testPanelGoesOnAfterATileSetFailsToLoad() throws Exception {
		// Copies the classic set into target/broken.tileset without ball_2.png, so one tile image
		// is missing; the loader is named without the .tileset suffix, as tilesets/classic is.
		// After the broken set, the panel must still take the full set and show all 144 Turtle
		// tiles.
		File broken = new File("target/broken.tileset");
		broken.mkdirs();
		for (File file : new File("tilesets/classic.tileset").listFiles()) {
			if (!file.getName().equals("ball_2.png")) {
				Files.copy(file.toPath(), new File(broken, file.getName()).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			}
		}
		LayoutPersistor layouts = new LayoutPersistor("layouts");
		MahjonggPanel panel = new MahjonggPanel();
		panel.setTileSetLoader(new TileSetLoader("target/broken"));
		panel.setGame(layouts.load("DebugSmall").createPile());
		panel.setTileSetLoader(new TileSetLoader("tilesets/classic"));
		panel.setGame(layouts.load("Turtle").createPile());
		waitForText((JLabel) Components.find(panel, "center"), "144 tiles remaining");
	}

}
