/*
 * Reports whether an Iris shader pack is active and whether Iris is currently drawing its shadow
 * pass. It reaches Iris only through reflection, so the mod also runs without Iris. Method handles
 * are looked up lazily, once, under double-checked locking. The pack state is cached for 250 ms in
 * volatile fields that all threads share, while the shadow-pass state is queried on every call.
 * The public should* methods map blade rendering decisions onto these two queries, and a missing
 * Iris class or method, or a reflective failure, yields false, which keeps normal rendering.
 */
package mods.flammpfeil.slashblade.client.renderer.util;

import java.lang.reflect.Method;

import mods.flammpfeil.slashblade.entity.BladeStandEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

public final class ShaderPackHelper {
    private static final long CACHE_WINDOW_MS = 250L;
    /**
     * Starting at -1 makes the first call's elapsed time far larger than the window, so the first
     * call always queries Iris.
     */
    private static volatile long lastCheckTime = -1L;
    private static volatile boolean shaderPackInUse = false;
    private static volatile boolean apiResolved = false;

    private static Class<?> irisApiClass;
    private static Method irisGetInstanceMethod;
    private static Method irisIsShaderPackInUseMethod;
    private static Method irisIsRenderingShadowPassMethod;

    private ShaderPackHelper() {
    }

    public static boolean isShaderPackInUse() {
        long now = System.currentTimeMillis();
        // For example, after a check at t=1000 ms, a call at 1250 returns the cached value and a
        // call at 1251 queries again.
        if (now - lastCheckTime <= CACHE_WINDOW_MS) {
            return shaderPackInUse;
        }

        // The value is written before the timestamp; because both fields are volatile, a reader
        // that sees the new timestamp also sees the new value.
        shaderPackInUse = queryShaderPackState();
        lastCheckTime = now;
        return shaderPackInUse;
    }

    public static boolean shouldSkipBladeLuminous() {
        return isRenderingShadowPass();
    }

    public static boolean shouldSkipBladeChargeEffect() {
        return isShaderPackInUse();
    }

    public static boolean shouldRenderBladeStandScabbard(BladeStandEntity stand) {
        if (!isShaderPackInUse()) {
            return true;
        }
        // Squared distances avoid a square root: 12 squared is 144, so a stand 10 blocks away
        // (100) renders its scabbard and one 13 blocks away (169) does not.
        return distanceToCameraSqr(stand) <= 12.0D * 12.0D;
    }

    public static boolean shouldSkipTransientEffectRender() {
        return isRenderingShadowPass();
    }

    public static boolean isRenderingShadowPass() {
        tryResolveApi();
        if (irisIsRenderingShadowPassMethod == null) {
            return false;
        }

        try {
            Object result = irisIsRenderingShadowPassMethod.invoke(null);
            // Comparing through Boolean.TRUE turns a null or non-Boolean result into false.
            return Boolean.TRUE.equals(result);
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    public static boolean shouldReduceTransientEffectDetail() {
        return isShaderPackInUse();
    }

    private static boolean queryShaderPackState() {
        tryResolveApi();
        if (irisApiClass == null || irisGetInstanceMethod == null || irisIsShaderPackInUseMethod == null) {
            return false;
        }

        try {
            // getInstance is static, so it is invoked with a null receiver; a null instance counts
            // as no pack in use.
            Object irisApi = irisGetInstanceMethod.invoke(null);
            if (irisApi == null) {
                return false;
            }

            Object result = irisIsShaderPackInUseMethod.invoke(irisApi);
            return Boolean.TRUE.equals(result);
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    // Looks up the optional Iris API once; missing classes or methods leave the handles null.
    private static void tryResolveApi() {
        if (apiResolved) {
            return;
        }

        synchronized (ShaderPackHelper.class) {
            // This is checked again under the lock because another thread may have finished
            // resolving while this one waited.
            if (apiResolved) {
                return;
            }

            try {
                irisApiClass = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                irisGetInstanceMethod = irisApiClass.getMethod("getInstance");
                irisIsShaderPackInUseMethod = irisApiClass.getMethod("isShaderPackInUse");
            } catch (ReflectiveOperationException ignored) {
                // A partial lookup is cleared so that queryShaderPackState sees either all three
                // handles or none.
                irisApiClass = null;
                irisGetInstanceMethod = null;
                irisIsShaderPackInUseMethod = null;
            }

            // The shadow-state lookup is independent, so it can still succeed when the API lookup
            // above failed.
            try {
                Class<?> shadowRenderingStateClass = Class.forName("net.irisshaders.iris.shadows.ShadowRenderingState");
                irisIsRenderingShadowPassMethod = shadowRenderingStateClass.getMethod("areShadowsCurrentlyBeingRendered");
            } catch (ReflectiveOperationException ignored) {
                irisIsRenderingShadowPassMethod = null;
            }

            // This is set last; the volatile write publishes the plain handle fields to any thread
            // that later reads apiResolved as true.
            apiResolved = true;
        }
    }

    private static double distanceToCameraSqr(Entity entity) {
        Minecraft minecraft = Minecraft.m_91087_();
        Entity cameraEntity = minecraft.m_91288_();
        // When the first entity is null this falls back to f_91074_; with neither, the distance is
        // 0 and the scabbard is rendered.
        if (cameraEntity == null) {
            cameraEntity = minecraft.f_91074_;
        }
        if (cameraEntity == null) {
            return 0.0D;
        }
        return entity.m_20280_(cameraEntity);
    }
}
