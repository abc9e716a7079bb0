// Stand-in for Fabric API's LevelRenderContext: the camera, the game renderer and a collector
// that runs submitted geometry at once on a recording buffer, counting line segments by colour.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.phys.Vec3;

public final class LevelRenderContext {
    private final LevelRenderState levelState;
    private final LineRecorder lines = new LineRecorder();

    public LevelRenderContext(Vec3 camera) {
        this.levelState = new LevelRenderState(new CameraRenderState(camera));
    }

    public LevelRenderState levelState() {
        return levelState;
    }

    public GameRenderer gameRenderer() {
        return new GameRenderer();
    }

    public SubmitNodeCollector submitNodeCollector() {
        return (poseStack, type, renderer) -> renderer.render(poseStack.last(), lines);
    }

    /** Segments drawn so far, by ARGB colour. */
    public Map<Integer, Integer> segmentsByColor() {
        Map<Integer, Integer> segments = new LinkedHashMap<>();
        lines.vertices.forEach((color, count) -> segments.put(color, count / 2));
        return segments;
    }

    public static final class LevelRenderState {
        public final CameraRenderState cameraRenderState;

        LevelRenderState(CameraRenderState cameraRenderState) {
            this.cameraRenderState = cameraRenderState;
        }
    }

    public static final class CameraRenderState {
        public final Vec3 pos;

        CameraRenderState(Vec3 pos) {
            this.pos = pos;
        }
    }

    public static final class GameRenderer {
        /** The stand-in draws with the plain transparency setting. */
        public boolean useImprovedTransparency() {
            return false;
        }
    }

    @FunctionalInterface
    public interface SubmitNodeCollector {
        void submitCustomGeometry(PoseStack poseStack, RenderType type, CustomGeometryRenderer renderer);
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }

    /** Counts each vertex under the colour it is given; two vertices make one line segment. */
    private static final class LineRecorder implements VertexConsumer {
        private final Map<Integer, Integer> vertices = new LinkedHashMap<>();

        @Override
        public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
            return this;
        }

        @Override
        public VertexConsumer setColor(int color) {
            vertices.merge(color, 1, Integer::sum);
            return this;
        }

        @Override
        public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
            return this;
        }

        @Override
        public VertexConsumer setLineWidth(float width) {
            return this;
        }
    }
}
