/*
 * Builds the game's main window and connects the player's actions to the current game. The
 * constructor restores the saved window size and position, fitting them to the usable screen area,
 * then installs the menu bar, the game panel and a key binding that toggles debug logging. All
 * menu commands go through one listener to private handlers for new game, quit, pause, undo, hint,
 * help and update checks. Closing the window takes the same path as the quit command. The frame
 * listens to the current pile for end-of-game and timer changes, and to preferences for tile-set
 * changes. The first game is created in setVisible, not in the constructor.
 */
package com.dorvilia.mahjongg.graphics;

import com.dorvilia.mahjongg.fortunes.FortuneLoadException;
import com.dorvilia.mahjongg.fortunes.FortuneLoader;
import com.dorvilia.mahjongg.game.persistors.Layout;
import com.dorvilia.mahjongg.game.persistors.LayoutPersistor;
import com.dorvilia.mahjongg.game.persistors.TileSetLoader;
import com.dorvilia.mahjongg.game.pile.Pile;
import com.dorvilia.mahjongg.game.pile.PileChangeListener;
import com.dorvilia.mahjongg.graphics.about.AboutDialog;
import com.dorvilia.mahjongg.graphics.highscores.HighScoreDialog;
import com.dorvilia.mahjongg.graphics.mahjonggpanel.MahjonggPanel;
import com.dorvilia.mahjongg.graphics.menu.AbstractMenuBar;
import com.dorvilia.mahjongg.graphics.menu.MenuFactory;
import com.dorvilia.mahjongg.graphics.preferences.PreferencesDialog;
import com.dorvilia.mahjongg.help.HelpResourceLocator;
import com.dorvilia.mahjongg.highscores.HighScore;
import com.dorvilia.mahjongg.highscores.HighScoreStore;
import com.dorvilia.mahjongg.preferences.Preferences;
import com.dorvilia.mahjongg.preferences.PreferencesKeys;
import com.dorvilia.mahjongg.preferences.PreferencesListener;
import com.dorvilia.mahjongg.update.Updater;

import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Main screen that controls the player's interaction with the game.
 */
