package com.dorvilia.mahjongg.graphics.mahjonggpanel;

import com.dorvilia.mahjongg.graphics.mahjonggpanel.gamepanel.VisualPile;
import com.dorvilia.mahjongg.graphics.mahjonggpanel.gamepanel.VisualPileChangeListener;
import com.dorvilia.mahjongg.graphics.mahjonggpanel.gamepanel.VisualTabletop;
import com.dorvilia.mahjongg.graphics.mahjonggpanel.gamepanel.VisualTabletopChangeListener;

import org.apache.log4j.Logger;

/**
 * This class is responsible for hiding the tabletop and pile, simultaneously,
 * then returning control to the thread that started it.
 *
 */
class HideThread extends Thread implements VisualTabletopChangeListener, VisualPileChangeListener {

    // The logger associated with this class.
    protected static final Logger logger = Logger.getLogger(
            HideThread.class.getName());

    // The tabletop and pile still waiting to finish hiding. Each field is set to null once its
    // object has finished hiding, or at once if it needed no hiding; run returns when both are
    // null.
    private VisualTabletop tabletop;
    private VisualPile pile;

    /**
     * Create a new hide thread on a tabletop and pile, both of which can be
     * null as long as the other can be non-null and visible.
     *
     * @param tabletop The visual tabletop to hide
     * @param pile The pile to the hide
     */
    public HideThread(VisualTabletop tabletop, VisualPile pile) {
        // A null argument means that object is not waited on.
        this.tabletop = tabletop;
        this.pile = pile;
    }

    /**
     * Called by the starting thread when this thread is started. This runs in
     * its own thread and waits for the tabletop and pile (but only the
     * non-null objects passed into the constructor) to be made invisible.
     */
    @Override
    public void run() {
        logger.trace("Running the thread to hide the tabletop and pile.");

        // If there's a tabletop, make it invisble.
        if (tabletop != null) {
            logger.trace("Tabletop is still invisible.  Making it visible.");

            // If it's already invisible, there's nothing to wait for.
            if (tabletop.isVisible()) {
                // The listener is registered before hiding starts, so a FINISH_HIDE raised during
                // setVisible is not missed.
                tabletop.addVisualTabletopChangeListener(this);
                tabletop.setVisible(false);
            } else {
                tabletop = null;
            }
        }

        // If there's a pile, make it invisble.
        if (pile != null) {
            logger.trace("Tabletop is still visible.  Making it invisible.");

            // If it's already invisible, there's nothing to wait for.
            if (pile.isVisible()) {
                pile.addVisualPileChangeListener(this);
                pile.setVisible(false);
            } else {
                pile = null;
            }
        }

        // The loop rechecks both fields after each wake-up, so spurious wake-ups and interrupts
        // only resume the wait.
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
     * hiding, stop waiting for it.
     *
     * @param vt The visual tabletop being changed
     * @param vtc The type of change to the visual tabletop
     */
    @Override
    public void visualTabletopChanged(VisualTabletop vt,
            VisualTabletopChange vtc) {
        // Only FINISH_HIDE ends the wait; other change types are ignored.
        if (vtc == VisualTabletopChangeListener.VisualTabletopChange.FINISH_HIDE) {
            vt.removeVisualTabletopChangeListener(this);

            // The callback may run on another thread, so the field is cleared and waiters woken
            // under the same lock that run waits on.
            synchronized (this) {
                this.tabletop = null;
                notifyAll();
            }
        }
    }

    /**
     * Called from the visual pile when it changes. Once it has finished
     * hiding, stop waiting for it.
     *
     * @param vp The visual pile being changed
     * @param vpc The type of change to the visual pile
     */
    @Override
    public void visualPileChanged(VisualPile vp, VisualPileChange vpc) {
        if (vpc == VisualPileChangeListener.VisualPileChange.FINISH_HIDE) {
            vp.removeVisualPileChangeListener(this);

            synchronized (this) {
                this.pile = null;
                notifyAll();
            }
        }
    }
}
