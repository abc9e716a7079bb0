// Stand-in for Minecraft's Shapes: the common shapes and the face occlusion test.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = box(0, 0, 0, 1, 1, 1);

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return new VoxelShape(List.of(new AABB(minX, minY, minZ, maxX, maxY, maxZ)));
    }

    /**
     * Whether two touching faces together close the whole face. The stand-in's occlusion shapes
     * are full blocks or empty, so a full block on either side closes it.
     */
    public static boolean faceShapeOccludes(VoxelShape first, VoxelShape second) {
        return first.isFullBlock() || second.isFullBlock();
    }
}
