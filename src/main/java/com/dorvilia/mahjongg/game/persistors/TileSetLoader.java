/*
 * Loads a tileset stored in the directory named by the path plus ".tileset": tile images, the tile
 * model, colors, the background image and sounds. The constructor starts caching threads that
 * decode each tile's image into a mipmap chain and put it in imageCache, notifying waiters.
 * getTileScene loads the model on first use, then blocks on imageCache until its tile's entry
 * appears and applies those mipmaps to a deep clone of the model's appearance. Properties,
 * background and sound clips are read on first request and then kept in fields.
 */
package com.dorvilia.mahjongg.game.persistors;

import com.dorvilia.mahjongg.game.tile.Tile.TileValue;
import com.sun.j3d.loaders.Scene;
import com.sun.j3d.utils.image.TextureLoader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.media.j3d.Appearance;
import javax.media.j3d.Geometry;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Material;
import javax.media.j3d.RenderingAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Texture;
import javax.media.j3d.Texture2D;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.vecmath.Color3f;

import org.apache.log4j.Logger;
import org.jdesktop.j3d.loaders.vrml97.VrmlLoader;

/**
 * Loads and manages the tile art.  Returns copies of the appearance and texture such that tiles can be individually selected / highlighted.
 */

public class TileSetLoader {
    protected static final Logger logger = Logger.getLogger(TileSetLoader.class.getName());

    private static final String IMAGE_SUFFIX = ".PNG";
    private static final int HASHMAP_INITIAL_CAPACITY = 42;

    private static final String TILE_OBJECT = "TILE.WRL";
    private static final String VRML_OBJECT_NAME = "Tile";

    private static final String BACKGROUND = "BACKGROUND";
    private static final int BACKGROUND_IMAGE_WIDTH = 512;
    private static final int BACKGROUND_IMAGE_HEIGHT = 512;

    private static final int IMAGE_SIZE = 256;
    /**
     * Number of mipmap levels for a 256-pixel square: log2(256) + 1 = 9, i.e. sizes 256, 128, ...
     * down to 1.
     */
    private static final int IMAGE_MIPMAPS = (int)(Math.log(IMAGE_SIZE) / Math.log(2)) + 1;

    private static final String TILESET_EXTENSION = ".tileset";

    private static final String TILE_REMOVAL_SOUND = "TILE_REMOVAL";
    private static final String END_GAME_SOUND = "END_GAME";
    private static final String SOUND_SUFFIX = ".WAV";

    private static final String TILESET_PROPERTIES = "TILESET.PROPERTIES";
    private static final String SELECTED_TILE_EMISSIVE_RED_PROPERTY = "tile.selected.emissive.red";
    private static final String SELECTED_TILE_EMISSIVE_GREEN_PROPERTY = "tile.selected.emissive.green";
    private static final String SELECTED_TILE_EMISSIVE_BLUE_PROPERTY = "tile.selected.emissive.blue";
    private static final String HINT_TILE_EMISSIVE_RED_PROPERTY = "tile.hint.emissive.red";
    private static final String HINT_TILE_EMISSIVE_GREEN_PROPERTY = "tile.hint.emissive.green";
    private static final String HINT_TILE_EMISSIVE_BLUE_PROPERTY = "tile.hint.emissive.blue";
    private static final String ODD_AMBIENT_DELTA_RED_PROPERTY = "tile.odd.ambient.delta.red";
    private static final String ODD_AMBIENT_DELTA_GREEN_PROPERTY = "tile.odd.ambient.delta.green";
    private static final String ODD_AMBIENT_DELTA_BLUE_PROPERTY = "tile.odd.ambient.delta.blue";
    private static final String EVEN_AMBIENT_DELTA_RED_PROPERTY = "tile.even.ambient.delta.red";
    private static final String EVEN_AMBIENT_DELTA_GREEN_PROPERTY = "tile.even.ambient.delta.green";
    private static final String EVEN_AMBIENT_DELTA_BLUE_PROPERTY = "tile.even.ambient.delta.blue";

    /**
     * Tile values are split into consecutive groups of this size, one caching thread per group;
     * with 10 values that gives groups of 7 and 3 and two threads.
     */
    private static final int TILES_PER_THREAD = 7;

