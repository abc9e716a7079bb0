/*
 * The class ties a rebindable analysis key, a HUD panel and in-world line markers to an
 * OverlayState that an outside supplier provides. Key transitions are queued as InputEdge records,
 * which a consumer drains through pollInputEdge. At the end of each client tick the current state
 * and the target block's outline boxes are published together as a volatile GeometryFrame. The
 * world-render pass draws that frame only while it still belongs to the supplier's current state.
 * The HUD and world passes share one visibility gate and one colour choice, and install must run
 * before any of the callbacks fire.
 */
package dev.mek.torchcheck.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.mek.torchcheck.TorchCheck;
import dev.mek.torchcheck.TorchCheckConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector4f;

public final class TorchCheckPresentation {
    /**
     * One press or release of the analysis key. aimedTarget is non-null only for an allowed press
     * that hit a block, and allowed records whether the client could accept the edge when it
     * happened.
     */
    public record InputEdge(
            boolean down,
            long timestampNanos,
            BlockPos aimedTarget,
            ClientLevel world,
            boolean allowed
    ) {}

    private static final Identifier HUD_ID =
            Identifier.fromNamespaceAndPath(TorchCheck.MOD_ID, "analysis");
    /**
     * When the queue reaches this cap, the pending edges are discarded rather than left to grow
     * while nothing polls them.
     */
    private static final int MAX_INPUT_EDGES = 256;
    private static final ArrayDeque<InputEdge> INPUT_EDGES = new ArrayDeque<>();

    private static KeyMapping analyzeKey;
    /**
     * Until install replaces it, the supplier reports IDLE, so the world and HUD passes draw
     * nothing.
     */
    private static Supplier<OverlayState> stateSupplier = () -> OverlayState.IDLE;

    /** Atomically published by the client tick; read only during collect-submits. */
    private static volatile GeometryFrame geometry = GeometryFrame.EMPTY;

    private TorchCheckPresentation() {}

    private static final class AnalysisKeyMapping extends KeyMapping {
        /**
         * Set by shouldSetOnIngameFocus when the game re-applies the key state on regaining focus.
         * The next setDown reads it to tell that call apart from a real press, then clears it.
         */
        private boolean restoringFromFocus;

        private AnalysisKeyMapping(Category category) {
            super(
                    "key.torchcheck.analyze",
                    InputConstants.Type.KEYBOARD,
                    InputConstants.KEY_RETURN,
                    category
            );
        }

        @Override
        protected boolean shouldSetOnIngameFocus() {
            restoringFromFocus = super.shouldSetOnIngameFocus();
            return restoringFromFocus;
        }

        @Override
        public void setDown(boolean down) {
            // The flag is consumed before the change test, so it affects only the one setDown call
            // that follows the focus check, even if that call changes nothing.
            boolean restored = restoringFromFocus;
            restoringFromFocus = false;
            boolean changed = isDown() != down;
            super.setDown(down);
            // Only real transitions are queued, so repeated setDown calls with the same value add
            // no edges.
            if (!changed) return;

            long timestampNanos = System.nanoTime();
            Minecraft minecraft = Minecraft.getInstance();
            // A focus-restore edge, a missing level or player, an inactive window, an open screen,
            // or a disabled mod or overlay all mark the edge as not allowed. The edge is still
            // queued, so the consumer keeps seeing matched presses and releases.
            boolean allowed = !restored
                    && minecraft.level != null
                    && minecraft.player != null
                    && minecraft.isWindowActive()
                    && minecraft.gui.screen() == null
                    && TorchCheckConfig.enabled()
                    && TorchCheckConfig.showOverlay();
            // Releases, disallowed presses and presses that miss a block carry null. A hit
            // position is copied with immutable() before being stored.
            BlockPos aimedTarget = down
                    && allowed
                    && minecraft.hitResult instanceof BlockHitResult hit
                    && hit.getType() == HitResult.Type.BLOCK
                    ? hit.getBlockPos().immutable()
                    : null;

            // With 256 edges pending, the next edge clears the queue and is stored alone with
            // allowed forced to false, so the consumer cannot act on it.
            if (INPUT_EDGES.size() >= MAX_INPUT_EDGES) {
                INPUT_EDGES.clear();
                allowed = false;
            }
            INPUT_EDGES.addLast(new InputEdge(
                    down,
                    timestampNanos,
                    aimedTarget,
                    minecraft.level,
                    allowed
            ));
        }
    }

