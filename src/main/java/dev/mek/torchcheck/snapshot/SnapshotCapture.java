/*
 * Captures, on the client game thread, a cube of light data centred on a vanilla torch for
 * LightSnapshot. capture first rejects the level for its dimension, its rules, pending light work,
 * world height, or chunks that are unloaded or lack light. It then copies block states from a cube
 * two blocks wider than the light cube into an array. CapturedBlocks wraps that array as a
 * collision view in which the target torch reads as air. From that view it fills per-cell
 * emission, live block light, per-face transfer costs and monster-spawn candidate flags. Any
 * failure yields a CaptureResult with a null snapshot and a prefixed reason key.
 */
package dev.mek.torchcheck.snapshot;

import dev.mek.torchcheck.simulation.LightSnapshot;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.CollisionGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.BuiltinDimensionTypes;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.lighting.LightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

public final class SnapshotCapture {
    /**
     * With RADIUS 15, SIZE is 31, so the light cube holds 31^3 = 29791 cells with the target at
     * coordinate 15 on each axis.
     */
    public static final int RADIUS = 15;
    public static final int SIZE = RADIUS * 2 + 1;
    public static final int TORCH_LIGHT = 14;

    /**
     * Geometry reaches two blocks past the light cube, so lookups just outside it (spawn-check
     * neighbours, collision boxes) still find states; anything farther throws
     * OutsideSnapshotException.
     */
    private static final int GEOMETRY_RADIUS = RADIUS + 2;
    private static final Direction[] DIRECTIONS = Direction.values();
    /**
     * A cell is a spawn candidate if any one of these four types passes the spawn checks there.
     */
    private static final EntityType<?>[] COMMON_MONSTERS = {
            EntityTypes.ZOMBIE, EntityTypes.SKELETON, EntityTypes.CREEPER, EntityTypes.SPIDER
    };

    private SnapshotCapture() {}

    /**
     * reasonKey is empty on success and "torchcheck.reason.<reason>" otherwise; complete() is true
     * only when a snapshot is present.
     */
    public record CaptureResult(@Nullable LightSnapshot snapshot, String reasonKey) {
        public boolean complete() {
            return snapshot != null;
        }
    }

    /**
     * Minimum corner of the light cube, e.g. target (100, 64, -20) gives (85, 49, -35).
     */
    public static BlockPos origin(BlockPos target) {
        return target.offset(-RADIUS, -RADIUS, -RADIUS);
    }

    public static boolean isSupportedTorch(BlockState state) {
        return state.is(Blocks.TORCH) || state.is(Blocks.WALL_TORCH);
    }

