/*
 * Stand-in for the VRML97 loader of Java 3D, which no package registry serves. It reads the part
 * of VRML97 that the tile set model (tile.wrl) uses: DEF names, Transform with children, Shape,
 * Appearance with Material and ImageTexture, IndexedFaceSet with Coordinate, coordIndex,
 * TextureCoordinate and texCoordIndex. Anything else is reported as malformed.
 */
package org.jdesktop.j3d.loaders.vrml97;

import com.sun.j3d.loaders.Scene;
import com.sun.j3d.loaders.SceneBase;
import com.sun.j3d.utils.geometry.GeometryInfo;
import com.sun.j3d.utils.geometry.NormalGenerator;
import com.sun.j3d.utils.image.TextureLoader;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.List;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Geometry;
import javax.media.j3d.Material;
import javax.media.j3d.Node;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Texture;
import javax.media.j3d.TextureAttributes;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;

public class VrmlLoader {

    private StreamTokenizer tokens;
    private File directory;
    private SceneBase scene;

    /**
     * Parses a VRML97 file and returns its scene; every DEF name maps to the object built for it.
     */
    public Scene load(String fileName) throws IOException {
        File file = new File(fileName);
        directory = file.getAbsoluteFile().getParentFile();
        scene = new SceneBase();
        BranchGroup root = new BranchGroup();
        Reader reader = new FileReader(file);
        try {
            tokens = new StreamTokenizer(reader);
            tokens.resetSyntax();
            tokens.wordChars(33, 255);
            tokens.whitespaceChars(0, 32);
            tokens.whitespaceChars(',', ',');
            tokens.ordinaryChars('[', '[');
            tokens.ordinaryChars(']', ']');
            tokens.ordinaryChars('{', '{');
            tokens.ordinaryChars('}', '}');
            tokens.quoteChar('"');
            tokens.commentChar('#');
            while (tokens.nextToken() != StreamTokenizer.TT_EOF) {
                tokens.pushBack();
                root.addChild(node(Node.class));
            }
        } finally {
            reader.close();
        }
        scene.setSceneGroup(root);
        return scene;
    }

    private <T> T node(Class<T> type) throws IOException {
        String name = null;
        String kind = word();
        if ("DEF".equals(kind)) {
            name = word();
            kind = word();
        }
        expect('{');
        Object result;
        if ("Transform".equals(kind)) {
            result = transform();
        } else if ("Shape".equals(kind)) {
            result = shape();
        } else if ("Appearance".equals(kind)) {
            result = appearance();
        } else if ("Material".equals(kind)) {
            result = material();
        } else if ("ImageTexture".equals(kind)) {
            result = imageTexture();
        } else if ("IndexedFaceSet".equals(kind)) {
            result = indexedFaceSet();
        } else if ("Coordinate".equals(kind) || "TextureCoordinate".equals(kind)) {
            String field = word();
            if (!"point".equals(field)) {
                throw error("Unknown field " + field + " in " + kind);
            }
            result = numbers();
            expect('}');
        } else {
            throw error("Unsupported node " + kind);
        }
        if (!type.isInstance(result)) {
            throw error(kind + " is not allowed here");
        }
        if (name != null) {
            scene.addNamedObject(name, result);
        }
        return type.cast(result);
    }

    /**
     * A VRML97 Transform applies translation, rotation, scale and center; here those fields raise
     * an error, so the TransformGroup keeps the identity transform.
     */
    private TransformGroup transform() throws IOException {
        TransformGroup group = new TransformGroup();
        for (String field = word(); field != null; field = word()) {
            if (!"children".equals(field)) {
                throw error("Unknown field " + field + " in Transform");
            }
            expect('[');
            while (tokens.nextToken() != ']') {
                tokens.pushBack();
                group.addChild(node(Node.class));
            }
        }
        return group;
    }

    private Shape3D shape() throws IOException {
        Shape3D shape = new Shape3D();
        for (String field = word(); field != null; field = word()) {
            if ("appearance".equals(field)) {
                shape.setAppearance(node(Appearance.class));
            } else if ("geometry".equals(field)) {
                shape.setGeometry(node(Geometry.class));
            } else {
                throw error("Unknown field " + field + " in Shape");
            }
        }
        return shape;
    }

    private Appearance appearance() throws IOException {
        Appearance appearance = new Appearance();
        for (String field = word(); field != null; field = word()) {
            if ("material".equals(field)) {
                appearance.setMaterial(node(Material.class));
            } else if ("texture".equals(field)) {
                appearance.setTexture(node(Texture.class));
                appearance.setTextureAttributes(new TextureAttributes());
            } else {
                throw error("Unknown field " + field + " in Appearance");
            }
        }
        return appearance;
    }

