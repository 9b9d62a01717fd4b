// Stand-in for the game's ShaderInstance: a named shader.
package net.minecraft.client.renderer;

public record ShaderInstance(String name) {
}
