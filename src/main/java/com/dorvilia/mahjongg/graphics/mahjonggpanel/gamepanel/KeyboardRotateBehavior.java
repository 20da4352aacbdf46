package com.dorvilia.mahjongg.graphics.mahjonggpanel.gamepanel;

import com.dorvilia.mahjongg.preferences.Preferences;
import com.dorvilia.mahjongg.preferences.PreferencesKeys;
import com.dorvilia.mahjongg.preferences.PreferencesListener;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.media.j3d.Alpha;
import javax.media.j3d.Behavior;
import javax.media.j3d.Bounds;
import javax.media.j3d.WakeupCriterion;
import javax.media.j3d.WakeupOnAWTEvent;
import javax.media.j3d.WakeupOr;
import javax.swing.KeyStroke;
import javax.vecmath.Point2d;

import org.apache.log4j.Logger;

/**
 * This class is used to rotate the camera as the user presses keyboard keys.
 */
class KeyboardRotateBehavior extends Behavior implements PreferencesListener {
    protected static final Logger logger = Logger.getLogger(KeyboardRotateBehavior.class.getName());

    private static final String VIEW_LOCATION_CENTER = "center";
    private static final String VIEW_LOCATION_TOPLEFT = "topleft";
    private static final String VIEW_LOCATION_TOPRIGHT = "topright";
    private static final String VIEW_LOCATION_LEFT = "left";
    private static final String VIEW_LOCATION_RIGHT = "right";
    private static final String VIEW_LOCATION_TOP = "top";
    private static final String VIEW_LOCATION_BOTTOM = "bottom";
    private static final String VIEW_LOCATION_BOTTOMLEFT = "bottomleft";
    private static final String VIEW_LOCATION_BOTTOMRIGHT = "bottomright";

    private final RotationThread rotationThread;
    private final WakeupOr wakeupOnKeyPressedOrKeyReleased;
    private boolean upPressed, downPressed, leftPressed, rightPressed;
    private Point2d defaultRotation;
    private int upKeyCode, downKeyCode, leftKeyCode, rightKeyCode;

    /**
     * Constructor
     *
     * @param rotator the object whose view is rotated.
     * @param bounds the scheduling bounds of this behavior.
     */
    public KeyboardRotateBehavior(ViewRotator rotator, Bounds bounds) {
        super();

        setSchedulingBounds(bounds);

        // Initialize key codes to zero in case they are never set.  The code for zero is an
        // unknown key.
        upKeyCode = 0;
        downKeyCode = 0;
        leftKeyCode = 0;
        rightKeyCode = 0;

        // Keys are read in order. A missing or unparsable entry makes getKeyStroke return null,
        // the resulting NullPointerException lands in the catch, and that key and every later one
        // stay 0.
        try {
            logger.trace("Reading preferences for keystroke commands.");

            // Get keyboard preferences.
            Preferences preferences = Preferences.getPreferences();

            // Get the keystroke defined in the parameter, and get the keycode from that.
            upKeyCode = KeyStroke.getKeyStroke(preferences.getString(PreferencesKeys.UP_KEY)).getKeyCode();
            downKeyCode = KeyStroke.getKeyStroke(preferences.getString(PreferencesKeys.DOWN_KEY)).getKeyCode();
            leftKeyCode = KeyStroke.getKeyStroke(preferences.getString(PreferencesKeys.LEFT_KEY)).getKeyCode();
            rightKeyCode = KeyStroke.getKeyStroke(preferences.getString(PreferencesKeys.RIGHT_KEY)).getKeyCode();
        } catch (Exception e) {
            logger.error("Cannot read preferences for keyboard control.", e);
        }

        // Determine the default rotation.
        defaultRotation = determineDefaultRotation();

        // Must come after determineDefaultRotation, because the thread's constructor reads and
        // locks defaultRotation, which would still be null here.
        rotationThread = new RotationThread(rotator);

        try {
            // If registration fails, later changes to the view or the keys are ignored for the
            // life of this behavior.
            Preferences.getPreferences().addPreferencesListener(this);
        } catch (Exception e) {
            logger.warn("Cannot add preferences listener.  Will not be aware of rotation changes.", e);
        }

        // Add the keyboard events to wake up on.
        WakeupCriterion[] events = new WakeupCriterion[2];
        // Built once and re-armed after every stimulus. Both presses and releases are needed: a
        // press starts a rotation and the release sends it back.
        events[0] = new WakeupOnAWTEvent(KeyEvent.KEY_PRESSED);
        events[1] = new WakeupOnAWTEvent(KeyEvent.KEY_RELEASED);
        wakeupOnKeyPressedOrKeyReleased = new WakeupOr(events);
    }

