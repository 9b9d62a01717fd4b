/*
 * Draws a static Wavefront mesh from a GPU vertex buffer that is built once per combination of
 * mesh, shader kind, light, colour and shade mode, and then reused. render returns false whenever
 * the caller must draw the mesh itself. It rejects states that baked vertices cannot represent,
 * then looks up or builds the buffer under CACHE_LOCK and draws it with the matching game shader.
 * Each entry is charged an estimated byte size against a 96 MiB budget, and least recently used
 * entries are evicted; any exception during lookup, build or drawing disables the cache until
 * clear runs.
 */
package mods.flammpfeil.slashblade.client.renderer.util;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.awt.Color;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import mods.flammpfeil.slashblade.client.renderer.model.obj.Face;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public final class StaticMeshBufferCache {
    /**
     * 96 × 1024 × 1024 = 100,663,296 bytes.
     */
    private static final long MAX_CACHE_BYTES = 96L * 1024L * 1024L;
    /**
     * 1 << 18 = 262,144 bytes; this is both the starting size of each BufferBuilder and the
     * minimum charge per entry.
     */
    private static final int INITIAL_BUFFER_CAPACITY = 1 << 18;
    private static final Color DEFAULT_COLOR = Color.white;
    private static final Object CACHE_LOCK = new Object();
    // Access-ordered map, so iteration starts at the least recently used entry.
    private static final Map<CacheKey, CachedBuffer> CACHE = new LinkedHashMap<>(128, 0.75F, true);
    /**
     * A per-thread scratch matrix avoids an allocation on each draw; set() overwrites it fully, so
     * nothing carries over between draws.
     */
    private static final ThreadLocal<Matrix4f> MODEL_VIEW_MATRIX = ThreadLocal.withInitial(Matrix4f::new);

    /**
     * Read and written only while CACHE_LOCK is held.
     */
    private static long currentCacheBytes = 0L;
    /**
     * Volatile, so a disable on one thread stops render on other threads at their first check.
     */
    private static volatile boolean disabled = false;

    private StaticMeshBufferCache() {
    }

    public static boolean render(WavefrontObject.Mesh mesh,
                                 RenderType renderType,
                                 ShaderKind shaderKind,
                                 ResourceLocation texture,
                                 PoseStack poseStack,
                                 int packedLight) {
        if (disabled) {
            return false;
        }
        if (ShaderPackHelper.isRenderingShadowPass()) {
            return false;
        }
        if (mesh == null || !mesh.supportsStaticDraw()) {
            return false;
        }
        // Face's static matrix and alpha override act when vertices are emitted, so a baked buffer
        // cannot reflect them and the caller must draw instead.
        if (Face.matrix != null || Face.alphaOverride != Face.alphaNoOverride) {
            return false;
        }
        // UV scale and offset would likewise be baked in at build time, so any value other than
        // scale 1 and offset 0 falls back.
        if (Face.getUvScaleU() != 1.0F || Face.getUvScaleV() != 1.0F
                || Face.getUvOffsetU() != 0.0F || Face.getUvOffsetV() != 0.0F) {
            return false;
        }

        Color color = Face.col != null ? Face.col : DEFAULT_COLOR;
        // The glint format carries only position and texture, so light, colour and smooth shading
        // never reach its vertices; the key fixes them to 0, white and false, so every glint draw
        // of a mesh shares one entry.
        boolean positionTexOnly = shaderKind == ShaderKind.GLINT_TRANSLUCENT;
        CacheKey key = new CacheKey(
                mesh,
                shaderKind,
                positionTexOnly ? 0 : packedLight,
                positionTexOnly ? DEFAULT_COLOR.getRGB() : color.getRGB(),
                !positionTexOnly && Face.isSmoothShade);

        CachedBuffer cachedBuffer;
        try {
            synchronized (CACHE_LOCK) {
                cachedBuffer = CACHE.get(key);
                if (cachedBuffer == null) {
                    // The real light and colour are passed even for glint; build ignores them on
                    // the position-texture path.
                    cachedBuffer = build(mesh, shaderKind, packedLight, color);
                    if (cachedBuffer == null) {
                        return false;
                    }

                    // A buffer larger than the whole budget is closed and not cached, so such a
                    // mesh is built and discarded on each call and the caller draws it.
                    if (cachedBuffer.estimatedBytes > MAX_CACHE_BYTES) {
                        cachedBuffer.close();
                        return false;
                    }

                    CACHE.put(key, cachedBuffer);
                    currentCacheBytes += cachedBuffer.estimatedBytes;
                    // The new entry is the most recent, so eviction removes older entries first;
                    // because it fits the budget by itself, the loop stops before reaching it.
                    evictIfNeeded();
                }

                // An entry whose buffer is null, or whose m_231230_ returns true, is dropped and
                // closed, and the caller draws instead.
                if (cachedBuffer.vertexBuffer == null || cachedBuffer.vertexBuffer.m_231230_()) {
                    removeEntry(key, cachedBuffer);
                    return false;
                }
            }
        } catch (Throwable ignored) {
            disable();
            return false;
        }

        ShaderInstance shader = resolveShader(shaderKind);
        if (shader == null) {
            return false;
        }

        Matrix4f modelView = MODEL_VIEW_MATRIX.get()
                .set(RenderSystem.getModelViewMatrix())
                .mul(poseStack.m_85850_().m_252922_());
        Matrix4f projection = RenderSystem.getProjectionMatrix();

        renderType.m_110185_();
        try {
            RenderSystem.setShaderTexture(0, texture);
            cachedBuffer.vertexBuffer.m_85921_();
            cachedBuffer.vertexBuffer.m_253207_(modelView, projection, shader);
        } catch (Throwable ignored) {
            disable();
            return false;
        } finally {
            // The finally block always unbinds and calls m_110188_, pairing with the m_110185_
            // call before the try, even when drawing throws.
            VertexBuffer.m_85931_();
            renderType.m_110188_();
        }

        return true;
    }

    public static void clear() {
        synchronized (CACHE_LOCK) {
            CACHE.values().forEach(CachedBuffer::close);
            CACHE.clear();
            currentCacheBytes = 0L;
        }
        // Re-enables the cache; disable therefore has to set its flag after calling clear, or this
        // line would undo it.
        disabled = false;
    }

    public static void disable() {
        clear();
        disabled = true;
    }

    private static CachedBuffer build(WavefrontObject.Mesh mesh, ShaderKind shaderKind, int packedLight, Color color) {
        boolean positionTexOnly = shaderKind == ShaderKind.GLINT_TRANSLUCENT;
        VertexFormat vertexFormat = positionTexOnly
                ? DefaultVertexFormat.f_85817_
                : DefaultVertexFormat.f_85812_;
        BufferBuilder builder = new BufferBuilder(INITIAL_BUFFER_CAPACITY);
        builder.m_166779_(VertexFormat.Mode.TRIANGLES, vertexFormat);

        BufferBuilder.RenderedBuffer renderedBuffer = null;
        try {
            if (positionTexOnly) {
                mesh.buildStaticPositionTex(builder);
            } else {
                mesh.buildStatic(builder, packedLight, color);
            }
            // A null or empty result returns null, so nothing is cached and render falls back.
            renderedBuffer = builder.m_231168_();
            if (renderedBuffer == null || renderedBuffer.m_231199_()) {
                return null;
            }

            VertexBuffer vertexBuffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
            vertexBuffer.m_85921_();
            vertexBuffer.m_231221_(renderedBuffer);
            VertexBuffer.m_85931_();
            // Clearing the reference after upload keeps the finally block from calling m_231200_
            // on a buffer already handed to the VertexBuffer.
            renderedBuffer = null;

            // The mesh estimate is in full-format bytes: dividing by the full vertex size gives a
            // vertex count, which is multiplied by the position-texture vertex size. For example,
            // if a vertex took 36 bytes, 3,600 bytes would be 100 vertices. Math.max prevents
            // division by zero.
            long estimatedBytes = positionTexOnly
                    ? (mesh.estimateStaticByteSize() / Math.max(1, DefaultVertexFormat.f_85812_.m_86020_()))
                    * DefaultVertexFormat.f_85817_.m_86020_()
                    : mesh.estimateStaticByteSize();
            // A non-positive estimate is charged as the initial buffer capacity, so every entry
            // counts against the budget.
            if (estimatedBytes <= 0L) {
                estimatedBytes = INITIAL_BUFFER_CAPACITY;
            }

            return new CachedBuffer(vertexBuffer, estimatedBytes);
        } catch (Exception ignored) {
            return null;
        } finally {
            if (renderedBuffer != null) {
                renderedBuffer.m_231200_();
            }
        }
    }

    private static ShaderInstance resolveShader(ShaderKind shaderKind) {
        // The switch covers every ShaderKind, so it needs no default branch.
        return switch (shaderKind) {
            case ITEM_ENTITY_TRANSLUCENT_CULL -> GameRenderer.m_172673_();
            case ENTITY_TRANSLUCENT_EMISSIVE -> GameRenderer.m_234223_();
            case GLINT_TRANSLUCENT -> GameRenderer.m_172744_();
        };
    }

    private static void evictIfNeeded() {
        Iterator<Map.Entry<CacheKey, CachedBuffer>> iterator = CACHE.entrySet().iterator();
        // The loop stops once usage is within budget or the map is exhausted.
        while (currentCacheBytes > MAX_CACHE_BYTES && iterator.hasNext()) {
            Map.Entry<CacheKey, CachedBuffer> eldest = iterator.next();
            currentCacheBytes -= eldest.getValue().estimatedBytes;
            eldest.getValue().close();
            iterator.remove();
        }
    }

    private static void removeEntry(CacheKey key, CachedBuffer cachedBuffer) {
        CachedBuffer removed = CACHE.remove(key);
        // A missing key returns early, so an entry's bytes are never subtracted twice.
        if (removed == null) {
            return;
        }
        currentCacheBytes -= removed.estimatedBytes;
        removed.close();
    }

    public enum ShaderKind {
        ITEM_ENTITY_TRANSLUCENT_CULL,
        ENTITY_TRANSLUCENT_EMISSIVE,
        GLINT_TRANSLUCENT
    }

    /**
     * Records compare by their components, so equal settings for the same mesh (by Mesh equality)
     * hit the same entry.
     */
    private record CacheKey(
            WavefrontObject.Mesh mesh,
            ShaderKind shaderKind,
            int packedLight,
            int color,
            boolean smoothShade) {
    }

    private record CachedBuffer(VertexBuffer vertexBuffer, long estimatedBytes) {
        void close() {
            vertexBuffer.close();
        }
    }
}