    /**
     * Checks run in order and each failure returns at once with its reason, so a result that
     * reaches the end always carries a snapshot and an empty reason.
     */
    public static CaptureResult capture(ClientLevel level, BlockPos target) {
        if (!Minecraft.getInstance().isSameThread()) {
            throw new IllegalStateException("TorchCheck snapshot capture requires the client game thread");
        }
        if (!level.dimension().equals(Level.OVERWORLD)) {
            return incomplete("unsupported_dimension");
        }
        if (!hasSupportedDimensionRules(level)) {
            return incomplete("unsupported_rules");
        }

        LevelLightEngine lighting = level.getLightEngine();
        // Checked before any light value is read, so the copied block light does not come from a
        // half-updated engine.
        if (hasPendingLighting(level)) {
            return incomplete("light_pending");
        }

        // The whole geometry cube must fit in the world, e.g. target y = -50 gives -67, below min
        // Y -64, so it fails.
        if (target.getY() - GEOMETRY_RADIUS < level.getMinY() || target.getY() + GEOMETRY_RADIUS > level.getMaxY()) {
            return incomplete("world_height");
        }

        // blockToSectionCoord floors to chunk coordinates, e.g. target x = 5 spans blocks -12..22,
        // which is chunks -1..1, so chunkWidth is 3.
        int minChunkX = SectionPos.blockToSectionCoord(target.getX() - GEOMETRY_RADIUS);
        int maxChunkX = SectionPos.blockToSectionCoord(target.getX() + GEOMETRY_RADIUS);
        int minChunkZ = SectionPos.blockToSectionCoord(target.getZ() - GEOMETRY_RADIUS);
        int maxChunkZ = SectionPos.blockToSectionCoord(target.getZ() + GEOMETRY_RADIUS);
        int chunkWidth = maxChunkX - minChunkX + 1;
        LevelChunk[] loadedChunks = new LevelChunk[chunkWidth * (maxChunkZ - minChunkZ + 1)];

        for (int z = minChunkZ; z <= maxChunkZ; z++) {
            for (int x = minChunkX; x <= maxChunkX; x++) {
                // The final false means the chunk is not loaded on demand; an absent chunk gives
                // null and the capture fails.
                LevelChunk chunk = level.getChunkSource().getChunk(x, z, ChunkStatus.FULL, false);
                if (chunk == null) {
                    return incomplete("missing_chunks");
                }
                // Every chunk must also have its light column enabled.
                if (!lighting.lightOnInColumn(SectionPos.getZeroNode(x, z))) {
                    return incomplete("missing_light");
                }
                // Chunks are stored x-major within rows of z, the same layout the geometry scan
                // uses to find them again.
                loadedChunks[x - minChunkX + chunkWidth * (z - minChunkZ)] = chunk;
            }
        }

        int geometrySize = GEOMETRY_RADIUS * 2 + 1;
        BlockPos geometryOrigin = target.offset(-GEOMETRY_RADIUS, -GEOMETRY_RADIUS, -GEOMETRY_RADIUS);
        // 35 blocks per side, so 42875 states, indexed by index() with x changing fastest.
        BlockState[] geometry = new BlockState[geometrySize * geometrySize * geometrySize];
        BlockPos.MutableBlockPos scanPos = new BlockPos.MutableBlockPos();
        for (int z = 0; z < geometrySize; z++) {
            for (int y = 0; y < geometrySize; y++) {
                for (int x = 0; x < geometrySize; x++) {
                    scanPos.set(geometryOrigin.getX() + x, geometryOrigin.getY() + y, geometryOrigin.getZ() + z);
                    int loadedChunkX = SectionPos.blockToSectionCoord(scanPos.getX()) - minChunkX;
                    int loadedChunkZ = SectionPos.blockToSectionCoord(scanPos.getZ()) - minChunkZ;
                    LevelChunk scanChunk = loadedChunks[loadedChunkX + chunkWidth * loadedChunkZ];
                    BlockState state = scanChunk.getBlockState(scanPos);
                    // Any block whose registry key is outside the minecraft namespace aborts the
                    // capture.
                    if (!BuiltInRegistries.BLOCK.getKey(state.getBlock()).getNamespace().equals("minecraft")) {
                        return incomplete("unsupported_blocks");
                    }
                    // Moving pistons and shulker boxes are rejected as geometry that can change.
                    if (state.is(Blocks.MOVING_PISTON) || state.getBlock() instanceof ShulkerBoxBlock) {
                        return incomplete("dynamic_geometry");
                    }
                    geometry[index(geometrySize, x, y, z)] = state;
                }
            }
        }

        // Uses the level's own min Y, height and world border, so vanilla spawn checks see the
        // real limits.
        CapturedBlocks collisionView = new CapturedBlocks(
                geometryOrigin, geometrySize, geometry, level.getMinY(), level.getHeight(),
                level.getWorldBorder(), target);
        // Read straight from the array, because the collision view would report air at the target.
        BlockState targetTorch = geometry[index(geometrySize, GEOMETRY_RADIUS, GEOMETRY_RADIUS, GEOMETRY_RADIUS)];
        // Only vanilla torches emitting 14 are supported.
        if (!isSupportedTorch(targetTorch)) {
            return incomplete("unsupported_target");
        }
        if (targetTorch.getLightEmission() != TORCH_LIGHT) {
            return incomplete("unsupported_rules");
        }

        int volume = SIZE * SIZE * SIZE;
        byte[] emission = new byte[volume];
        byte[] blockLight = new byte[volume];
        byte[] transferCosts = new byte[volume * DIRECTIONS.length];
        // All true, since every chunk under the volume was checked to be loaded and lit above.
        boolean[] loadedBlocks = new boolean[volume];
        boolean[] candidates = new boolean[volume];
        Arrays.fill(loadedBlocks, true);
        // Edges leaving the captured volume stay fully blocked.
        Arrays.fill(transferCosts, (byte) 16);

        BlockPos origin = origin(target);
        try {
            for (int z = 0; z < SIZE; z++) {
                for (int y = 0; y < SIZE; y++) {
                    for (int x = 0; x < SIZE; x++) {
                        int offset = index(SIZE, x, y, z);
                        scanPos.set(origin.getX() + x, origin.getY() + y, origin.getZ() + z);
                        // Read through the view, so the target cell reports air and emission 0
                        // until it is overwritten after the loop.
                        BlockState state = collisionView.getBlockState(scanPos);
                        emission[offset] = (byte) state.getLightEmission();
                        // Live engine light, so cells near the target still include the torch's
                        // current contribution.
                        blockLight[offset] = (byte) lighting.getLayerListener(LightLayer.BLOCK).getLightValue(scanPos);

                        // Each cell has six costs at offset * 6 + direction.ordinal(); direction
                        // is the way light travels, so for UP the source neighbour is the cell at
                        // y - 1.
                        for (Direction direction : DIRECTIONS) {
                            int neighborX = x - direction.getStepX();
                            int neighborY = y - direction.getStepY();
                            int neighborZ = z - direction.getStepZ();
                            if (neighborX < 0 || neighborY < 0 || neighborZ < 0
                                    || neighborX >= SIZE || neighborY >= SIZE || neighborZ >= SIZE) {
                                continue;
                            }
                            // Cost of light entering this block from the neighbor on the opposite side.
                            BlockState neighbor = collisionView.getBlockState(scanPos.relative(direction.getOpposite()));
                            transferCosts[offset * DIRECTIONS.length + direction.ordinal()] =
                                    (byte) transferCost(neighbor, state, direction);
                        }

                        // Light from 14 drops at least 1 per step, so only cells with Manhattan
                        // distance under 14 (e.g. 13 away) can get any torch light; cells 14 or
                        // more away stay non-candidates.
                        int manhattan = Math.abs(x - RADIUS) + Math.abs(y - RADIUS) + Math.abs(z - RADIUS);
                        if (manhattan < TORCH_LIGHT) {
                            candidates[offset] = hasCommonMonsterGeometry(collisionView, scanPos);
                        }
                    }
                }
            }
        } catch (OutsideSnapshotException exception) {
            return incomplete("geometry_context");
        }

        int targetOffset = index(SIZE, RADIUS, RADIUS, RADIUS);
        // The target is given torch emission even though the view treats that block as air.
        emission[targetOffset] = TORCH_LIGHT;
        // Checked again so a snapshot is returned only when no light work was pending before and
        // after the scan.
        if (hasPendingLighting(level)) {
            return incomplete("light_pending");
        }
        return new CaptureResult(new LightSnapshot(
                SIZE, emission, blockLight, transferCosts, loadedBlocks, candidates,
                targetOffset, true, true), "");
    }

