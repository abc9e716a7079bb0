// Stand-in for Minecraft's ClientChunkCache: which chunk columns the client holds, and the view.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ClientChunkCache {
    private final ClientLevel level;
    private final Map<ChunkPos, LevelChunk> loaded = new HashMap<>();
    private int viewRadius;
    private ChunkPos viewCenter = new ChunkPos(0, 0);

    public ClientChunkCache(ClientLevel level) {
        this.level = level;
    }

    /** The loaded chunk, or null: the client never loads one on request. */
    public LevelChunk getChunk(int x, int z, ChunkStatus status, boolean load) {
        return loaded.get(new ChunkPos(x, z));
    }

    /** A chunk arrives: it is held, CHUNK_LOAD fires, and its light is queued for the next tick. */
    public void load(int x, int z) {
        ChunkPos pos = new ChunkPos(x, z);
        if (!loaded.containsKey(pos)) {
            loaded.put(pos, new LevelChunk(level, pos));
            ClientChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(level, loaded.get(pos));
            queueLight(x, z);
        }
    }

    /** A chunk leaves: CHUNK_UNLOAD fires, and the light that it held is worked out again. */
    public void drop(int x, int z) {
        ChunkPos pos = new ChunkPos(x, z);
        if (loaded.containsKey(pos)) {
            ClientChunkEvents.CHUNK_UNLOAD.invoker().onChunkUnload(level, loaded.get(pos));
            loaded.remove(pos);
            queueLight(x, z);
        }
    }

    private void queueLight(int x, int z) {
        level.queueLightUpdate(() -> level.getLightEngine().checkBlock(new BlockPos(x * 16, 0, z * 16)));
    }

    /** The game marks the section's meshes for rebuilding here; the stand-in draws no blocks. */
    public void onLightUpdate(LightLayer layer, SectionPos pos) {
    }

    public void updateViewRadius(int radius) {
        viewRadius = radius;
    }

    public void updateViewCenter(int x, int z) {
        viewCenter = new ChunkPos(x, z);
    }
}
