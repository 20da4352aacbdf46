package com.dorvilia.mahjongg.graphics.mahjonggpanel.gamepanel;

import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.BorderLayout;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.GraphicsConfigTemplate3D;
import javax.media.j3d.Transform3D;
import javax.swing.JPanel;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import org.apache.log4j.Logger;

/**
 * This panel serves as the base canvas for a java3d graphics implementation.  It is intended to be added to a user
 * interface.
 */
public class GamePanel extends JPanel implements ViewRotator {
    protected static final Logger logger = Logger.getLogger(GamePanel.class.getName());

    // Constants
    private static final Color3f COLOR_WHITE = new Color3f(0.75f, 0.75f, 0.75f);
    /**
     * Points right, down and away from the camera, so the directional light falls from the upper
     * left front.
     */
    private static final Vector3f LIGHT_VECTOR = new Vector3f(10.0f, -10.0f, -10.0f);
    /**
     * The camera sits on the positive z axis facing the origin; rotateView orbits it around
     * CAMERA_VIEW_TARGET at this distance.
     */
    private static final Point3d DEFAULT_CAMERA_POSITION = new Point3d(0.0, -0.0, 17.686199605464935);
    private static final Vector3d CAMERA_UP_VECTOR = new Vector3d(0.0, 1.0, 0.0);
    public static final Point3d CAMERA_VIEW_TARGET = new Point3d(0.0, 0.0, 0.0);
    public static final double BOUNDING_SPHERE_SIZE = 10.0;
    /**
     * One shared sphere of radius 10 around the view target bounds both lights and both behaviors;
     * anything outside it is not lit by them.
     */
    public static final BoundingSphere BOUNDING_SPHERE = new BoundingSphere(GamePanel.CAMERA_VIEW_TARGET, GamePanel.BOUNDING_SPHERE_SIZE);

    // Basic viewing objects
    private SimpleUniverse universe;
    private BranchGroup branchGroup;
    private Canvas3D canvas;
    private final Transform3D transform;
    private final Transform3D tempRotX;
    private final Transform3D tempRotY;

    // Miscellaneous
    private VisualPile pile;
    private VisualTabletop tabletop;

    /**
     * Constructor
     * Creates a 3D panel and renders a dynamically-created model on it.
     */
    public GamePanel() {
        super();

        logger.debug("Initializing graphics configuration.");

        setLayout(new BorderLayout());

        GraphicsConfiguration config;
        GraphicsConfigTemplate3D graphicsConfigTemplate;

        logger.trace("Creating a graphics template and determining the best graphics configuration.");

        graphicsConfigTemplate = new GraphicsConfigTemplate3D();

        // use best possible anti-aliasing, to remove jaggy edges
        graphicsConfigTemplate.setSceneAntialiasing(GraphicsConfigTemplate3D.PREFERRED);

        // Set up a configuration suited to the hardware
        config = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getBestConfiguration(graphicsConfigTemplate);

        logger.trace("Best graphics configuration: " + config + ".");

        logger.trace("Creating a 3D canvas with the graphics configuration.");

        // CANVAS AS AN OPENGL OBJECT
        canvas = new Canvas3D(config);

        add(BorderLayout.CENTER, canvas);

        // listen for key events
        canvas.setFocusable(true);

        logger.trace("Creating the 3D universe.");

        // Setup the universe, to hold branch graphs
        universe = new SimpleUniverse(canvas);

        // This will position the camera.

        // create three-dimensional rotational and transform objects
        transform = new Transform3D();
        // lookAt yields the world-to-eye matrix; inverting it gives the eye placement the view
        // platform expects. This base is never changed afterwards.
        transform.lookAt(DEFAULT_CAMERA_POSITION, CAMERA_VIEW_TARGET, CAMERA_UP_VECTOR);
        transform.invert();
        tempRotX = new Transform3D();
        tempRotY = new Transform3D();

        logger.trace("Creating basic scene graph objects.");

        // create the first world branch group (i.e. scene), and add it to the universe
        branchGroup = createSceneGraph(canvas, this);
        // This makes the group live, so only the capabilities set in createSceneGraph let setGame
        // and setTabletop change its children later.
        universe.addBranchGraph(branchGroup);

        // No pile yet.
        pile = null;

        // No tabletop yet.
        tabletop = null;
    }

