// Stand-in for the game's Minecraft client: the one instance, its player and camera entity.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public Entity f_91074_;
    public Entity f_91075_;

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public Entity m_91288_() {
        return f_91075_;
    }
}
