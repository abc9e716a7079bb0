// Stand-in for Minecraft's DeltaTracker: frame timing, which the stand-in's frames do not have.
package net.minecraft.client;

public final class DeltaTracker {
}
