// Stand-in for Minecraft's RenderTypes: the two line types the mod picks between.
package net.minecraft.client.renderer.rendertype;

public final class RenderTypes {
    private static final RenderType LINES_TRANSLUCENT = new RenderType("lines_translucent");
    private static final RenderType LINES_TRANSLUCENT_NO_DEPTH_WRITE = new RenderType("lines_translucent_no_depth_write");

    private RenderTypes() {
    }

    public static RenderType linesTranslucent() {
        return LINES_TRANSLUCENT;
    }

    public static RenderType linesTranslucentNoDepthWrite() {
        return LINES_TRANSLUCENT_NO_DEPTH_WRITE;
    }
}