    /**
     * Stores the state supplier, registers the key under a mod-specific controls category, inserts
     * the HUD element before the demo timer layer, and hooks geometry capture to the end of each
     * client tick and marker drawing to submit collection.
     */
    public static void install(Supplier<OverlayState> state) {
        stateSupplier = state;
        analyzeKey = KeyMappingHelper.registerKeyMapping(
                new AnalysisKeyMapping(KeyMapping.Category.register(
                        Identifier.fromNamespaceAndPath(TorchCheck.MOD_ID, "controls")
                ))
        );
        HudElementRegistry.attachElementBefore(
                VanillaHudElements.DEMO_TIMER,
                HUD_ID,
                TorchCheckPresentation::extractHud
        );
        ClientTickEvents.END_CLIENT_TICK.register(minecraft -> captureGeometry());
        LevelRenderEvents.COLLECT_SUBMITS.register(TorchCheckPresentation::drawWorldMarkers);
    }

    /**
     * Unlike shouldShow, this test ignores the overlay setting, the hidden-HUD flag and whether
     * analysis is active, so the key can count as held while nothing is drawn.
     */
    public static boolean isHeld() {
        Minecraft minecraft = Minecraft.getInstance();
        return physicalKeyDown()
                && TorchCheckConfig.enabled()
                && minecraft.player != null
                && minecraft.level != null
                && minecraft.gui.screen() == null
                && minecraft.isWindowActive();
    }

    public static boolean physicalKeyDown() {
        return analyzeKey != null && analyzeKey.isDown();
    }

    /**
     * Returns the oldest queued edge, or null when none is pending.
     */
    public static InputEdge pollInputEdge() {
        return INPUT_EDGES.pollFirst();
    }

    /**
     * The shared gate for geometry capture, world markers and the HUD panel. Any one failing
     * condition hides all three.
     */
    private static boolean shouldShow() {
        Minecraft minecraft = Minecraft.getInstance();
        return AnalysisController.isActive()
                && TorchCheckConfig.enabled()
                && TorchCheckConfig.showOverlay()
                && minecraft.player != null
                && minecraft.level != null
                && minecraft.isWindowActive()
                && minecraft.gui.screen() == null
                && !minecraft.gui.hud.isHidden();
    }

    /**
     * Every early exit publishes EMPTY, so the render pass never reuses an outline from an earlier
     * target or state.
     */
    private static void captureGeometry() {
        Minecraft minecraft = Minecraft.getInstance();
        if (!shouldShow()) {
            geometry = GeometryFrame.EMPTY;
            return;
        }
        OverlayState state = stateSupplier.get();
        if (state.status() == OverlayState.Status.IDLE || state.target() == null) {
            geometry = GeometryFrame.EMPTY;
            return;
        }
        BlockPos target = state.target();
        // An unloaded chunk is never read, so a target inside one simply gets no outline.
        if (!minecraft.level.hasChunkAt(target)) {
            geometry = GeometryFrame.EMPTY;
            return;
        }

        BlockState blockState = minecraft.level.getBlockState(target);
        // Shape boxes are block-local, so each is moved to the target and then grown 0.004 on
        // every side. For example, a full cube at x=10 spans 9.996 to 11.004, which puts the lines
        // just outside the faces.
        List<AABB> outline = blockState
                .getShape(minecraft.level, target)
                .toAabbs()
                .stream()
                .map(box -> box.move(target).inflate(0.004))
                .toList();
        geometry = new GeometryFrame(state, outline);
    }