    /*
     * (non-Javadoc)
     * @see javax.media.j3d.Behavior#initialize()
     */
    public void initialize() {
        // Set both buttons to be initially not pressed.
        upPressed = false;
        downPressed = false;
        leftPressed = false;
        rightPressed = false;

        // The thread starts only when Java3D makes the behavior live, not when it is constructed;
        // starting the same thread twice would throw.
        rotationThread.start();

        // Wake up when triggered.
        wakeupOn(wakeupOnKeyPressedOrKeyReleased);
    }

    /*
     * (non-Javadoc)
     * @see com.dorvilia.mahjongg.preferences.PreferencesListener#preferencesChanged(java.lang.String)
     */
    public void preferencesChanged(String preferenceKey) {
        if (PreferencesKeys.VIEW.equals(preferenceKey)) {
            logger.trace("Default view preferences have changed.  Altering current view to match.");

            synchronized (defaultRotation) {
                // Replacing the point and then retargeting both axes with NONE glides the camera
                // to the new default instead of jumping.
                defaultRotation = determineDefaultRotation();
            }

            rotationThread.rotX(RotationThread.NONE);
            rotationThread.rotY(RotationThread.NONE);
        } else if (PreferencesKeys.UP_KEY.equals(preferenceKey)) {
            try {
                // Only the changed key is re-read; a bad entry throws before the assignment, so
                // the previous code stays.
                upKeyCode = KeyStroke.getKeyStroke(Preferences.getPreferences().getString(PreferencesKeys.UP_KEY)).getKeyCode();
            } catch (Exception e) {
                logger.error("Cannot read new UP key from preferences.", e);
            }
        } else if (PreferencesKeys.DOWN_KEY.equals(preferenceKey)) {
            try {
                downKeyCode = KeyStroke.getKeyStroke(Preferences.getPreferences().getString(PreferencesKeys.DOWN_KEY)).getKeyCode();
            } catch (Exception e) {
                logger.error("Cannot read new DOWN key from preferences.", e);
            }
        } else if (PreferencesKeys.LEFT_KEY.equals(preferenceKey)) {
            try {
                leftKeyCode = KeyStroke.getKeyStroke(Preferences.getPreferences().getString(PreferencesKeys.LEFT_KEY)).getKeyCode();
            } catch (Exception e) {
                logger.error("Cannot read new LEFT key from preferences.", e);
            }
        } else if (PreferencesKeys.RIGHT_KEY.equals(preferenceKey)) {
            try {
                rightKeyCode = KeyStroke.getKeyStroke(Preferences.getPreferences().getString(PreferencesKeys.RIGHT_KEY)).getKeyCode();
            } catch (Exception e) {
                logger.error("Cannot read new RIGHT key from preferences.", e);
            }
        }
    }

