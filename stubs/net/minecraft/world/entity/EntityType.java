// Stand-in for Minecraft's EntityType: a mob kind's size.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

public final class EntityType<T extends Entity> {
    private final float width;
    private final float height;

    public EntityType(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /** The box a mob of this kind fills when its feet stand centred at x, y, z. */
    public AABB getSpawnAABB(double x, double y, double z) {
        double half = width / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + height, z + half);
    }
}
