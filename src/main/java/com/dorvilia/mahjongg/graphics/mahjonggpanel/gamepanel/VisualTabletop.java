package com.dorvilia.mahjongg.graphics.mahjonggpanel.gamepanel;

import com.dorvilia.mahjongg.game.persistors.TileSetLoader;
import com.sun.j3d.utils.geometry.Box;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.media.j3d.Alpha;
import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Material;
import javax.media.j3d.Switch;
import javax.media.j3d.TexCoordGeneration;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.TransparencyAttributes;

import org.apache.log4j.Logger;

/**
 * A visual tabletop.
 * 
 */
public class VisualTabletop {
  /**
   * Log4J logger for this class
   */
  protected static final Logger logger = Logger.getLogger(VisualTabletop.class.getName());

  /**
   * The amount of time in milliseconds the tabletop effects thread
   * should sleep.
   */
  public static final long EFFECT_THREAD_SLEEP_TIME = 20;

  /**
   * The <code>BranchGroup</code> representing this tabletop.
   */
  private BranchGroup group;

  /**
   * The listeners for this tabletop.
   */
  private final List<VisualTabletopChangeListener> listeners;

  /**
   * The current visibility state of this tabletop.
   */
  private boolean isVisible;
   
  public VisualTabletop(final TileSetLoader tileSetLoader) throws IOException {
    group = generateTabletopSwitch(tileSetLoader);

    listeners = new ArrayList<VisualTabletopChangeListener>();

    isVisible = false;
  }

  /**
   * Gets the group representing this tabletop.
   * 
   * @return the group.
   */
  public BranchGroup getBranchGroup() {
    return group;
  }

  /**
   * Sets the visual tabletop's transparency.
   * 
   * @param alpha
   *          the value of the transparency to set.
   */
  private void setTabletopTransparency(float alpha) {
    // Get the switch holding the tabletop box.
    Switch visibleSwitch = (Switch) group.getChild(0);

    // Transparency 1 is fully clear, so the switch hides the box instead of blending an invisible
    // surface.
    if (alpha == 1) {
      visibleSwitch.setWhichChild(Switch.CHILD_NONE);
    } else {
      visibleSwitch.setWhichChild(Switch.CHILD_ALL);
    }

    // Depends on the tree built in generateTabletopSwitch: BranchGroup, then Switch, then Box,
    // each at child index 0.
    Box tabletopBox = (Box) visibleSwitch.getChild(0);

    // Needs the ALLOW_VALUE_WRITE capability set in generateTabletopSwitch.
    tabletopBox.getAppearance().getTransparencyAttributes().setTransparency(alpha);
  }

