// Stand-in for Fabric API's HudElementRegistry: the HUD elements in the order a frame draws them.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final List<Map.Entry<Identifier, HudElement>> ELEMENTS = new ArrayList<>();

    static {
        // The demo timer shows only in a demo world, which the stand-in never runs.
        HudElement demoTimer = (graphics, deltaTracker) -> {
        };
        ELEMENTS.add(Map.entry(VanillaHudElements.DEMO_TIMER, demoTimer));
    }

    private HudElementRegistry() {
    }

    public static void attachElementBefore(Identifier before, Identifier id, HudElement element) {
        for (int index = 0; index < ELEMENTS.size(); index++) {
            if (ELEMENTS.get(index).getKey().equals(before)) {
                ELEMENTS.add(index, Map.entry(id, element));
                return;
            }
        }
        throw new IllegalArgumentException("No HUD element " + before);
    }

    /** The elements with their ids, in drawing order. */
    public static List<Map.Entry<Identifier, HudElement>> elements() {
        return ELEMENTS;
    }

    @FunctionalInterface
    public interface HudElement {
        void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker);
    }
}
