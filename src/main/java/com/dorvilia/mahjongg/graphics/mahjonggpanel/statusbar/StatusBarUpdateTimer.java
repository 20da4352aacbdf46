/*
 * Refreshes the status bar's three texts from the current pile each time this Swing timer fires,
 * with the timer registered as its own listener. All wording comes from a resource bundle named
 * after this class. With no pile, the left text cycles a generate message with zero to three
 * progress suffixes. With a pile, the left text shows a pause message or the elapsed time, the
 * center shows the active tile count, and the right shows the layout.
 */
package com.dorvilia.mahjongg.graphics.mahjonggpanel.statusbar;

import com.dorvilia.mahjongg.game.pile.Pile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Timer;

import org.apache.log4j.Logger;

class StatusBarUpdateTimer extends Timer implements ActionListener {

	protected static final Logger logger = Logger
	.getLogger(StatusBarUpdateTimer.class.getName());
	private static final String TIME_SEPERATOR = "time.seperator";
	private static final String REMAINING_SUFFIX = "remaining.suffix";
	private static final String PAUSE_MESSAGE = "pause.message";
	private static final String GENERATE_MESSAGE = "generate.message";
	private static final String GENERATE_SUFFIX = "generate.message.suffix.progress";
	private static final int SUFFIXES = 4;
	private final StatusBar statusBar;

	private Pile pile;
	private final ResourceBundle resourceBundle;
	private int suffixCounter;

	public StatusBarUpdateTimer(final int delay, final StatusBar statusBar) {
		super(delay, null);
		this.statusBar = statusBar;
		this.addActionListener(this);

		final String resource = this.getClass().getName();
		logger.trace("Obtaining resource bundle: " + resource + ".");
		this.resourceBundle = ResourceBundle.getBundle(resource);
		this.suffixCounter = 0;
	}

	public void setGame(final Pile game) {
		this.pile = game;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		this.setLeftText();
		this.setCenterText();
		this.setRightText();
	}

	private void setLeftText() {
		String text = "";
		if (this.pile != null) {
			// Resetting here makes the next generate cycle start without suffixes.
			this.suffixCounter = 0;
			// Paused means the pile timer is stopped while the game is neither won nor lost, so a
			// finished game keeps showing its final time.
			if (!(this.pile.isTimerRunning()
					|| this.pile.isGameOverSuccessful() || this.pile
						.isGameOverUnsuccessful())) {
				text = this.resourceBundle.getString(PAUSE_MESSAGE);
			} else {
				text = this.elapsedTimeToString(this.pile
						.getTotalElapsedTime());
			}
		} else {
			text = this.resourceBundle.getString(GENERATE_MESSAGE);
			for (int i = 0; i < this.suffixCounter; i++) {
				text += this.resourceBundle.getString(GENERATE_SUFFIX);
			}
			// The counter runs 0, 1, 2, 3 and then wraps to 0, so the suffix count repeats every
			// four ticks.
			this.suffixCounter = (this.suffixCounter + 1) % SUFFIXES;
		}
		this.statusBar.setLeftText(text);
	}

	private void setCenterText() {
		String text = "";
		if (this.pile != null) {
			text = this.pile.activeTileSize() + " "
			+ this.resourceBundle.getString(REMAINING_SUFFIX);
		}
		this.statusBar.setCenterText(text);
	}

	private void setRightText() {
		String text = "";
		if (this.pile != null) {
			text = this.pile.getLayout();
		}
		this.statusBar.setRightText(text);
	}

	private String elapsedTimeToString(final long timeInMillis) {
		// Example: 3725000 ms gives 5 seconds, 2 minutes and 1 hour, formatted as 01, 02 and 05
		// joined by the separator.
		final long seconds = (timeInMillis / 1000) % 60;
		final long minutes = (timeInMillis / (1000 * 60)) % 60;
		final long hours = (timeInMillis / (1000 * 60 * 60)) % 60;
		return this.pad(hours)
		+ this.resourceBundle.getString(TIME_SEPERATOR)
		+ this.pad(minutes)
		+ this.resourceBundle.getString(TIME_SEPERATOR)
		+ this.pad(seconds);
	}

	private String pad(final long value) {
		String string = Long.toString(value);
		// Values below ten get one leading zero, so 5 becomes 05 while 12 stays as it is.
		if (value < 10) {
			string = "0" + string;
		}
		return string;
	}
}