public class MainFrame extends JFrame implements PileChangeListener,
        PreferencesListener {

    /** Log4j logger. */
    protected static final Logger logger = Logger.getLogger(MainFrame.class
            .getName());

    /** Title that appears on the main frame. */
    private static final String MAIN_TITLE = "main.title";

    /** Title that appears on the dialog after successful completion. */
    private static final String DIALOG_TITLE = "dialog.title";

    /** Message that appears after unsuccesful completion. */
    private static final String DIALOG_UNSUCCESSFUL = "dialog.unsuccessful";

    /** Title of new high score dialog. */
    private static final String NEW_HIGH_SCORE_TITLE = "high.score.title";

    /** Prompt for user's name in the new high score dialog. */
    private static final String HIGH_SCORE_NAME_PROMPT = "high.score.name.prompt";

    /** Application icon. */
    private static final String APPLICATION_ICON = "application.gif";

    /** Quit confirmation message. */
    private static final String QUIT_CONFIRMATION = "quit.confirmation";

    /** Title of dialog box prompt for quit. */
    private static final String QUIT_TITLE = "quit.title";

    /** New game confirmation message. */
    private static final String NEW_CONFIRMATION = "new.confirmation";

    /** Title of dialog box prompt for selecting a new layout. */
    private static final String NEW_TITLE = "new.title";

    /** Label for replacing random choice in dialog. */
    private static final String NEW_RANDOM = "new.random";

    /** Label for dialog box prompt for layout selection. */
    private static final String NEW_LAYOUT = "new.layout";

    /** Main updater message if version is current. */
    private static final String UPDATER_CURRENT_MESSAGE = "updater.current.message";

    /** Updater current title. */
    private static final String UPDATER_CURRENT_TITLE = "updater.current.title";

    /** Main updater message if version is out-of-date. */
    private static final String UPDATER_OLD_MESSAGE = "updater.old.message";

    /** Updater out-of-date title. */
    private static final String UPDATER_OLD_TITLE = "updater.old.title";

    /** Updater out-of-date current version prefix. */
    private static final String UPDATER_OLD_CURRENT_PREFIX = "updater.old.current.prefix";

    /** Updater out-of-date new version prefix. */
    private static final String UPDATER_OLD_NEW_PREFIX = "updater.old.new.prefix";

    /** Debug key combination. */
    private static final String DEBUG_KEY_COMBO = "debug.key.combo";

    /** Prompt to start a new game after a game has ended. */
    private static final String PROMPT_NEW = "prompt.new";

    /** Menu generator. */
    private final AbstractMenuBar menuBar;

    /** Resource bundle for locale-dependent settings. */
    private final ResourceBundle resourceBundle;

    /** Core component/canvas of application. */
    private final MahjonggPanel mahjonggPanel;

    /** Current pile. */
    private Pile pile;

    /**
     * Create mainframe.
     * 
     * @throws BackingStoreException
     *             if user preferences cannot be read from the backing store
     * @throws ClassNotFoundException
     *             if classes cannot be found for object retrieval
     */
    public MainFrame() throws BackingStoreException, ClassNotFoundException {
        // The saved width, height and position are read first so they can be fitted to the screen
        // before the frame is placed and sized.
        logger.trace("Reading window height and location preferences.");
        int width = Preferences.getPreferences().getInt(PreferencesKeys.WINDOW_WIDTH);
        int height = Preferences.getPreferences().getInt(PreferencesKeys.WINDOW_HEIGHT);
        int locationX = Preferences.getPreferences().getInt(
                PreferencesKeys.LOCATION_HORIZONTAL);
        int locationY = Preferences.getPreferences().getInt(
                PreferencesKeys.LOCATION_VERTICAL);

        logger.trace("Determining maximum window bounds.");
        // The usable area excludes screen regions such as taskbars. For example, with bounds x=0,
        // y=0, width=1280, height=800 and a saved window at 1000,100 of size 600x500, the
        // horizontal check below moves x to 1280-600=680, and y stays at 100 because 100+500 fits
        // within 800.
        final Rectangle maximumWindowBounds = GraphicsEnvironment
                .getLocalGraphicsEnvironment().getMaximumWindowBounds();
        // These two checks keep the top-left corner from being left of or above the usable area's
        // origin.
        if (maximumWindowBounds.x > locationX) {
            locationX = maximumWindowBounds.x;
        }
        if (maximumWindowBounds.y > locationY) {
            locationY = maximumWindowBounds.y;
        }
        // If the right edge passes the usable width, the window is shifted left so it fits. If it
        // is wider than the whole area, it is pinned at 0 and shrunk instead. For example, a saved
        // width of 1400 on a 1280-wide area gives 1280-1400 < 0, so x becomes 0 and width becomes
        // 1280. The vertical check below follows the same rule.
        if (locationX + width > maximumWindowBounds.width) {
            if (maximumWindowBounds.width - width > 0) {
                locationX = maximumWindowBounds.width - width;
            } else {
                locationX = 0;
                width = maximumWindowBounds.width;
            }
        }
        if (locationY + height > maximumWindowBounds.height) {
            if (maximumWindowBounds.height - height > 0) {
                locationY = maximumWindowBounds.height - height;
            } else {
                locationY = 0;
                height = maximumWindowBounds.height;
            }
        }

        logger.trace("Setting window location and preferred sizes.");
        setLocation(locationX, locationY);
        // This sets the preferred size rather than the actual size, because the pack() call at the
        // end of the constructor sizes the frame from preferred sizes.
        setPreferredSize(new Dimension(width, height));

        // add preferences listener for game behavior and appearance updates
        Preferences.getPreferences().addPreferencesListener(this);

        // create menu
        logger.trace("Creating menu bar.");
        // The menu bar must exist before the listeners are registered on its items further down.
        menuBar = MenuFactory.getMenuBar();

        // set application icon
        try {
            logger.trace("Loading image icon: " + APPLICATION_ICON + ".");
            // getResource resolves the icon name relative to this class's package. Any failure to
            // load the icon is caught and logged, so the frame is still built without an icon.
            setIconImage(ImageIO.read(getClass().getResource(APPLICATION_ICON)));
        } catch (Exception exception) {
            logger.error("Could not set icon image for application.", exception);
        }

        final String name = getClass().getName();
        logger.trace("Obtaining resource bundle: " + name);
        // The bundle is named after this class's fully qualified name, and every user-visible text
        // below is looked up in it. This getString call and the title lookup below sit outside any
        // try, so a missing bundle or key throws out of the constructor.
        resourceBundle = ResourceBundle.getBundle(name);

        // set values
        logger.trace("Setting form values.");
        setTitle(resourceBundle.getString(MAIN_TITLE));
        // Closing the window does not dispose the frame directly. The windowClosing handler below
        // sends the request to quitSelected, which may ask for confirmation and can cancel the
        // quit.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        this.getContentPane().setLayout(new BorderLayout());

        logger.trace("Creating mahjongg panel.");
        mahjonggPanel = new MahjonggPanel();

        // add debug logging toggle
        mahjonggPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(resourceBundle.getString(DEBUG_KEY_COMBO)),
                DEBUG_KEY_COMBO);
        // The input map is registered with WHEN_IN_FOCUSED_WINDOW, so the keystroke named in the
        // bundle fires whenever the frame is focused, even when the panel itself is not. The same
        // constant is used as the action-map key, which pairs the keystroke with this action.
        mahjonggPanel.getActionMap().put(DEBUG_KEY_COMBO, new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                try {
                    // debugEnabled holds the old value. The action stores its negation and sets
                    // the root logger to match, so each key press flips between TRACE and WARN.
                    final boolean debugEnabled = Preferences.getPreferences()
                            .getBoolean(PreferencesKeys.DEBUG);
                    logger.debug("Starting set of debug level logging to: "
                            + !debugEnabled + ".");
                    Preferences.getPreferences().setBoolean(PreferencesKeys.DEBUG,
                            !debugEnabled);
                    // Turning debug on lowers the root level to TRACE so that everything is
                    // logged. Turning it off raises the level to WARN. Because of this, the debug
                    // message that follows appears only when logging was just enabled.
                    if (!debugEnabled) {
                        Logger.getRootLogger().setLevel(Level.TRACE);
                    } else {
                        Logger.getRootLogger().setLevel(Level.WARN);
                    }
                    logger.debug("Finished set of debug level logging to: "
                            + !debugEnabled + ".");
                } catch (Exception exception) {
                    logger.warn("Unable to set debug mode.", exception);
                }
            }
        });

        logger.trace("Adding mahjongg panel and menu bar to main frame.");
        this.getContentPane().add(mahjonggPanel);
        this.setJMenuBar(menuBar);

        logger.trace("Adding action listeners for menu items.");
        // One listener instance serves every item and dispatches on the action command string, so
        // adding a menu item means both registering it here and adding a branch in
        // MenuActionListener.
        final MenuActionListener listener = new MenuActionListener();
        menuBar.addActionListener(AbstractMenuBar.ABOUT, listener);
        menuBar.addActionListener(AbstractMenuBar.PREFERENCES, listener);
        menuBar.addActionListener(AbstractMenuBar.QUIT, listener);
        menuBar.addActionListener(AbstractMenuBar.FILE_NEW_SELECT, listener);
        menuBar.addActionListener(AbstractMenuBar.FILE_NEW_RANDOM, listener);
        menuBar.addActionListener(AbstractMenuBar.FILE_SCORES, listener);
        menuBar.addActionListener(AbstractMenuBar.EDIT_UNDO, listener);
        menuBar.addActionListener(AbstractMenuBar.EDIT_HINT, listener);
        menuBar.addActionListener(AbstractMenuBar.EDIT_PAUSE, listener);
        menuBar.addActionListener(AbstractMenuBar.HELP_HELP, listener);
        menuBar.addActionListener(AbstractMenuBar.HELP_UPDATES, listener);

        // use a listener to watch for closing events, in particular, and
        // perform actions during them
        this.addWindowListener(new WindowAdapter() {
            // This flag records whether the game timer was running when the window was minimized.
            // Restoring the window then resumes only a game that minimizing paused, and leaves
            // alone a game the player had already paused.
            private boolean gameActiveBeforeHiding = false;

            @Override
            public void windowClosing(final WindowEvent event) {
                quitSelected();
            }

            @Override
            public void windowDeiconified(final WindowEvent event) {
                // pauseSelected toggles the timer, so calling it here restarts the timer that
                // windowIconified stopped.
                if (MainFrame.this.pile != null && gameActiveBeforeHiding) {
                    pauseSelected();
                }
            }

            @Override
            public void windowIconified(final WindowEvent event) {
                if (MainFrame.this.pile != null) {
                    // The flag is refreshed on every minimize. A window minimized while already
                    // paused records false, so restoring it does not start the timer.
                    gameActiveBeforeHiding = MainFrame.this.pile.isTimerRunning();

                    if (gameActiveBeforeHiding) {
                        pauseSelected();
                    }
                }
            }
        });

        // pack() sizes the frame from the preferred size set earlier and the content added since.
        pack();
    }

    @Override
    public void setVisible(final boolean visible) {
        logger.debug("Setting main frame visibility to: " + visible);
        // The tile-set loader is rebuilt after the superclass call on every invocation, including
        // when the frame is hidden. That way a tile set chosen in preferences is picked up
        // whenever visibility changes.
        super.setVisible(visible);
        try {
            logger.trace("Reading location and tile set preferences.");
            final String tileSetLocation = Preferences.getPreferences()
                    .getString(PreferencesKeys.TILESET_LOCATION);
            logger.trace("Tile set location: " + tileSetLocation + ".");
            final String tileSetName = Preferences.getPreferences().getString(
                    PreferencesKeys.TILESET);
            logger.trace("Selected tile set: " + tileSetName + ".");

            logger.trace("Creating and setting tile set loader.");
            // The loader path joins the tile-set directory and the tile-set name with the
            // platform's file separator. A preferences read failure is only logged, and the panel
            // keeps its previous loader.
            mahjonggPanel.setTileSetLoader(new TileSetLoader(tileSetLocation
                    + File.separator + tileSetName));
        } catch (BackingStoreException exception) {
            logger.error(
                    "Cannot get tile set loader preferences or loader itself.",
                    exception);
        }

        // if the pile is not yet set, create a new random game
        if (visible && pile == null) {
            // The first time the frame is shown and no pile exists, a random game is started.
            // Because pile is still null, newSelected shows no confirmation. Later calls to
            // setVisible(true) leave the existing game untouched.
            newSelected(true);

            // check for updates to version if preference is set
            try {
                if (Preferences.getPreferences().getBoolean(
                        PreferencesKeys.CHECK_UPDATES_STARTUP)) {
                    // Passing false suppresses the "you are up to date" message at startup. The
                    // player is prompted only when a newer version exists.
                    checkForUpdates(false);
                }
            } catch (BackingStoreException exception) {
                logger.error("Cannot check for updates on startup.", exception);
            }
        }
    }

    /**
     * Pause (or unpause) the game.
     */
    private void pauseSelected() {
        logger.debug("Pause toggle requested.");
        try {
            // With no pile the request is ignored. pileChanged updates the pause menu item's
            // checked state when the pile reports TIMER_START or TIMER_STOP.
            if (pile != null) {
                if (pile.isTimerRunning()) {
                    pile.stopTimer();
                } else {
                    pile.startTimer();
                }
            }
        } catch (Exception exception) {
            logger.error("Unable to toggle pause successfully.", exception);
        }
    }

    /**
     * Quit the application.
     */
    private void quitSelected() {
        logger.debug("Quit requested.");
        try {
            // display a prompt to verify quitting if casual play is active
            int choice = JOptionPane.YES_OPTION;
            // Confirmation is asked only when the current game has been modified and still has
            // active tiles. Otherwise choice stays YES_OPTION and the quit goes ahead with no
            // prompt.
            if (pile != null && pile.isModified() && pile.activeTileSize() > 0) {
                choice = JOptionPane.showConfirmDialog(this,
                        resourceBundle.getString(QUIT_CONFIRMATION),
                        resourceBundle.getString(QUIT_TITLE),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
            }

            // do not quit: No, or the prompt closed without an answer
            if (choice != JOptionPane.YES_OPTION) {
                // Closing the prompt without answering returns CLOSED_OPTION, which differs from
                // YES_OPTION, so it cancels the quit just as No does.
                return;
            }

            // save location and size if possible
            try {
                // These values are the ones the constructor reads and clamps on the next launch. A
                // failure to save them is only a warning and does not stop the quit.
                final Point location = this.getLocation();
                final Dimension size = this.getSize();
                logger.trace("Saving window location and size preferences.");
                Preferences.getPreferences().setInt(PreferencesKeys.LOCATION_HORIZONTAL,
                        location.x);
                Preferences.getPreferences().setInt(PreferencesKeys.LOCATION_VERTICAL,
                        location.y);
                Preferences.getPreferences().setInt(PreferencesKeys.WINDOW_WIDTH, size.width);
                Preferences.getPreferences().setInt(PreferencesKeys.WINDOW_HEIGHT,
                        size.height);
            } catch (BackingStoreException exception) {
                logger.warn("Cannot save window location and size preferences.",
                        exception);
            }

            // The frame is disposed and the JVM exits with status 0. Any unexpected exception
            // before this point is logged, and the application keeps running.
            this.dispose();
            logger.debug("Terminating application.");
            System.exit(0);
        } catch (Exception exception) {
            logger.error("Unable to quit application successfully.", exception);
        }
    }

    /**
     * Start a new game.
     * 
     * @param random
     *            flag indicating whether the selection should be random
     */
    private void newSelected(final boolean random) {
        logger.debug("New game requested.");
        try {
            // check if a game is in progress and confirm a new launch if so
            int choice = JOptionPane.YES_OPTION;
            // The confirmation is asked only for a game that has been modified and has not yet
            // ended in success or failure. Finished, untouched or absent games are replaced
            // without asking.
            if (pile != null && pile.isModified()
                    && !pile.isGameOverSuccessful()
                    && !pile.isGameOverUnsuccessful()) {
                choice = JOptionPane.showConfirmDialog(
                        this,
                        resourceBundle.getString(NEW_CONFIRMATION),
                        resourceBundle.getString(NEW_TITLE),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
            }

            // do not start a new game: No, or the prompt closed without an answer
            if (choice != JOptionPane.YES_OPTION) {
                return;
            }

            // locations
            final String layoutLocation = Preferences.getPreferences()
                    .getString(PreferencesKeys.LAYOUT_LOCATION);

            // layout loading
            logger.trace("Loading layout from location: " + layoutLocation
                    + ".");
            logger.trace("Creating a layout persistor to load a layout.");
            final LayoutPersistor persistor = new LayoutPersistor(
                    layoutLocation);
            // Index 0 of choices holds the localized "random" label, and the layout names follow
            // it shifted by one. For example, layouts {"a","b"} give choices {random, "a", "b"}.
            final String[] layoutNames = persistor.listLayouts();
            final String[] choices = new String[layoutNames.length + 1];
            choices[0] = resourceBundle.getString(NEW_RANDOM);
            for (int i = 1; i < choices.length; i++) {
                choices[i] = layoutNames[i - 1];
            }
            String layoutName = null;
            if (random == false) {
                // The dialog returns null on cancel, which aborts the new game. Picking the random
                // label is turned into null, so it falls through to the random pick below.
                layoutName = (String) JOptionPane.showInputDialog(
                        this,
                        resourceBundle.getString(NEW_LAYOUT),
                        resourceBundle.getString(NEW_TITLE),
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        choices,
                        choices[0]);
                if (layoutName == null) {
                    return;
                } else if (layoutName.equals(choices[0])) {
                    layoutName = null;
                }
            }

            // randomly select name
            if (layoutName == null) {
                logger.trace("Selecting a random layout.");
                // Math.random() is in [0,1), so the product truncates to an index from 0 to
                // length-1. For example, with 3 layouts and a draw of 0.7, 2.1 truncates to index
                // 2.
                layoutName = layoutNames[(int) (Math.random() * layoutNames.length)];
            }
            logger.debug("Creating new game using '" + layoutName + "' layout.");

            // create layout and pile
            logger.trace("Loading layout: " + layoutName + ".");
            final Layout layout = persistor.load(layoutName);
            logger.trace("Creating a pile from the selected layout.");
            // The local variable shadows the field, so this.pile still refers to the old game
            // until the assignment below.
            final Pile pile = layout.createPile();

            // set pile to painter
            if (this.pile != null) {
                // The frame stops listening to the old pile before it listens to the new one, so
                // events from the abandoned game no longer reach pileChanged. The new pile is
                // handed to the panel before the field is replaced.
                this.pile.removeListener(this);
            }
            pile.addListener(this);
            mahjonggPanel.setGame(pile);
            this.pile = pile;

            // allow hint, pause, and undo options to be selected
            SwingUtilities.invokeLater(new Runnable() {
                // These items are enabled on the event thread. This re-enables them after
                // pileChanged disabled them when the previous game ended.
                public void run() {
                    logger.trace("Enabling hint, pause, and undo menu items.");
                    menuBar.setEnabled(AbstractMenuBar.EDIT_HINT, true);
                    menuBar.setEnabled(AbstractMenuBar.EDIT_PAUSE, true);
                    menuBar.setEnabled(AbstractMenuBar.EDIT_UNDO, true);
                }
            });
        } catch (Exception exception) {
            logger.error("Unable to create new game successfully.", exception);
        }
    }

    /**
     * Menu listener class.
     */
    private final class MenuActionListener implements ActionListener {
        public void actionPerformed(final ActionEvent event) {
            // Commands are matched by string equality against the menu bar's constants. Any
            // exception from a handler is logged, and the frame stays open.
            final String actionCommand = event.getActionCommand();
            try {
                logger.trace("Menu action fired.  Determining suitable action.");
                if (AbstractMenuBar.ABOUT.equals(actionCommand)) {
                    new AboutDialog(MainFrame.this, true).setVisible(true);
                } else if (AbstractMenuBar.PREFERENCES
                        .equals(actionCommand)) {
                    new PreferencesDialog(MainFrame.this, true)
                            .setVisible(true);
                } else if (AbstractMenuBar.QUIT.equals(actionCommand)) {
                    quitSelected();
                } else if (AbstractMenuBar.FILE_NEW_SELECT
                        .equals(actionCommand)) {
                    newSelected(false);
                } else if (AbstractMenuBar.FILE_NEW_RANDOM
                        .equals(actionCommand)) {
                    newSelected(true);
                } else if (AbstractMenuBar.FILE_SCORES.equals(actionCommand)) {
                    new HighScoreDialog(MainFrame.this, true).setVisible(true);
                } else if (AbstractMenuBar.EDIT_UNDO.equals(actionCommand)) {
                    // Undo and hint act on whichever pile newSelected installed most recently.
                    pile.undo();
                } else if (AbstractMenuBar.EDIT_HINT.equals(actionCommand)) {
                    pile.hint();
                } else if (AbstractMenuBar.EDIT_PAUSE.equals(actionCommand)
                        || AbstractMenuBar.EDIT_UNPAUSE.equals(actionCommand)) {
                    pauseSelected();
                } else if (AbstractMenuBar.HELP_HELP.equals(actionCommand)) {
                    final URL helpURL = HelpResourceLocator.getHelpURL();
                    // The help URL from HelpResourceLocator is opened in the system's web browser
                    // through BrowserLauncher.
                    new BrowserLauncher().openURLinBrowser(helpURL.toString());
                } else if (AbstractMenuBar.HELP_UPDATES.equals(actionCommand)) {
                    checkForUpdates(true);
                }
            } catch (Exception exception) {
                logger.error("Unable to execute command successfully.",
                        exception);
            }
        }
    }

    /**
     * Respond to pile changes.
     * 
     * @param pile
     *            <code>Pile</code> that has changed
     * @param change
     *            <code>PileChange</code> type indicating the change that
     *            occurred
     * 
     * @see PileChangeListener#pileChanged(Pile, PileChange)
     */
    public void pileChanged(final Pile pile, final PileChange change) {
        // if the game was successful, display a dialog box, and offer to start
        // a new game
        // if the game is unsuccessful, offer to start a new game
        // futhermore, disable the hint, pause, and undo menu items on terminal
        // games
        // finally, if details about the timer changes, ensure that the menu bar
        // also changes
        if (PileChange.GAME_SUCCESSFUL == change) {
            // The end-of-game dialogs are deferred with invokeLater, so they run on the event
            // thread after the current pile-change notification has returned.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        logger.trace("Displaying a fortune for successfully completed game.");
                        // A fortune is shown for every successful game before the high-score
                        // check.
                        final FortuneLoader loader = new FortuneLoader();
                        JOptionPane.showMessageDialog(MainFrame.this,
                                loader.getFortune(),
                                resourceBundle.getString(DIALOG_TITLE),
                                JOptionPane.INFORMATION_MESSAGE);

                        // display new high score dialog
                        logger.trace("Comparing current score to high scores.");
                        final HighScoreStore store = new HighScoreStore();
                        // The score combines the finished pile's layout with its total elapsed
                        // time, and the store decides whether it qualifies as a high score.
                        final HighScore score = new HighScore(pile.getLayout(),
                                pile.getTotalElapsedTime());
                        if (store.isHighScore(score)) {
                            logger.trace("This is a high score.  Prompting for input.");
                            final String name = JOptionPane.showInputDialog(
                                    MainFrame.this,
                                    resourceBundle.getString(HIGH_SCORE_NAME_PROMPT),
                                    resourceBundle.getString(NEW_HIGH_SCORE_TITLE),
                                    JOptionPane.QUESTION_MESSAGE);
                            // A cancelled name prompt returns null, which skips both submitting
                            // the score and showing the high-score table.
                            if (name != null) {
                                score.setName(name);
                                store.submitScore(score);
                                new HighScoreDialog(MainFrame.this, true).setVisible(true);
                            }
                        }

                        // prompt to start new game
                        logger.trace("Prompting to start a new game.");
                        final int choice = JOptionPane.showConfirmDialog(
                                MainFrame.this,
                                resourceBundle.getString(PROMPT_NEW),
                                resourceBundle.getString(NEW_TITLE),
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE);
                        if (choice == JOptionPane.YES_OPTION) {
                            // The game has ended successfully, so newSelected starts a random
                            // layout without asking for confirmation.
                            newSelected(true);
                        }
                    } catch (FortuneLoadException exception) {
                        // The fortune and the high-score handling share one try block. A
                        // fortune-loading failure therefore also skips the high-score check and
                        // the new-game prompt.
                        logger.error("Unable to open load fortunes.", exception);
                    } catch (BackingStoreException exception) {
                        logger.error("Unable to load high scores from backing store.",
                                exception);
                    }
                }
            });
        } else if (PileChange.GAME_UNSUCCESSFUL == change) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // A failed game gets only a message and the new-game prompt. No fortune is
                    // shown and no score is recorded.
                    JOptionPane.showMessageDialog(
                            MainFrame.this,
                            resourceBundle.getString(DIALOG_UNSUCCESSFUL),
                            resourceBundle.getString(DIALOG_TITLE),
                            JOptionPane.INFORMATION_MESSAGE);

                    // prompt to start new game
                    logger.trace("Prompting to start a new game.");
                    final int choice = JOptionPane.showConfirmDialog(
                            MainFrame.this,
                            resourceBundle.getString(PROMPT_NEW),
                            resourceBundle.getString(NEW_TITLE),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE);
                    if (choice == JOptionPane.YES_OPTION) {
                        newSelected(true);
                    }
                }
            });
        }
        if (PileChange.GAME_SUCCESSFUL == change
                || PileChange.GAME_UNSUCCESSFUL == change) {
            // Both terminal outcomes queue this task after the dialog task. If the player then
            // starts a new game from the prompt, newSelected queues its enabling task later still,
            // so the menu items end up enabled.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    logger.trace("Disabling hint, pause, and undo menu items.");
                    menuBar.setEnabled(AbstractMenuBar.EDIT_HINT, false);
                    menuBar.setEnabled(AbstractMenuBar.EDIT_PAUSE, false);
                    menuBar.setEnabled(AbstractMenuBar.EDIT_UNDO, false);
                }
            });
        }
        if (PileChange.TIMER_START == change || PileChange.TIMER_STOP == change) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // The pause item is shown as checked exactly when the timer is stopped. The
                    // state is read from the pile that fired the event.
                    final boolean pauseItemSelected = !pile.isTimerRunning();
                    logger.trace("Setting pause menu item to: "
                            + pauseItemSelected);
                    menuBar.setSelected(AbstractMenuBar.EDIT_PAUSE,
                            pauseItemSelected);
                }
            });
        }
    }

    /**
     * Check for updates and report whether the version information is current.
     * 
     * @param showCurrentMessage
     *            flag indicating whether a message about being current should
     *            be shown
     */
    private void checkForUpdates(final boolean showCurrentMessage) {
        logger.trace("Checking for updates.");
        final Updater updater = new Updater();
        // When called from the Help menu, showCurrentMessage is true, so an up-to-date version is
        // confirmed to the player. When called at startup, it is false, so only an out-of-date
        // version produces a prompt.
        if (updater.isCurrent()) {
            logger.trace("Version is current.");
            if (showCurrentMessage) {
                JOptionPane.showMessageDialog(
                        this,
                        resourceBundle.getString(UPDATER_CURRENT_MESSAGE),
                        resourceBundle.getString(UPDATER_CURRENT_TITLE),
                        JOptionPane.INFORMATION_MESSAGE);
            }
        } else {
            logger.trace("Version is out-of-date.");

            // add information about current version and new version
            final String message = resourceBundle.getString(UPDATER_OLD_MESSAGE)
                    + "\n"
                    + resourceBundle.getString(UPDATER_OLD_CURRENT_PREFIX)
                    + " "
                    + updater.getLocalVersion()
                    + "\n"
                    + resourceBundle.getString(UPDATER_OLD_NEW_PREFIX)
                    + " "
                    + updater.getRemoteVersion() + "\n";
            // The message lists the bundle's explanation, then the local version and the remote
            // version, each on its own line after its prefix.
            final int selection = JOptionPane.showConfirmDialog(this,
                    message,
                    resourceBundle.getString(UPDATER_OLD_TITLE),
                    JOptionPane.YES_NO_OPTION);

            // open the update site
            if (selection == JOptionPane.YES_OPTION) {
                // The update site is opened only when the player answers Yes. No, or closing the
                // dialog, does nothing.
                updater.openUpdateSite();
            }
        }
    }

    /**
     * Respond to preferences changes.
     * 
     * @param key
     *            preference key that has changed
     * 
     * @see PreferencesListener#preferencesChanged(String)
     */
    public void preferencesChanged(final String key) {
        logger.trace("Preference key: " + key + " has changed.");
        // Only a change to the TILESET key rebuilds the loader here, using the same path rule as
        // setVisible. A change to TILESET_LOCATION alone takes effect at the next setVisible call
        // or the next TILESET change.
        if (PreferencesKeys.TILESET.equals(key)) {
            try {
                final String tileSetLocation = Preferences.getPreferences()
                        .getString(PreferencesKeys.TILESET_LOCATION);
                final String tileSetName = Preferences.getPreferences()
                        .getString(PreferencesKeys.TILESET);
                mahjonggPanel.setTileSetLoader(new TileSetLoader(tileSetLocation
                        + File.separator + tileSetName));
            } catch (BackingStoreException exception) {
                logger.error(
                        "Cannot get tile set loader preferences or loader itself.",
                        exception);
            }
        }
    }

}
