// Stand-in for Minecraft's LightLayer: the stand-in simulates block light only.
package net.minecraft.world.level;

public enum LightLayer {
    BLOCK
}
