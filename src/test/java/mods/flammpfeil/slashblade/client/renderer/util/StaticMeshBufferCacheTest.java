/*
 * Tests StaticMeshBufferCache and the Mesh builders using a small model holding a textured quad
 * and a triangle. The static VertexBuffer counters show when the cache uploads a new buffer and
 * when it only redraws an existing one. The cache and the counters are static, so resetCache
 * clears them before each test. resetFaceState restores Face's shared settings after each test.
 * read and draw are also called from ShaderPackHelperTest.
 */
package mods.flammpfeil.slashblade.client.renderer.util;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import mods.flammpfeil.slashblade.client.renderer.model.obj.Face;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import mods.flammpfeil.slashblade.client.renderer.util.StaticMeshBufferCache.ShaderKind;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StaticMeshBufferCacheTest {
    /**
     * The quad's corners share the normal (1,0,0), which differs from its computed face normal
     * (0,0,1), so tests can tell which one was written. The tri group reuses the first three
     * positions with uvs and no normals.
     */
    static final String MODEL = """
            o quad
            v 0 0 0
            v 1 0 0
            v 1 1 0
            v 0 1 0
            vt 0 0
            vt 1 0
            vt 1 1
            vt 0 1
            vn 1 0 0
            f 1/1/1 2/2/1 3/3/1 4/4/1
            g tri
            f 1/1 2/2 3/3
            """;
    static final int LIGHT = 0xF000F0;

    /**
     * Gives null when the model has no mesh of that name.
     */
    static WavefrontObject.Mesh read(String text, String name) throws IOException {
        return new WavefrontObject(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))).meshes.get(name);
    }

    /**
     * Each call passes a new identity pose and the same render type and texture, so only the mesh,
     * shader kind and light vary.
     */
    static boolean draw(WavefrontObject.Mesh mesh, ShaderKind kind, int light) {
        return StaticMeshBufferCache.render(mesh, new RenderType("test"), kind,
                new ResourceLocation("test", "blade.png"), new PoseStack(), light);
    }

    static boolean draw(WavefrontObject.Mesh mesh) {
        return draw(mesh, ShaderKind.ITEM_ENTITY_TRANSLUCENT_CULL, LIGHT);
    }

    @BeforeEach
    void resetCache() {
        StaticMeshBufferCache.clear();
        VertexBuffer.uploads = 0;
        VertexBuffer.draws = 0;
    }

    @AfterEach
    void resetFaceState() {
        Face.matrix = null;
        Face.alphaOverride = Face.alphaNoOverride;
        Face.isSmoothShade = true;
        Face.setUvTransform(1.0F, 1.0F, 0.0F, 0.0F);
    }

    @Test
    void uploadsOncePerKeyAndRedrawsFromTheBuffer() throws IOException {
        WavefrontObject.Mesh quad = read(MODEL, "quad");
        assertTrue(draw(quad));
        assertEquals(1, VertexBuffer.uploads);
        assertEquals(1, VertexBuffer.draws);
        // Six vertices is the quad fanned into two triangles.
        assertEquals(6, VertexBuffer.lastDrawVertexCount);

        assertTrue(draw(quad));
        assertEquals(1, VertexBuffer.uploads);
        assertEquals(2, VertexBuffer.draws);

        // Changing only the light causes a second upload, so the light is part of what the cache
        // matches on for this shader kind.
        assertTrue(draw(quad, ShaderKind.ITEM_ENTITY_TRANSLUCENT_CULL, 0));
        assertEquals(2, VertexBuffer.uploads);

        assertTrue(draw(quad, ShaderKind.GLINT_TRANSLUCENT, LIGHT));
        assertTrue(draw(quad, ShaderKind.GLINT_TRANSLUCENT, 0));
        // Two glint draws at different lights add only one upload, so for this kind the light does
        // not force a new buffer.
        assertEquals(3, VertexBuffer.uploads);

        // The triangle has no normals but still draws statically, with three vertices.
        assertTrue(draw(read(MODEL, "tri"), ShaderKind.ENTITY_TRANSLUCENT_EMISSIVE, LIGHT));
        assertEquals(3, VertexBuffer.lastDrawVertexCount);
    }

    @Test
    void meshWritesFanTrianglesInTheEntityFormat() throws IOException {
        WavefrontObject.Mesh quad = read(MODEL, "quad");
        BufferBuilder builder = new BufferBuilder(256);
        quad.buildStatic(builder, LIGHT, new Color(10, 20, 30, 40));
        List<List<Double>> vertices = builder.vertices;
        assertEquals(6, vertices.size());
        // The first vertex holds position (0,0,0), then the colour 10,20,30,40, then uv (0,1)
        // because "vt 0 0" has v flipped to 1. The overlay and light follow, then the file normal
        // (1,0,0) under smooth shading.
        assertEquals(List.of(0.0, 0.0, 0.0, 10.0, 20.0, 30.0, 40.0, 0.0, 1.0,
                (double) OverlayTexture.f_118083_, (double) LIGHT, 1.0, 0.0, 0.0), vertices.get(0));
        // Vertex 3 repeats vertex 0 because the second fan triangle starts again at corner 0.
        assertEquals(vertices.get(0), vertices.get(3));
        assertEquals(List.of(1.0, 1.0, 0.0), vertices.get(4).subList(0, 3));
        assertEquals(List.of(0.0, 1.0, 0.0), vertices.get(5).subList(0, 3));

        // With smooth shading off, the face normal (0,0,1) is written instead of the file normal.
        Face.isSmoothShade = false;
        builder = new BufferBuilder(256);
        quad.buildStatic(builder, LIGHT, Color.white);
        // The normal starts at index 11, after 3 position, 4 colour, 2 uv, 1 overlay and 1 light
        // values.
        assertEquals(List.of(0.0, 0.0, 1.0), builder.vertices.get(0).subList(11, 14));

        builder = new BufferBuilder(256);
        quad.buildStaticPositionTex(builder);
        // Vertex 1 is corner 1: position (1,0,0) and uv (1, 1 - 0).
        assertEquals(List.of(1.0, 0.0, 0.0, 1.0, 1.0), builder.vertices.get(1));
        // Six corners times the 36-byte size of DefaultVertexFormat.f_85812_.
        assertEquals(6 * 36, quad.estimateStaticByteSize());
    }

    @Test
    void answersFalseWithoutUploadingWhenTheUsualDrawIsNeeded() throws IOException {
        WavefrontObject.Mesh quad = read(MODEL, "quad");
        assertFalse(draw(null));
        // "f 1 2 3" has no uvs, so the mesh fails supportsStaticDraw. The face lands in the
        // "default" mesh.
        assertFalse(draw(read("v 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\n", "default")));

        // Setting Face.matrix to an identity matrix is still enough to decline.
        Face.matrix = new Matrix4f();
        assertFalse(draw(quad));
        Face.matrix = null;
        Face.alphaOverride = 128;
        assertFalse(draw(quad));
        Face.alphaOverride = Face.alphaNoOverride;
        Face.setUvTransform(1.0F, 1.0F, 0.5F, 0.0F);
        assertFalse(draw(quad));
        // None of the declined draws uploaded anything.
        assertEquals(0, VertexBuffer.uploads);
    }

    @Test
    void disableHoldsUntilClearAndClearDropsTheBuffers() throws IOException {
        WavefrontObject.Mesh quad = read(MODEL, "quad");
        assertTrue(draw(quad));
        StaticMeshBufferCache.disable();
        // While disabled, draws answer false and the earlier buffer is not replaced.
        assertFalse(draw(quad));
        assertEquals(1, VertexBuffer.uploads);

        StaticMeshBufferCache.clear();
        // clear ends the disabled state and drops the old buffer, so this draw uploads again.
        assertTrue(draw(quad));
        assertEquals(2, VertexBuffer.uploads);
    }
}
