/*
 * Shows a Swing dialog for editing the game's preferences: board view position, tile set, the four
 * direction keys, sound, and checking for updates at startup. The constructor loads a resource
 * bundle named after the runtime class and a form resource named after its simple name plus
 * ".jfrm", then fills every label from the bundle. It fills every input from the object returned
 * by Preferences.getPreferences() and wires the OK and Cancel buttons and the Enter and Escape
 * keys. ok() copies the widget state back into that preferences object and disposes the dialog.
 * cancel() only disposes it, so edits made in the dialog are dropped.
 */
package com.dorvilia.mahjongg.graphics.preferences;

import com.dorvilia.mahjongg.game.persistors.TileSetLoader;
import com.dorvilia.mahjongg.preferences.Preferences;
import com.dorvilia.mahjongg.preferences.PreferencesKeys;
import com.jeta.forms.components.border.TitledBorderLabel;
import com.jeta.forms.components.panel.FormPanel;
import com.jeta.forms.gui.common.FormException;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Modality and owner come from the constructor. All widgets live in the loaded form and are looked
 * up by name, both when the dialog is built and when OK is pressed.
 */
public class PreferencesDialog
    extends JDialog
{
    // constants
    protected static final Logger logger = Logger.getLogger(PreferencesDialog.class
        .getName());
    
    /**
     * Appended to the simple class name to find the form resource beside the class, and reused in
     * the exception raised when the form cannot be built.
     */
    private static final String FORM_EXTENSION = ".jfrm";
    
    private static final String TITLE = "title";
    
    /**
     * Most of these strings act both as the component name inside the form and as the key in the
     * resource bundle. For example, VIEW_TOPLEFT finds the radio button and also its caption.
     */
    private static final String VIEW_TITLE = "view.title";
    private static final String VIEW_TEXT = "view.text";
    private static final String VIEW_TOPLEFT = "view.topLeftRadioButton";
    private static final String VIEW_LEFT = "view.leftRadioButton";
    private static final String VIEW_BOTTOMLEFT = "view.bottomLeftRadioButton";
    private static final String VIEW_TOP = "view.topRadioButton";
    private static final String VIEW_CENTER = "view.centerRadioButton";
    private static final String VIEW_BOTTOM = "view.bottomRadioButton";
    private static final String VIEW_TOPRIGHT = "view.topRightRadioButton";
    private static final String VIEW_RIGHT = "view.rightRadioButton";
    private static final String VIEW_BOTTOMRIGHT = "view.bottomRightRadioButton";
    
    /**
     * The UP to RIGHT names label the four direction-key rows and are bundle keys as well.
     */
    private static final String CONTROLS_TITLE = "controls.title";
    private static final String CONTROLS_TEXT = "controls.text";
    private static final String UP = "up";
    private static final String DOWN = "down";
    private static final String LEFT = "left";
    private static final String RIGHT = "right";
    
    /**
     * Text field names used only for lookup in the form; they have no bundle entry.
     */
    private static final String UP_TEXTFIELD = "upTextField";
    private static final String DOWN_TEXTFIELD = "downTextField";
    private static final String LEFT_TEXTFIELD = "leftTextField";
    private static final String RIGHT_TEXTFIELD = "rightTextField";
    
    /**
     * The checkbox names are used only for lookup, while the title and label names are also bundle
     * keys.
     */
    private static final String SOUND_TITLE = "sound.title";
    private static final String SOUND = "sound";
    private static final String SOUND_CHECKBOX = "soundCheckBox";

    private static final String PRIVACY_TITLE = "privacy.title";
    private static final String CHECK_UPDATES_STARTUP = "check.updates.startup";
    private static final String CHECK_UPDATES_STARTUP_CHECKBOX = "checkUpdatesStartupCheckBox";
    
    private static final String OK = "ok";
    private static final String CANCEL = "cancel";
    
    /**
     * Values stored under PreferencesKeys.VIEW. Loading compares them case-insensitively, and ok()
     * writes them back in exactly this lower-case form.
     */
    private static final String VIEW_LOCATION_CENTER = "center";
    private static final String VIEW_LOCATION_TOPLEFT = "topleft";
    private static final String VIEW_LOCATION_TOPRIGHT = "topright";
    private static final String VIEW_LOCATION_LEFT = "left";
    private static final String VIEW_LOCATION_RIGHT = "right";
    private static final String VIEW_LOCATION_TOP = "top";
    private static final String VIEW_LOCATION_BOTTOM = "bottom";
    private static final String VIEW_LOCATION_BOTTOMLEFT = "bottomleft";
    private static final String VIEW_LOCATION_BOTTOMRIGHT = "bottomright";
    
    private static final String TILESET_TEXT = "tileset";
    private static final String TILESET_COMBOBOX = "tilesetComboBox";
    
    /**
     * Stripped from KeyStroke.toString(). For an unmodified Up arrow, "pressed UP" becomes "UP";
     * with Shift held, "shift pressed UP" becomes "shift UP".
     */
    private static final String KEY_PRESSED_STRING = "pressed ";
    
    // fields
    private final Preferences preferences;
    /**
     * Assigned once inside the constructor's try block; ok() reads the user's choices from it
     * after the dialog has been shown.
     */
    private final FormPanel formPanel;
    
    /**
     * Builds a non-modal dialog with no owner frame.
     */
    public PreferencesDialog()
        throws MissingResourceException, BackingStoreException, IOException
    {
        this(null);
    }
    
    /**
     * Builds a non-modal dialog owned by the given frame, which may be null.
     */
    public PreferencesDialog(final Frame frame)
        throws MissingResourceException, BackingStoreException, IOException
    {
        this(frame, false);
    }
    
    /**
     * A missing bundle or bundle key surfaces as MissingResourceException, and a form that cannot
     * be parsed is converted to the same type in the catch block. IOException can come from
     * closing the form stream.
     */
    public PreferencesDialog(final Frame frame, final boolean modal)
        throws MissingResourceException, BackingStoreException, IOException
    {
        super(frame, modal);
        
        try
        {
            // getClass() is used rather than the literal class, so a subclass looks up a bundle
            // and a form named after itself.
            final Class<? extends PreferencesDialog> clazz = getClass();
            final String name = clazz.getName();
            
            logger.trace("Obtaining resource bundle: " + name + ".");
            final ResourceBundle bundle = ResourceBundle.getBundle(name);
            
            final String formName = clazz.getSimpleName() + FORM_EXTENSION;
            
            logger.trace("Obtaining form: " + formName + ".");
            // try-with-resources closes the stream as soon as FormPanel has read the form.
            try (InputStream form = clazz.getResourceAsStream(formName)) {
                formPanel = new FormPanel(form);
            }
            
            logger.trace("Setting form values.");
            // The component registered under this name in the form must be a TitledBorderLabel, or
            // the cast throws ClassCastException.
            final TitledBorderLabel viewBorderLabel = 
                    (TitledBorderLabel) formPanel.getComponentByName(VIEW_TITLE);

            viewBorderLabel.setText(bundle.getString(VIEW_TITLE));
            formPanel.getLabel(VIEW_TEXT).setText(bundle.getString(VIEW_TEXT));

            // Grouping makes the nine position buttons mutually exclusive, so ok() finds at most
            // one of them selected.
            final ButtonGroup group = new ButtonGroup();
            final JRadioButton topLeftRadioButton = formPanel.getRadioButton(VIEW_TOPLEFT);
            topLeftRadioButton.setText(bundle.getString(VIEW_TOPLEFT));
            group.add(topLeftRadioButton);
            
            final JRadioButton leftRadioButton = formPanel.getRadioButton(VIEW_LEFT);
            leftRadioButton.setText(bundle.getString(VIEW_LEFT));
            group.add(leftRadioButton);
            
            final JRadioButton bottomLeftRadioButton = formPanel.getRadioButton(VIEW_BOTTOMLEFT);
            bottomLeftRadioButton.setText(bundle.getString(VIEW_BOTTOMLEFT));
            group.add(bottomLeftRadioButton);
            
            final JRadioButton topRadioButton = formPanel.getRadioButton(VIEW_TOP);
            topRadioButton.setText(bundle.getString(VIEW_TOP));
            group.add(topRadioButton);
            
            final JRadioButton centerRadioButton = formPanel.getRadioButton(VIEW_CENTER);
            centerRadioButton.setText(bundle.getString(VIEW_CENTER));
            group.add(centerRadioButton);
            
            final JRadioButton bottomRadioButton = formPanel.getRadioButton(VIEW_BOTTOM);
            bottomRadioButton.setText(bundle.getString(VIEW_BOTTOM));
            group.add(bottomRadioButton);
            
            final JRadioButton topRightRadioButton = formPanel.getRadioButton(VIEW_TOPRIGHT);
            topRightRadioButton.setText(bundle.getString(VIEW_TOPRIGHT));
            group.add(topRightRadioButton);
            
            final JRadioButton rightRadioButton = formPanel.getRadioButton(VIEW_RIGHT);
            rightRadioButton.setText(bundle.getString(VIEW_RIGHT));
            group.add(rightRadioButton);
            
            final JRadioButton bottomRightRadioButton = formPanel.getRadioButton(VIEW_BOTTOMRIGHT);
            bottomRightRadioButton.setText(bundle.getString(VIEW_BOTTOMRIGHT));
            group.add(bottomRightRadioButton);
            
            formPanel.getLabel(TILESET_TEXT).setText(bundle.getString(TILESET_TEXT));
            
            JComboBox comboBox = formPanel.getComboBox(TILESET_COMBOBOX);
            // Tile set names are listed from the directory stored under TILESET_LOCATION. The loop
            // then selects the entry equal to the stored TILESET name; if several entries match,
            // the last one wins, and if none matches, the loop makes no explicit selection.
            String[] tileSets = TileSetLoader.listTileSets(Preferences.getPreferences().getString(PreferencesKeys.TILESET_LOCATION));
            String tileSet = Preferences.getPreferences().getString(PreferencesKeys.TILESET);
            for (int i = 0; i < tileSets.length; i++) {
            	comboBox.addItem(tileSets[i]);
            	if (tileSets[i].equals(tileSet))
            	{
            		comboBox.setSelectedIndex(i);
            	}
            }
            
            final TitledBorderLabel controlsBorderLabel = 
                    (TitledBorderLabel) formPanel.getComponentByName(CONTROLS_TITLE);

            controlsBorderLabel.setText(bundle.getString(CONTROLS_TITLE));
            formPanel.getLabel(CONTROLS_TEXT).setText(bundle.getString(CONTROLS_TEXT));
            
            formPanel.getLabel(UP).setText(bundle.getString(UP));
            formPanel.getLabel(DOWN).setText(bundle.getString(DOWN));
            formPanel.getLabel(LEFT).setText(bundle.getString(LEFT));
            formPanel.getLabel(RIGHT).setText(bundle.getString(RIGHT));
            
            final TitledBorderLabel soundTitledBorderLabel = 
                    (TitledBorderLabel) formPanel.getComponentByName(SOUND_TITLE);
            
            soundTitledBorderLabel.setText(bundle.getString(SOUND_TITLE));
            formPanel.getLabel(SOUND).setText(bundle.getString(SOUND));
            
            final TitledBorderLabel privacyTitledBorderLabel = 
                    (TitledBorderLabel) formPanel.getComponentByName(PRIVACY_TITLE);
            
            privacyTitledBorderLabel.setText(bundle.getString(PRIVACY_TITLE));
            formPanel.getLabel(CHECK_UPDATES_STARTUP).setText(bundle.getString(CHECK_UPDATES_STARTUP));
            
            setTitle(bundle.getString(TITLE));
            
            formPanel.getButton(OK).setText(bundle.getString(OK));
            formPanel.getButton(CANCEL).setText(bundle.getString(CANCEL));
            
            // One listener instance is shared by the four key fields; e.getComponent() tells which
            // field to write into.
            final KeyAdapter keyListener = new KeyAdapter()
            {
                @Override
                public void keyPressed(final KeyEvent e)
                {
                    // The text is set later so it runs after the field has finished with this key
                    // event. The key name then replaces whatever the field wrote.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // For example, pressing the Left arrow turns "pressed LEFT" into
                            // "LEFT", which replaces the field's whole text.
                            final String keyText = KeyStroke.getKeyStrokeForEvent(e)
                                .toString().replaceFirst(KEY_PRESSED_STRING, "");
                            ((JTextField) e.getComponent()).setText(keyText);
                        }
                    });
                    // Consuming the press stops Swing from running key bindings for it. As a
                    // result, Enter or Escape typed in a key field is recorded as a key name
                    // instead of triggering OK or Cancel.
                    e.consume();
                }

                @Override
                public void keyTyped(final KeyEvent e)
                {
                    // The typed character would otherwise be added to the key name.
                    e.consume();
                }
            };
            
            // display user preferences
            preferences = Preferences.getPreferences();
            // Each field starts with the stored key name. ok() saves the text verbatim, so
            // whatever the field shows is what gets stored.
            formPanel.getTextField(UP_TEXTFIELD).setText(
                preferences.getString(PreferencesKeys.UP_KEY));
            formPanel.getTextField(UP_TEXTFIELD).addKeyListener(keyListener);
            formPanel.getTextField(DOWN_TEXTFIELD).setText(
                preferences.getString(PreferencesKeys.DOWN_KEY));
            formPanel.getTextField(DOWN_TEXTFIELD).addKeyListener(keyListener);
            formPanel.getTextField(LEFT_TEXTFIELD).setText(
                preferences.getString(PreferencesKeys.LEFT_KEY));
            formPanel.getTextField(LEFT_TEXTFIELD).addKeyListener(keyListener);
            formPanel.getTextField(RIGHT_TEXTFIELD).setText(
                preferences.getString(PreferencesKeys.RIGHT_KEY));
            formPanel.getTextField(RIGHT_TEXTFIELD).addKeyListener(keyListener);
            
            formPanel.getCheckBox(SOUND_CHECKBOX).setSelected(
                preferences.getBoolean(PreferencesKeys.SOUND_ENABLED));
            
            formPanel.getCheckBox(CHECK_UPDATES_STARTUP_CHECKBOX).setSelected(
                    preferences.getBoolean(PreferencesKeys.CHECK_UPDATES_STARTUP));
            
            // Matching ignores case, so a stored "TopLeft" still selects the top-left button. Any
            // unrecognised value falls to the last branch. That branch writes "center" into the
            // preferences right away, so the change persists even if the user later cancels.
            final String view = preferences.getString(PreferencesKeys.VIEW);
            
            if (view.equalsIgnoreCase(VIEW_LOCATION_TOPLEFT))
            {
                formPanel.getRadioButton(VIEW_TOPLEFT).setSelected(true);
            }
            else if (view.equalsIgnoreCase(VIEW_LOCATION_LEFT))
            {
                formPanel.getRadioButton(VIEW_LEFT).setSelected(true);
            }
            else if (view.equalsIgnoreCase(VIEW_LOCATION_BOTTOMLEFT))
            {
                formPanel.getRadioButton(VIEW_BOTTOMLEFT).setSelected(true);
            }
            else if (view.equalsIgnoreCase(VIEW_LOCATION_TOP))
            {
                formPanel.getRadioButton(VIEW_TOP).setSelected(true);
            }
            else if (view.equalsIgnoreCase(VIEW_LOCATION_CENTER))
            {
                formPanel.getRadioButton(VIEW_CENTER).setSelected(true);
            }
            else if (view.equalsIgnoreCase(VIEW_LOCATION_BOTTOM))
            {
                formPanel.getRadioButton(VIEW_BOTTOM).setSelected(true);
            }
            else if (view.equalsIgnoreCase(VIEW_LOCATION_TOPRIGHT))
            {
                formPanel.getRadioButton(VIEW_TOPRIGHT).setSelected(true);
            }
            else if (view.equalsIgnoreCase(VIEW_LOCATION_RIGHT))
            {
                formPanel.getRadioButton(VIEW_RIGHT).setSelected(true);
            }
            else if (view.equalsIgnoreCase(VIEW_LOCATION_BOTTOMRIGHT))
            {
                formPanel.getRadioButton(VIEW_BOTTOMRIGHT).setSelected(true);
            }
            else
            {
                // default to center
                preferences.setString(PreferencesKeys.VIEW, VIEW_LOCATION_CENTER);
                formPanel.getRadioButton(VIEW_CENTER).setSelected(true);
            }
            
            // display the form
            add(formPanel);
            // Packing sizes the window to the form first, so the following centring uses the final
            // dimensions.
            pack();
            setResizable(false);
            setLocationRelativeTo(getOwner());
            
            // add listeners
            formPanel.getButton(OK).addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent event)
                {
                    ok();
                }
            });
            
            // Enter anywhere in the window runs the same save path as the OK button, except while
            // a key field is consuming presses.
            getRootPane().registerKeyboardAction(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent event)
                {
                    ok();
                }
            }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
            
            formPanel.getButton(CANCEL).addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent event)
                {
                    cancel();
                }
            });
            
            // Escape anywhere in the window discards edits, just like the Cancel button.
            getRootPane().registerKeyboardAction(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent event)
                {
                    cancel();
                }
            }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
            
            // set focus to the tileset selection
            formPanel.getComboBox(TILESET_COMBOBOX).requestFocusInWindow();
        }
        catch (final FormException exception)
        {
            // Callers get a single exception type for both a missing bundle and a broken form. The
            // resource key names the form file that failed, for example "PreferencesDialog.jfrm".
            throw new MissingResourceException(exception.getMessage(), getClass().getName(),
                getClass().getSimpleName() + FORM_EXTENSION);
        }
    }
    
    /**
     * Reads every widget and writes it into the shared preferences, overwriting earlier values
     * even when they are unchanged. It then hides and disposes the dialog.
     */
    private void ok()
    {
        logger.trace("Saving key control preferences.");
        preferences.setString(PreferencesKeys.UP_KEY, formPanel.getTextField(
            UP_TEXTFIELD).getText());
        preferences.setString(PreferencesKeys.DOWN_KEY, formPanel.getTextField(
            DOWN_TEXTFIELD).getText());
        preferences.setString(PreferencesKeys.LEFT_KEY, formPanel.getTextField(
            LEFT_TEXTFIELD).getText());
        preferences.setString(PreferencesKeys.RIGHT_KEY, formPanel.getTextField(
            RIGHT_TEXTFIELD).getText());
        // The cast assumes the combo holds the String names added in the constructor.
        preferences.setString(PreferencesKeys.TILESET, (String) formPanel.getComboBox(
                TILESET_COMBOBOX).getSelectedItem());
        preferences.setBoolean(PreferencesKeys.SOUND_ENABLED, formPanel.getCheckBox(
            SOUND_CHECKBOX).isSelected());
        preferences.setBoolean(PreferencesKeys.CHECK_UPDATES_STARTUP, formPanel.getCheckBox(
                CHECK_UPDATES_STARTUP_CHECKBOX).isSelected());
        
        // The else-if chain mirrors the load order; because the buttons share a group, at most one
        // branch applies. If none is selected, the stored VIEW value is left unchanged.
        logger.trace("Saving view position preferences.");
        if (formPanel.getRadioButton(VIEW_TOPLEFT).isSelected())
        {
            preferences.setString(PreferencesKeys.VIEW, VIEW_LOCATION_TOPLEFT);
        }
        else if (formPanel.getRadioButton(VIEW_LEFT).isSelected())
        {
            preferences.setString(PreferencesKeys.VIEW, VIEW_LOCATION_LEFT);
        }
        else if (formPanel.getRadioButton(VIEW_BOTTOMLEFT).isSelected())
        {
            preferences.setString(PreferencesKeys.VIEW, VIEW_LOCATION_BOTTOMLEFT);
        }
        else if (formPanel.getRadioButton(VIEW_TOP).isSelected())
        {
            preferences.setString(PreferencesKeys.VIEW, VIEW_LOCATION_TOP);
        }
        else if (formPanel.getRadioButton(VIEW_CENTER).isSelected())
        {
            preferences.setString(PreferencesKeys.VIEW, VIEW_LOCATION_CENTER);
        }
        else if (formPanel.getRadioButton(VIEW_BOTTOM).isSelected())
        {
            preferences.setString(PreferencesKeys.VIEW, VIEW_LOCATION_BOTTOM);
        }
        else if (formPanel.getRadioButton(VIEW_TOPRIGHT).isSelected())
        {
            preferences.setString(PreferencesKeys.VIEW, VIEW_LOCATION_TOPRIGHT);
        }
        else if (formPanel.getRadioButton(VIEW_RIGHT).isSelected())
        {
            preferences.setString(PreferencesKeys.VIEW, VIEW_LOCATION_RIGHT);
        }
        else if (formPanel.getRadioButton(VIEW_BOTTOMRIGHT).isSelected())
        {
            preferences.setString(PreferencesKeys.VIEW, VIEW_LOCATION_BOTTOMRIGHT);
        }
        
        // Hiding before disposal returns control to a caller blocked on a modal dialog, and
        // disposal then frees the window's native resources.
        setVisible(false);
        dispose();
    }
    
    /**
     * Closes without writing anything. Preferences the constructor already set, such as the center
     * fallback for an unknown view, stay in effect.
     */
    private void cancel()
    {
        setVisible(false);
        dispose();
    }
}
