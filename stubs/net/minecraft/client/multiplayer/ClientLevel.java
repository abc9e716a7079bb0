// Stand-in for Minecraft's ClientLevel: the level the client shows. Blocks are kept in a map,
// with air elsewhere; light and chunks are handled as the game does on the client.
package net.minecraft.client.multiplayer;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.BuiltinDimensionTypes;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;

public class ClientLevel extends Level {
    private static final Holder<DimensionType> OVERWORLD_TYPE = new Holder<>(BuiltinDimensionTypes.OVERWORLD,
            new DimensionType(false, true, false, 1.0, -64, 384, 384, 0.0F, UniformInt.of(0, 7), 0));
    private static final Holder<DimensionType> NETHER_TYPE = new Holder<>(BuiltinDimensionTypes.NETHER,
            new DimensionType(true, false, true, 8.0, 0, 256, 128, 0.1F, UniformInt.of(7, 7), 15));

    /** Light work that arrived with loaded chunks, run at the next tick. */
    private final Deque<Runnable> lightUpdateQueue = new ArrayDeque<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final ResourceKey<Level> dimension;
    private final Holder<DimensionType> dimensionType;
    private final ClientChunkCache chunkSource = new ClientChunkCache(this);
    private final LevelLightEngine lightEngine = new LevelLightEngine(this);
    private final WorldBorder worldBorder = new WorldBorder();

    public ClientLevel(ResourceKey<Level> dimension) {
        this.dimension = dimension;
        this.dimensionType = dimension.equals(OVERWORLD) ? OVERWORLD_TYPE : NETHER_TYPE;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return dimensionType.value();
    }

    public Holder<DimensionType> dimensionTypeRegistration() {
        return dimensionType;
    }

    public int getMinY() {
        return dimensionType().minY();
    }

    public int getHeight() {
        return dimensionType().height();
    }

    public int getMaxY() {
        return getMinY() + getHeight() - 1;
    }

    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }

    public LevelLightEngine getLightEngine() {
        return lightEngine;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public boolean hasChunkAt(BlockPos pos) {
        return chunkSource.getChunk(SectionPos.blockToSectionCoord(pos.getX()),
                SectionPos.blockToSectionCoord(pos.getZ()), ChunkStatus.FULL, false) != null;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return hasChunkAt(pos) ? blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()) : Blocks.AIR.defaultBlockState();
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return null;
    }

    /** Every block that is not air, in loaded chunks or not. */
    public void forEachBlock(BiConsumer<BlockPos, BlockState> action) {
        blocks.forEach(action);
    }

    /** Stores the block, asks the light engine to check it and tells the renderer, as the game does. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        if (state.is(Blocks.AIR)) {
            blocks.remove(pos);
        } else {
            blocks.put(pos.immutable(), state);
        }
        lightEngine.checkBlock(pos);
        sendBlockUpdated(pos, old, state, flags);
        return true;
    }

    /** The game redraws the block here; the stand-in draws no blocks, so nothing is kept. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void queueLightUpdate(Runnable update) {
        lightUpdateQueue.add(update);
    }

    /** Runs the queued light updates, those that a run queues included. */
    public void pollLightUpdates() {
        Runnable update;
        while ((update = lightUpdateQueue.poll()) != null) {
            update.run();
        }
    }
}