    /**
     * True if the level does not implement LightQueueAccess, if it reports queued updates, or if
     * the engine still has work.
     */
    public static boolean hasPendingLighting(ClientLevel level) {
        // Levels without the queue access mixin are treated as having pending lighting.
        return !(level instanceof LightQueueAccess queue)
                || queue.torchcheck$hasQueuedLightUpdates() || level.getLightEngine().hasLightWork();
    }

    private static boolean hasSupportedDimensionRules(ClientLevel level) {
        DimensionType dimension = level.dimensionType();
        // Only the exact vanilla Overworld rules, including monster spawn light rules, are supported.
        return level.dimensionTypeRegistration().is(BuiltinDimensionTypes.OVERWORLD)
                && !dimension.hasFixedTime()
                && dimension.hasSkyLight()
                && !dimension.hasCeiling()
                && dimension.minY() == -64
                && dimension.height() == 384
                && dimension.logicalHeight() == 384
                && dimension.coordinateScale() == 1.0D
                && dimension.ambientLight() == 0.0F
                && dimension.monsterSpawnBlockLightLimit() == 0
                && dimension.monsterSpawnLightTest().equals(UniformInt.of(0, 7));
    }

    // 16 when the facing shapes occlude each other, otherwise the target's light dampening, at least 1.
    static int transferCost(BlockState from, BlockState to, Direction direction) {
        // The source's face toward the travel direction and the destination's face back toward it;
        // e.g. air into air has empty faces and air dampening 0, so the cost is max(1, 0) = 1.
        VoxelShape fromFace = LightEngine.getOcclusionShape(from, direction);
        VoxelShape toFace = LightEngine.getOcclusionShape(to, direction.getOpposite());
        return Shapes.faceShapeOccludes(fromFace, toFace)
                ? 16 : Math.max(1, to.getLightDampening());
    }

