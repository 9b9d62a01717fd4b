// Stand-in for the game's RenderType: a named render state that sets up nothing.
package net.minecraft.client.renderer;

public record RenderType(String name) {
    public void m_110185_() {
    }

    public void m_110188_() {
    }
}
