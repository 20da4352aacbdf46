/*
 * Picks the menu bar for the running platform, checking Mac OS X, then Windows, then Linux, and
 * instantiates the matching class by name through reflection. Any failure in loading,
 * instantiating or casting is logged and rethrown as ClassNotFoundException carrying the original
 * cause. A platform matching none of the three checks also ends in ClassNotFoundException, so
 * callers handle a single exception type.
 */
package com.dorvilia.mahjongg.graphics.menu;

import com.dorvilia.mahjongg.Platform;

import org.apache.log4j.Logger;

public class MenuFactory {

    protected static final Logger logger = Logger
            .getLogger(MenuFactory.class.getName());

    /**
     * The classes are named as strings and loaded with Class.forName, so only the branch taken
     * loads its class; each needs a no-argument constructor for newInstance.
     */
    private static final String MENU_CLASS_MACOSX = "com.dorvilia.mahjongg.graphics.menu.MenuMacOSX";
    private static final String MENU_CLASS_WINDOWS = "com.dorvilia.mahjongg.graphics.menu.MenuWindows";
    private static final String MENU_CLASS_LINUX = "com.dorvilia.mahjongg.graphics.menu.MenuLinux";

    public static AbstractMenuBar getMenuBar() throws ClassNotFoundException {
        if (Platform.isMacOSX()) {
            try {
                logger.trace("Loading Mac OS X menu bar.");
                return (AbstractMenuBar) Class.forName(MENU_CLASS_MACOSX)
                        .newInstance();
            } catch (final Exception e) {
                logger.error("Cannot create menu bar for Mac OS X.", e);
                throw new ClassNotFoundException(
                        "Cannot create menu bar for Mac OS X.", e);
            }
        } else if (Platform.isWindows()) {
            try {
                logger.trace("Loading Windows menu bar.");
                return (AbstractMenuBar) Class.forName(MENU_CLASS_WINDOWS)
                        .newInstance();
            } catch (final Exception e) {
                logger.error("Cannot create menu bar for Windows.", e);
                throw new ClassNotFoundException(
                        "Cannot create menu bar for Windows.", e);
            }
        } else if (Platform.isLinux()) {
            try {
                logger.trace("Loading Linux menu bar.");
                return (AbstractMenuBar) Class.forName(MENU_CLASS_LINUX)
                        .newInstance();
            } catch (final Exception e) {
                logger.error("Cannot create menu bar for Linux.", e);
                throw new ClassNotFoundException(
                        "Cannot create menu bar for Linux.", e);
            }
        }
        // Reached only when no platform check matched.
        throw new ClassNotFoundException(
                "Cannot create menu bar for unknown platform.");
    }

}
