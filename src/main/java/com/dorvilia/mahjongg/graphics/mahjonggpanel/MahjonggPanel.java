package com.dorvilia.mahjongg.graphics.mahjonggpanel;

import com.dorvilia.mahjongg.game.persistors.TileSetLoader;
import com.dorvilia.mahjongg.game.pile.Pile;
import com.dorvilia.mahjongg.graphics.mahjonggpanel.gamepanel.GamePanel;
import com.dorvilia.mahjongg.graphics.mahjonggpanel.gamepanel.VisualPile;
import com.dorvilia.mahjongg.graphics.mahjonggpanel.gamepanel.VisualTabletop;
import com.dorvilia.mahjongg.graphics.mahjonggpanel.statusbar.StatusBar;

import java.awt.BorderLayout;
import java.util.LinkedList;
import java.util.Queue;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * Panel holding the game display and its status bar. Changes of tile set
 * loader or pile are queued and applied by a dedicated display thread.
 */
public class MahjonggPanel extends JPanel {

    // The logger associated with this class.
    protected static final Logger logger = Logger.getLogger(
            MahjonggPanel.class.getName());

    // The area where the game is displayed.
    private final GamePanel gamePanel;

    // The status bar displaying information about the current game.
    private final StatusBar statusBar;

    // Changes to piles or tile set loaders.
    private final Queue<Object> changeQueue;

    // The one-and-only display thread.
    private final DisplayThread displayThread;

    // The currently displayed pile, tabletop and tileset loader. After construction these three
    // fields are read and written only by the display thread, so they need no locking.
    private VisualPile currentVisualPile;
    private VisualTabletop currentVisualTabletop;
    private TileSetLoader currentTileSetLoader;

    /**
     * Create a new panel with no pile, no tabletop and no tile set loader,
     * and start its display thread.
     */
    public MahjonggPanel() {
        super();

        // Set up the panel.
        setLayout(new BorderLayout());

        // Create the game panel and status bar.
        logger.trace("Creating game panel and status bar.");
        gamePanel = new GamePanel();
        statusBar = new StatusBar();
        // Unbounded queue shared with the display thread; every access synchronizes on the queue
        // itself, which is also the wait/notify monitor.
        changeQueue = new LinkedList<Object>();

        add(gamePanel, BorderLayout.CENTER);
        add(statusBar, BorderLayout.SOUTH);

        currentVisualTabletop = null;
        currentVisualPile = null;
        currentTileSetLoader = null;

        // Set up the thread that takes incoming tile set loaders or
        // piles and displays them.
        logger.trace("Creating a new display control thread and starting it.");
        // Started last, after every field it reads has been assigned.
        displayThread = new DisplayThread();
        displayThread.start();
    }

    /**
     * Set the tile set loader for the panel. The change is queued for the
     * display thread.
     *
     * @param tsl The tile set loader for the game
     */
    public void setTileSetLoader(TileSetLoader tsl) {

        // Fire an event off into the queue. The thread should respond by
        // reading the loader and firing an event.
        synchronized (changeQueue) {
            logger.trace("Tile set loader has changed.  Offering it into the "
                    + "change queue and firing.");
            // Changes are applied in the order offered; this returns at once without waiting for
            // the display to update.
            changeQueue.offer(tsl);
            changeQueue.notifyAll();
        }
    }

    /**
     * Set the pile for the panel. The change is queued for the display
     * thread.
     *
     * @param pile The pile to display
     */
    public void setGame(Pile pile) {

        // Fire an event off into the queue. The thread should respond by
        // reading the pile and displaying it.
        synchronized (changeQueue) {
            logger.trace("Pile has changed.  Offering it into the "
                    + "change queue and firing.");
            changeQueue.offer(pile);
            changeQueue.notifyAll();
        }
    }

    /**
     * The display control thread, responsible for listening to changes
     * to the tileset loader or pile.
     */
    private final class DisplayThread extends Thread {

        /**
         * Wait for game changes and, when they arrive, fire off changes into
         * the game and scene graph.
         **/
        @Override
        public void run() {

            // Runs for the panel's lifetime, handling one change fully before taking the next, so
            // pile and loader changes never overlap.
            while (true) {

                // Nobody should be reading the change queue except this thread.
                Object change = null;

                synchronized (changeQueue) {

                    // Wait until there's something to read.
                    while (changeQueue.peek() == null) {
                        // Waits on the queue monitor; the enclosing loop rechecks after every
                        // wake-up or interrupt.
                        try {
                            changeQueue.wait();
                        } catch (InterruptedException ex) {
                            // Keep waiting.
                        }
                    }

                    // Process the new event.
                    logger.trace("A display change has been found.");
                    // The item is taken inside the lock but processed outside it, so callers can
                    // keep queuing while animations run.
                    change = changeQueue.poll();
                }

                // The change is going to be a changed loader or pile.
                if (change instanceof TileSetLoader) {
                    logger.trace("Changing tileset loader.");
                    // The loader is recorded before it is applied, and later pile changes build
                    // their visuals with it. Objects that are neither a loader nor a pile are
                    // dropped.
                    currentTileSetLoader = (TileSetLoader) change;
                    changeTileSetLoader();
                } else if (change instanceof Pile) {
                    logger.trace("Changing game pile.");
                    changePile((Pile) change);
                }
            }
        }

