package com.dorvilia.mahjongg.graphics;

import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import junit.framework.TestCase;

/**
 * Starts the main window as Main does and waits for the first game to reach the status bar.
 */
public class MainFrameTest extends TestCase {

	public void testStartShowsRandomGame() throws Exception {
		final AtomicReference<MainFrame> frame = new AtomicReference<MainFrame>();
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
		try {
			JLabel center = (JLabel) Components.find(frame.get(), "center");
			JLabel right = (JLabel) Components.find(frame.get(), "right");
			long end = System.currentTimeMillis() + 60000;
			while (!center.getText().startsWith("144 ") && System.currentTimeMillis() < end) {
				Thread.sleep(200);
			}
			assertEquals("144 tiles remaining", center.getText());
			assertEquals("Turtle", right.getText());
			assertNotNull(frame.get().getJMenuBar());
		} finally {
			frame.get().dispose();
		}
	}

}
