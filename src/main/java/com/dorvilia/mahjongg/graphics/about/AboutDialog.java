package com.dorvilia.mahjongg.graphics.about;

import com.jeta.forms.components.panel.FormPanel;
import com.jeta.forms.gui.common.FormException;

import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

/**
 * The class is a dialog that is displayed when the User selects the
 * "About" option from the Help menu. It displays the product name and
 * version, along with its home page and copyright.
 *
 */
public class AboutDialog extends JDialog {

    // The logger associated with this class.
    protected static final Logger logger = Logger.getLogger(
            AboutDialog.class.getName());

    // Contants associated with the form.
    private static final String FORM_EXTENSION = ".jfrm";
    /**
     * These keys name both a resource bundle entry and the form component it fills, so renaming
     * one means renaming it in the bundle and the form alike.
     */
    private static final String TITLE = "title";
    private static final String NAME = "name";
    private static final String VERSION = "version";
    private static final String COPYRIGHT = "copyright";
    private static final String LICENSE = "license";
    private static final String OK = "ok";
    private static final String HOMEPAGE = "homepage";
    /**
     * URL is only a bundle key; its value is the home page address handed to the browser launcher.
     */
    private static final String URL = "url";

    // The resource bundle for this dialog.
    private final ResourceBundle resourceBundle;

    /**
     * Create a new about dialog with the specified owner frame and modality.
     *
     * @param owner The owner of the dialog (may be null)
     * @param modal Whether the dialog is modal
     * @throws MissingResourceException When the resource bundle cannot be
     * found
     */
    public AboutDialog(Frame owner, boolean modal)
            throws MissingResourceException {
        super(owner, modal);

        try {
            // Get the resource bundle for the about dialog.
            Class thisClass = getClass();

            // The bundle is named after the runtime class, so a subclass looks up its own bundle
            // and form rather than these.
            String bundleName = thisClass.getName();
            logger.trace("Obtaining resource bundle: " + bundleName + ".");
            // An absent bundle throws MissingResourceException here, which is not caught below and
            // reaches the caller directly.
            resourceBundle = ResourceBundle.getBundle(bundleName);

            // Build the form filename from the class name.
            String formFilename
                    = thisClass.getSimpleName() + FORM_EXTENSION;

            // Create the form from the form definition file.
            logger.trace("Obtaining form: " + formFilename + ".");
            // The form file is resolved relative to this class's package.
            FormPanel formPanel
                    = new FormPanel(thisClass.getResourceAsStream(formFilename));

            // Get the URL for the license.
            URL licenseUrl = thisClass.getResource(
                    resourceBundle.getString(LICENSE));

            // Populate the form.
            logger.trace("Setting form values.");
            // Each getString throws MissingResourceException for an absent key, straight to the
            // caller.
            setTitle(resourceBundle.getString(TITLE));
            formPanel.getLabel(NAME).setText(
                    resourceBundle.getString(NAME));
            formPanel.getLabel(VERSION).setText(
                    resourceBundle.getString(VERSION));
            formPanel.getLabel(COPYRIGHT).setText(
                    resourceBundle.getString(COPYRIGHT));
            ((JEditorPane) formPanel.getTextComponent(LICENSE))
                    .setPage(licenseUrl);
            formPanel.getButton(OK).setText(
                    resourceBundle.getString(OK));
            formPanel.getButton(HOMEPAGE).setText(
                    resourceBundle.getString(HOMEPAGE));

            // Set up the dialog's contents.
            add(formPanel);
            // Fixed size, computed by pack from the form's preferred size.
            setResizable(false);
            pack();

            // Placed after pack so the final size is used; a null owner centres the dialog on the
            // screen.
            setLocationRelativeTo(getOwner());

            // Set up the listeners.
            formPanel.getButton(OK).addActionListener(
                    new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent ae) {
                            ok();
                        }
                    });

            // WHEN_IN_FOCUSED_WINDOW makes ENTER and ESC close the dialog whichever component
            // inside it has focus.
            getRootPane().registerKeyboardAction(
                    new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent ae) {
                            ok();
                        }
                    }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                    JComponent.WHEN_IN_FOCUSED_WINDOW);

            getRootPane().registerKeyboardAction(
                    new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent ae) {
                            ok();
                        }
                    }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                    JComponent.WHEN_IN_FOCUSED_WINDOW);

            formPanel.getButton(HOMEPAGE).addActionListener(
                    new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent ae) {
                            homepage();
                        }
                    });

            // Start off with the focus on the OK button.
            formPanel.getButton(OK).requestFocusInWindow();

        } catch (FormException e) {

            // Convert the form exception into a missing resource exception.
            throw new MissingResourceException(e.getMessage(), getClass().
                    getName(), getClass().getSimpleName() + FORM_EXTENSION);

        } catch (IOException ex) {

            // Convert the I/O exception into a missing resource exception.
            throw new MissingResourceException(ex.getMessage(), getClass().
                    getName(), LICENSE);
        }
    }

    /**
     * Method called when this dialog is closed using the OK button,
     * ENTER key, or ESC key.
     */
    private void ok() {
        // Hide and reclaim any used resources.
        setVisible(false);
        // Releases the native window resources once the dialog is hidden.
        dispose();
    }

    /**
     * Method called when the User clicks on the home page button. This
     * displays the home page in the default browser.
     */
    private void homepage() {
        try {
            // Display the web page.
            logger.trace("Launching browser.");
            // A new launcher is built on each click, so a failed browser lookup is tried again the
            // next time.
            BrowserLauncher launcher = new BrowserLauncher();
            // The address comes straight from the bundle; a malformed value lands in the catch
            // below and is only logged.
            launcher.openURLinBrowser(resourceBundle.getString(URL));
        } catch (Exception ex) {

            // Catch everything:
            // 1) Unable to find browser
            // 2) Launch browser exception
            // 3) Invalid URL in resource bundle.
            // Log the exception, nothing more we can do.
            logger.error("Unable to open browser to home page.", ex);
        }
    }
}
