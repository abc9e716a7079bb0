// Stand-in for Minecraft's entity types: the four common monsters, with the game's sizes.
package net.minecraft.world.entity;

public final class EntityTypes {
    public static final EntityType<Entity> ZOMBIE = new EntityType<>(0.6F, 1.95F);
    public static final EntityType<Entity> SKELETON = new EntityType<>(0.6F, 1.99F);
    public static final EntityType<Entity> CREEPER = new EntityType<>(0.6F, 1.7F);
    public static final EntityType<Entity> SPIDER = new EntityType<>(1.4F, 0.9F);

    private EntityTypes() {
    }
}
