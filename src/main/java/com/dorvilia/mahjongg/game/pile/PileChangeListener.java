package com.dorvilia.mahjongg.game.pile;

/**
 * Listener for events which occur to the pile, such as timer events.
 */
public interface PileChangeListener {

    /** Kinds of changes which occur for the pile. */
    public enum PileChange {

        /** The timer has started. */
        TIMER_START,

        /** The timer has stopped. */
        TIMER_STOP,

        /** The game has been won. */
        GAME_SUCCESSFUL,

        /** The game has been lost. */
        GAME_UNSUCCESSFUL;
    }

    /**
     * Handles what happens when a pile has been changed.
     *
     * @param pile the pile that changed.
     * @param change the kind of change which occurred.
     */
    public void pileChanged(Pile pile, PileChange change);

}
