/*
 * Supplies fortune texts from a resource bundle named Fortunes in this class's package, loaded
 * once by the constructor. The bundle holds a fortune.count key and keys fortune.0, fortune.1 and
 * so on; getFortune() picks an index below the count and reads that key. Any failure, whether a
 * missing bundle, a missing key or an unparsable count, is logged and rethrown as
 * FortuneLoadException.
 */
package com.dorvilia.mahjongg.fortunes;

import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * The fortune loader class.
 * 
 */
public class FortuneLoader {
	
	protected final static Logger logger = Logger.getLogger(FortuneLoader.class.getName());
	
	private final static String FORTUNE_RESOURCES = "Fortunes";
	
	private final static String FORTUNE_COUNT = "fortune.count";
	
	private final static String FORTUNE = "fortune.";
	
	private final ResourceBundle resourceBundle;
	
	public FortuneLoader() throws FortuneLoadException {
		
		try {
			
			// The base name is package-qualified, for example
			// "com.dorvilia.mahjongg.fortunes.Fortunes", so the bundle must sit in this
			// class's package.
			StringBuilder builder = new StringBuilder();
			
			builder.append(getClass().getPackage().getName());
			builder.append(".");
			builder.append(FORTUNE_RESOURCES);
			
			logger.trace("Obtaining resource bundle: " + builder + ".");
			resourceBundle = ResourceBundle.getBundle(builder.toString());
			
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage());
			throw new FortuneLoadException(e);
		}
		
	}
	
	public int getFortuneCount() throws FortuneLoadException {
		try {
			logger.trace("Reading number of fortunes from the resource bundle.");
			return Integer.parseInt(resourceBundle.getString(FORTUNE_COUNT));
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage());
			throw new FortuneLoadException(e);
		}
	}
	
	public String getFortune() throws FortuneLoadException {
		// Math.random is always below 1, so a count of 5 yields indexes 0 to 4; the count is read
		// from the bundle again on every call.
		return getFortune((int)(Math.random() * getFortuneCount()));
	}
	
	public String getFortune(int index) throws FortuneLoadException {
		try {
			logger.trace("Reading fortune " + index + " from the resource bundle.");
			return resourceBundle.getString(FORTUNE + index);
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage());
			throw new FortuneLoadException(e);
		}
	}
	
}
