// Stand-in for the game's RenderSystem: identity matrices; keeps the shader textures, renders nothing.
package com.mojang.blaze3d.systems;

import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public final class RenderSystem {
    public static final ResourceLocation[] shaderTextures = new ResourceLocation[12];

    private RenderSystem() {
    }

    public static Matrix4f getModelViewMatrix() {
        return new Matrix4f();
    }

    public static Matrix4f getProjectionMatrix() {
        return new Matrix4f();
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        shaderTextures[unit] = texture;
    }
}
