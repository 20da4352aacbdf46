package com.dorvilia.mahjongg.graphics.highscores;

import com.dorvilia.mahjongg.highscores.HighScore;
import com.dorvilia.mahjongg.highscores.HighScoreStore;
import com.jeta.forms.components.panel.FormPanel;
import com.jeta.forms.gui.common.FormException;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

/**
 * This class is responsible for displaying the high scores table. It allows
 * the table to be reset, as well.
 *
 */
public class HighScoreDialog extends JDialog {

    // The logger associated with this class.
    protected static final Logger logger = Logger.getLogger(
            HighScoreDialog.class.getName());

    // Contants associated with the form.
    private static final String FORM_EXTENSION = ".jfrm";
    /**
     * TITLE, RESET and OK are bundle keys that also name form components. NAME, TIME and LAYOUT
     * name the column header labels and, with a row index appended, each row's labels.
     */
    private static final String TITLE = "title";
    private static final String RESET = "reset";
    private static final String OK = "ok";
    private static final String NAME = "name";
    private static final String TIME = "time";
    private static final String LAYOUT = "layout";
    /**
     * TIME_SEPERATOR and BLANK_SCORE are bundle keys only; the key must match the bundle entry
     * exactly as spelled here.
     */
    private static final String TIME_SEPERATOR = "seperator";
    private static final String BLANK_SCORE = "blank";

    // How many scores to display. Must match the number of time, name and
    // layout components on the form.
    private static final int DISPLAY_COUNT = 10;

    // The actual store holding the scores.
    private final HighScoreStore highScoreStore = new HighScoreStore();

    // The form panel containing the UI components.
    private final FormPanel formPanel;

    // The resource bundle for this dialog.
    private final ResourceBundle resourceBundle;

    /**
     * Create a new high score dialog as a standalone dialog (ie. no owner
     * frame).
     *
     * @throws MissingResourceException When the high score table cannot be
     * displayed
     */
    public HighScoreDialog() throws MissingResourceException {
        // No owner and non-modal.
        this(null);
    }

    /**
     * Create a new high score dialog with the specified owner frame. This
     * dialog is non-modal.
     *
     * @param owner The owner of the dialog
     * @throws MissingResourceException When the high score table cannot be
     * displayed
     */
    public HighScoreDialog(Frame owner) throws MissingResourceException {
        this(owner, false);
    }

    /**
     * Create a new high score dialog with the specified owner frame and
     * modality.
     *
     * @param owner The owner of the dialog (may be null)
     * @param modal Whether the dialog is modal
     * @throws MissingResourceException When the high score table cannot be
     * displayed
     */
    public HighScoreDialog(Frame owner, boolean modal)
            throws MissingResourceException {
        super(owner, modal);

        try {
            // Get the resource bundle for the high score dialog.
            Class thisClass = getClass();

            String bundleName = thisClass.getName();
            logger.trace("Obtaining resource bundle: " + bundleName + ".");
            // Named after the runtime class, so a subclass uses its own bundle and form.
            resourceBundle = ResourceBundle.getBundle(bundleName);

            // Build the form filename from the class name.
            String formFilename
                    = thisClass.getSimpleName() + FORM_EXTENSION;

            // Create the form from the form definition file.
            logger.trace("Obtaining form: " + formFilename + ".");
            // formPanel is final and read by setScoreComponents, so it must be assigned here
            // before loadHighScores runs.
            formPanel = new FormPanel(thisClass.getResourceAsStream(formFilename));

            // Populate the form.
            logger.trace("Setting form values.");
            setTitle(resourceBundle.getString(TITLE));
            formPanel.getButton(RESET).setText(
                    resourceBundle.getString(RESET));
            formPanel.getButton(OK).setText(
                    resourceBundle.getString(OK));
            formPanel.getLabel(NAME).setText(
                    resourceBundle.getString(NAME));
            formPanel.getLabel(TIME).setText(
                    resourceBundle.getString(TIME));
            formPanel.getLabel(LAYOUT).setText(
                    resourceBundle.getString(LAYOUT));

            // Set up the dialog's contents.
            add(formPanel);
            setResizable(false);
            // The fixed size comes from the form as loaded; score text written into it later does
            // not trigger another pack.
            pack();

            // Placed after pack so the final size is used; a null owner centres the dialog on the
            // screen.
            setLocationRelativeTo(getOwner());

            // Set up the listeners.
            formPanel.getButton(OK).addActionListener(
                    new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent ae) {
                            ok();
                        }
                    });