    private static void drawWorldMarkers(LevelRenderContext context) {
        if (!shouldShow()) return;
        GeometryFrame frame = geometry;
        OverlayState state = stateSupplier.get();
        // The identity check means the frame is drawn only if it was captured from the exact state
        // object the supplier returns now. After the state changes, nothing is drawn until the
        // next tick captures a new frame.
        if (frame.state() != state || state.status() == OverlayState.Status.IDLE) return;

        boolean coverage = showsCoverage(state);
        int stroke = argb(
                coverage ? TorchCheckConfig.safeColor() : statusColor(state.status()),
                TorchCheckConfig.opacity()
        );
        // Coverage mode marks coverage positions and RISK marks risk positions. Every other status
        // draws only the outline.
        List<BlockPos> markers = coverage
                ? state.coverage()
                : state.status() == OverlayState.Status.RISK ? state.risks() : List.of();
        Vec3 camera = context.levelState().cameraRenderState.pos;
        // The model-view matrix is copied here and captured by the lambda, and MarkerLines uses it
        // to clip segments in view space.
        Matrix4f modelViewMatrixCopy = RenderSystem.getModelViewMatrixCopy();
        RenderType markerType = context.gameRenderer().useImprovedTransparency()
                ? RenderTypes.linesTranslucentNoDepthWrite()
                : RenderTypes.linesTranslucent();

        // Each submit gets a fresh PoseStack, so the pose holds no transform and MarkerLines
        // supplies camera-relative coordinates itself.
        context.submitNodeCollector().submitCustomGeometry(
                new PoseStack(),
                markerType,
                (pose, buffer) -> {
                    MarkerLines lines = new MarkerLines(pose, buffer, camera, modelViewMatrixCopy, stroke);
                    for (AABB box : frame.outline()) lines.box(box, 2.5F);
                    for (BlockPos feet : markers) {
                        // Crossed square lifted just above the floor of each marked block.
                        double y = feet.getY() + 0.012;
                        // The 0.055 inset gives a square 0.89 wide. For a block at x=5 it runs
                        // from 5.055 to 5.945; four edges are drawn first, then both diagonals.
                        double x0 = feet.getX() + 0.055;
                        double x1 = feet.getX() + 0.945;
                        double z0 = feet.getZ() + 0.055;
                        double z1 = feet.getZ() + 0.945;
                        lines.line(x0, y, z0, x1, y, z0, 1.5F);
                        lines.line(x1, y, z0, x1, y, z1, 1.5F);
                        lines.line(x1, y, z1, x0, y, z1, 1.5F);
                        lines.line(x0, y, z1, x0, y, z0, 1.5F);
                        lines.line(x0, y, z0, x1, y, z1, 1.5F);
                        lines.line(x1, y, z0, x0, y, z1, 1.5F);
                    }
                }
        );
    }

