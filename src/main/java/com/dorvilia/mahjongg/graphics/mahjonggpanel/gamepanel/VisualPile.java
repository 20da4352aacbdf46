package com.dorvilia.mahjongg.graphics.mahjonggpanel.gamepanel;

import com.dorvilia.mahjongg.game.persistors.TileSetLoader;
import com.dorvilia.mahjongg.game.pile.Pile;
import com.dorvilia.mahjongg.game.pile.PileChangeListener;
import com.dorvilia.mahjongg.game.tile.Tile;
import com.dorvilia.mahjongg.preferences.Preferences;
import com.dorvilia.mahjongg.preferences.PreferencesKeys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.media.j3d.Alpha;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Switch;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.sound.sampled.Clip;
import javax.vecmath.Vector3f;

import org.apache.log4j.Logger;

/**
 * A visual representation of a complete set of <code>VisualTile</code>
 * objects.
 * 
 */
public class VisualPile implements PileChangeListener {
  /**
   * Log4J logger for this class
   */
  protected static final Logger logger = Logger.getLogger(VisualPile.class.getName());

  /**
   * The shrink scaling factor for visual piles.
   */
  public static final float PILE_SCALE_WIDTH = 0.36975F;
  public static final float PILE_SCALE_HEIGHT = 0.50000F;
  public static final float PILE_SCALE_DEPTH = 0.42110F;
  public static final float TABLE_DEPTH = 0.01F;

  /**
   * The amount of time in milliseconds the clip effects thread
   * should sleep.
   */
  public static final long EFFECT_THREAD_SLEEP_TIME = 20;

  /**
   * The horizontal margin between visual piles in a layout.
   */
  public static final int HORIZONTAL_PILE_MARGIN = 10;

  /**
   * The vertical margin between visual piles in a layout.
   */
  public static final int VERTICAL_PILE_MARGIN = 7;

  /**
   * The <code>BranchGroup</code> representing this pile.
   */
  private final BranchGroup group;

  /**
   * The list of visual tiles in this pile.
   */
  private final List<VisualTile> visualTiles;
  /**
   * a listener typically used for view
   */
  private final List<VisualPileChangeListener> listeners;

  /**
   * The current visibility state of this pile.
   */
  private boolean pileVisible;

  /**
   * The clip that is played when the game end is reached.
   */
  private final Clip endGameClip;

  /**
   * The pile we represent
   */
  private Pile pile;

  /**
   * Cannot be called without a pile and a tileset
   * @param pile
   * @param tileSetLoader
   * @throws IllegalStateException 
   * @throws IOException 
   */
  public VisualPile(Pile pile, TileSetLoader tileSetLoader) throws IllegalStateException, IOException {
    logger.trace("Loading visual pile.");

    pileVisible = false;

    visualTiles = new ArrayList<VisualTile>();
    listeners = new ArrayList<VisualPileChangeListener>();

    // Fills visualTiles, so the list must exist before this call.
    group = generatePileSwitch(pile, visualTiles, tileSetLoader);

    this.pile = pile;

    logger.trace("Loading end game audio clip.");

    endGameClip = tileSetLoader.getEndGameClip();

    // Add a game played listener so we can do the ending effects.
    pile.addListener(this);
  }

  /**
   * Gets the pile that this visual pile represents.
   * @return the pile
   */
  public Pile getPile() {
	return pile;
  }

  /**
   * Unregisters from the pile, releases every visual tile and hands the pile back. getPile then
   * returns null, and a second call throws NullPointerException.
   */
  public Pile releasePile() {
	logger.trace("Releasing all visual tiles and the visual pile.");
	
    pile.removeListener(this);
    
    for (VisualTile tile: visualTiles) {
      tile.releaseTile();
    }
    
    Pile retVal = pile;
    pile = null;
    
    return retVal;
  }
  
  /**
   * Gets the branch group that represents this pile.
   * 
   * @return the branch group containing the pile's visuals.
   */
  public BranchGroup getBranchGroup() {
    return group;
  }

  /**
   * Gets the audio clip played on finishing the game.
   * 
   * @return the clip
   */
  public Clip getEndGameClip() {
    return endGameClip;
  }

  /**
   * Checks if this pile is visible.
   * 
   * @return <code>true</code> if this pile is completely or
   *         becoming visible.
   */
  synchronized public boolean isVisible() {
    return pileVisible;
  }