    private Material material() throws IOException {
        // VRML97 defaults.
        Color3f diffuse = new Color3f(0.8f, 0.8f, 0.8f);
        Color3f specular = new Color3f();
        float ambientIntensity = 0.2f;
        float shininess = 0.2f;
        for (String field = word(); field != null; field = word()) {
            if ("diffuseColor".equals(field)) {
                diffuse = color();
            } else if ("specularColor".equals(field)) {
                specular = color();
            } else if ("ambientIntensity".equals(field)) {
                ambientIntensity = number();
            } else if ("shininess".equals(field)) {
                shininess = number();
            } else {
                throw error("Unknown field " + field + " in Material");
            }
        }
        // The emissive color is always black and transparency is never set here, while a VRML97
        // Material also has emissiveColor and transparency fields, which this stub rejects.
        Color3f ambient = new Color3f(diffuse);
        ambient.scale(ambientIntensity);
        // VRML shininess runs from 0 to 1, Java 3D's from 1 to 128.
        return new Material(ambient, new Color3f(), diffuse, specular, Math.max(1f, shininess * 128f));
    }

    private Texture imageTexture() throws IOException {
        String field = word();
        if (!"url".equals(field)) {
            throw error("Unknown field " + field + " in ImageTexture");
        }
        // VRML97 declares url as MFString, so a bracketed list of alternatives is valid; this stub
        // takes one quoted string only and resolves it as a file in the model's folder, with no
        // URL forms.
        if (tokens.nextToken() != '"') {
            throw error("Expected a quoted url");
        }
        File image = new File(directory, tokens.sval);
        expect('}');
        if (!image.isFile()) {
            throw new IOException("Texture not found: " + image);
        }
        return new TextureLoader(image.getPath(), null).getTexture();
    }

    private Geometry indexedFaceSet() throws IOException {
        float[] coordinates = null;
        float[] textureCoordinates = null;
        float[] coordIndex = null;
        float[] texCoordIndex = null;
        for (String field = word(); field != null; field = word()) {
            if ("coord".equals(field)) {
                coordinates = node(float[].class);
            } else if ("texCoord".equals(field)) {
                textureCoordinates = node(float[].class);
            } else if ("coordIndex".equals(field)) {
                coordIndex = numbers();
            } else if ("texCoordIndex".equals(field)) {
                texCoordIndex = numbers();
            } else {
                throw error("Unknown field " + field + " in IndexedFaceSet");
            }
        }
        if (coordinates == null || coordIndex == null) {
            throw error("IndexedFaceSet needs coord and coordIndex");
        }
        // Faces are separated by -1 in the index lists; the strips count each face's corners.
        List<Integer> strips = new ArrayList<Integer>();
        List<Integer> indices = new ArrayList<Integer>();
        int corners = 0;
        for (float index : coordIndex) {
            if (index < 0) {
                strips.add(corners);
                corners = 0;
            } else {
                indices.add((int) index);
                corners++;
            }
        }
        if (corners > 0) {
            strips.add(corners);
        }
        GeometryInfo info = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);
        info.setCoordinates(coordinates);
        info.setCoordinateIndices(toArray(indices));
        info.setStripCounts(toArray(strips));
        if (textureCoordinates != null && texCoordIndex != null) {
            List<Integer> textureIndices = new ArrayList<Integer>();
            for (float index : texCoordIndex) {
                if (index >= 0) {
                    textureIndices.add((int) index);
                }
            }
            if (textureIndices.size() != indices.size()) {
                throw error("texCoordIndex does not match coordIndex");
            }
            info.setTextureCoordinateParams(1, 2);
            info.setTextureCoordinates(0, textureCoordinates);
            info.setTextureCoordinateIndices(0, toArray(textureIndices));
        }
        // No creaseAngle is read, and the no-argument NormalGenerator smooths across edges sharper
        // than 44 degrees, whereas VRML97 gives IndexedFaceSet a creaseAngle of 0 by default,
        // which means faceted shading.
        new NormalGenerator().generateNormals(info);
        return info.getGeometryArray();
    }

    private static int[] toArray(List<Integer> list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    private Color3f color() throws IOException {
        return new Color3f(number(), number(), number());
    }

    private float[] numbers() throws IOException {
        expect('[');
        List<Float> values = new ArrayList<Float>();
        while (tokens.nextToken() != ']') {
            tokens.pushBack();
            values.add(number());
        }
        float[] array = new float[values.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = values.get(i);
        }
        return array;
    }

    private float number() throws IOException {
        String word = word();
        try {
            return Float.parseFloat(word);
        } catch (RuntimeException e) {
            throw error("Expected a number, found " + word);
        }
    }

    /**
     * Reads a word; a closing brace, which ends the current node, gives null.
     */
    private String word() throws IOException {
        int type = tokens.nextToken();
        if (type == '}') {
            return null;
        }
        if (type != StreamTokenizer.TT_WORD) {
            throw error("Unexpected " + (type == StreamTokenizer.TT_EOF ? "end of file" : "'" + (char) type + "'"));
        }
        return tokens.sval;
    }

    private void expect(char expected) throws IOException {
        if (tokens.nextToken() != expected) {
            throw error("Expected '" + expected + "'");
        }
    }

    private IOException error(String message) {
        return new IOException(message + " at line " + tokens.lineno() + ".");
    }
}