    private static void extractHud(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (!shouldShow()) return;
        OverlayState state = stateSupplier.get();
        if (state.status() == OverlayState.Status.IDLE) return;

        Minecraft minecraft = Minecraft.getInstance();
        boolean coverage = showsCoverage(state);
        int color = coverage ? TorchCheckConfig.safeColor() : statusColor(state.status());
        // In coverage mode the heading counts coverage positions. Otherwise it uses a
        // status-specific key, and RISK also passes the number of risks.
        MutableComponent statusComponent = coverage
                ? Component.translatable("torchcheck.status.coverage", state.coverage().size())
                : switch (state.status()) {
            case IDLE -> Component.empty();
            case CHECKING -> Component.translatable("torchcheck.status.checking");
            case SAFE -> Component.translatable("torchcheck.status.safe");
            case RISK -> Component.translatable("torchcheck.status.risk", state.risks().size());
            case INCOMPLETE -> Component.translatable("torchcheck.status.incomplete");
            case UNSUPPORTED -> Component.translatable("torchcheck.status.unsupported");
        };
        String symbol = coverage ? "[+] " : switch (state.status()) {
            case SAFE -> "[+] ";
            case CHECKING -> "[...] ";
            case RISK -> "[!] ";
            default -> "[?] ";
        };
        MutableComponent headingComponent = Component.literal(symbol).append(statusComponent);
        // This depends on install having registered the key, which it always does before the HUD
        // element is attached.
        Component keyLabel = analyzeKey.getTranslatedKeyMessage();
        List<Component> instructions = new ArrayList<>(List.of(
                Component.translatable("torchcheck.hint.hold", keyLabel),
                Component.translatable("torchcheck.hint.switch", keyLabel),
                Component.translatable("torchcheck.hint.double_tap", keyLabel),
                Component.translatable("torchcheck.hint.unlock", keyLabel)
        ));
        // A reason line is appended only when the state carries a non-empty translation key.
        if (!state.reasonKey().isEmpty()) instructions.add(Component.translatable(state.reasonKey()));

        // The wrap width is clamped to 80..360 pixels. A GUI 320 wide gives 296, and one 90 wide
        // gives 66, which is raised to 80.
        int maxWidth = Math.max(80, Math.min(360, graphics.guiWidth() - 24));
        List<FormattedCharSequence> headingLines = minecraft.font.split(headingComponent, maxWidth);
        List<FormattedCharSequence> instructionLines = new ArrayList<>();
        for (Component instruction : instructions) {
            instructionLines.addAll(minecraft.font.split(instruction, maxWidth));
        }

        int width = 0;
        for (FormattedCharSequence line : headingLines) width = Math.max(width, minecraft.font.width(line));
        for (FormattedCharSequence line : instructionLines) width = Math.max(width, minecraft.font.width(line));
        // The panel is centred on its widest wrapped line.
        int x = (graphics.guiWidth() - width) / 2;
        // Keep the panel at least 52 pixels above the bottom of the screen.
        int y = graphics.guiHeight() / 2 + 23;
        // Each line takes 10 pixels, plus 7 for the heading gap and padding. With a GUI 240 high
        // and six lines, height is 67 and y is min(143, 240-67-52) = 121.
        int height = (headingLines.size() + instructionLines.size()) * 10 + 7;
        y = Math.min(y, graphics.guiHeight() - height - 52);

        double opacity = TorchCheckConfig.opacity();
        // The dark background reaches 7 pixels beyond the text on each side, with its alpha scaled
        // to 0.82 of the opacity. A 2-pixel bar in the status colour marks the left edge.
        graphics.fill(x - 7, y - 5, x + width + 7, y + height - 2, argb(0x111820, opacity * 0.82));
        graphics.fill(x - 7, y - 5, x - 5, y + height - 2, argb(color, opacity));
        int lineY = y;
        for (FormattedCharSequence line : headingLines) {
            graphics.text(minecraft.font, line, x, lineY, argb(color, opacity), true);
            lineY += 10;
        }
        // This 3-pixel gap separates the heading from the instructions and is part of the 7 pixels
        // added to height.
        lineY += 3;
        for (FormattedCharSequence line : instructionLines) {
            graphics.text(minecraft.font, line, x, lineY, argb(0xD7DFE7, opacity), true);
            lineY += 10;
        }
    }

    /**
     * Coverage display applies only to finished SAFE or RISK results. CHECKING, INCOMPLETE and
     * UNSUPPORTED keep their own text and colour even in coverage mode.
     */
    private static boolean showsCoverage(OverlayState state) {
        return AnalysisController.displayMode() == AnalysisInput.Mode.COVERAGE
                && (state.status() == OverlayState.Status.SAFE
                || state.status() == OverlayState.Status.RISK);
    }

    /**
     * Every status other than SAFE and RISK, including CHECKING and UNSUPPORTED, uses the
     * incomplete colour.
     */
    private static int statusColor(OverlayState.Status status) {
        return switch (status) {
            case SAFE -> TorchCheckConfig.safeColor();
            case RISK -> TorchCheckConfig.riskColor();
            default -> TorchCheckConfig.incompleteColor();
        };
    }

    /**
     * Opacity is clamped to 0..1 before scaling, and any high byte of rgb is discarded. For
     * example, 0.5 gives round(127.5) = 128, an alpha of 0x80.
     */
    private static int argb(int rgb, double opacity) {
        int alpha = (int) Math.round(Math.max(0.0, Math.min(1.0, opacity)) * 255.0);
        return (alpha << 24) | (rgb & 0x00ffffff);
    }

    /**
     * Pairs the state a tick saw with the outline boxes built from it. EMPTY carries no boxes.
     */
    private record GeometryFrame(OverlayState state, List<AABB> outline) {
        private static final GeometryFrame EMPTY = new GeometryFrame(OverlayState.IDLE, List.of());
    }

    /** Emits camera-relative line vertices, clipping segments that reach behind the camera. */
    private static final class MarkerLines {
        private final PoseStack.Pose pose;
        private final VertexConsumer buffer;
        private final Vec3 camera;
        private final Matrix4fc modelView;
        private final int color;
        /**
         * These scratch vectors are reused for every segment drawn by this instance.
         */
        private final Vector4f start = new Vector4f();
        private final Vector4f end = new Vector4f();
        private final Vector4f startView = new Vector4f();
        private final Vector4f endView = new Vector4f();
        private final Vector4f intersection = new Vector4f();

