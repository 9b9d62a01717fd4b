/*
 * Tests how ShaderPackHelper reads its state. The shader-pack flag is kept for a cache window, so
 * tests sleep past it before and after changing IrisApi.shaderPackInUse. The shadow-pass flag is
 * read on each call and makes StaticMeshBufferCache decline to draw. A third test checks that only
 * far stands under a shader pack lose the scabbard. The flags and Minecraft's two entity fields
 * are static and shared across tests, so resetStandIns restores them after each test.
 */
package mods.flammpfeil.slashblade.client.renderer.util;

import com.mojang.blaze3d.vertex.VertexBuffer;

import java.io.IOException;

import mods.flammpfeil.slashblade.entity.BladeStandEntity;

import net.irisshaders.iris.api.v0.IrisApi;
import net.irisshaders.iris.shadows.ShadowRenderingState;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ShaderPackHelperTest {
    /**
     * Sleeping this long outlasts the helper's cache window, so the next call reads the flag
     * afresh.
     */
    static final long PAST_CACHE_WINDOW_MS = 300L;

    @AfterEach
    void resetStandIns() {
        IrisApi.shaderPackInUse = false;
        ShadowRenderingState.shadowsBeingRendered = false;
        Minecraft.m_91087_().f_91074_ = null;
        Minecraft.m_91087_().f_91075_ = null;
    }

    @Test
    void shaderPackStateIsReadAtMostOnceInTheWindow() throws InterruptedException {
        // Test order is not fixed, so this sleep first lets any value another test left cached
        // expire.
        Thread.sleep(PAST_CACHE_WINDOW_MS);
        assertFalse(ShaderPackHelper.isShaderPackInUse());
        IrisApi.shaderPackInUse = true;
        // The flag is now true, but the answer read on the line above is reused within the window.
        assertFalse(ShaderPackHelper.isShaderPackInUse());

        Thread.sleep(PAST_CACHE_WINDOW_MS);
        assertTrue(ShaderPackHelper.isShaderPackInUse());
        assertTrue(ShaderPackHelper.shouldSkipBladeChargeEffect());
        assertTrue(ShaderPackHelper.shouldReduceTransientEffectDetail());
    }

    @Test
    void shadowPassIsReadOnEveryCallAndStopsTheCache() throws IOException {
        // No sleep is needed because the shadow flag is read on each call.
        assertFalse(ShaderPackHelper.isRenderingShadowPass());
        ShadowRenderingState.shadowsBeingRendered = true;
        assertTrue(ShaderPackHelper.shouldSkipBladeLuminous());
        assertTrue(ShaderPackHelper.shouldSkipTransientEffectRender());

        // The counter is static, so other tests may have left it non-zero.
        VertexBuffer.uploads = 0;
        // The quad would normally upload on its first draw. Here it answers false and uploads
        // nothing during the shadow pass.
        assertFalse(StaticMeshBufferCacheTest.draw(StaticMeshBufferCacheTest.read(StaticMeshBufferCacheTest.MODEL, "quad")));
        assertEquals(0, VertexBuffer.uploads);
    }

    @Test
    void farStandsLoseTheScabbardOnlyUnderAShaderPack() throws InterruptedException {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.f_91074_ = new Entity();
        BladeStandEntity stand = new BladeStandEntity();
        // The player is at the origin, so the stand is 13 blocks away, a squared distance of 169.
        stand.m_6034_(13.0D, 0.0D, 0.0D);
        Thread.sleep(PAST_CACHE_WINDOW_MS);
        // Without a shader pack, the scabbard stays even at this distance.
        assertTrue(ShaderPackHelper.shouldRenderBladeStandScabbard(stand));

        IrisApi.shaderPackInUse = true;
        Thread.sleep(PAST_CACHE_WINDOW_MS);
        assertFalse(ShaderPackHelper.shouldRenderBladeStandScabbard(stand));
        stand.m_6034_(12.0D, 0.0D, 0.0D);
        // The stand keeps its scabbard at 12 blocks but loses it at 13, so the cut-off lies
        // between squared distances 144 and 169.
        assertTrue(ShaderPackHelper.shouldRenderBladeStandScabbard(stand));

        minecraft.f_91075_ = new Entity();
        minecraft.f_91075_.m_6034_(30.0D, 0.0D, 0.0D);
        // The stand is 12 blocks from the player but 18 from this camera entity. Because it loses
        // the scabbard, the camera's distance decides when the camera is set.
        assertFalse(ShaderPackHelper.shouldRenderBladeStandScabbard(stand));

        minecraft.f_91074_ = null;
        minecraft.f_91075_ = null;
        // With neither entity there is nothing to measure from, and the scabbard is kept.
        assertTrue(ShaderPackHelper.shouldRenderBladeStandScabbard(stand));
    }
}
