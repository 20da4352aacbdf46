/*
 * Command-line entry point that turns the arguments into a Parameters object, opens the input and
 * output files, and hands both to the translator chosen by the format argument. Bad arguments, or
 * any failure during translation, print the usage text instead.
 */
package com.dorvilia.mahjongg.translators.layout;

import java.io.FileReader;
import java.io.FileWriter;
import java.util.Properties;

/**
 * This class takes a layout file in different formats and translates it into a mahjongg.layout file.
 * The current format supported for input is xmahjongg.
 */
public class Main {
	/**
	 * Parsed command line; when help is true, run prints usage and stops without opening any file.
	 */
	private static class Parameters {
		public static final int LAYOUT_FORMAT_UNDEFINED		= -1;
		public static final int LAYOUT_FORMAT_XMAHJONGG		= 0;
		
		public boolean	help			= false;
		public int		layoutFormat    = LAYOUT_FORMAT_UNDEFINED;
		public String	inputFile		= null;
		public String	outputFile		= null;
		public Properties options 		= new Properties();
		
		public Parameters() {}
	}
	
	private static final String FORMAT_XMAHJONGG = "xmahjongg";
	
	
	public static Parameters parseParameters(final String[] args) {
		Parameters params = new Parameters();
		
		if (args.length < 3) {
			params.help = true;
			return params;
		}
		
		// An unknown format sets help but parsing continues, so layoutFormat stays undefined only
		// when help is already true, and run never reaches getLayoutTranslator with it.
		if (args[0].equals(FORMAT_XMAHJONGG)) {
			params.layoutFormat = Parameters.LAYOUT_FORMAT_XMAHJONGG;
		} else {
			params.help = true;
		}
		
		try {
			params.inputFile = args[1];
			params.outputFile = args[2];
			
			// Arguments after the third must be key=value pairs such as dx=5; a token like a=b=c
			// splits into three parts and requests help.
			for (int index = 3; index < args.length; index++) {
				String[] tokens = args[index].split("=");
				if (tokens.length != 2) {
					params.help = true;
					return params;
				}
				params.options.setProperty(tokens[0], tokens[1]);
			}
		} catch (Exception e) {
			params.help = true;
		}
		return params;
	}
	
	public static void displayHelp() {
		System.out.println("Usage: " + Main.class.getName() + " <input format> <input file> <output file>");
		System.out.println("Supported input formats: " + FORMAT_XMAHJONGG);
	}
	
	public static LayoutTranslator getLayoutTranslator(Parameters params) {
		LayoutTranslator translator = null;
		if (params.layoutFormat == Parameters.LAYOUT_FORMAT_XMAHJONGG) {
			translator = new XMahjonggLayoutTranslator();
		}
		return translator;
	}
	
	public void run(String[] args) {
		Parameters params = parseParameters(args);
		
		if (params.help) {
			displayHelp();
			return;
		}
		
		FileReader reader = null;
		FileWriter writer = null;
		try {
			reader = new FileReader(params.inputFile);
			// Opening the output file creates or truncates it before translation starts, so a
			// failed translation still leaves that file behind.
			writer = new FileWriter(params.outputFile);
			
			LayoutTranslator translator = getLayoutTranslator(params);
			
			translator.translate(reader, writer, params.options);
		} catch (Exception e) {
			displayHelp();
			e.printStackTrace();
		} finally {
			// Each stream is closed in its own try, so a failure closing the reader does not skip
			// closing the writer.
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception ein) {
				ein.printStackTrace();
			}
			
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (Exception eout) {
				eout.printStackTrace();
			}
		}
        return;
	}
	
	
    public static void main(final String[] args) {
    	new Main().run(args);
    }
}
