/*
 * Checks that the bundle reports a non-zero fortune count, that each index below it returns a
 * non-empty string, and that as many random draws also return non-empty strings.
 */
package com.dorvilia.mahjongg.fortunes;

import junit.framework.TestCase;

/**
 * Tests the fortune loader.
 * 
 */
public class FortuneLoaderTest extends TestCase {
	
	public void testFortuneLoad() throws FortuneLoadException {
		
		FortuneLoader loader = new FortuneLoader();
		
		int fortuneCount = loader.getFortuneCount();
		if (fortuneCount == 0) {
			fail();
		}
		
		for (int i = 0; i < fortuneCount; i++) {
			String fortune = loader.getFortune(i);
			assertFalse(fortune == null);
			assertFalse(fortune.equals(""));
		}
		
		for (int i = 0; i < fortuneCount; i++) {
			String fortune = loader.getFortune();
			assertFalse(fortune == null);
			assertFalse(fortune.equals(""));
		}
		
	}
	
}