        private MarkerLines(
                PoseStack.Pose pose,
                VertexConsumer buffer,
                Vec3 camera,
                Matrix4fc modelView,
                int color
        ) {
            this.pose = pose;
            this.buffer = buffer;
            this.camera = camera;
            this.modelView = modelView;
            this.color = color;
        }

        /**
         * Emits the 12 edges of the box: four along x, then four along y, then four along z.
         */
        private void box(AABB box, float width) {
            line(box.minX, box.minY, box.minZ, box.maxX, box.minY, box.minZ, width);
            line(box.minX, box.minY, box.maxZ, box.maxX, box.minY, box.maxZ, width);
            line(box.minX, box.maxY, box.minZ, box.maxX, box.maxY, box.minZ, width);
            line(box.minX, box.maxY, box.maxZ, box.maxX, box.maxY, box.maxZ, width);
            line(box.minX, box.minY, box.minZ, box.minX, box.maxY, box.minZ, width);
            line(box.maxX, box.minY, box.minZ, box.maxX, box.maxY, box.minZ, width);
            line(box.minX, box.minY, box.maxZ, box.minX, box.maxY, box.maxZ, width);
            line(box.maxX, box.minY, box.maxZ, box.maxX, box.maxY, box.maxZ, width);
            line(box.minX, box.minY, box.minZ, box.minX, box.minY, box.maxZ, width);
            line(box.maxX, box.minY, box.minZ, box.maxX, box.minY, box.maxZ, width);
            line(box.minX, box.maxY, box.minZ, box.minX, box.maxY, box.maxZ, width);
            line(box.maxX, box.maxY, box.minZ, box.maxX, box.maxY, box.maxZ, width);
        }

        private void line(
                double x0,
                double y0,
                double z0,
                double x1,
                double y1,
                double z1,
                float width
        ) {
            // Subtracting the camera in double before the float cast keeps precision at large
            // world coordinates.
            start.set((float) (x0 - camera.x), (float) (y0 - camera.y), (float) (z0 - camera.z), 1.0F);
            end.set((float) (x1 - camera.x), (float) (y1 - camera.y), (float) (z1 - camera.z), 1.0F);
            start.mul(modelView, startView);
            end.mul(modelView, endView);

            // In view space the camera looks down negative z, so a point with z above -0.05 is
            // behind the camera or within 0.05 of it. A segment with both ends there is dropped.
            boolean startBehind = startView.z() > -0.05F;
            boolean endBehind = endView.z() > -0.05F;
            if (startBehind && endBehind) return;
            if (startBehind || endBehind) {
                float denominator = endView.z() - startView.z();
                if (Math.abs(denominator) < 1.0E-9F) return;
                // The fraction finds where the segment crosses z = -0.05. For example, with start
                // z 0.5 and end z -2.5, (-0.55)/(-3) gives about 0.183. The hidden end is then
                // moved to that point on the camera-relative segment.
                float fraction = Math.max(0.0F, Math.min(1.0F, (-0.05F - startView.z()) / denominator));
                start.lerp(end, fraction, intersection);
                if (startBehind) start.set(intersection);
                else end.set(intersection);
            }

            // The unit direction is sent as the normal, because the line render types take the
            // segment direction from it. Segments shorter than 1e-6 after clipping are skipped.
            float dx = end.x() - start.x();
            float dy = end.y() - start.y();
            float dz = end.z() - start.z();
            float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (length < 1.0E-6F) return;
            dx /= length;
            dy /= length;
            dz /= length;
            // Both vertices share colour, normal and width, which makes one line segment.
            buffer.addVertex(pose, start.x(), start.y(), start.z())
                    .setColor(color)
                    .setNormal(pose, dx, dy, dz)
                    .setLineWidth(width);
            buffer.addVertex(pose, end.x(), end.y(), end.z())
                    .setColor(color)
                    .setNormal(pose, dx, dy, dz)
                    .setLineWidth(width);
        }
    }
}