  /**
   * Creates and initializes the switch that displays the tabletop.
   * 
   * @return the switch.
   * @throws IOException
   */
  private static BranchGroup generateTabletopSwitch(TileSetLoader tileSetLoader) throws IOException {
    // Create a box to serve as the tabletop
    logger.debug("Generating tabletop elements.");

    // Create the tabletop's material.
    Material tabletopMaterial = new Material();
    tabletopMaterial.setAmbientColor(1.0f, 1.0f, 1.0f);
    tabletopMaterial.setDiffuseColor(1.0f, 1.0f, 1.0f);
    // No specular colour, so the tabletop shows no highlight.
    tabletopMaterial.setSpecularColor(0.0f, 0.0f, 0.0f);

    // Set attributes of the texture.
    TextureAttributes tabletopTexAttributes = new TextureAttributes();
    // The texture is multiplied by the lit material colour. White ambient and diffuse keep the
    // texture's own colours.
    tabletopTexAttributes.setTextureMode(TextureAttributes.MODULATE);
    tabletopTexAttributes.setPerspectiveCorrectionMode(TextureAttributes.NICEST);

    // Create the tabletop's appearance.
    Appearance tabletopAppearance = new Appearance();
    tabletopAppearance.setMaterial(tabletopMaterial);
    tabletopAppearance.setTexture(tileSetLoader.getBackground());
    tabletopAppearance.setTextureAttributes(tabletopTexAttributes);

    // Create the transparency attributes.
    TransparencyAttributes tabletopTrans = new TransparencyAttributes(TransparencyAttributes.BLENDED, 1.0f);
    tabletopTrans.setCapability(TransparencyAttributes.ALLOW_VALUE_WRITE);

    // Set the appearance transparency.
    tabletopAppearance.setTransparencyAttributes(tabletopTrans);

    // Initially makes the mapping to the texture equals to the
    // projection plane
    TexCoordGeneration tabletopTexCoord = new TexCoordGeneration(TexCoordGeneration.EYE_LINEAR,
        TexCoordGeneration.TEXTURE_COORDINATE_2);

    tabletopAppearance.setTexCoordGeneration(tabletopTexCoord);

    // Create the tabletop.
    Box tabletop = new Box(7.395F, 5.75F, VisualPile.TABLE_DEPTH, Box.GENERATE_NORMALS
        | Box.GENERATE_TEXTURE_COORDS, tabletopAppearance);

    // The switch will allow hiding of the tabletop while the game
    // works.
    Switch tabletopSwitch = new Switch();
    // Children read access is needed for getChild in setTabletopTransparency. Switch write access
    // lets it be toggled while live.
    tabletopSwitch.setCapability(Switch.ALLOW_CHILDREN_READ);
    tabletopSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);
    tabletopSwitch.setWhichChild(Switch.CHILD_NONE);
    tabletopSwitch.addChild(tabletop);

    BranchGroup tableGroup = new BranchGroup();
    // Allows this group to be detached from a live scene.
    tableGroup.setCapability(BranchGroup.ALLOW_DETACH);
    tableGroup.addChild(tabletopSwitch);

