// Stand-in for Minecraft's Block: a kind of block with the properties that light and spawning
// read. Each block has one state.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    private final BlockState state;

    /**
     * @param opaque blocks all light and dampens it fully
     * @param collision whether its shape also blocks movement
     * @param spawnFloor whether monsters may spawn on top of it
     */
    public Block(int lightEmission, boolean opaque, VoxelShape shape, boolean collision, boolean spawnFloor) {
        this.state = new BlockState(this, lightEmission, opaque, shape, collision, spawnFloor);
    }

    public BlockState defaultBlockState() {
        return state;
    }
}
