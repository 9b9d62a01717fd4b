/*
 * Holds one polygon of a parsed model: its corner positions, optional per-corner texture
 * coordinates and normals, and a face normal computed once. Static fields hold render settings
 * shared by every face. They persist between calls, so StaticMeshBufferCacheTest puts them back
 * after each test.
 */
package mods.flammpfeil.slashblade.client.renderer.model.obj;

import java.awt.Color;

import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector3f;

public class Face {
    /**
     * In StaticMeshBufferCacheTest, any alphaOverride other than this value, such as 128, makes
     * the static cache decline to draw.
     */
    public static final int alphaNoOverride = -1;
    public static Matrix4f matrix = null;
    public static int alphaOverride = alphaNoOverride;
    public static Color col = null;
    /**
     * When true, buildStatic writes a corner's own normal where the file gave one. Otherwise it
     * writes faceNormal.
     */
    public static boolean isSmoothShade = true;

    private static float uvScaleU = 1.0F;
    private static float uvScaleV = 1.0F;
    private static float uvOffsetU = 0.0F;
    private static float uvOffsetV = 0.0F;

    public final Vector3f[] vertices;
    // An entry is null where the file gave the corner no texture coordinate or normal.
    public final Vector2f[] textureCoordinates;
    public final Vector3f[] vertexNormals;
    public final Vector3f faceNormal;

    public Face(Vector3f[] vertices, Vector2f[] textureCoordinates, Vector3f[] vertexNormals) {
        this.vertices = vertices;
        this.textureCoordinates = textureCoordinates;
        this.vertexNormals = vertexNormals;
        // The normal is the cross product of the first two edges from corner 0, so at least three
        // corners are required. For the test quad this is (1,0,0) × (1,1,0), which gives (0,0,1).
        this.faceNormal = new Vector3f(vertices[1]).sub(vertices[0])
                .cross(new Vector3f(vertices[2]).sub(vertices[0]))
                .normalize();
    }

    /**
     * The identity transform is 1, 1, 0, 0. StaticMeshBufferCacheTest shows that an offset of 0.5
     * in u makes the cache decline to draw.
     */
    public static void setUvTransform(float scaleU, float scaleV, float offsetU, float offsetV) {
        uvScaleU = scaleU;
        uvScaleV = scaleV;
        uvOffsetU = offsetU;
        uvOffsetV = offsetV;
    }

    public static float getUvScaleU() {
        return uvScaleU;
    }

    public static float getUvScaleV() {
        return uvScaleV;
    }

    public static float getUvOffsetU() {
        return uvOffsetU;
    }

    public static float getUvOffsetV() {
        return uvOffsetV;
    }
}