        /**
         * Change the pile currently displayed.
         *
         * @param p The new pile to display
         */
        private void changePile(Pile p) {

            // Clear the game from the status bar.  The pile still exists at
            // this point.
            statusBar.setGame(null);

            logger.debug("Hiding existing game.");

            // Remove the existing scene.
            Thread hideThread = new HideThread(null, currentVisualPile);
            // Only the pile is hidden; the tabletop stays on screen across a game change. The
            // display thread blocks until hiding completes.
            hideThread.start();
            while (hideThread.isAlive()) {
                try {
                    hideThread.join();
                } catch (InterruptedException ex) {
                    // Keep waiting.
                }
            }

            logger.debug("Done hiding existing game.");

            VisualPile newVisualPile = null;

            // Create a new visual pile based on the new pile.
            try {
                // Uses the most recently applied tile set loader.
                newVisualPile = new VisualPile(p, currentTileSetLoader);
            } catch (Exception ex) {
                logger.error("Cannot create new pile visuals.", ex);
                // Nothing is shown; the hidden old pile is not taken up again by a tile set
                // change, and this thread goes on with the next change.
                currentVisualPile = null;
                return;
            }

            // Insert the scene graph objects.
            logger.debug("Replacing game in scene graph and status bar.");
            gamePanel.setGame(newVisualPile);
            statusBar.setGame(newVisualPile.getPile());

            // Show the new pile.
            logger.debug("Showing new game.");
            // Only the pile is shown; the tabletop is left as it was.
            Thread showThread = new ShowThread(null, newVisualPile);
            showThread.start();
            while (showThread.isAlive()) {
                try {
                    showThread.join();
                } catch (InterruptedException ex) {
                    // Keep waiting.
                }
            }

            logger.debug("Done showing new game.");

            // Start up the timer on the entire game since all animation
            // has completed.
            newVisualPile.getPile().startTimer();

            // Save this pile for the next change.
            currentVisualPile = newVisualPile;
        }

        /**
         * Change the tileset loader for currently displayed pile (if any).
         */
        private void changeTileSetLoader() {

            // Stop the timer while we're changing sets.
            logger.debug("Stopping timer on existing game.");
            // The status bar is detached and the timer stopped before hiding, so the hide and show
            // animations do not count as play time.
            statusBar.setGame(null);
            if (currentVisualPile != null) {
                currentVisualPile.getPile().stopTimer();
            }

            // Hide all scene graph nodes first.
            logger.debug("Hiding existing game and tabletop.");
            // Tabletop and pile are hidden together; either may be null on the first change and is
            // then skipped.
            Thread hideThread = new HideThread(currentVisualTabletop, currentVisualPile);
            hideThread.start();
            while (hideThread.isAlive()) {
                try {
                    hideThread.join();
                } catch (InterruptedException ex) {
                    // Keep waiting.
                }
            }

            logger.debug("Done hiding existing game and tabletop.");

            VisualTabletop newVisualTabletop = null;
            VisualPile newVisualPile = null;

            // Create a new visual tabletop, and a new visual pile based on
            // the current pile.
            try {
                newVisualTabletop = new VisualTabletop(currentTileSetLoader);
                // releasePile hands the game's pile to the new visual pile, so play continues with
                // the same game under the new tile set. With no current pile, only a tabletop is
                // built.
                if (currentVisualPile != null) {
                    newVisualPile = new VisualPile(
                            currentVisualPile.releasePile(), currentTileSetLoader);
                }
            } catch (Exception ex) {
                // On failure, any visual not yet built stays null; a ShowThread given two nulls
                // returns at once.
                logger.error("Unable to create new tabletop or pile visuals.", ex);
            }

            // Insert the scene graph objects.
            logger.debug("Replacing tabletop and game in scenegraph and status bar.");
            gamePanel.setTabletop(newVisualTabletop);
            if (newVisualPile != null) {
                gamePanel.setGame(newVisualPile);
                statusBar.setGame(newVisualPile.getPile());
            }

            logger.debug("Showing new game and tabletop.");
            // Show the new game.
            Thread showThread = new ShowThread(newVisualTabletop, newVisualPile);
            showThread.start();
            while (showThread.isAlive()) {
                try {
                    showThread.join();
                } catch (InterruptedException ex) {
                    // Keep waiting.
                }
            }

            logger.debug("Done showing new game and tabletop.");

            // Start up the timer on the entire game since all animation
            // has completed.
            logger.debug("Starting timer on game.");
            // Without a pile there is no timer to start and the status bar stays cleared.
            if (newVisualPile != null) {
                statusBar.setGame(newVisualPile.getPile());
                newVisualPile.getPile().startTimer();
            }

            // Save this tabletop and pile for the next change.
            currentVisualTabletop = newVisualTabletop;
            // Both references are replaced, so the old visuals are no longer held here.
            currentVisualPile = newVisualPile;
        }
    }
}