            // ENTER and ESC both close the dialog from any focused component inside it.
            getRootPane().registerKeyboardAction(
                    new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent ae) {
                            ok();
                        }
                    }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                    JComponent.WHEN_IN_FOCUSED_WINDOW);

            getRootPane().registerKeyboardAction(
                    new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent ae) {
                            ok();
                        }
                    }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                    JComponent.WHEN_IN_FOCUSED_WINDOW);

            formPanel.getButton(RESET).addActionListener(
                    new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent ae) {
                            reset();
                        }
                    });

            // The high score table.
            logger.trace("Loading high scores.");
            // Loaded only once the form exists, because loading writes into its labels; a store
            // failure here surfaces as MissingResourceException.
            loadHighScores(highScoreStore);

            // Start off with the focus on the OK button.
            formPanel.getButton(OK).requestFocusInWindow();

        } catch (FormException e) {
            logger.error("Error filling high score form.", e);

            // Convert the form exception into a missing resource exception.
            throw new MissingResourceException(e.getMessage(), getClass().
                    getName(), getClass().getSimpleName() + FORM_EXTENSION);

        } catch (BackingStoreException ex) {
            // The key reported is the simple class name, not a bundle key.
            logger.error("Error loading high score propeties.", ex);

            // Convert the backing store exception into a missing resource exception.
            throw new MissingResourceException(ex.getMessage(), getClass().
                    getName(), getClass().getSimpleName());
        }
    }

    /**
     * Method called when this dialog is closed using the OK button,
     * ENTER key, or ESC key.
     */
    private void ok() {
        // Hide and reclaim any used resources.
        setVisible(false);
        dispose();
    }

    /**
     * Method called when the User clicks on the reset button. This
     * clears all the high score values from the store then resets all
     * the components on the form to BLANK_SCORE value.
     */
    private void reset() {
        try {
            // Clear the store and reload the components.
            highScoreStore.clear();
            // Reloading from the store shows whatever it holds after clear. If clear throws, this
            // line is skipped and the old scores stay on screen.
            loadHighScores(highScoreStore);
        } catch (BackingStoreException ex) {
            logger.error("Unable to reset high score table.", ex);
        }
    }

    /**
     * Load the high scores from the provided store and write them into
     * the Swing components. If there are fewer scores than the display count,
     * the remaining entries are blanked.
     *
     * @param store The high score store to load the values from
     * @throws BackingStoreException When the high scores cannot be loaded
     */
    private void loadHighScores(HighScoreStore store)
            throws BackingStoreException {

        // Scores are shown in the order the store returns them. Entries past DISPLAY_COUNT are not
        // shown, and an empty list leaves every row blank.
        List<HighScore> scores = store.getScores();

        // Every row is written on each call, so rows left from an earlier, longer list are
        // overwritten with the blank text.
        for (int i = 0; i < DISPLAY_COUNT; i++) {

            // Put highscores in if the are present.
            // Otherwise, set up a dummy blank entry.
            if (i < scores.size()) {
                HighScore score = scores.get(i);
                setScoreComponents(i,
                        score.getName(), timeToString(score.getTime()),
                        score.getLayout());
            } else {
                setScoreComponents(i,
                        resourceBundle.getString(BLANK_SCORE),
                        resourceBundle.getString(BLANK_SCORE),
                        resourceBundle.getString(BLANK_SCORE));
            }
        }
    }

    /**
     * Set the name, time, and layout components at the specified index
     * in the high score table.
     *
     * @param index The high score entry to set
     * @param name The name of the high score entry
     * @param time The time taken to achieve the high score
     * @param layout The layout the high score was achieved on
     */
    private void setScoreComponents(int index, String name, String time,
            String layout) {
        // Row labels are named by suffixing the index, e.g. index 3 sets "name3", "time3" and
        // "layout3"; the form must hold indices 0 to DISPLAY_COUNT - 1.
        formPanel.getLabel(NAME + index).setText(name);
        formPanel.getLabel(TIME + index).setText(time);
        formPanel.getLabel(LAYOUT + index).setText(layout);
    }

    /**
     * Convert the provided time into "HH:MM:SS" format.
     *
     * @param time The time to convert
     * @return Formatted time string
     */
    private String timeToString(long time) {
        // time is in milliseconds. Example: 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds,
        // shown as "01:02:05" with a ":" separator.
        long seconds = time / 1000 % 60;
        long minutes = time / (60 * 1000) % 60;
        long hours = time / (60 * 60 * 1000) % 60;

        return pad(hours) + resourceBundle.getString(TIME_SEPERATOR)
                + pad(minutes) + resourceBundle.getString(TIME_SEPERATOR)
                + pad(seconds);
    }

    /**
     * Pad the provided value with 0's to force the result to have a
     * minimum width of 2.
     *
     * @param value The value to convert
     * @return Padded string
     */
    private static String pad(long value) {
        String result = Long.toString(value);

        // Only single digits gain a leading zero: 7 becomes "07", while 42 and 123 are unchanged.
        if (value < 10) {
            result = "0" + result;
        }

        return result;
    }
}
