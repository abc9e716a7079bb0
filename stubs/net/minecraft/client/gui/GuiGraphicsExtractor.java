// Stand-in for Minecraft's GuiGraphicsExtractor: records what the HUD draws as text lines.
package net.minecraft.client.gui;

import java.util.List;

import net.minecraft.util.FormattedCharSequence;

public class GuiGraphicsExtractor {
    private final int width;
    private final int height;
    private final List<String> drawn;

    public GuiGraphicsExtractor(int width, int height, List<String> drawn) {
        this.width = width;
        this.height = height;
        this.drawn = drawn;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        drawn.add(String.format("fill #%08X %d,%d %d,%d", color, minX, minY, maxX, maxY));
    }

    /**
     * Ignores the font, x, y and shadow flag, which Minecraft uses to place and style the text.
     */
    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        drawn.add(String.format("text #%08X %s", color, text.text()));
    }
}
