package com.dorvilia.mahjongg.help;

import java.io.File;
import java.util.Locale;

import junit.framework.TestCase;

/**
 * Finds the shipped help page from the folder the game starts in.
 */
public class HelpResourceLocatorTest extends TestCase {

	public void testFallsBackToDefaultHelp() throws Exception {
		File page = new File(HelpResourceLocator.getHelpURL(Locale.GERMANY).toURI());
		assertEquals(new File("Help/Help/index.html").getAbsoluteFile(), page.getAbsoluteFile());
	}

}