    /**
     * Shared between the caching threads and getTileScene, guarded by synchronizing on the map
     * itself, which is also the monitor for wait/notifyAll. A key mapped to null marks a tile
     * whose images failed to load.
     */
    private final HashMap<TileValue,ImageComponent2D[]> imageCache = new HashMap<TileValue,ImageComponent2D[]>(HASHMAP_INITIAL_CAPACITY);

    /**
     * Read lazily by the first color getter called and then shared by all four.
     */
    private Properties properties = null;
    /**
     * Stays null until loadAndInitModel succeeds; it and cachedAppearance are assigned together at
     * the end of that method.
     */
    private Geometry[] cachedGeometries = null;
    private Appearance cachedAppearance;
    private String pathName;
    private ImageComponent2D background = null;
    private Clip tileRemovalSound = null;
    private Clip endGameSound = null;

    public TileSetLoader(final String pathName) {
	this.pathName = pathName;

        // Load the mipmaps of each group of tiles in a separate thread.
        TileValue[] tileValues = TileValue.values();
        // Thread count is the ceiling of values / 7, e.g. 10 values give ceil(1.43) = 2.
        logger.debug("Starting " + (int)Math.ceil(tileValues.length / (double)TILES_PER_THREAD) + " tile caching threads.");
        List<TileValue> threadValues = null;
	// A new list is begun at each index that is a multiple of 7, and a thread is started once the
	// list holds its seventh value (index % 7 == 6).
	for(int i = 0; i < tileValues.length; i++) {
            if (i % TILES_PER_THREAD == 0) {
                threadValues = new LinkedList<TileValue>();
            }
            threadValues.add(tileValues[i]);

            if (i % TILES_PER_THREAD == TILES_PER_THREAD - 1) {
                new TileSetCacheThread(threadValues).start();
            }
        }
        // Covers the final group when it has fewer than seven values, e.g. with 10 values indices
        // 7 to 9 sit in a list the loop never started.
        if (threadValues.size() > 0) {
            new TileSetCacheThread(threadValues).start();
        }
    }

    /**
     * Lists the tilesets in the specified directory.
     */

    public static String[] listTileSets(final String path) throws IOException {
	logger.info("Listing layouts from " + path + ".");

	// Accepts only entries that are directories and whose names end in ".tileset"; plain files
	// with that suffix are skipped.
	FilenameFilter filenameFilter = new FilenameFilter() {
		public boolean accept(File directory, String fileName) {
		    File file = new File(directory + File.separator + fileName);
		    return (file.isDirectory() && fileName.endsWith(TILESET_EXTENSION));
		}
	    };
	// listFiles returns null when the path is not a directory or cannot be read, which is turned
	// into an IOException.
	File[] files = new File(path).listFiles(filenameFilter);
	if (files == null) {
	    throw new IOException("Cannot list tile sets in " + path + ".");
	}

	String[] names = new String[files.length];
	for (int i = 0; i < files.length; i++) {
	    // Drops the extension so callers get the name to pass to the constructor, e.g.
	    // "classic.tileset" becomes "classic".
	    names[i] = files[i].getName().substring(0, files[i].getName().length() - TILESET_EXTENSION.length());
	}

	return names;
    }

    private static Properties loadProperties(final String path) throws IOException {
	logger.trace("Loading tileset properties from " + path + ".");
	Properties properties = new Properties();
	FileInputStream inputStream = new FileInputStream(path);
	properties.load(inputStream);
	inputStream.close();
	return properties;
    }

    /**
     * Returns the color to use selected tiles.
     */

    public Color3f getSelectedTileEmissiveColor() throws IOException {
	if (properties == null) {
	    // The file name is lowercased, e.g. pathName "tiles/classic" reads
	    // "tiles/classic.tileset/tileset.properties".
	    properties = loadProperties(pathName + TILESET_EXTENSION + File.separator + TILESET_PROPERTIES.toLowerCase());
	}

	// With a null default, a missing key passes null to Float.parseFloat, which throws
	// NullPointerException rather than IOException; a malformed value throws
	// NumberFormatException.
	float red = Float.parseFloat(properties.getProperty(SELECTED_TILE_EMISSIVE_RED_PROPERTY, null));
	float green = Float.parseFloat(properties.getProperty(SELECTED_TILE_EMISSIVE_GREEN_PROPERTY, null));
	float blue = Float.parseFloat(properties.getProperty(SELECTED_TILE_EMISSIVE_BLUE_PROPERTY, null));

	return new Color3f(red, green, blue);
    }

