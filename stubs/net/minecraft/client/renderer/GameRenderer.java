// Stand-in for the game's GameRenderer: the three shaders the cache draws with.
package net.minecraft.client.renderer;

public final class GameRenderer {
    private GameRenderer() {
    }

    public static ShaderInstance m_172673_() {
        return new ShaderInstance("item_entity_translucent_cull");
    }

    public static ShaderInstance m_234223_() {
        return new ShaderInstance("entity_translucent_emissive");
    }

    public static ShaderInstance m_172744_() {
        return new ShaderInstance("glint_translucent");
    }
}
