package com.dorvilia.mahjongg.game.pile;

/**
 * Exception which will be thrown when a tile is inserted at an invalid
 * location.  If the coordinates are negative, or if the tile will go
 * outside the pile's bounds, then this exception will be thrown.
 */
public class InvalidTileLocationException extends Exception {

    /**
     * Constructs an exception.
     */
    public InvalidTileLocationException() {
        super();
    }

    /**
     * Constructs an exception with the specified detail message.
     *
     * @param message the detail message.
     */
    public InvalidTileLocationException(String message) {
        super(message);
    }

    /**
     * Constructs an exception with the specified cause.
     *
     * @param cause the cause.
     */
    public InvalidTileLocationException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructs an exception with the specified detail message and cause.
     *
     * @param message the detail message.
     * @param cause the cause.
     */
    public InvalidTileLocationException(String message, Throwable cause) {
        super(message, cause);
    }
}