    /**
     * This method determines where the view starts for the application.
     */
    private Point2d determineDefaultRotation() {
        logger.trace("Determining default rotation coordinates.");

        Point2d rotation = new Point2d();

        try {
            // Matching ignores case. A null value throws inside the try and an unknown name
            // matches nothing; both leave (0, 0), the center view.
            String viewLocation = Preferences.getPreferences().getString(PreferencesKeys.VIEW);

            if (viewLocation.equalsIgnoreCase(VIEW_LOCATION_TOPLEFT)) {
                // 15 degrees is 0.2618 radians. Top and left use -15 degrees and bottom and right
                // +15, the same signs the up and left keys use for their -30 degree targets.
                rotation.x = -15.0 * Math.PI / 180.0;
                rotation.y = -15.0 * Math.PI / 180.0;
            } else if (viewLocation.equalsIgnoreCase(VIEW_LOCATION_LEFT)) {
                rotation.x = 0.0;
                rotation.y = -15.0 * Math.PI / 180.0;
            } else if (viewLocation.equalsIgnoreCase(VIEW_LOCATION_BOTTOMLEFT)) {
                rotation.x = 15.0 * Math.PI / 180.0;
                rotation.y = -15.0 * Math.PI / 180.0;
            } else if (viewLocation.equalsIgnoreCase(VIEW_LOCATION_TOP)) {
                rotation.x = -15.0 * Math.PI / 180.0;
                rotation.y = 0.0;
            } else if (viewLocation.equalsIgnoreCase(VIEW_LOCATION_CENTER)) {
                rotation.x = 0.0;
                rotation.y = 0.0;
            } else if (viewLocation.equalsIgnoreCase(VIEW_LOCATION_BOTTOM)) {
                rotation.x = 15.0 * Math.PI / 180.0;
                rotation.y = 0.0;
            } else if (viewLocation.equalsIgnoreCase(VIEW_LOCATION_TOPRIGHT)) {
                rotation.x = -15.0 * Math.PI / 180.0;
                rotation.y = 15.0 * Math.PI / 180.0;
            } else if (viewLocation.equalsIgnoreCase(VIEW_LOCATION_RIGHT)) {
                rotation.x = 0.0;
                rotation.y = 15.0 * Math.PI / 180.0;
            } else if (viewLocation.equalsIgnoreCase(VIEW_LOCATION_BOTTOMRIGHT)) {
                rotation.x = 15.0 * Math.PI / 180.0;
                rotation.y = 15.0 * Math.PI / 180.0;
            }
        } catch (Exception e) {
            logger.warn("Cannot determine or set default view location.", e);
        }

        logger.trace("Default rotation coordinates (" + rotation.x + "," + rotation.y + ").");

        return rotation;
    }