    /**
     * Returns the color to use hinted tiles.
     */

    public Color3f getHintedTileEmissiveColor() throws IOException {
	if (properties == null) {
	    properties = loadProperties(pathName + TILESET_EXTENSION + File.separator + TILESET_PROPERTIES.toLowerCase());
	}

	// Same lookup and parsing rules as the selected-tile color, using the hint keys.
	float red = Float.parseFloat(properties.getProperty(HINT_TILE_EMISSIVE_RED_PROPERTY, null));
	float green = Float.parseFloat(properties.getProperty(HINT_TILE_EMISSIVE_GREEN_PROPERTY, null));
	float blue = Float.parseFloat(properties.getProperty(HINT_TILE_EMISSIVE_BLUE_PROPERTY, null));

	return new Color3f(red, green, blue);
    }

    /**
     * Returns the tileset color adjustment for odd layered tiles.
     */

    public Color3f getOddAmbientDeltaColor() throws IOException {
	if (properties == null) {
	    properties = loadProperties(pathName + TILESET_EXTENSION + File.separator + TILESET_PROPERTIES.toLowerCase());
	}

	// Same lookup and parsing rules, using the odd-layer delta keys.
	float red = Float.parseFloat(properties.getProperty(ODD_AMBIENT_DELTA_RED_PROPERTY, null));
	float green = Float.parseFloat(properties.getProperty(ODD_AMBIENT_DELTA_GREEN_PROPERTY, null));
	float blue = Float.parseFloat(properties.getProperty(ODD_AMBIENT_DELTA_BLUE_PROPERTY, null));

	return new Color3f(red, green, blue);
    }

    /**
     * Returns the tileset color adjustment for even layered tiles.
     */

    public Color3f getEvenAmbientDeltaColor() throws IOException {
	if (properties == null) {
	    properties = loadProperties(pathName + TILESET_EXTENSION + File.separator + TILESET_PROPERTIES.toLowerCase());
	}

	// Same lookup and parsing rules, using the even-layer delta keys.
	float red = Float.parseFloat(properties.getProperty(EVEN_AMBIENT_DELTA_RED_PROPERTY, null));
	float green = Float.parseFloat(properties.getProperty(EVEN_AMBIENT_DELTA_GREEN_PROPERTY, null));
	float blue = Float.parseFloat(properties.getProperty(EVEN_AMBIENT_DELTA_BLUE_PROPERTY, null));

	return new Color3f(red, green, blue);
    }

    private void loadAndInitModel(String pathName) throws IOException {
	// The model file is "tile.wrl" inside the tileset directory.
	String fileName = pathName + TILESET_EXTENSION + File.separator + TILE_OBJECT.toLowerCase();
	logger.debug("Loading and initializing model at " + pathName + ".");
	try { 
	    VrmlLoader loader = new VrmlLoader();
	    Scene data = loader.load(fileName);
	    Hashtable objectsTable = data.getNamedObjects();
	    // The VRML scene must name an object "Tile" that is a TransformGroup whose first child is
	    // a Shape3D; any other layout throws a cast or null error, which the catch below turns
	    // into an IOException.
	    TransformGroup namedObject = (TransformGroup)objectsTable.get(VRML_OBJECT_NAME);
	    Shape3D object = (Shape3D)namedObject.getChild(0);

	    Geometry[] geometries = new Geometry[object.numGeometries()]; 
	    for(int i = 0; i < object.numGeometries(); i++) {
		geometries[i] = object.getGeometry(i); 
	    }

	    Appearance appearance = object.getAppearance();
	    // The texture is created without images; each tile's clone gets its own 9-level chain in
	    // getTileScene, which must match this 256 x 256 multi-level format.
	    Texture2D rgbTexture = new Texture2D(Texture2D.MULTI_LEVEL_MIPMAP, Texture2D.RGBA, IMAGE_SIZE, IMAGE_SIZE);
	    rgbTexture.setMagFilter(Texture2D.NICEST);
	    rgbTexture.setMinFilter(Texture2D.NICEST);
	    appearance.setTexture(rgbTexture);

	    TextureAttributes textureAttributes = appearance.getTextureAttributes();
	    // MODULATE multiplies the texture by the lit material color, so changes to the material
	    // show through the tile art.
	    textureAttributes.setTextureMode(TextureAttributes.MODULATE);
	    textureAttributes.setPerspectiveCorrectionMode(TextureAttributes.NICEST);
	    appearance.setTextureAttributes(textureAttributes);

	    Material material = appearance.getMaterial();
	    // Lets the material's colors be changed after the shape is live, which each clone
	    // inherits.
	    material.setCapability(Material.ALLOW_COMPONENT_WRITE);
	    appearance.setMaterial(material);

	    TransparencyAttributes transparencyAttributes = new TransparencyAttributes();
	    // Lets transparency mode and value be changed on live tiles.
	    transparencyAttributes.setCapability(TransparencyAttributes.ALLOW_MODE_WRITE);
	    transparencyAttributes.setCapability(TransparencyAttributes.ALLOW_VALUE_WRITE);
	    textureAttributes.setTextureMode(TextureAttributes.MODULATE);
	    appearance.setTransparencyAttributes(transparencyAttributes);

	    RenderingAttributes renderingAttributes = new RenderingAttributes();
	    renderingAttributes.setDepthBufferWriteEnable(true);
	    appearance.setRenderingAttributes(renderingAttributes);

	    // Assigned only after every step has succeeded, so a failure leaves cachedGeometries null
	    // and the next getTileScene call tries loading again.
	    cachedGeometries = geometries;
	    cachedAppearance = appearance;
	} catch(Exception exception) { 
	    logger.error("Unable to load and initialize model.", exception);
	    // The original exception reaches only the log; the thrown IOException carries just the
	    // message.
	    throw new IOException("Unable to load and initalize model.");
	}
    }