    /**
     * A position outside the border never counts; otherwise the floor, the feet block and the
     * block above are tested for each type, returning true at the first one that passes.
     */
    static boolean hasCommonMonsterGeometry(CollisionGetter level, BlockPos pos) {
        if (!level.getWorldBorder().isWithinBounds(pos)) {
            return false;
        }
        BlockPos floorPos = pos.below();
        BlockPos ceilingPos = pos.above();
        // On the captured view these reads throw OutsideSnapshotException past the geometry cube
        // rather than returning a default.
        BlockState floor = level.getBlockState(floorPos);
        BlockState feet = level.getBlockState(pos);
        BlockState ceiling = level.getBlockState(ceilingPos);
        for (EntityType<?> type : COMMON_MONSTERS) {
            if (floor.isValidSpawn(level, floorPos, type)
                    && NaturalSpawner.isValidEmptySpawnBlock(level, pos, feet, feet.getFluidState(), type)
                    && NaturalSpawner.isValidEmptySpawnBlock(level, ceilingPos, ceiling, ceiling.getFluidState(), type)
                    && level.noBlockCollision(null, type.getSpawnAABB(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D))) {
                return true;
            }
        }
        return false;
    }

    private static CaptureResult incomplete(String reason) {
        return new CaptureResult(null, "torchcheck.reason." + reason);
    }

    /**
     * x changes fastest, then y, then z, e.g. size 31 and (15, 15, 15) give 15 + 31 * (15 + 31 *
     * 15) = 14895.
     */
    private static int index(int size, int x, int y, int z) {
        return x + size * (y + size * z);
    }

    /**
     * Presents the captured array as a CollisionGetter, so vanilla spawn and collision code reads
     * captured states instead of the live world.
     */
    private static final class CapturedBlocks implements CollisionGetter {
        private final BlockPos origin;
        private final int size;
        private final BlockState[] states;
        private final int minY;
        private final int height;
        private final WorldBorder border;
        private final BlockPos removedTorch;

        private CapturedBlocks(BlockPos origin, int size, BlockState[] states, int minY, int height,
                WorldBorder border, BlockPos removedTorch) {
            this.origin = origin;
            this.size = size;
            this.states = states;
            this.minY = minY;
            this.height = height;
            this.border = border;
            // Kept as an immutable copy so a mutable caller position cannot later move the cell
            // that reads as air.
            this.removedTorch = removedTorch.immutable();
        }

        @Override
        public BlockState getBlockState(BlockPos pos) {
            int x = pos.getX() - origin.getX();
            int y = pos.getY() - origin.getY();
            int z = pos.getZ() - origin.getZ();
            // Throwing instead of returning air makes any lookup past the captured cube abort the
            // capture, rather than let the check run on states that were never captured.
            if (x < 0 || y < 0 || z < 0 || x >= size || y >= size || z >= size) {
                throw new OutsideSnapshotException();
            }
            // The target torch is seen as air.
            return pos.equals(removedTorch) ? Blocks.AIR.defaultBlockState() : states[index(size, x, y, z)];
        }

        @Override
        public FluidState getFluidState(BlockPos pos) {
            // Fluids come from the captured block state, so waterlogged blocks behave as they did
            // when copied.
            return getBlockState(pos).getFluidState();
        }

        @Override
        public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
            // No block entity data is captured, so lookups always see none.
            return null;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public int getMinY() {
            return minY;
        }

        @Override
        public WorldBorder getWorldBorder() {
            return border;
        }

        @Override
        public BlockGetter getChunkForCollisions(int chunkX, int chunkZ) {
            // Every chunk request returns this view, so collision queries stay on the captured
            // array.
            return this;
        }

        @Override
        public List<VoxelShape> getEntityCollisions(@Nullable Entity entity, AABB bounds) {
            // Entities are ignored; collision checks see captured blocks only.
            return List.of();
        }
    }

    /**
     * Unchecked, so it passes through vanilla CollisionGetter and spawn calls up to the catch in
     * capture.
     */
    private static final class OutsideSnapshotException extends RuntimeException {
        private static final long serialVersionUID = 1L;
    }
}
