// Stand-in for the game's RenderSystem: identity matrices; binds no texture, renders nothing.
package com.mojang.blaze3d.systems;

import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public final class RenderSystem {
    private RenderSystem() {
    }

    public static Matrix4f getModelViewMatrix() {
        return new Matrix4f();
    }

    public static Matrix4f getProjectionMatrix() {
        return new Matrix4f();
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
    }
}