    /*
     * (non-Javadoc)
     * @see javax.media.j3d.Behavior#processStimulus(java.util.Enumeration)
     */
    @SuppressWarnings("rawtypes")
    public void processStimulus(Enumeration enumeration) {
        logger.trace("Received a key pressed event.");

        // Go through the enumeration for key pressed events.
        while (enumeration.hasMoreElements()) {
            WakeupCriterion wakeupCriterion = (WakeupCriterion) enumeration.nextElement();

            if (wakeupCriterion instanceof WakeupOnAWTEvent) {
                AWTEvent[] awtEvent = ((WakeupOnAWTEvent) wakeupCriterion).getAWTEvent();

                for (int i = 0; i < awtEvent.length; i++) {
                    if (awtEvent[i].getID() == KeyEvent.KEY_PRESSED) {
                        // Auto-repeat sends KEY_PRESSED again and again while a key is held. The
                        // pressed flags ignore those repeats so the alpha is not restarted and the
                        // acceleration runs once. The else-if chain lets one event steer one axis
                        // only; if two directions share a code, only the first matches.
                        KeyEvent keyEvent = (KeyEvent) awtEvent[i];

                        // Look for the correct key press and only let it have an effect the first time
                        // that it it pressed.  This allows the button to be held down.

                        if (upKeyCode == keyEvent.getKeyCode() && (!upPressed)) {
                            upPressed = true;
                            // Up and left aim at -30 degrees (CLOCKWISE), down and right at +30
                            // degrees.
                            rotationThread.rotX(RotationThread.CLOCKWISE);
                        } else if (downKeyCode == keyEvent.getKeyCode() && (!downPressed)) {
                            downPressed = true;
                            rotationThread.rotX(RotationThread.COUNTERCLOCKWISE);
                        } else if (leftKeyCode == keyEvent.getKeyCode() && (!leftPressed)) {
                            leftPressed = true;
                            rotationThread.rotY(RotationThread.CLOCKWISE);
                        } else if (rightKeyCode == keyEvent.getKeyCode() && (!rightPressed)) {
                            rightPressed = true;
                            rotationThread.rotY(RotationThread.COUNTERCLOCKWISE);
                        }
                    } else if (awtEvent[i].getID() == KeyEvent.KEY_RELEASED) {
                        // Releasing either key of an axis sends that axis back to its default,
                        // even while the opposite key is still held.
                        KeyEvent keyEvent = (KeyEvent) awtEvent[i];

                        // Let all keys be repeated when they are released.

                        if (upKeyCode == keyEvent.getKeyCode()) {
                            upPressed = false;
                            rotationThread.rotX(RotationThread.NONE);
                        } else if (downKeyCode == keyEvent.getKeyCode()) {
                            downPressed = false;
                            rotationThread.rotX(RotationThread.NONE);
                        } else if (leftKeyCode == keyEvent.getKeyCode()) {
                            leftPressed = false;
                            rotationThread.rotY(RotationThread.NONE);
                        } else if (rightKeyCode == keyEvent.getKeyCode()) {
                            rightPressed = false;
                            rotationThread.rotY(RotationThread.NONE);
                        }
                    }
                }
            }
        }

        // Continue waking up when the key is pressed or released.
        wakeupOn(wakeupOnKeyPressedOrKeyReleased);
    }

    /**
     * The purpose of this class is to create a thread of animation to make the camera smoothly rotate.  This
     * implementation uses keyboard buttons to move the camera.  When the up or down arrow buttons are pressed, the view
     * slowly accelerates to a point of rotation.  When a button is released, the view slowly decelerates to be still.
     *
     * Acceleration and deceleration is implemented with the Alpha object that is part of java3d.
     */
    private class RotationThread extends Thread {
        public static final int CLOCKWISE = -1;
        public static final int NONE = 0;
        public static final int COUNTERCLOCKWISE = 1;

        /**
         * 30 degrees is 0.5236 radians, the target while a key is held, whatever the default view
         * is.
         */
        private static final double ROTATION_ANGLE = 30.0 * Math.PI / 180.0;
        /**
         * Each move takes 750 ms. The 375 ms ramps are exactly half of that, so the speed rises
         * and then falls with no constant-speed stretch.
         */
        private static final long EFFECT_DURATION = 750L;
        private static final long ACCELERATION_DURATION = EFFECT_DURATION / 2;
        private static final long DECELERATION_DURATION = EFFECT_DURATION / 2;
        /**
         * Update period; 20 ms gives about 50 view updates per second.
         */
        private static final long WAIT_TIME = 20L;

        private double x, y, lastx, lasty;
        private boolean running;
        private Alpha xAlpha, yAlpha;
        private final ViewRotator viewRotator;

