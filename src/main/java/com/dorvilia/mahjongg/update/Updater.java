/*
 * Checks whether a newer release exists and can open a browser at the release site. The
 * constructor loads one resource bundle that supplies the local version, the remote version URL
 * and the site address. isCurrent fetches the remote version from the URL, reads the local one
 * from the bundle and compares them. A fetch that fails counts as current.
 */
package com.dorvilia.mahjongg.update;

import edu.stanford.ejalbert.BrowserLauncher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class Updater {
	protected static final Logger logger = Logger.getLogger(Updater.class.getName());

    private static final String VERSION = "version";
	private static final String URL = "url";
	private static final String SITE = "site";

	private final ResourceBundle resourceBundle;

    public Updater() {
    	// The bundle's base name is the runtime class name, so a subclass looks up its own bundle.
    	final String name = getClass().getName();
    	logger.trace("Obtaining resource bundle: " + name + ".");
    	resourceBundle = ResourceBundle.getBundle(name);
	}

	public String getLocalVersion() {
		return resourceBundle.getString(VERSION);
	}

    public String getRemoteVersion() {
        try {
            String urlString = resourceBundle.getString(URL);

        	logger.trace("Connecting to " + urlString + " to look for a new version.");
			URL url = new URL(resourceBundle.getString(URL));
            // The reader, and with it the connection's stream, is closed however the loop ends.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream()))) {

                // The remote version is the first non-blank line.
                String version;
                while ((version = in.readLine()) != null) {
                	if (!"".equals(version.trim())) {
                		return version;
                	}
                }
            }
        } catch (Exception ex) {
        	logger.error("Unable to check remote version.", ex);
        }
        // Also reached when the remote text holds only blank lines.
        return null;
    }

    public boolean isCurrent() {
        String remote = getRemoteVersion();
        String local = getLocalVersion();

        logger.trace("Local version: " + local + ".");
        logger.trace("Remote version: " + remote + ".");

        // Local "1.2" against remote "1.3" gives false, while a null remote gives true, so a
        // failed check never asks for an update.
        return remote == null || getLocalVersion().equals(remote);
    }

    public void openUpdateSite() {
    	try {
        	logger.trace("Opening browser to application site for new version.");
			new BrowserLauncher().openURLinBrowser(resourceBundle.getString(SITE));
		} catch (Exception e) {
			logger.error("Unable to open browser to update site.", e);
		}
    }
}
