// Stand-in for Minecraft's LightEngine: the shape a block closes its faces to light with.
package net.minecraft.world.level.lighting;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class LightEngine {
    private LightEngine() {
    }

    /** Opaque blocks close every face; the others leave their faces open. */
    public static VoxelShape getOcclusionShape(BlockState state, Direction direction) {
        return state.canOcclude() ? Shapes.block() : Shapes.empty();
    }
}
