/*
 * Finds the help index page for a locale by trying subdirectories of a relative Help folder, from
 * most to least specific locale, and returns a file URL for the first index.html that exists as a
 * regular file. The tries run language, country and variant; then language and country; then
 * language only; then a plain Help subdirectory. The paths are relative, so they resolve against
 * the process working directory. If no file is found, or a path cannot become a URL, a
 * HelpResourceLocatorException is thrown.
 */
package com.dorvilia.mahjongg.help;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.apache.log4j.Logger;

public class HelpResourceLocator {

	protected final static Logger logger = Logger.getLogger(HelpResourceLocator.class.getName());

	public static final String HELP_INDEX = "index.html";

	public static final String HELP_DIRECTORY = "Help";

	/**
	 * Joined with underscores and locale parts to name each locale subdirectory, and used alone
	 * for the fallback subdirectory.
	 */
	public static final String HELP_SUBDIRECTORY_PREFIX = "Help";

	private static final String UNDERSCORE = "_";

	/**
	 * Attempt to determine the correct help file using the default locale.
	 * 
	 * @see #getHelpURL(Locale)
	 */
	public static URL getHelpURL() throws HelpResourceLocatorException {
		return HelpResourceLocator.getHelpURL(Locale.getDefault());
	}

	/**
	 * Attempt to determine the correct help file for the given locale, falling back from the most specific
	 * help directory to the default one.
	 * 
	 * @see #getHelpURL()
	 */
	public static URL getHelpURL(Locale locale) throws HelpResourceLocatorException {
		try {
			logger.trace("Determining locale help file.");
			logger.trace("Looking for help file with language, country, and variant.");
			// For en_US with an empty variant, this builds Help/Help_en_US_/index.html, with a
			// trailing underscore, so that case falls through to the next try.
			File file = new File(HELP_DIRECTORY
					+ File.separator
					+ HELP_SUBDIRECTORY_PREFIX
					+ UNDERSCORE
					+ locale.getLanguage()
					+ UNDERSCORE
					+ locale.getCountry()
					+ UNDERSCORE
					+ locale.getVariant()
					+ File.separator
					+ HELP_INDEX);
			// isFile is false both for a missing path and for a directory of that name.
			if (file.isFile()) {
				return file.toURL();
			}
			logger.trace("Looking for help file with language and country.");
			file = new File(HELP_DIRECTORY
					+ File.separator
					+ HELP_SUBDIRECTORY_PREFIX
					+ UNDERSCORE
					+ locale.getLanguage()
					+ UNDERSCORE
					+ locale.getCountry()
					+ File.separator
					+ HELP_INDEX);
			if (file.isFile()) {
				return file.toURL();
			}
			logger.trace("Looking for help file with language.");
			file = new File(HELP_DIRECTORY
					+ File.separator
					+ HELP_SUBDIRECTORY_PREFIX
					+ UNDERSCORE
					+ locale.getLanguage()
					+ File.separator
					+ HELP_INDEX);
			if (file.isFile()) {
				return file.toURL();
			}
			logger.trace("Looing for default help file.");
			// The last fallback resolves to Help/Help/index.html, because the prefix alone serves
			// as the subdirectory name.
			file = new File(HELP_DIRECTORY
					+ File.separator
					+ HELP_SUBDIRECTORY_PREFIX
					+ File.separator
					+ HELP_INDEX);
			if (file.isFile()) {
				return file.toURL();
			} else {
				// No file found, give up.
				throw new HelpResourceLocatorException("Cannot locate help resource for locale " + locale.toString() + ".");
			}
		} catch (MalformedURLException e) {
			// The cause is kept in the wrapped exception so callers see the original URL error.
			logger.error("Error getting URL of file.", e);
			throw new HelpResourceLocatorException("Error getting URL of file.", e);
		}
	}

}
