/*
 * A checked exception for help-page lookup failures; each constructor only hands its message and
 * cause to Exception.
 */
package com.dorvilia.mahjongg.help;

public class HelpResourceLocatorException extends Exception {

	public HelpResourceLocatorException() {
		super();
	}

	public HelpResourceLocatorException(String message) {
		super(message);
	}

	public HelpResourceLocatorException(String message, Throwable cause) {
		super(message, cause);
	}

	public HelpResourceLocatorException(Throwable cause) {
		super(cause);
	}

}