    /**
     * Builds one tile shape: first call loads the model, then waits for this tile's mipmaps from
     * the caching threads.
     */
    public Shape3D getTileScene(final TileValue tileValue) throws IOException {
	if (cachedGeometries == null) {
	    loadAndInitModel(pathName);
	}

	// A deep clone gives each tile its own appearance, material and texture, so setting images or
	// colors on one tile leaves the others untouched.
	Appearance appearance = (Appearance)cachedAppearance.cloneNodeComponent(true);

        synchronized(imageCache) {
            // Every put calls notifyAll, waking all waiters whatever tile was stored, so each
            // waiter rechecks its own key in a loop.
            while (!imageCache.containsKey(tileValue)) {
                logger.debug("Tile image not available yet.  Waiting for caching threads.");
                try {
                    // An interrupt is ignored and the loop goes back to waiting.
                    imageCache.wait();
                } catch (InterruptedException exception) {
                }
            }

            // A caching thread that could not load the images stores null for the value.
            if (imageCache.get(tileValue) == null) {
                throw new IOException("Cannot load the image of tile " + tileValue + ".");
            }

            // The array holds the 9 levels built by loadImageMipmaps, matching the texture's level
            // count.
            appearance.getTexture().setImages(imageCache.get(tileValue));
        }
	// Only the model's first geometry is used for the tile shape.
	return new Shape3D(cachedGeometries[0], appearance);
    }

    /**
     * Creates a new texture from the background image.
     */

    public Texture2D getBackground() throws IOException {
	// The decoded image is kept, but each call wraps it in a new texture object.
	if (background == null) {
            background = loadImage(pathName + TILESET_EXTENSION + File.separator + (BACKGROUND + IMAGE_SUFFIX).toLowerCase());
        }
	// A single 512 x 512 level; WRAP repeats the image when texture coordinates go outside 0 to 1.
	Texture2D backgroundTexture = new Texture2D(Texture.BASE_LEVEL, Texture.RGBA, BACKGROUND_IMAGE_WIDTH, BACKGROUND_IMAGE_HEIGHT);
	backgroundTexture.setImage(0, background);
	backgroundTexture.setMagFilter(Texture.NICEST);
	backgroundTexture.setMinFilter(Texture.NICEST);
	backgroundTexture.setBoundaryModeS(Texture.WRAP);
	backgroundTexture.setBoundaryModeT(Texture.WRAP);
	return backgroundTexture;
    }

    /**
     * Gets the tile removal sound, loading it on first use.
     */

    public Clip getTileRemovalClip() throws IOException {
	// Loaded once, so every call returns the same Clip instance.
	if (tileRemovalSound == null) {
	    tileRemovalSound = loadAudioClip(TILE_REMOVAL_SOUND);
        }
	return tileRemovalSound;
    }

    /**
     * Gets the end of game sound, loading it on first use.
     */