  /**
   * Sets the visibility state of this pile.
   * 
   * @param enable
   *          <code>true</code> if this pile should be visible,
   *          <code>false</code> otherwise.
   */
  synchronized public void setVisible(final boolean enable) {
    // A call that does not change the state is a no-op, so no second thread starts.
    if (this.pileVisible != enable) {
      logger.debug("Changing pile visibility state.");

      // The flag changes before the new thread starts, so a fade already running sees the new
      // state on its next check and leaves its loop.
      this.pileVisible = enable;

      // Create a thread and start it to perform the effect.
      FadeThread thread = null;

      if (enable) {
        thread = new FadeThread(FadeThread.FADE_IN);
      } else {
        thread = new FadeThread(FadeThread.FADE_OUT);
      }

      thread.start();
    }
  }

  /**
   * Listens for timer changes to do the fading effect.
   */
  public void pileChanged(Pile pile, PileChange change) {
    // Set thread for timer change.
    if (change == PileChange.TIMER_START) {
      setVisible(true);
    } else if (change == PileChange.TIMER_STOP) {
      // The pile only fades out when the game is not over.
      if (!pile.isGameOverSuccessful() && !pile.isGameOverUnsuccessful())
        setVisible(false);
    } else if (change == PileChange.GAME_SUCCESSFUL) {
      try {
        logger.trace("Checking preferences to see if sound is enabled.");

        if (Preferences.getPreferences().getBoolean(PreferencesKeys.SOUND_ENABLED)) {
          logger.trace("Playing end of successful game sounds.");

          // Restart the clip.
          endGameClip.stop();
          endGameClip.setFramePosition(0);
          endGameClip.start();
        }
      } catch (Exception e) {
        // Any failure reading the preference or playing the clip is only logged, so this callback
        // never throws.
        logger.error("Could not determine sound preferences or play sound.", e);
      }
    }
  }

  /**
   * Generate a branch group for the visual pile.
   * 
   * @throws IOException
   */
  private static BranchGroup generatePileSwitch(Pile pile, List<VisualTile> tiles, TileSetLoader tileSetLoader)
      throws IOException {
    logger.debug("Creating visual pile branch group.");

    // Create a transform group which will place the pile above the
    // game area. It specifies a transformation, the branch group
    // can be treated as a moving object.
    TransformGroup placementTransformGroup = new TransformGroup();
    // Write and read access are needed to change the transform after the group is live. Children
    // read access is needed for setPileScale's getChild calls.
    placementTransformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    placementTransformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
    placementTransformGroup.setCapability(TransformGroup.ALLOW_CHILDREN_READ);

    // Translate object to appropriate location.
    Transform3D pilePlacementTransform = new Transform3D();

    pilePlacementTransform.setTranslation(new Vector3f(0, 0, 0.25f));
    placementTransformGroup.setTransform(pilePlacementTransform);

    // Create a transform group to allow the branch group to scale
    // piles. This will allow enlarging piles or shrinking them. It
    // specifies a transformation. The group should be used when you
    // have an object that moves.
    TransformGroup scaleTransformGroup = new TransformGroup();
    scaleTransformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
    scaleTransformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
    scaleTransformGroup.setCapability(TransformGroup.ALLOW_CHILDREN_READ);

    Transform3D pileScaleTransform = new Transform3D();

    // The pile starts at scale 0 and hidden by the switch. It only appears when a timer start
    // fades it in.
    pileScaleTransform.setScale(0);
    scaleTransformGroup.setTransform(pileScaleTransform);

    // Make all the visual pile's tiles
    placementTransformGroup.addChild(scaleTransformGroup);

    // One VisualTile per pile tile, in iteration order. An empty pile gives an empty scale group.
    for (Iterator<Tile> iterator = pile.tileIterator(); iterator.hasNext();) {
      Tile nextTile = iterator.next();
      VisualTile visualTile = new VisualTile(nextTile, tileSetLoader);

      tiles.add(visualTile);
      scaleTransformGroup.addChild(visualTile.getGroup());
    }

    // Create group for hiding/showing pile.
    Switch visibleSwitch = new Switch();
    visibleSwitch.setCapability(Switch.ALLOW_CHILDREN_READ);
    // Switch write access lets setPileScale show and hide the pile on a live scene.
    visibleSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);
    visibleSwitch.setWhichChild(Switch.CHILD_NONE);
    visibleSwitch.addChild(placementTransformGroup);

    BranchGroup pileGroup = new BranchGroup();
    // Allows this group to be detached from a live scene.
    pileGroup.setCapability(BranchGroup.ALLOW_DETACH);
    pileGroup.addChild(visibleSwitch);

