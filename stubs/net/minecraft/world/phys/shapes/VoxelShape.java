// Stand-in for Minecraft's VoxelShape: a block's shape as boxes in block-local coordinates.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = boxes;
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    /** Whether one box fills the whole unit cube, and so every face of the block. */
    boolean isFullBlock() {
        return boxes.stream().anyMatch(box -> box.minX <= 0 && box.minY <= 0 && box.minZ <= 0
                && box.maxX >= 1 && box.maxY >= 1 && box.maxZ >= 1);
    }
}
