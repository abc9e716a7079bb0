// Stand-in for Minecraft's ChunkPos: a chunk column's position, in chunk coordinates.
package net.minecraft.world.level;

public record ChunkPos(int x, int z) {
}
