/*
 * Tests the timer of a timed pile: elapsed time must grow while the timer runs and stay fixed once
 * it stops, and listeners must receive start and stop notifications. setUp builds four tiles with
 * two BAMBOO_1 and two BAMBOO_2 at different offsets, inserts them, and clears the shared flag
 * that the anonymous listeners set.
 */
package com.dorvilia.mahjongg.game.pile;

import com.dorvilia.mahjongg.game.tile.Tile;

import java.util.LinkedList;
import java.util.List;

import junit.framework.TestCase;

public class TimedMahjonggPileTest
    extends TestCase
{
    private TimedMahjonggPile pile;
    private List<Tile> tileList;
    private Tile validTile1, validTile2, validTile3, validTile4;
    /**
     * Written by the anonymous listeners and cleared before each phase, so an earlier notification
     * cannot satisfy a later assertion.
     */
    private boolean notificationSuccessful;

    @Override
    protected void setUp()
        throws Exception
    {
        pile = new TimedMahjonggPile();
        tileList = new LinkedList<Tile>();
        validTile1 = new Tile(Tile.TileValue.BAMBOO_1, 2, 2, 2);
        validTile2 = new Tile(Tile.TileValue.BAMBOO_2, 4, 2, 2);
        validTile3 = new Tile(Tile.TileValue.BAMBOO_1, 0, 2, 2);
        validTile4 = new Tile(Tile.TileValue.BAMBOO_2, 1, 2, 3);
        tileList.add(validTile1);
        tileList.add(validTile2);
        tileList.add(validTile3);
        tileList.add(validTile4);
        pile.insert(tileList);

        notificationSuccessful = false;
    }

    public void testStartAndStopTimer()
    {
        assertEquals(pile.getTotalElapsedTime(), 0L);
        assertFalse(pile.isTimerRunning());

        pile.startTimer();
        long initialElapsedTime = pile.getTotalElapsedTime();
        // The 25 ms sleep gives the running timer time to advance, so the strict greater-than
        // check can pass.
        try { Thread.sleep(25L); } catch (InterruptedException ie) {}
        assertTrue(pile.getTotalElapsedTime() > initialElapsedTime);
        assertTrue(pile.isTimerRunning());

        pile.stopTimer();
        long stopElapsedTime = pile.getTotalElapsedTime();
        try { Thread.sleep(25L); } catch (InterruptedException ie) {}
        // After the stop, the same 25 ms sleep must leave the elapsed time unchanged.
        assertEquals(pile.getTotalElapsedTime(), stopElapsedTime);
        assertFalse(pile.isTimerRunning());
    }

    public void testTimerNotifications()
    {
        PileChangeListener startListener = new PileChangeListener()
        {
            @Override
			public void pileChanged(Pile pile, PileChange change)
            {
                if (change == PileChangeListener.PileChange.TIMER_START)
                {
                    notificationSuccessful = true;
                }
            }
        };
        pile.addListener(startListener);
        pile.startTimer();
        // The flag is checked only after the listener is removed, so the test expects the
        // notification during the startTimer call itself.
        pile.removeListener(startListener);
        assertTrue(notificationSuccessful);

        notificationSuccessful = false;

        PileChangeListener stopListener = new PileChangeListener()
        {
            @Override
			public void pileChanged(Pile pile, PileChange change)
            {
                if (change == PileChangeListener.PileChange.TIMER_STOP)
                {
                    notificationSuccessful = true;
                }
            }
        };
        pile.addListener(stopListener);
        pile.stopTimer();
        pile.removeListener(stopListener);
        assertTrue(notificationSuccessful);

        notificationSuccessful = false;

        PileChangeListener selectionStopListener = new PileChangeListener()
        {
            @Override
			public void pileChanged(Pile pile, PileChange change)
            {
                if (change == PileChangeListener.PileChange.TIMER_STOP)
                {
                    notificationSuccessful = true;
                }
            }
        };
        // The timer is started before this listener is added, so only a later stop can set the
        // flag.
        pile.startTimer();
        pile.addListener(selectionStopListener);
        // Tile.match compares values, so tiles 2 and 4 form one pair and tiles 1 and 3 the other;
        // the test expects selecting both pairs to produce TIMER_STOP.
        validTile2.setSelected(true);
        validTile4.setSelected(true);
        validTile1.setSelected(true);
        validTile3.setSelected(true);
        pile.removeListener(selectionStopListener);
        assertTrue(notificationSuccessful);
    }
}
