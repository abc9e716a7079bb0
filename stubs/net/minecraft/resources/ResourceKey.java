// Stand-in for Minecraft's ResourceKey: a value's name within one registry.
package net.minecraft.resources;

public record ResourceKey<T>(String registry, Identifier location) {
}