    public Clip getEndGameClip() throws IOException {
	if (endGameSound == null) {
	    endGameSound = loadAudioClip(END_GAME_SOUND);
        }
	return endGameSound;
    }

    private Clip loadAudioClip(final String clipName) throws IOException {
	AudioInputStream inputStream = null;
	try {
	    // The file name is lowercased, e.g. "TILE_REMOVAL" reads "tile_removal.wav".
	    inputStream = AudioSystem.getAudioInputStream(new File(pathName + TILESET_EXTENSION + File.separator + (clipName + SOUND_SUFFIX).toLowerCase()));
	    // Asks the audio system for a Clip line matching the stream's format; open loads the audio
	    // data into the clip before the stream is closed in finally.
	    Clip clip = (Clip)AudioSystem.getLine(new DataLine.Info(Clip.class, inputStream.getFormat()));
	    clip.open(inputStream);
	    return clip;
	} catch (Exception exception) {
	    logger.error("Unable to load and initialize sound: " + clipName + SOUND_SUFFIX + ".", exception);
	    throw new IOException("Unable to load and initialize sound: " + clipName + SOUND_SUFFIX + ".");
	} finally {
	    // Runs on success and failure alike, closing the stream if it was opened.
	    if (inputStream != null) {
		inputStream.close();
	    }
	}
    }

    /**
     * Generates the image mipmaps (power of 2 subsampling)--from which the appropriate mipmap is determined based on the scale of the model.
     */

    private static ImageComponent2D[] loadImageMipmaps(final String pathName, final TileValue tileValue) throws IOException {
	// The image file is the tile value's string form plus ".png", lowercased.
	String fileName = pathName + TILESET_EXTENSION + File.separator + (tileValue + IMAGE_SUFFIX).toLowerCase();
	logger.debug("Loading image from " + fileName + ".");
	BufferedImage bufferedImage = ImageIO.read(new File(fileName));
	// ImageIO.read returns null when no registered reader can decode the file.
	if (bufferedImage == null) {
	    throw new IOException("Cannot find an image decoder for " + fileName + ".");
	}

	TextureLoader textureLoader = new TextureLoader(bufferedImage);

	ImageComponent2D[] mipmaps = new ImageComponent2D[IMAGE_MIPMAPS];
        int size = IMAGE_SIZE;
	// Level 0 is the loaded image; each later level halves the size, so i = 1 gives 128 and i = 8
	// gives 1.
	mipmaps[0] = textureLoader.getImage();
        for(int i = 1; i < mipmaps.length; i++) {
            size /= 2;
            mipmaps[i] = textureLoader.getScaledImage(size,size);
        }
	return mipmaps;
    }

    /**
     * Loads a single image--this is used only for the background.
     */

    private static ImageComponent2D loadImage(final String fileName) throws IOException {
	logger.debug("Loading image from " + fileName + ".");
	// Same null check as for tile images.
	BufferedImage bufferedImage = ImageIO.read(new File(fileName));
        if (bufferedImage == null) {
            throw new IOException("Cannot find an image decoder for " + fileName + ".");
        }
	return new TextureLoader(bufferedImage).getImage();
    }

    /**
     * Caches the image mipmaps of a group of tiles in its own thread, such that the groups can be cached in parallel.
     */

    private final class TileSetCacheThread extends Thread {
        /**
         * Each thread gets its own list of tile values to load.
         */
        private final List<TileValue> values;

        public TileSetCacheThread(final List<TileValue> values) {
            this.values = values;
        }

        public void run() {
            logger.trace("Loading mipmaps for " + values.size() + " tiles.");
            for (TileValue value : values) {
                try {
                    // Decoding happens outside the lock so groups load in parallel; only the put
                    // and notify hold it.
                    ImageComponent2D[] mipmaps = loadImageMipmaps(pathName, value);
                    synchronized(imageCache) {
                        imageCache.put(value, mipmaps);
                        imageCache.notifyAll();
                    }
                } catch(Exception exception) {
                    logger.error("Cannot cache mipmaps for tile " + value + ".", exception);
                    // Stored as null, so that getTileScene stops waiting and reports the failure.
                    synchronized(imageCache) {
                        imageCache.put(value, null);
                        imageCache.notifyAll();
                    }
                }
            }
            logger.debug("Tile caching thread finished and shutting down.");
        }
    }
}
