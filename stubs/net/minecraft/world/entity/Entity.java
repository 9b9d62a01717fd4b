// Stand-in for the game's Entity: only a position.
package net.minecraft.world.entity;

/**
 * Stores one point, set by m_6034_, and m_20280_ returns the squared distance to another entity's
 * point, with no square root taken.
 */
public class Entity {
    private double x;
    private double y;
    private double z;

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double m_20280_(Entity other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }
}
