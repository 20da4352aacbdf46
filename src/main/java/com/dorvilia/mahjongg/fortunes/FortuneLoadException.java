package com.dorvilia.mahjongg.fortunes;

/**
 * Exception thrown when a fortune cannot be loaded.
 * 
 */
public class FortuneLoadException extends Exception {

	public FortuneLoadException() {
		super();
	}

	public FortuneLoadException(String message) {
		super(message);
	}

	/**
	 * FortuneLoader wraps bundle, key and number-parsing failures in this exception.
	 */
	public FortuneLoadException(Throwable cause) {
		super(cause);
	}

	public FortuneLoadException(String message, Throwable cause) {
		super(message, cause);
	}

}
