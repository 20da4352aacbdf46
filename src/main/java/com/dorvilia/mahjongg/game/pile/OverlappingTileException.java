package com.dorvilia.mahjongg.game.pile;

/**
 * Exception which will be thrown when a tile is inserted which overlaps
 * another tile on the board.
 */
public class OverlappingTileException extends Exception {

    /**
     * Constructs an exception.
     */
    public OverlappingTileException() {
        super();
    }

    /**
     * Constructs an exception with the specified detail message.
     *
     * @param message the detail message.
     */
    public OverlappingTileException(String message) {
        super(message);
    }

    /**
     * Constructs an exception with the specified cause.
     *
     * @param cause the cause.
     */
    public OverlappingTileException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructs an exception with the specified detail message and cause.
     *
     * @param message the detail message.
     * @param cause the cause.
     */
    public OverlappingTileException(String message, Throwable cause) {
        super(message, cause);
    }
}
