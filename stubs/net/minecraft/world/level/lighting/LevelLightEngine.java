// Stand-in for Minecraft's light engine: block light only, computed again for the whole level
// by a flood fill whenever a block or chunk has asked for it.
package net.minecraft.world.level.lighting;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.shapes.Shapes;

public class LevelLightEngine {
    private final ClientLevel level;
    private Map<BlockPos, Integer> light = new HashMap<>();
    private boolean pending;

    public LevelLightEngine(ClientLevel level) {
        this.level = level;
    }

    /** Records that the block's light may have changed; the next tick's update recomputes it. */
    public void checkBlock(BlockPos pos) {
        pending = true;
    }

    public boolean hasLightWork() {
        return pending;
    }

    /** The key is a column from SectionPos.getZeroNode; light is on for every loaded chunk. */
    public boolean lightOnInColumn(long column) {
        return level.getChunkSource().getChunk((int) (column >> 32), (int) column, ChunkStatus.FULL, false) != null;
    }

    public LayerLightEventListener getLayerListener(LightLayer layer) {
        return pos -> light.getOrDefault(pos, 0);
    }

    /** Runs the pending work, then reports each section whose block light changed. */
    public void runLightUpdates() {
        if (!pending) {
            return;
        }
        pending = false;
        Map<BlockPos, Integer> next = flood();
        Set<SectionPos> changed = new HashSet<>();
        Set<BlockPos> positions = new HashSet<>(light.keySet());
        positions.addAll(next.keySet());
        for (BlockPos pos : positions) {
            if (!light.getOrDefault(pos, 0).equals(next.getOrDefault(pos, 0))) {
                changed.add(SectionPos.of(pos));
            }
        }
        light = next;
        for (SectionPos section : changed) {
            level.getChunkSource().onLightUpdate(LightLayer.BLOCK, section);
        }
    }

    /**
     * Spreads light from every emitter in loaded chunks. Entering a block through a face costs its
     * dampening, at least 1, and no light passes where the two faces close it.
     */
    private Map<BlockPos, Integer> flood() {
        Map<BlockPos, Integer> next = new HashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        level.forEachBlock((pos, state) -> {
            if (state.getLightEmission() > 0 && level.hasChunkAt(pos)) {
                next.put(pos, state.getLightEmission());
                queue.add(pos);
            }
        });
        while (!queue.isEmpty()) {
            BlockPos from = queue.poll();
            int value = next.get(from);
            BlockState fromState = level.getBlockState(from);
            for (Direction direction : Direction.values()) {
                BlockPos to = from.relative(direction);
                if (!level.hasChunkAt(to) || to.getY() < level.getMinY() || to.getY() > level.getMaxY()) {
                    continue;
                }
                BlockState toState = level.getBlockState(to);
                if (Shapes.faceShapeOccludes(LightEngine.getOcclusionShape(fromState, direction),
                        LightEngine.getOcclusionShape(toState, direction.getOpposite()))) {
                    continue;
                }
                int reached = value - Math.max(1, toState.getLightDampening());
                if (reached > next.getOrDefault(to, 0)) {
                    next.put(to, reached);
                    queue.add(to);
                }
            }
        }
        return next;
    }

    @FunctionalInterface
    public interface LayerLightEventListener {
        int getLightValue(BlockPos pos);
    }
}
