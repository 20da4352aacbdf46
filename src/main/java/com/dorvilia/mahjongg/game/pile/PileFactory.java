package com.dorvilia.mahjongg.game.pile;

/**
 * Factory for creating Piles.
 */
public final class PileFactory {

    /**
     * Creates an empty Pile.
     * 
     * @return an empty Pile.
     */
    public static Pile createPile() {
        return new TimedMahjonggPile();
    }
}
