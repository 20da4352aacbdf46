package com.dorvilia.mahjongg.game.pile;

/**
 * Mahjongg pile which also keeps track of the game timer.
 */
/* package */ class TimedMahjonggPile extends AbstractMahjonggPile
        implements Pile {

    /** Amount of time accumulated so far from the timer, in milliseconds. */
    private long timerAccumulator;

    /**
     * If the timer is running, this is the time the timer was started.
     * Otherwise, this is -1.
     */
    private long timerStartTime;

    /**
     * Constructs a new empty pile.
     */
    public TimedMahjonggPile() {
        timerAccumulator = 0;
        timerStartTime = -1;
    }

    /**
     * {@inheritDoc}
     */
    public void startTimer() {
        logger.debug("Starting timer.");
        if (!isTimerRunning()) {
            timerStartTime = System.currentTimeMillis();
            firePileChanged(PileChangeListener.PileChange.TIMER_START);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void stopTimer() {
        logger.debug("Stopping timer.");
        if (isTimerRunning()) {
            timerAccumulator += System.currentTimeMillis()
                    - timerStartTime;
            timerStartTime = -1;
            firePileChanged(PileChangeListener.PileChange.TIMER_STOP);
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean isTimerRunning() {
        return timerStartTime != -1;
    }

    /**
     * {@inheritDoc}
     */
    public long getTotalElapsedTime() {
        return isTimerRunning() ? timerAccumulator
                + System.currentTimeMillis() - timerStartTime
                : timerAccumulator;
    }

    /**
     * Stops the timer when the game ends, before the listeners hear of it.
     */
    @Override
    protected void firePileChanged(PileChangeListener.PileChange change) {
        if (change == PileChangeListener.PileChange.GAME_SUCCESSFUL
                || change == PileChangeListener.PileChange.GAME_UNSUCCESSFUL) {
            stopTimer();
        }
        super.firePileChanged(change);
    }
}
