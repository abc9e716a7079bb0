// Stand-in for Minecraft's NaturalSpawner: the rule for a block a monster may stand in.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public final class NaturalSpawner {
    private NaturalSpawner() {
    }

    /** A block without collision and without fluid. */
    public static boolean isValidEmptySpawnBlock(BlockGetter level, BlockPos pos, BlockState state, FluidState fluid,
            EntityType<?> type) {
        return state.getCollisionShape(level, pos).toAabbs().isEmpty() && fluid.isEmpty();
    }
}
