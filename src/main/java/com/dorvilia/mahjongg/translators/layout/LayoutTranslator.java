package com.dorvilia.mahjongg.translators.layout;

import java.io.FileReader;
import java.io.FileWriter;
import java.util.Properties;

/**
 * Generic LayoutTranslator interface implemented by all classes used to translate
 * layouts from one format to another.
 */
public interface LayoutTranslator {
	public void translate(FileReader reader, FileWriter writer, Properties options) throws Exception;
}
