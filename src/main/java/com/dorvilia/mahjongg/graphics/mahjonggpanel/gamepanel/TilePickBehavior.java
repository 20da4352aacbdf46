package com.dorvilia.mahjongg.graphics.mahjonggpanel.gamepanel;

import com.dorvilia.mahjongg.game.tile.Tile;
import com.sun.j3d.utils.picking.PickCanvas;
import com.sun.j3d.utils.picking.PickResult;
import com.sun.j3d.utils.picking.PickTool;

import java.awt.AWTEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.media.j3d.Behavior;
import javax.media.j3d.Bounds;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.Shape3D;
import javax.media.j3d.WakeupCriterion;
import javax.media.j3d.WakeupOnAWTEvent;

import org.apache.log4j.Logger;

/**
 * This class is used to capture mouse click events to determine if a tile has been selected.
 */
class TilePickBehavior extends Behavior {
    protected static final Logger logger = Logger.getLogger(TilePickBehavior.class.getName());

    /**
     * Acts on press, not click, and any mouse button counts.
     */
    private static final int MOUSE_EVENT = MouseEvent.MOUSE_PRESSED;
    /**
     * GEOMETRY mode with zero tolerance counts only rays that hit a shape's actual geometry, not
     * its bounds.
     */
    private static final float PICK_TOLERANCE = 0f;

    private final PickCanvas pickCanvas;

    /**
     * Constructor
     *
     * @param branchGroup used to find the location of the tile in the scene graph.
     * @param canvas3D used for screen-to-3D conversions.
     * @param bounds the scheduling bounds of this behavior.
     */
    public TilePickBehavior(BranchGroup branchGroup, Canvas3D canvas3D, Bounds bounds) {
        super();

        setSchedulingBounds(bounds);

        // Rooted at the scene group, so picking covers content added after construction.
        pickCanvas = new PickCanvas(canvas3D, branchGroup);
        pickCanvas.setMode(PickTool.GEOMETRY);
        pickCanvas.setTolerance(PICK_TOLERANCE);
    }

    /*
     * (non-Javadoc)
     * @see javax.media.j3d.Behavior#initialize()
     */
    public void initialize() {
        // Wake up when triggered.
        wakeupOn(new WakeupOnAWTEvent(MOUSE_EVENT));
    }

    /*
     * (non-Javadoc)
     * @see javax.media.j3d.Behavior#processStimulus(java.util.Enumeration)
     */
    @SuppressWarnings("rawtypes")
    public void processStimulus(Enumeration enumeration) {
        logger.trace("A mouse event occurred.");

        // Go through the enumeration for mouse pressed events.
        while (enumeration.hasMoreElements()) {
            WakeupCriterion criterion = (WakeupCriterion) enumeration.nextElement();

            if (criterion instanceof WakeupOnAWTEvent) {
                AWTEvent[] events = ((WakeupOnAWTEvent) criterion).getAWTEvent();

                for (int i = 0; i < events.length; i++) {
                    if (events[i].getID() == MOUSE_EVENT) {
                        pickCanvas.setShapeLocation((MouseEvent) events[i]);

                        // Null when the ray hits nothing; presses on empty space do nothing.
                        if (pickCanvas.pickClosest() != null) {
                            Shape3D shape = (Shape3D) pickCanvas.pickClosest().getNode(PickResult.SHAPE3D);

                            // Only shapes carrying a Tile as user data react. The tabletop and
                            // other shapes are logged and skipped.
                            if (shape.getUserData() != null && shape.getUserData() instanceof Tile) {
                                Tile tile = (Tile) shape.getUserData();

                                logger.trace("Tile target of mouse event: " + tile + ".");

                                // Each press toggles, so pressing the same tile twice deselects
                                // it.
                                tile.setSelected(!tile.isSelected());
                            } else {
                                logger.trace("User clicked on something that was not identified as a tile.");
                            }
                        }
                    }
                }
            }
        }

        // Continue waking up when the mouse is pressed.
        wakeupOn(new WakeupOnAWTEvent(MOUSE_EVENT));
    }
}
