package com.dorvilia.mahjongg.graphics.mahjonggpanel;

import com.dorvilia.mahjongg.graphics.mahjonggpanel.gamepanel.VisualPile;
import com.dorvilia.mahjongg.graphics.mahjonggpanel.gamepanel.VisualPileChangeListener;
import com.dorvilia.mahjongg.graphics.mahjonggpanel.gamepanel.VisualTabletop;
import com.dorvilia.mahjongg.graphics.mahjonggpanel.gamepanel.VisualTabletopChangeListener;

import org.apache.log4j.Logger;

/**
 * This class is responsible for showing the tabletop and pile, simultaneously,
 * then returning control to the thread that started it.
 *
 */
class ShowThread extends Thread implements VisualTabletopChangeListener,
        VisualPileChangeListener {

    // The logger associated with this class.
    protected static final Logger logger = Logger.getLogger(
            ShowThread.class.getName());

    // The tabletop and pile still waiting to finish showing. Each field becomes null once its
    // object has finished showing, or at once if it was already visible; run returns when both
    // are null.
    private VisualTabletop tabletop;
    private VisualPile pile;

    /**
     * Create a new show thread on a tabletop and pile, both of which can be
     * null as long as the other can be non-null and invisible.
     *
     * @param tabletop The visual tabletop to show
     * @param pile The pile to the show
     */
    public ShowThread(VisualTabletop tabletop, VisualPile pile) {
        // A null argument means that object is not waited on; with both null, run returns at once.
        this.tabletop = tabletop;
        this.pile = pile;
    }

    /**
     * Called by the starting thread when this thread is started. This runs in
     * its own thread and waits for the tabletop and pile (but only the
     * non-null objects passed into the constructor) to become visible.
     */
    @Override
    public void run() {
        logger.trace("Running the thread to show the tabletop and pile.");

        // If there's a tabletop, make it visble.
        if (tabletop != null) {
            logger.trace("Tabletop is still visible.  Making it invisible.");

            // If it's already visible, there's nothing to wait for.
            if (!tabletop.isVisible()) {
                // Registered before showing starts, so a FINISH_VISIBLE raised during setVisible
                // is not missed.
                tabletop.addVisualTabletopChangeListener(this);
                tabletop.setVisible(true);
            } else {
                tabletop = null;
            }
        }

        // If there's a pile, make it visble.
        if (pile != null) {
            logger.trace("Pile is still visible.  Making it invisible.");

            // If it's already visible, there's nothing to wait for.
            if (!pile.isVisible()) {
                pile.addVisualPileChangeListener(this);
                pile.setVisible(true);
            } else {
                pile = null;
            }
        }

        // The loop over both fields means a wake-up for the other object, or an interrupt, just
        // resumes the wait.
        synchronized (this) {
            while ((tabletop != null) || (pile != null)) {
                try {
                    wait();
                } catch (InterruptedException ex) {
                    // Do nothing here.
                }
            }
        }
    }

    /**
     * Called from the visual tabletop when it changes. Once it has finished
     * becoming visible, stop waiting for it.
     *
     * @param vt The visual tabletop being changed
     * @param vtc The type of change to the visual tabletop
     */
    @Override
    public void visualTabletopChanged(VisualTabletop vt,
            VisualTabletopChange vtc) {
        // Only FINISH_VISIBLE ends the wait; other change types are ignored.
        if (vtc == VisualTabletopChangeListener.VisualTabletopChange.FINISH_VISIBLE) {
            vt.removeVisualTabletopChangeListener(this);

            // Callbacks may arrive on another thread; clearing the field and notifying under this
            // lock pairs with the wait in run.
            synchronized (this) {
                this.tabletop = null;
                notifyAll();
            }
        }
    }

    /**
     * Called from the visual pile when it changes. Once it has finished
     * becoming visible, stop waiting for it.
     *
     * @param vp The visual pile being changed
     * @param vpc The type of change to the visual pile
     */
    @Override
    public void visualPileChanged(VisualPile vp, VisualPileChange vpc) {
        if (vpc == VisualPileChangeListener.VisualPileChange.FINISH_VISIBLE) {
            vp.removeVisualPileChangeListener(this);

            synchronized (this) {
                this.pile = null;
                notifyAll();
            }
        }
    }
}
