package com.dorvilia.mahjongg.graphics.mahjonggpanel.gamepanel;

import com.dorvilia.mahjongg.game.persistors.TileSetLoader;
import com.dorvilia.mahjongg.game.tile.Tile;
import com.dorvilia.mahjongg.game.tile.TileChangeListener;
import com.dorvilia.mahjongg.preferences.Preferences;
import com.dorvilia.mahjongg.preferences.PreferencesKeys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.media.j3d.Alpha;
import javax.media.j3d.Group;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.sound.sampled.Clip;
import javax.vecmath.Color3f;
import javax.vecmath.Vector3f;

import org.apache.log4j.Logger;

public class VisualTile implements TileChangeListener {

	protected static final Logger logger = Logger
			.getLogger(VisualTile.class.getName());

	/** Amount of time to sleep between steps of the effect threads. */
	private static final long EFFECT_THREAD_SLEEP_TIME = 20;

	private Tile tile;

	/**
	 * If this field is true, this object is currently displayed in the 3D
	 * scene. This field does not indicate whether this object is active. A
	 * visual tile that wasn't yet removed is always visible even though the
	 * tile object it represents may already be inactive.
	 */
	private boolean tileVisible;

	private final Switch switchGroup;
	private final List<VisualTileChangeListener> listeners;

	/**
	 * Color of the tile when it is selected because the user clicked on it.
	 */
	private final Color3f selectedTileEmissiveColor;

	/**
	 * Color of the tile when it is being hinted to the user.
	 */
	private final Color3f hintedTileEmissiveColor;

	/**
	 * Emissive color of the tile when not selected.
	 */
	private final Color3f originalEmissiveColor;

	private final Color3f originalAmbientColor;

	/**
	 * Sound clip that is used to play a tile removal sound. The data contained
	 * within this clip is preloaded during initialization of this object.
	 */
	private final Clip tileRemovalClip;

	/**
	 * Create the visual representation of the given tile, using the scene
	 * elements, colors and sound provided by the given tile set loader.
	 */
	public VisualTile(Tile tile, TileSetLoader tileLoader) throws IOException {
		this.tile = tile;
		listeners = new ArrayList<>();
		// Starts true even for an inactive tile; only setVisible changes it.
		tileVisible = true;
		tile.addListener(this);

		switchGroup = createGroup(tile, tileLoader);

		/*
		 * Preload all structures that are needed in case that the tile would
		 * change in visual appearance.
		 */
		logger.trace("Getting original emissive color of object.");
		// Capture the material colours before any pulse thread starts. The pulses interpolate from
		// these values and restore them when they end.
		originalEmissiveColor = new Color3f();
		getMaterialEmissiveColor(originalEmissiveColor);
		logger.trace("Getting original ambient color of object.");
		originalAmbientColor = new Color3f();
		getMaterialAmbientColor(originalAmbientColor);
		logger.trace("Setting ambient color of object based on level.");
		// Even and odd layers get different ambient offsets so that stacked layers can be told
		// apart.
		if (tile.getZ() % 2 == 0) {
			originalAmbientColor.add(tileLoader.getEvenAmbientDeltaColor());
		} else {
			originalAmbientColor.add(tileLoader.getOddAmbientDeltaColor());
		}

		setMaterialAmbientColor(originalAmbientColor.x, originalAmbientColor.y,
				originalAmbientColor.z);
		selectedTileEmissiveColor = tileLoader.getSelectedTileEmissiveColor();
		hintedTileEmissiveColor = tileLoader.getHintedTileEmissiveColor();
		logger.trace("Loading tile removal audio clip.");
		tileRemovalClip = tileLoader.getTileRemovalClip();

		/*
		 * Make this tile element initially visible or invisible, depending on
		 * the state of the tile stored in the model.
		 */
		if (tile.isActive()) {
			logger.trace("Tile is initially visible.");
			setSwitchVisible(true);
			setScale(1f);
		} else {
			logger.trace("Tile is initially invisible.");
			setSwitchVisible(false);
			setScale(0f);
		}

		/*
		 * If the tile was selected or hinted, visually show this to the user.
		 */
		if (tile.isHinted()) {
			logger.trace("Tile is initially hinted.");
			// Pulse threads are started only after every colour field is set, because they read
			// those fields immediately.
			new HintPulseThread().start();
		}
		if (tile.isSelected()) {
			logger.trace("Tile is initially selected.");
			new SelectionPulseThread().start();
		}
	}

