/*
 * Runs the shader-pack checks and the static mesh buffer cache outside the game and prints what
 * they return. It loads an .obj model and sets a player entity at its default position. A blade
 * stand is placed the given distance along x. For each shader-pack setting it prints the helper's
 * flags and renders every mesh in two frames, showing the upload and draw counters. It then
 * renders one mesh during a shadow pass, once more after disabling the cache and once more after
 * clearing it.
 */
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import mods.flammpfeil.slashblade.client.renderer.util.ShaderPackHelper;
import mods.flammpfeil.slashblade.client.renderer.util.StaticMeshBufferCache;
import mods.flammpfeil.slashblade.entity.BladeStandEntity;

import net.irisshaders.iris.api.v0.IrisApi;
import net.irisshaders.iris.shadows.ShadowRenderingState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

// Plays the game's part. Arguments: an .obj file and the blade stand's distance from the player in blocks.
public final class RenderExample {
    private RenderExample() {
    }

    public static void main(String[] args) throws Exception {
        WavefrontObject model;
        // The model reads the whole stream in its constructor, so the stream can be closed as soon
        // as the constructor returns.
        try (InputStream input = Files.newInputStream(Path.of(args[0]))) {
            model = new WavefrontObject(input);
        }
        // The scabbard check measures the stand's distance from this entity. In
        // ShaderPackHelperTest, under a shader pack, a stand 13 blocks away loses its scabbard and
        // one 12 blocks away keeps it.
        Minecraft.m_91087_().f_91074_ = new Entity();
        BladeStandEntity stand = new BladeStandEntity();
        // The second argument becomes the stand's x coordinate, so it is the stand's distance from
        // the player along one axis.
        stand.m_6034_(Double.parseDouble(args[1]), 0.0D, 0.0D);

        for (boolean shaderPack : new boolean[] {false, true}) {
            IrisApi.shaderPackInUse = shaderPack;
            // The helper answers from its last read for 250 ms.
            Thread.sleep(300L);
            System.out.printf("isShaderPackInUse=%b shouldSkipBladeChargeEffect=%b shouldReduceTransientEffectDetail=%b"
                            + " shouldRenderBladeStandScabbard=%b%n",
                    ShaderPackHelper.isShaderPackInUse(), ShaderPackHelper.shouldSkipBladeChargeEffect(),
                    ShaderPackHelper.shouldReduceTransientEffectDetail(), ShaderPackHelper.shouldRenderBladeStandScabbard(stand));
            // Two frames show whether the second render reuses the buffer. In
            // StaticMeshBufferCacheTest, repeating a draw with the same mesh, shader kind and
            // light adds a draw but no upload.
            for (int frame : new int[] {1, 2}) {
                // Java evaluates the arguments left to right, so render(mesh) runs before the
                // static counters are read and the printed numbers include this call. The counters
                // add up over all meshes and both shader-pack settings.
                model.meshes.forEach((name, mesh) -> System.out.printf(
                        "frame %d, %s: render=%b uploads=%d draws=%d lastDrawVertices=%d%n",
                        frame, name, render(mesh), VertexBuffer.uploads, VertexBuffer.draws, VertexBuffer.lastDrawVertexCount));
            }
        }

        // This takes the first mesh in file order, because the map keeps insertion order. It
        // throws if the model has no meshes.
        WavefrontObject.Mesh mesh = model.meshes.values().iterator().next();
        // During the shadow pass, ShaderPackHelperTest shows that render answers false and uploads
        // nothing.
        ShadowRenderingState.shadowsBeingRendered = true;
        System.out.printf("isRenderingShadowPass=%b shouldSkipBladeLuminous=%b shouldSkipTransientEffectRender=%b render=%b%n",
                ShaderPackHelper.isRenderingShadowPass(), ShaderPackHelper.shouldSkipBladeLuminous(),
                ShaderPackHelper.shouldSkipTransientEffectRender(), render(mesh));
        // Resetting the flag lets the renders that follow run outside the shadow pass.
        ShadowRenderingState.shadowsBeingRendered = false;

        // After disable, render answers false without uploading until clear is called.
        StaticMeshBufferCache.disable();
        System.out.printf("after disable(): render=%b uploads=%d%n", render(mesh), VertexBuffer.uploads);
        // clear drops the cached buffers and ends the disabled state, so the next render uploads
        // again.
        StaticMeshBufferCache.clear();
        System.out.printf("after clear(): render=%b uploads=%d%n", render(mesh), VertexBuffer.uploads);
    }

    /**
     * Render type, shader kind, texture, identity pose and light are all fixed, so successive
     * calls differ only in the mesh.
     */
    private static boolean render(WavefrontObject.Mesh mesh) {
        return StaticMeshBufferCache.render(mesh, new RenderType("blade"), StaticMeshBufferCache.ShaderKind.ITEM_ENTITY_TRANSLUCENT_CULL,
                new ResourceLocation("example", "textures/blade.png"), new PoseStack(), 0xF000F0);
    }
}
