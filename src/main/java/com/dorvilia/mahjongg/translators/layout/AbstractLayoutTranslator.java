package com.dorvilia.mahjongg.translators.layout;

import java.io.FileReader;
import java.io.FileWriter;
import java.util.Properties;

/**
 * Generic class extended by all classes used to translate layouts from one format to another.
 * The only method that needs to be implemented by classes extending this one is
 * <code>LayoutData read(FileReader reader, Properties options)</code>.
 * The class read by this method is passed to the default implementation of
 * <code>void write(FileWriter writer, LayoutData layoutData, Properties options)</code>.
 * The default implementation should be overridden if needed.
 * The specific layout format translators should implement classes :
 * (1) The read() method reads the specific format file and transforms it into a LayoutData object
 * (2) The write() method converts the LayoutData object into the specific layout format file and writes it out.
 */
public abstract class AbstractLayoutTranslator implements LayoutTranslator {
	private static final String FILE_TYPE = "file.type=mahjongg.layout";
	private static final String FILE_VERSION = "file.version=1.0";
	private static final String TILE_COUNT_PREFIX = "tile.count";
	private static final String TILE_VALUE_PREFIX = "tile.value.";
	private static final String LAYOUT_POSITION_PREFIX = "layout.position.";

	protected abstract LayoutData read(FileReader reader, Properties options) throws Exception; 

	protected void write(
			FileWriter writer,
			LayoutData layoutData,
			Properties options
	) throws Exception {
		writer.write(FILE_TYPE + "\n");
		writer.write(FILE_VERSION + "\n");
		writer.write(TILE_COUNT_PREFIX + "=" + layoutData.getLocations().size() + "\n");
		
		for (int index = 0; index < layoutData.getValues().size(); index++) {
			writer.write(TILE_VALUE_PREFIX + index + "=" + layoutData.getValues().get(index).toString() + "\n");
		}
		for (int index = 0; index < layoutData.getLocations().size(); index++) {
			Point3 position = layoutData.getLocations().get(index);
			writer.write(LAYOUT_POSITION_PREFIX + "x." + index + "=" + position.getX() + "\n");
			writer.write(LAYOUT_POSITION_PREFIX + "y." + index + "=" + position.getY() + "\n");
			writer.write(LAYOUT_POSITION_PREFIX + "z." + index + "=" + position.getZ() + "\n");
		}
	}
	
	@Override
	public void translate(
			FileReader reader,
			FileWriter writer,
			Properties options
	) throws Exception {
		write(writer, read(reader, options), options);
	}
}