	/**
	 * Release this object's dependency on the tile represented by this visual
	 * tile. This method removes the current instance of the tile object as a
	 * listener, and returns the instance of that object.
	 */
	public Tile releaseTile() {
		// Effect threads read this.tile on every step, so release only when none are running.
		final Tile tile = this.tile;
		this.tile.removeListener(this);
		this.tile = null;
		return tile;
	}

	/**
	 * Add a visual tile change listener to this object. During add, this method
	 * does not check for duplicates and the same listener may be added multiple
	 * times.
	 */
	public void addListener(VisualTileChangeListener l) {
		listeners.add(l);
	}

	/**
	 * Remove a visual tile change listener from this object. During remove,
	 * this method removes only the first instance of the same listener (as
	 * determined by the equals comparison).
	 */
	public void removeListener(VisualTileChangeListener l) {
		listeners.remove(l);
	}

	/**
	 * Notify all of my listeners in a safe manner (in the event that a listener
	 * _removes_ itself, we want to ensure that all remaining listeners are
	 * properly notified) that a particular visual tile change event has
	 * occurred.
	 */
	protected void fireVisualTileChanged(
			final VisualTileChangeListener.VisualTileChange c) {
		// Walk the list from the end so that a listener removing itself during its callback shifts
		// only entries already notified. With a duplicated listener, each copy is called once.
		for (int i = listeners.size(); i > 0; --i) {
			// Listeners are called on whichever thread fires the change, for example a fade
			// thread.
			listeners.get(i - 1).visualTileChanged(this, c);
		}
	}

	/**
	 * Return the switch group representing the visual switch group and scene
	 * graph elements for this tile. This object can be used by a scene graph
	 * viewer for inclusion into its own scene graph.
	 */
	public Group getGroup() {
		return switchGroup;
	}

	/**
	 * When the underlying tile is changed, execute some method within this
	 * visual tile. We must go out of our way to ensure that calls are
	 * synchronized to avoid problems.
	 */
	@Override
	public synchronized void tileChanged(final Tile t, final TileChange c) {

		logger.debug("Tile " + t + " has changed property " + c + ".");

		/*
		 * If the tile was selected, show the selection pulse effect right
		 * now.
		 */
		if (c == TileChange.SELECTED) {
			if (t.isSelected()) {
				new SelectionPulseThread().start();
			}
		} else if (c == TileChange.ACTIVE) {
			// Each fade loop also exits when the active flag flips. A fade-out cut short by
			// reactivation is then followed by this fade-in thread, which shows the tile again.
			if (t.isActive()) {
				new FadeThread(FadeThread.FADE_IN).start();
			} else {
				new FadeThread(FadeThread.FADE_OUT).start();
			}
		} else if (c == TileChange.HINTED) {
			if (t.isHinted()) {
				new HintPulseThread().start();
			}
		}
	}

	/**
	 * If the tile represented by this visual tile is still visible in the 3-D
	 * scene, return this fact.
	 */
	public synchronized boolean isVisible() {
		return tileVisible;
	}

	/**
	 * Set the visibility property of the tile represented by this visual tile.
	 */
	public synchronized void setVisible(boolean v) {
		if (tileVisible != v) {
			logger.debug("Tile " + tile + " visibility state set to " + v + ".");
			tileVisible = v;
		}
	}

	/**
	 * Set whether the tile represented by this object is visible.
	 */
	private void setSwitchVisible(boolean visible) {
		if (visible) {
			switchGroup.setWhichChild(Switch.CHILD_ALL);
		} else {
			switchGroup.setWhichChild(Switch.CHILD_NONE);
		}
	}

