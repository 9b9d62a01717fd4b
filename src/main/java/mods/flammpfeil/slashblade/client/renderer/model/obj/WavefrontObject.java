/*
 * Parses Wavefront .obj text into named meshes of polygon faces and writes their triangles into a
 * BufferBuilder. The constructor reads the whole stream as UTF-8 and collects v, vt and vn records
 * into lists shared by the whole file. It adds each f record to the mesh named by the latest g or
 * o line, opening a "default" mesh for faces that come before any. Each Mesh checks whether it can
 * be drawn statically and writes its corners in two layouts. It also estimates the byte size,
 * walking the same fan triangulation so that vertex counts agree.
 */
package mods.flammpfeil.slashblade.client.renderer.model.obj;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ObjIntConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Vector2f;
import org.joml.Vector3f;

public class WavefrontObject {
    /**
     * The map keeps meshes in the order their names first appear. A repeated g or o name adds
     * faces to the existing mesh.
     */
    public final Map<String, Mesh> meshes = new LinkedHashMap<>();

    public WavefrontObject(InputStream input) throws IOException {
        // Face indices refer to positions across the whole file, so these lists are shared by
        // every mesh rather than reset per group.
        List<Vector3f> positions = new ArrayList<>();
        List<Vector2f> textureCoordinates = new ArrayList<>();
        List<Vector3f> normals = new ArrayList<>();
        Mesh mesh = null;
        // Splitting on "\n" leaves a trailing "\r" on CRLF lines, and the trim removes it. A blank
        // line gives parts[0] == "", which falls to the default case.
        for (String line : new String(input.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
            String[] parts = line.trim().split("\\s+");
            switch (parts[0]) {
                case "v" -> positions.add(vector(parts));
                // The file counts v from the bottom of the texture, the game from the top.
                case "vt" -> textureCoordinates.add(new Vector2f(Float.parseFloat(parts[1]), 1.0F - Float.parseFloat(parts[2])));
                case "vn" -> normals.add(vector(parts));
                // The name is the rest of the line after the keyword, trimmed, so "o quad" gives
                // "quad". A bare "g" gives the empty name.
                case "g", "o" -> mesh = meshes.computeIfAbsent(line.trim().substring(1).trim(), name -> new Mesh());
                case "f" -> {
                    // For "f 1/1/1 2/2/1 3/3/1 4/4/1" the count is 4.
                    int count = parts.length - 1;
                    Vector3f[] corners = new Vector3f[count];
                    Vector2f[] uvs = new Vector2f[count];
                    Vector3f[] cornerNormals = new Vector3f[count];
                    for (int i = 0; i < count; i++) {
                        // "1/1/1" gives three indices and "1//2" gives an empty texture slot, so
                        // that uv is null. "1" gives only the position, so both the uv and the
                        // normal are null.
                        String[] indices = parts[i + 1].split("/");
                        corners[i] = corner(positions, indices, 0);
                        uvs[i] = corner(textureCoordinates, indices, 1);
                        cornerNormals[i] = corner(normals, indices, 2);
                    }
                    // Faces before any g or o land in "default". StaticMeshBufferCacheTest reads
                    // its untextured triangle from that mesh.
                    if (mesh == null) {
                        mesh = meshes.computeIfAbsent("default", name -> new Mesh());
                    }
                    mesh.faces.add(new Face(corners, uvs, cornerNormals));
                }
                // Every other record, including comments, material lines and smoothing groups, is
                // ignored.
                default -> {
                }
            }
        }
    }

    /**
     * Values after the third, such as a w component, are ignored. Fewer than three numbers throws
     * ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
     */
    private static Vector3f vector(String[] parts) {
        return new Vector3f(Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3]));
    }

    // Indices count from 1; a missing or empty index gives null.
    private static <T> T corner(List<T> values, String[] indices, int slot) {
        return indices.length > slot && !indices[slot].isEmpty() ? values.get(Integer.parseInt(indices[slot]) - 1) : null;
    }

    public static class Mesh {
        public final List<Face> faces = new ArrayList<>();

        /**
         * A mesh qualifies only if it has faces and every corner of every face has a texture
         * coordinate. Missing normals are allowed because buildStatic falls back to the face
         * normal.
         */
        public boolean supportsStaticDraw() {
            return !faces.isEmpty() && faces.stream().noneMatch(face -> Arrays.asList(face.textureCoordinates).contains(null));
        }

        /**
         * Writes one vertex per triangle corner: position, colour channels 0–255, uv, the
         * no-overlay value, packed light and normal. A corner without a uv would throw here, so
         * callers need supportsStaticDraw() to be true first.
         */
        public void buildStatic(BufferBuilder builder, int packedLight, Color color) {
            forEachTriangleCorner((face, i) -> {
                Vector3f position = face.vertices[i];
                Vector2f uv = face.textureCoordinates[i];
                Vector3f normal = Face.isSmoothShade && face.vertexNormals[i] != null
                        ? face.vertexNormals[i]
                        : face.faceNormal;
                builder.m_5483_(position.x, position.y, position.z)
                        .m_6122_(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha())
                        .m_7421_(uv.x, uv.y)
                        .m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(packedLight)
                        .m_5601_(normal.x, normal.y, normal.z)
                        .m_5752_();
            });
        }

        /**
         * Writes position and uv only. It has the same uv precondition as buildStatic.
         */
        public void buildStaticPositionTex(BufferBuilder builder) {
            forEachTriangleCorner((face, i) -> builder.m_5483_(face.vertices[i].x, face.vertices[i].y, face.vertices[i].z)
                    .m_7421_(face.textureCoordinates[i].x, face.textureCoordinates[i].y)
                    .m_5752_());
        }

        /**
         * A polygon with n corners yields n - 2 triangles of three vertices each. The test quad
         * therefore gives 6 vertices, and 6 × 36 = 216 bytes at the 36-byte size of
         * DefaultVertexFormat.f_85812_.
         */
        public long estimateStaticByteSize() {
            return faces.stream().mapToLong(face -> 3L * (face.vertices.length - 2)).sum()
                    * DefaultVertexFormat.f_85812_.m_86020_();
        }

        // Each polygon is split into triangles fanning out from its first corner: 0, i, i + 1.
        private void forEachTriangleCorner(ObjIntConsumer<Face> corner) {
            for (Face face : faces) {
                for (int i = 1; i + 1 < face.vertices.length; i++) {
                    corner.accept(face, 0);
                    corner.accept(face, i);
                    corner.accept(face, i + 1);
                }
            }
        }
    }
}
