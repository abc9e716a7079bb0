// Stand-in for Minecraft's CollisionGetter: a block view that answers collision questions.
package net.minecraft.world.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Tests only the cells the box touches, read via getBlockState; the game scans one block further
 * and reads chunks through getChunkForCollisions.
 */
public interface CollisionGetter extends BlockGetter {
    int getHeight();

    int getMinY();

    WorldBorder getWorldBorder();

    BlockGetter getChunkForCollisions(int chunkX, int chunkZ);

    List<VoxelShape> getEntityCollisions(Entity entity, AABB bounds);

    /** Whether no block's collision box, read through getBlockState, cuts into the box. */
    default boolean noBlockCollision(Entity entity, AABB box) {
        for (int x = (int) Math.floor(box.minX); x <= (int) Math.floor(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y <= (int) Math.floor(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z <= (int) Math.floor(box.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    for (AABB part : getBlockState(pos).getCollisionShape(this, pos).toAabbs()) {
                        if (part.move(pos).intersects(box)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }
}