	/**
	 * Create scene graph elements for the given tile object and return them to
	 * the caller.
	 */
	private static Switch createGroup(Tile tile, TileSetLoader tileLoader)
			throws IOException {
		logger.debug("Creating tile scene graph elements.");

		/* Create the root switch group for the tile. */
		final Switch switchRoot = new Switch();
		// Capabilities must be set before the group is attached to a live scene.
		// ALLOW_SWITCH_WRITE is what lets setSwitchVisible flip children later.
		switchRoot.setCapability(Switch.ALLOW_CHILDREN_READ); // allow
																// reading children
		switchRoot.setCapability(Switch.ALLOW_SWITCH_WRITE); // allow flipping
		switchRoot.setWhichChild(Switch.CHILD_ALL); // initially all children
													// are visible

		/* Create the next transformation for tile position and scaling. */
		final Transform3D tileTransform = new Transform3D();
		// Tile positions are centred on grid column 14 and row 7, and each z level is stacked
		// 0.4211 higher. For example, x=16, y=7, z=1 translates to (0.7395, 0, 0.4211).
		final float xTrans = (tile.getX() - 14) * VisualPile.PILE_SCALE_WIDTH;
		final float yTrans = (tile.getY() - 7) * VisualPile.PILE_SCALE_HEIGHT;
		final float zTrans = tile.getZ() * VisualPile.PILE_SCALE_DEPTH;

		tileTransform.setTranslation(new Vector3f(xTrans, yTrans, zTrans));
		final TransformGroup tileRoot = new TransformGroup(tileTransform);
		// setScale rewrites this transform during fades, so write access is required.
		tileRoot.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE); // needed
																		// for
																		// animation
		switchRoot.addChild(tileRoot);

		/* Create the next part of the scene graph, representing the tile. */
		final Shape3D tileScene = tileLoader.getTileScene(tile.getValue());
		tileScene.setUserData(tile);