    /**
     * This method is used to move the camera for the scene graph.
     *
     * @param x rotation value in the x axis.  This is in radians.
     * @param y rotation value in the y axis.  This is in radians.
     */
    public void rotateView(double x, double y) {
        // temporarily rotates the camera
        tempRotX.rotX(x);
        // Both rotations are rebuilt on each call and applied to the unchanged base, so x and y
        // are absolute angles, not increments, and (0, 0) restores the default camera. Multiplying
        // on the left turns the camera about the world origin.
        tempRotY.rotY(y);
        tempRotY.mul(transform);
        tempRotX.mul(tempRotY);
        universe.getViewingPlatform().getViewPlatformTransform().setTransform(tempRotX);
    }

    /**
     * Translate the specified tabletop to the scene.
     *
     * @param tabletop the tabletop to show in the scene.
     */
    public void setTabletop(VisualTabletop tabletop) {
        if (this.tabletop != null) {
            logger.trace("Removing old tabletop.");

            // The old tabletop is detached before the new one is attached; null only clears, and
            // passing the current one removes and re-adds it.
            branchGroup.removeChild(this.tabletop.getBranchGroup());
            this.tabletop = null;
        }

        if (tabletop != null) {
            logger.trace("Adding new tabletop.");

            branchGroup.addChild(tabletop.getBranchGroup());
            this.tabletop = tabletop;
        }
    }

    /**
     * Translate the specified pile to the scene.
     *
     * @param pile the pile to show in the scene.
     */
    public void setGame(VisualPile pile) {
        if (this.pile != null) {
            logger.trace("Removing old pile.");

            // Same replace rule as setTabletop; null clears the pile.
            branchGroup.removeChild(this.pile.getBranchGroup());
            this.pile = null;
        }

        if (pile != null) {
            logger.trace("Adding new pile.");

            branchGroup.addChild(pile.getBranchGroup());
            this.pile = pile;
        }
    }

    /**
     * Constructs a scene graph given a reference to the canvas and a location for rotations.
     *
     * @param canvas the canvas used for the 3D scene.
     * @param rotator the rotator object used for keyboard rotations.
     * @return a java3d branch group, which is a scene graph for this particular graphics.
     */
    private static BranchGroup createSceneGraph(Canvas3D canvas, ViewRotator rotator) {
        logger.debug("Initializing root scene graph.");

        // All capabilities must be set before the constructor adds this group to the universe,
        // because Java3D rejects capability changes on live nodes. The pick behavior gets this
        // root, so piles added later are pickable.
        BranchGroup group = new BranchGroup();

        // These capabilities allow children to be added to and removed from the branch.
        group.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
        group.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);

        // Set lighting.  Ambient is brightened, directional shines at an angle.
        AmbientLight ambientLight = new AmbientLight(true, COLOR_WHITE);
        // Color and scope capabilities let the lights be changed after the scene is live.
        ambientLight.setCapability(AmbientLight.ALLOW_COLOR_READ);
        ambientLight.setCapability(AmbientLight.ALLOW_COLOR_WRITE);
        ambientLight.setInfluencingBounds(BOUNDING_SPHERE);
        group.addChild(ambientLight);
        DirectionalLight directionalLight = new DirectionalLight(COLOR_WHITE, LIGHT_VECTOR);
        directionalLight.setCapability(DirectionalLight.ALLOW_COLOR_READ);
        directionalLight.setCapability(DirectionalLight.ALLOW_COLOR_WRITE);
        directionalLight.setCapability(DirectionalLight.ALLOW_SCOPE_READ);
        directionalLight.setCapability(DirectionalLight.ALLOW_SCOPE_WRITE);
        directionalLight.setInfluencingBounds(BOUNDING_SPHERE);
        group.addChild(directionalLight);

        // This captures mouse click events.
        group.addChild(new TilePickBehavior(group, canvas, BOUNDING_SPHERE));

        // This captures keyboard events.
        group.addChild(new KeyboardRotateBehavior(rotator, BOUNDING_SPHERE));

        return group;
    }
}
