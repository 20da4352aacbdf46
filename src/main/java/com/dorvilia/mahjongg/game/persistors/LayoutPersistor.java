package com.dorvilia.mahjongg.game.persistors;

import com.dorvilia.mahjongg.game.tile.Tile;
import com.dorvilia.mahjongg.preferences.Preferences;
import com.dorvilia.mahjongg.preferences.PreferencesKeys;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Persists layouts to and from external resources.
 * 
 */
public class LayoutPersistor {
	
	protected final static Logger logger = Logger.getLogger(LayoutPersistor.class.getName());
	
	/**
	 * A layout file is a properties file with file.type=mahjongg.layout, file.version=1.0 and
	 * tile.count=N. For i from 0 to N-1 it has layout.position.x.i, layout.position.y.i,
	 * layout.position.z.i and tile.value.i.
	 */
	private final static String TILE_COUNT = "tile.count";
	
	private final static String LAYOUT_POSITION_X = "layout.position.x.";
	private final static String LAYOUT_POSITION_Y = "layout.position.y.";
	private final static String LAYOUT_POSITION_Z = "layout.position.z.";
	
	private final static String TILE_VALUE = "tile.value.";
	
	private final static String FILE_TYPE = "file.type";
	private final static String FILE_TYPE_LAYOUT = "mahjongg.layout";
	
	private final static String FILE_VERSION = "file.version";
	private final static String FILE_VERSION_1_0 = "1.0";
	
	private final static String FILE_SUFFIX = ".layout";
	/**
	 * Files starting with this prefix are listed only when the debug preference is true.
	 */
	private final static String DEBUG_PREFIX = "Debug";
	
	private final String path;
	
	public LayoutPersistor(String path) {
		this.path = path;
	}
	
	/**
	 * Returns a list of layouts in this persistor's path.
	 * 
	 * @return the layout names, without the file suffix
	 */
	public String[] listLayouts() {
		
		logger.debug("Listing layouts from " + path + ".");
		
		boolean includeDebugLayouts = false;
		// Stays false if preferences cannot be read, so Debug layouts are hidden.
		try {
			includeDebugLayouts = Preferences.getPreferences().getBoolean(PreferencesKeys.DEBUG);
		} catch (Exception e) {
			logger.debug("Could not determine debug preferences.", e);
		}
		
		logger.debug("Include the debug layouts: " + includeDebugLayouts + ".");
		// The anonymous filter needs a final copy to capture.
		final boolean finalIncludeDebugLayouts = includeDebugLayouts;
		
		File[] layoutFiles = new File(path).listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (name.endsWith(FILE_SUFFIX)) {
					if (name.startsWith(DEBUG_PREFIX)) {
						return finalIncludeDebugLayouts;
					} else {
						return true;
					}
				}
				return false;
			}
		});
		// A missing or unreadable folder holds no layouts.
		if (layoutFiles == null) {
			layoutFiles = new File[0];
		}
		
		logger.trace("Found " + layoutFiles.length + " layouts.");
		
		String[] layoutNames = new String[layoutFiles.length];
		for (int i = 0; i < layoutFiles.length; i++) {
			String name = layoutFiles[i].getName();
			// Strips the suffix, so "Turtle.layout" becomes "Turtle", and load(name) adds it back.
			layoutNames[i] = name.substring(0, name.length() - FILE_SUFFIX.length());
		}
		
		return layoutNames;
		
	}
	
	/**
	 * Reads a layout from its property file in this persistor's path.
	 * 
	 * @param name
	 * @throws IOException
	 */
	public Layout load(String name) throws IOException {
		
		// The name is given without the suffix.
		String file = path + File.separator + name + FILE_SUFFIX;
		
		logger.info("Loading layout from " + file + ".");
		
		logger.trace("Reading layout properties.");
		FileInputStream inputStream = null;
		
		try {
			
			inputStream = new FileInputStream(file);
			
			return load(name, inputStream);
			
		} finally {
			
			// The stream is closed whether or not loading succeeds.
			if (inputStream != null) {
				inputStream.close();
			}
			
		}
		
	}
	
	/**
	 * Loads a layout from a given input stream and a given name.
	 *
	 * @param name
	 * @param input
	 * @throws IOException 
	 */
	protected Layout load(String name, InputStream input) throws IOException {
		
		Properties properties = new Properties();
		// Read errors here propagate directly, outside the wrapping below.
		properties.load(input);
		
		try {
			
			Layout layout = new Layout(name);
			
			// Type is checked before version, and both must match exactly.
			if (!FILE_TYPE_LAYOUT.equals(properties.getProperty(FILE_TYPE))) {
				throw new IOException("Unsupported file format.");
			}
			
			if (!FILE_VERSION_1_0.equals(properties.getProperty(FILE_VERSION))) {
				throw new IOException("Unsupported file format version.");
			}
			
			// A missing or non-numeric count fails in parseInt and is rethrown as IOException.
			int tiles = Integer.parseInt(properties.getProperty(TILE_COUNT));
			
			logger.trace("Reading all tiles from file.");
			for (int i = 0; i < tiles; i++) {
				
				int x = Integer.parseInt(properties.getProperty(LAYOUT_POSITION_X + i));
				int y = Integer.parseInt(properties.getProperty(LAYOUT_POSITION_Y + i));
				int z = Integer.parseInt(properties.getProperty(LAYOUT_POSITION_Z + i));
				
				// tile.value.i must be exactly the name of a TileValue constant, including case.
				layout.add(new LayoutPosition(x, y, z), Enum.valueOf(Tile.TileValue.class, properties.getProperty(TILE_VALUE + i)));
				
			}
			
			logger.trace("Finished reading layout properties.");
			return layout;
			
		} catch (Exception e) {
			// Every failure above, including the format checks, leaves as an IOException holding
			// the message text and the original exception as its cause.
			throw new IOException(e.getLocalizedMessage(), e);
		}
		
	}
	
}