		tileRoot.addChild(tileScene);
		return switchRoot;
	}

	/**
	 * Set the material's emissive color for the tile represented by this
	 * visual tile. Emissive color defines the color the object gives off. In
	 * other words, even if this visual tile weren't illuminated by any
	 * light, it would still be visible. This is needed for selecting tiles,
	 * for example.
	 */
	private void setMaterialEmissiveColor(float r, float g, float b) {
		// This relies on the fixed layout built by createGroup: switch child 0 is the
		// TransformGroup, and its child 0 is the Shape3D.
		final Shape3D tileShape = (Shape3D) ((TransformGroup) switchGroup
				.getChild(0)).getChild(0);
		tileShape.getAppearance().getMaterial().setEmissiveColor(r, g, b);
	}

	private void getMaterialEmissiveColor(Color3f color3f) {
		final Shape3D tileShape = (Shape3D) ((TransformGroup) switchGroup
				.getChild(0)).getChild(0);
		tileShape.getAppearance().getMaterial().getEmissiveColor(color3f);
	}

	/**
	 * Set the material's ambient color for the tile represented by this
	 * visual tile. Ambient color defines the color of the object when not
	 * being illuminated by any external source.
	 */
	private void setMaterialAmbientColor(float r, float g, float b) {
		final Shape3D tileShape = (Shape3D) ((TransformGroup) switchGroup
				.getChild(0)).getChild(0);
		tileShape.getAppearance().getMaterial().setAmbientColor(r, g, b);
	}

	private void getMaterialAmbientColor(Color3f color3f) {
		final Shape3D tileShape = (Shape3D) ((TransformGroup) switchGroup
				.getChild(0)).getChild(0);
		tileShape.getAppearance().getMaterial().getAmbientColor(color3f);
	}

	/**
	 * Set the scaling transformation of this tile transform, always keeping the
	 * center the same. This allows for a shrink or an expand effect of the tile
	 * in the 3D scene depending on the given value.
	 */
	void setScale(float scale) {
		final Transform3D tileTransform = new Transform3D();
		((TransformGroup) switchGroup.getChild(0)).getTransform(tileTransform);
		tileTransform.setScale(scale);
		((TransformGroup) switchGroup.getChild(0)).setTransform(tileTransform);
	}

	/**
	 * Convenience method for sleeping in any of the internal effect threads of
	 * this class.
	 */
	private static void threadSleep() {
		try {
			// An interrupt does not stop an effect. The loop simply goes on with its next step.
			Thread.sleep(EFFECT_THREAD_SLEEP_TIME);
		} catch (final InterruptedException e) {
			logger.warn("Interrupted sleep.", e);
		}
	}

	/**
	 * Thread that is responsible for showing the fade-out or fade-in of a tile
	 * whenever a match has occurred, or when the user wishes to remove a match.
	 * Fading operations are stable in the sense that if fade-out is requested
	 * and quickly aborted up to the point where it has fully reappeared again,
	 * another fade-out may be started again without any problems. This is true
	 * in the other direction as well.
	 */
	private class FadeThread extends Thread {

		public static final int FADE_OUT = 0;
		public static final int FADE_IN = 1;

		private static final long EFFECT_DURATION = 400; // in millis
		private static final long ACCELERATION_DURATION = 200; // in millis

		private final int fadeEffect;

		public FadeThread(int e) {
			// Only the two constants are accepted. Any other value fails here rather than silently
			// fading in.
			if (e != FADE_OUT && e != FADE_IN) {
				throw new IllegalArgumentException(
						"Illegal fade effect specified.");
			}
			fadeEffect = e;
		}

		@Override
		public void run() {

			if (fadeEffect == FADE_OUT) {

				logger.trace("Starting to fade tile out.");
				fireVisualTileChanged(VisualTileChangeListener.VisualTileChange.START_INACTIVE);

				/*
				 * Clear the sound clip for re-use, and start it, if sound is
				 * enabled in the preferences.
				 */
				try {
					// If the preference cannot be read here, the error is logged and no sound
					// plays.
					if (Preferences.getPreferences().getBoolean(PreferencesKeys.SOUND_ENABLED)) {
						tileRemovalClip.stop();
						tileRemovalClip.setFramePosition(0);
						tileRemovalClip.start();
					}
				} catch (Exception ex) {
					logger.error("Cannot determine sound preferences or play sound.",
							ex);
				}

				// Run one decreasing pass of 400 ms with 200 ms ramps, so alpha goes from 1 to 0
				// and the tile shrinks to nothing.
				final Alpha fadeOutAlpha = new Alpha(1,
						Alpha.DECREASING_ENABLE, 0, 0, 0, 0, 0, EFFECT_DURATION,
						ACCELERATION_DURATION, 0);
				// Alpha time is counted from now, so the pass begins at full size rather than
				// partway through.
				fadeOutAlpha.setStartTime(System.currentTimeMillis());

				while (!tile.isActive() && !fadeOutAlpha.finished()) {
					setScale(fadeOutAlpha.value());
					threadSleep();
				}

				// The loop may end between samples, so snap to exactly 0 before hiding the switch.
				// A tile made active again meanwhile is left to its fade-in, which shows it; the
				// lock keeps that fade-in from starting between the check and the hiding.
				synchronized (VisualTile.this) {
					if (!tile.isActive()) {
						setScale(0.0f);
						setSwitchVisible(false);
					}
				}
				fireVisualTileChanged(VisualTileChangeListener.VisualTileChange.FINISH_INACTIVE);
				logger.trace("Finished fading tile out.");
			} else { // fadeIn
				logger.trace("Starting to fade tile in.");
				fireVisualTileChanged(VisualTileChangeListener.VisualTileChange.START_ACTIVE);

				/*
				 * Clear the sound clip for re-use, and start it if sound is
				 * enabled in the preferences.
				 */
				tileRemovalClip.stop();
				tileRemovalClip.setFramePosition(0);

				boolean soundEnabled = false;
				try {
					soundEnabled = Preferences.getPreferences().getBoolean(PreferencesKeys.SOUND_ENABLED);
				} catch (Exception ex) {
					logger.error("Cannot determine sound preferences, defaulting"
							+ " to no sound.", ex);
				}

				if (soundEnabled) {
					tileRemovalClip.start();
				}

				// Run one increasing pass of 400 ms with 200 ms ramps, growing the tile from 0 to
				// full size.
				final Alpha fadeInAlpha = new Alpha(1, Alpha.INCREASING_ENABLE,
						0, 0, EFFECT_DURATION, ACCELERATION_DURATION, 0, 0, 0,
						0);

				// Show the switch before growing, because the tile may still be at scale 0 from an
				// earlier fade-out.
				setSwitchVisible(true);
				fadeInAlpha.setStartTime(System.currentTimeMillis());

				while (tile.isActive() && !fadeInAlpha.finished()) {
					setScale(fadeInAlpha.value());
					threadSleep();
				}

				// Snap to full size, since the loop may stop short of 1.
				setScale(1.0f);
				fireVisualTileChanged(VisualTileChangeListener.VisualTileChange.FINISH_ACTIVE);
				logger.trace("Finished fading tile in.");
			}
		}
	}

	/**
	 * Thread that is responsible for a hint operation to occur graphically for
	 * a tile. Hint threads automatically un-hint the tile when they are
	 * finished, and effectively time-out as well after a fixed number of
	 * pulses.
	 */
	private class HintPulseThread extends Thread {

		public HintPulseThread() {
		}

		@Override
		public void run() {
			logger.trace("Starting hint effect of tile.");

			/*
			 * Pulse the material's emissive and ambient colors to show that
			 * this tile is hinted visually.
			 */
			final Alpha hintPulseAlpha = new Alpha(2, Alpha.DECREASING_ENABLE
					| Alpha.INCREASING_ENABLE, 0, 0, 500, 250, 0, 500, 250, 0);
			hintPulseAlpha.setStartTime(System.currentTimeMillis());

			// Stop once the tile is selected, so the selection pulse alone drives the material.
			while (tile.isHinted() && !hintPulseAlpha.finished()
					&& !tile.isSelected()) {
				// Linear blend from the original to the hint colour. For example, a1=0.5, original
				// 0.0 and hint 0.8 give 0.4.
				final float a1 = hintPulseAlpha.value();
				final float r = a1
						* (hintedTileEmissiveColor.x - originalEmissiveColor.x)
						+ originalEmissiveColor.x;
				final float g = a1
						* (hintedTileEmissiveColor.y - originalEmissiveColor.y)
						+ originalEmissiveColor.y;
				final float b = a1
						* (hintedTileEmissiveColor.z - originalEmissiveColor.z)
						+ originalEmissiveColor.z;
				setMaterialEmissiveColor(r, g, b);

				/*
				 * Darken the ambient color in step with the pulsating
				 * effect.
				 */
				final float a0 = 1.0f - a1;
				setMaterialAmbientColor(a0 * originalAmbientColor.x, a0
						* originalAmbientColor.y, a0 * originalAmbientColor.z);
				threadSleep();
			}

			logger.trace("Ending hint effect of tile, and resetting tile " + "to be unhinted.");
			setMaterialEmissiveColor(originalEmissiveColor.x,
					originalEmissiveColor.y, originalEmissiveColor.z);
			setMaterialAmbientColor(originalAmbientColor.x,
					originalAmbientColor.y, originalAmbientColor.z);
			// Clear the hint in the model whichever way the loop ended, including timeout or
			// selection.
			tile.setHinted(false);
		}
	}

	/**
	 * Thread that is responsible for a selection operation to occur graphically
	 * for the tile. Selection mainly holds when the user has clicked on a tile
	 * to show that a click has occurred.
	 */
	private class SelectionPulseThread extends Thread {

		public SelectionPulseThread() {
		}

		@Override
		public void run() {
			logger.trace("Starting selection effect of tile.");

			/*
			 * Pulse the material's emissive and ambient colors to show that
			 * this tile is selected visually.
			 */
			final Alpha selectionPulseAlpha = new Alpha(-1,
					Alpha.DECREASING_ENABLE | Alpha.INCREASING_ENABLE, 0,
					0, 500, 250, 0, 500, 250, 0);
			selectionPulseAlpha.setStartTime(System.currentTimeMillis());

			while (tile.isSelected()) {
				final float a1 = selectionPulseAlpha.value();
				final float r = a1
						* (selectedTileEmissiveColor.x - originalEmissiveColor.x)
						+ originalEmissiveColor.x;
				final float g = a1
						* (selectedTileEmissiveColor.y - originalEmissiveColor.y)
						+ originalEmissiveColor.y;
				final float b = a1
						* (selectedTileEmissiveColor.z - originalEmissiveColor.z)
						+ originalEmissiveColor.z;
				setMaterialEmissiveColor(r, g, b);

				/*
				 * Darken the ambient color in step with the pulsating
				 * effect.
				 */
				final float a0 = 1.0f - a1;
				setMaterialAmbientColor(a0 * originalAmbientColor.x, a0
						* originalAmbientColor.y, a0 * originalAmbientColor.z);
				threadSleep();
			}

			logger.trace("Ending selection effect of tile.");
			setMaterialEmissiveColor(originalEmissiveColor.x,
					originalEmissiveColor.y, originalEmissiveColor.z);
			setMaterialAmbientColor(originalAmbientColor.x,
					originalAmbientColor.y, originalAmbientColor.z);
		}
	}
}
