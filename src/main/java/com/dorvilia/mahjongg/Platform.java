/*
 * Reads the os.name system property in lower case and tests it: Mac OS X needs an exact match,
 * while Windows and Linux need only a prefix, so "Windows 10" counts as Windows.
 */
package com.dorvilia.mahjongg;

/**
 * Convenience class to help determine the operating system.
 * 
 */
public class Platform {

	public static final String	OS_NAME_PROPERTY	= "os.name";
	public static final String	MAC_OS_X			= "mac os x";
	public static final String	WINDOWS				= "windows";
	public static final String	LINUX				= "linux";

	public static String getOperatingSystem() {
		return System.getProperty(OS_NAME_PROPERTY).toLowerCase();
	}

	public static boolean isMacOSX() {
		return MAC_OS_X.equals(getOperatingSystem());
	}

	public static boolean isWindows() {
		return getOperatingSystem().startsWith(WINDOWS);
	}

	public static boolean isLinux() {
		return getOperatingSystem().startsWith(LINUX);
	}

}
