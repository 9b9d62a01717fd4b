/*
 * An Entity subtype that adds no members; the scabbard distance check is given one.
 */
package mods.flammpfeil.slashblade.entity;

import net.minecraft.world.entity.Entity;

public class BladeStandEntity extends Entity {
}
