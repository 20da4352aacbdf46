/*
 * Shows a three-part status line by loading a form resource into this panel and filling its labels
 * named left, center and right. The constructor blanks all three labels, then starts a timer that
 * calls back into the protected setters with fresh text every 250 milliseconds. setGame hands the
 * current pile to that timer, and until it is called the timer shows the generate message.
 */
package com.dorvilia.mahjongg.graphics.mahjonggpanel.statusbar;

import com.dorvilia.mahjongg.game.pile.Pile;
import com.jeta.forms.components.panel.FormPanel;
import com.jeta.forms.gui.common.FormException;

import java.awt.GridLayout;
import java.util.MissingResourceException;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class StatusBar extends JPanel {

	protected static final Logger logger = Logger
	.getLogger(StatusBar.class.getName());
	private static final String FORM_EXTENSION = ".jfrm";
	private static final int STATUS_BAR_TIMER_REFRESH = 250;
	private static final String LEFT = "left";
	private static final String CENTER = "center";
	private static final String RIGHT = "right";

	private final FormPanel formPanel;
	private final StatusBarUpdateTimer statusBarUpdateTimer;

	public StatusBar() throws MissingResourceException {
		try {
			final Class<?> currentClass = this.getClass();
			// The form resource is resolved next to the runtime class, so a plain instance loads
			// StatusBar.jfrm.
			final String formName = currentClass.getSimpleName()
					+ FORM_EXTENSION;
			logger.trace("Obtaining form: " + formName + ".");
			this.formPanel = new FormPanel(currentClass
					.getResourceAsStream(formName));
			logger.trace("Setting form values.");

			this.setLeftText("");
			this.setCenterText("");
			this.setRightText("");

			// A one-cell grid makes the loaded form fill the whole bar.
			this.setLayout(new GridLayout(1, 1));
			this.add(this.formPanel);

			this.statusBarUpdateTimer = new StatusBarUpdateTimer(
					STATUS_BAR_TIMER_REFRESH, this);
			this.statusBarUpdateTimer.start();

		} catch (final FormException e) {
			// A form that cannot be loaded surfaces as a missing resource, keyed by the form file
			// name.
			throw new MissingResourceException(e.getMessage(), this.getClass()
					.getName(), this.getClass().getSimpleName()
					+ FORM_EXTENSION);
		}

	}

	public void setGame(final Pile game) {
		this.statusBarUpdateTimer.setGame(game);
	}

	protected void setLeftText(final String text) {
		this.formPanel.getLabel(LEFT).setText(text);
	}

	protected void setCenterText(final String text) {
		this.formPanel.getLabel(CENTER).setText(text);
	}

	protected void setRightText(final String text) {
		this.formPanel.getLabel(RIGHT).setText(text);
	}

}
