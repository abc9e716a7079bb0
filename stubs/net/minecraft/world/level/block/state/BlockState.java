// Stand-in for Minecraft's BlockState: the one state of a stand-in block, holding its
// properties.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Ignores the level, position and mob type, and always gives an empty fluid; the game's states may
 * vary shape and spawn rules by them and hold water.
 */
public final class BlockState {
    private final Block block;
    private final int lightEmission;
    private final boolean opaque;
    private final VoxelShape shape;
    private final boolean collision;
    private final boolean spawnFloor;

    public BlockState(Block block, int lightEmission, boolean opaque, VoxelShape shape, boolean collision,
            boolean spawnFloor) {
        this.block = block;
        this.lightEmission = lightEmission;
        this.opaque = opaque;
        this.shape = shape;
        this.collision = collision;
        this.spawnFloor = spawnFloor;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public int getLightEmission() {
        return lightEmission;
    }

    public int getLightDampening() {
        return opaque ? 15 : 0;
    }

    public boolean canOcclude() {
        return opaque;
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return shape;
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return collision ? shape : Shapes.empty();
    }

    public boolean isValidSpawn(BlockGetter level, BlockPos pos, EntityType<?> type) {
        return spawnFloor;
    }

    public FluidState getFluidState() {
        return FluidState.EMPTY;
    }
}