    return pileGroup;
  }

  /**
   * Set the scale of the pile.
   * 
   * @param scale
   *          the scale of the pile.
   */
  private void setPileScale(double scale) {
    // Get the switch holding the scale and translation transforms.
    Switch visibleSwitch = (Switch) group.getChild(0);

    // At scale 0 the switch stops drawing the subtree entirely instead of rendering it collapsed
    // to a point.
    if (scale == 0) {
      visibleSwitch.setWhichChild(Switch.CHILD_NONE);
    } else {
      visibleSwitch.setWhichChild(Switch.CHILD_ALL);
    }

    Transform3D pileScaleTransform = new Transform3D();

    pileScaleTransform.setScale(scale);

    TransformGroup placementTransformGroup = (TransformGroup) visibleSwitch.getChild(0);
    // Depends on the tree built in generatePileSwitch: BranchGroup, then Switch, then placement
    // group, then scale group, each at child index 0.
    TransformGroup scaleTransformGroup = (TransformGroup) placementTransformGroup.getChild(0);
    scaleTransformGroup.setTransform(pileScaleTransform);
  }

  /**
   * Sleeps the thread when used for visual effects.
   */
  private void threadSleep() {
    try {
      Thread.sleep(EFFECT_THREAD_SLEEP_TIME);
    } catch (InterruptedException ie) {
      // An interrupt only cuts one frame's sleep short and clears the interrupt flag. The fade
      // loop keeps running.
      logger.warn("Interrupted sleep.", ie);
    }
  }

  public void addVisualPileChangeListener(final VisualPileChangeListener listener) {
    listeners.add(listener);
  }

  public void removeVisualPileChangeListener(final VisualPileChangeListener listener) {
    listeners.remove(listener);
  }

  protected void fireVisualPileChanged(final VisualPileChangeListener.VisualPileChange change) {
    // Walks the list backwards, so a listener that removes itself during the callback does not
    // cause another to be skipped.
    for (int i = listeners.size(); i > 0; i--) {
      listeners.get(i - 1).visualPileChanged(this, change);
    }
  }

  /**
   * Internal thread class used to invoke the pile fade effect.
   */
  private class FadeThread extends Thread {
    /**
     * Fade out a pile.
     */
    public static final int FADE_OUT = 0;

    /**
     * Fade in a pile.
     */
    public static final int FADE_IN = 1;

    /**
     * The effect duration. The amount of time the effect should
     * take to show the pile.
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
        logger.trace("Starting to fade pile out.");

        fireVisualPileChanged(VisualPileChangeListener.VisualPileChange.START_HIDE);

        // One-shot alpha that falls from 1 to 0 over 600 ms, with the first and last 300 ms easing
        // in and out. Its value is used directly as the pile scale.
        effectAlpha = new Alpha(1, Alpha.DECREASING_ENABLE, 0, // triggertime
            0, // phase delay duration
            0, // increasing alpha duration
            0, // increasing alpha ramp duration
            0, // alpha at one duration
            EFFECT_DURATION, // decreasing alpha duration
            ACCELERATION_DURATION, // decreasing alpha ramp duration
            0); // alpha at zero duration

        effectAlpha.setStartTime(System.currentTimeMillis());

        // The loop ends early once visibility flips back. The opposite fade thread started by
        // setVisible then drives the scale. This thread still snaps to 0 and fires FINISH_HIDE.
        while (!isVisible() && !effectAlpha.finished()) {
          setPileScale(effectAlpha.value());
          threadSleep();
        }

        // Forces the exact end state, since the last sampled alpha value may stop short of 0.
        setPileScale(0);

        fireVisualPileChanged(VisualPileChangeListener.VisualPileChange.FINISH_HIDE);

        logger.trace("Finished fading pile out.");
      } else {
        logger.trace("Starting to fade pile in.");

        fireVisualPileChanged(VisualPileChangeListener.VisualPileChange.START_VISIBLE);

        // Mirror of the fade-out alpha: rises from 0 to 1 over 600 ms with 300 ms easing at each
        // end.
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

        // The loop ends early if the pile is hidden again mid-fade. This thread still snaps to
        // full scale and fires FINISH_VISIBLE.
        while (isVisible() && !effectAlpha.finished()) {
          setPileScale(effectAlpha.value());
          threadSleep();
        }

        // Forces the exact end state, since the last sampled alpha value may stop short of 1.
        setPileScale(1);

        fireVisualPileChanged(VisualPileChangeListener.VisualPileChange.FINISH_VISIBLE);

        logger.trace("Finished fading pile in.");
      }
    }
  }
}