    return tableGroup;
  }

  /**
   * Checks if this tabletop is visible.
   * 
   * @return <code>true</code> if this tabletop is completely or
   *         becoming visible.
   */
  synchronized public boolean isVisible() {
    return isVisible;
  }

  /**
   * Sets the visibility state of this tabletop.
   * 
   * @param isVisible
   *          <code>true</code> if this tabletop should be
   *          visible, <code>false</code> otherwise.
   */
  synchronized public void setVisible(final boolean isVisible) {
    // A call that does not change the state is a no-op, and no thread starts.
    if (this.isVisible != isVisible) {
      logger.debug("Changing tabletop visibility state.");

      // The flag changes before the thread starts, so a fade already running leaves its loop on
      // its next check.
      this.isVisible = isVisible;

      // Create a thread and start it to perform the effect.
      FadeThread thread = null;

      if (isVisible) {
        thread = new FadeThread(FadeThread.FADE_IN);
      } else {
        thread = new FadeThread(FadeThread.FADE_OUT);
      }

      thread.start();
    }
  }

  /**
   * Sleeps the thread when used for visual effects.
   */
  private void threadSleep() {
    try {
      Thread.sleep(EFFECT_THREAD_SLEEP_TIME);
    } catch (InterruptedException ie) {
      // An interrupt only shortens one frame and clears the interrupt flag. The fade continues.
      logger.warn("Interrupted sleep.", ie);
    }
  }

  public void addVisualTabletopChangeListener(final VisualTabletopChangeListener listener) {
    listeners.add(listener);
  }

  public void removeVisualTabletopChangeListener(final VisualTabletopChangeListener listener) {
    listeners.remove(listener);
  }

  protected void fireVisualTabletopChanged(final VisualTabletopChangeListener.VisualTabletopChange change) {
    // Walks the list backwards, so a listener removing itself during the callback does not cause
    // another to be skipped.
    for (int i = listeners.size(); i > 0; i--) {
      listeners.get(i - 1).visualTabletopChanged(this, change);
    }
  }

  /**
   * Internal thread class used to invoke the tabletop fade effect.
   */
  private class FadeThread extends Thread {
    /**
     * Fade out a tabletop.
     */
    public static final int FADE_OUT = 0;

    /**
     * Fade in a tabletop.
     */
    public static final int FADE_IN = 1;

    /**
     * The duration of the effect.
     */
    private static final long EFFECT_DURATION = 600;

    /**
     * The time the effect should take to accelerate.
     */
    private static final long ACCELERATION_DURATION = EFFECT_DURATION / 2;

    /**
     * The type of fade effect.
     */
    private final int fadeEffect;

    /**
     * Constructor.
     * 
     * @param fadeEffect
     *          the type of fade effect. (FADE_IN or FADE_OUT)
     * @throws IllegalArgumentException
     *           if the fadeEffect is invalid.
     */
    public FadeThread(final int fadeEffect) {
      super();

      if (fadeEffect != FADE_OUT && fadeEffect != FADE_IN) {
        throw new IllegalArgumentException("Illegal fade effect specified.");
      }

      this.fadeEffect = fadeEffect;
    }

    /**
     * Runs the fade effect.
     */
    public void run() {
      Alpha effectAlpha;

      if (fadeEffect == FADE_OUT) {
        logger.trace("Starting to fade tabletop out.");

        fireVisualTabletopChanged(VisualTabletopChangeListener.VisualTabletopChange.START_HIDE);

        // Alpha falls from 1 to 0 over 600 ms, with 300 ms easing at each end.
        effectAlpha = new Alpha(1, Alpha.DECREASING_ENABLE, 0, // triggertime
            0, // phase delay duration
            0, // increasing alpha duration
            0, // increasing alpha ramp duration
            0, // alpha at one duration
            EFFECT_DURATION, // decreasing alpha duration
            ACCELERATION_DURATION, // decreasing alpha ramp duration
            0); // alpha at zero duration

        effectAlpha.setStartTime(System.currentTimeMillis());

        // The loop ends early if the tabletop is shown again mid-fade. This thread still snaps to
        // fully transparent and fires FINISH_HIDE.
        while (!isVisible() && !effectAlpha.finished()) {
          // Inverts alpha into transparency. An alpha of 0.25 gives transparency 0.75, so the
          // tabletop clears as alpha falls.
          setTabletopTransparency(1f - effectAlpha.value());
          threadSleep();
        }

        // Forces the exact end state, since the last sampled alpha may stop short of 0.
        setTabletopTransparency(1f);

        fireVisualTabletopChanged(VisualTabletopChangeListener.VisualTabletopChange.FINISH_HIDE);

        logger.trace("Finished fading tabletop out.");
      } else {
        logger.trace("Starting to fade tabletop in.");

        fireVisualTabletopChanged(VisualTabletopChangeListener.VisualTabletopChange.START_VISIBLE);

        effectAlpha = new Alpha(1, Alpha.INCREASING_ENABLE, 0, // triggertime
            0, // phase delay duration
            EFFECT_DURATION, // increasing alpha duration
            ACCELERATION_DURATION, // increasing alpha ramp
                                    // duration
            0, // alpha at one duration
            0, // decreasing alpha duration
            0, // decreasing alpha ramp duration
            0); // alpha at zero duration

        effectAlpha.setStartTime(System.currentTimeMillis());

        // The loop ends early if the tabletop is hidden again mid-fade. This thread still snaps to
        // opaque and fires FINISH_VISIBLE.
        while (isVisible() && !effectAlpha.finished()) {
          setTabletopTransparency(1f - effectAlpha.value());
          threadSleep();
        }

        // Forces full opacity, since the last sampled alpha may stop short of 1.
        setTabletopTransparency(0f);

        fireVisualTabletopChanged(VisualTabletopChangeListener.VisualTabletopChange.FINISH_VISIBLE);

        logger.trace("Finished fading tabletop in.");
      }
    }
  }
}
