// Stand-in for Minecraft's client: the host that the mod runs in. It starts the mods' client
// entrypoints, and its public methods are the player's and the server's part: levels, blocks,
// aim, keys, focus, screens, ticks and frames. A frame prints what it draws.
package net.minecraft.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.CommonLifecycleEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

import standin.launch.Launcher;

public class Minecraft {
    private static final int GUI_WIDTH = 427;
    private static final int GUI_HEIGHT = 240;
    /** Chunks loaded around the origin when a level is joined: a square 9 chunks wide. */
    private static final int JOIN_RADIUS = 4;
    private static final long TICK_NANOS = 50_000_000L;
    private static Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public HitResult hitResult;
    public final Gui gui = new Gui();
    public final Font font = new Font();
    private final Thread thread = Thread.currentThread();
    private final Set<Integer> heldKeys = new HashSet<>();
    private boolean windowActive = true;
    private long lastTick;

    public static Minecraft getInstance() {
        return instance;
    }

    /** Starts the client on this thread and runs each mod's client entrypoint once. */
    public static Minecraft start() throws ReflectiveOperationException {
        instance = new Minecraft();
        for (String entrypoint : Launcher.entrypoints("client")) {
            ((ClientModInitializer) Class.forName(entrypoint, true, Minecraft.class.getClassLoader())
                    .getConstructor().newInstance()).onInitializeClient();
        }
        return instance;
    }

    public boolean isWindowActive() {
        return windowActive;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == thread;
    }

    /** Joins a new, empty level of the dimension, with the player's eye above the origin. */
    public ClientLevel joinLevel(ResourceKey<Level> dimension) {
        level = new ClientLevel(dimension);
        player = new LocalPlayer(new Vec3(0.5, 80, 0.5));
        hitResult = null;
        for (int x = -JOIN_RADIUS; x <= JOIN_RADIUS; x++) {
            for (int z = -JOIN_RADIUS; z <= JOIN_RADIUS; z++) {
                level.getChunkSource().load(x, z);
            }
        }
        return level;
    }

    public void leaveLevel() {
        level = null;
        player = null;
        hitResult = null;
    }

    /** Puts the player's eye, and so the camera, at the point. */
    public void placePlayer(Vec3 eye) {
        player = new LocalPlayer(eye);
    }

    /** Aims the crosshair at the block, or at nothing for null. */
    public void aimAt(BlockPos pos) {
        hitResult = new BlockHitResult(pos == null ? HitResult.Type.MISS : HitResult.Type.BLOCK, pos);
    }

    /** Opens the screen, or goes back to the game for null. */
    public void setScreen(Screen screen) {
        gui.screen = screen;
    }

    public void setHudHidden(boolean hidden) {
        gui.hud.hidden = hidden;
    }

    /**
     * Leaving the window releases every mapping; coming back sets each mapping again from its
     * key, where the mapping asks for it.
     */
    public void setWindowActive(boolean active) {
        windowActive = active;
        for (KeyMapping mapping : KeyMapping.ALL) {
            if (!active) {
                mapping.setDown(false);
            } else if (mapping.shouldSetOnIngameFocus()) {
                mapping.setDown(heldKeys.contains(mapping.getKey()));
            }
        }
    }

    /** The physical key goes down or up, and so do the mappings bound to it. */
    public void keyEvent(int key, boolean down) {
        if (down) {
            heldKeys.add(key);
        } else {
            heldKeys.remove(key);
        }
        for (KeyMapping mapping : KeyMapping.ALL) {
            if (mapping.getKey() == key) {
                mapping.setDown(down);
            }
        }
    }

    public void tagsReceived() {
        CommonLifecycleEvents.TAGS_LOADED.invoker().onTagsLoaded(level, true);
    }

    /**
     * One client tick, no sooner than 50 ms after the last, as the game's clock runs them: the
     * light engine's pending work, then the queued light updates, then END_CLIENT_TICK.
     */
    public void tick() {
        LockSupport.parkNanos(lastTick + TICK_NANOS - System.nanoTime());
        lastTick = System.nanoTime();
        if (level != null) {
            level.getLightEngine().runLightUpdates();
            level.pollLightUpdates();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /**
     * Draws one frame, the HUD elements in order and then, in a level, the geometry submitted for
     * it, seen from the player's eye towards the aimed block. Prints and returns the texts and
     * fills it drew and, for each line colour, its count of segments.
     */
    public List<String> frame() {
        List<String> drawn = new ArrayList<>();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(GUI_WIDTH, GUI_HEIGHT, drawn);
        for (Map.Entry<?, HudElementRegistry.HudElement> element : HudElementRegistry.elements()) {
            element.getValue().extractRenderState(graphics, new DeltaTracker());
        }
        if (level != null) {
            Vec3 eye = player.eye;
            // Without an aimed block the camera looks north.
            Vec3 look = hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK
                    ? new Vec3(hit.getBlockPos().getX() + 0.5, hit.getBlockPos().getY() + 0.5,
                    hit.getBlockPos().getZ() + 0.5) : new Vec3(eye.x, eye.y, eye.z - 1);
            RenderSystem.setModelViewMatrix(new Matrix4f().lookAt(0, 0, 0, (float) (look.x - eye.x),
                    (float) (look.y - eye.y), (float) (look.z - eye.z), 0, 1, 0));
            LevelRenderContext context = new LevelRenderContext(eye);
            LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(context);
            context.segmentsByColor().forEach((color, segments) ->
                    drawn.add(String.format("lines #%08X %d", color, segments)));
        }
        System.out.println("frame:");
        drawn.forEach(line -> System.out.println("  " + line));
        return drawn;
    }

    public static final class LocalPlayer {
        public final Vec3 eye;

        LocalPlayer(Vec3 eye) {
            this.eye = eye;
        }
    }

    public static class Screen {
    }

    public static final class Gui {
        public final Hud hud = new Hud();
        private Screen screen;

        public Screen screen() {
            return screen;
        }
    }

    public static final class Hud {
        private boolean hidden;

        public boolean isHidden() {
            return hidden;
        }
    }
}