        public RotationThread(ViewRotator viewRotator) {
            // Each alpha runs once from 0 to 1 over 750 ms. The decreasing-phase arguments have no
            // effect because only INCREASING_ENABLE is set. A move begins whenever rotX or rotY
            // resets the start time.
            this.viewRotator = viewRotator;

            // Create alpha objects with correct duration and acceleration.
            xAlpha = new Alpha(1, Alpha.INCREASING_ENABLE, 0, 0, EFFECT_DURATION, ACCELERATION_DURATION, 0,
                    EFFECT_DURATION, DECELERATION_DURATION, 0);
            yAlpha = new Alpha(1, Alpha.INCREASING_ENABLE, 0, 0, EFFECT_DURATION, ACCELERATION_DURATION, 0,
                    EFFECT_DURATION, DECELERATION_DURATION, 0);

            // Set the initial rotation point.
            synchronized (defaultRotation) {
                // Starting target and position are both the default, so the first frames show it
                // without animation.
                x = defaultRotation.x;
                y = defaultRotation.y;
                lastx = defaultRotation.x;
                lasty = defaultRotation.y;
            }

            running = true;
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Thread#run()
         */
        public void run() {
            // Set rotation to 0 initially.
            rotX(NONE);
            // Restarting both alphas with NONE renders the default rotation on the first ticks.
            // That rotation is zero only for the center view.
            rotY(NONE);

            // Loop until duration is completed.
            while (true) {
                // wait releases this monitor, so rotX and rotY can change targets between ticks,
                // and their notifyAll ends the 20 ms wait early. Once both alphas finish, the loop
                // keeps polling without redrawing.
                synchronized (this) {

                    // If values have been reached, stop updating the view
                    if ((!xAlpha.finished()) || (!yAlpha.finished())) {

                        // Find the new location between the last rotation location
                        // and the final rotation location.  This is based on the
                        // alpha values.
                        double alphaX = xAlpha.value();
                        double alphaY = yAlpha.value();
                        // Each tick closes a fraction alpha of the remaining gap and lands exactly
                        // on the target once alpha is 1. Example: lastx 0, x 0.5236, alpha 0.1
                        // gives 0.0524; a next alpha of 0.2 gives 0.0524 + 0.4712 * 0.2 = 0.1466.
                        lastx += (x - lastx) * alphaX;
                        lasty += (y - lasty) * alphaY;

                        // Rotate the view, and wait to catch up to speed of movement (of the camera).
                        viewRotator.rotateView(lastx, lasty);

                        // End when the rotation has finally arrived at zero.
                        if (alphaX == 1 && alphaY == 1 && lastx == 0 && lasty == 0 && !running) {
                            break;
                        }
                    }

                    // Wait a small amount of time.
                    try {
                        wait(WAIT_TIME);
                    } catch (InterruptedException e) {
                        logger.warn("Interrupted wait.", e);
                    }
                }
            }
        }

        /*
         * Rotates the image.
         * 
         * Precondition: the value of direction is either CLOCKWISE, NONE, or COUNTERCLOCKWISE.
         * 
         * @param direction the direction of rotation.
         */
        public synchronized void rotX(int direction) {
            // Set the x-rotation end point based on the direction.
            if (direction == NONE) {
                synchronized (defaultRotation) {
                    x = defaultRotation.x;
                }
            } else if (direction == CLOCKWISE) {
                x = -ROTATION_ANGLE;
            } else if (direction == COUNTERCLOCKWISE) {
                x = ROTATION_ANGLE;
            }

            // Every call restarts the alpha, an unknown direction included, so a fresh 750 ms move
            // begins from wherever lastx is now. notifyAll wakes the loop at once.
            xAlpha.setStartTime(System.currentTimeMillis());
            notifyAll();
        }

        /*
         * Rotates the image.
         * 
         * Precondition: the value of direction is either CLOCKWISE, NONE, or COUNTERCLOCKWISE.
         * 
         * @param direction the direction of rotation.
         */
        public synchronized void rotY(int direction) {
            // Set the y-rotation end point based on the direction.
            if (direction == NONE) {
                synchronized (defaultRotation) {
                    y = defaultRotation.y;
                }
            } else if (direction == CLOCKWISE) {
                y = -ROTATION_ANGLE;
            } else if (direction == COUNTERCLOCKWISE) {
                y = ROTATION_ANGLE;
            }

            // Same restart rule as rotX.
            yAlpha.setStartTime(System.currentTimeMillis());
            notifyAll();
        }
    }
}
