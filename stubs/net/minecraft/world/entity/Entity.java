// Stand-in for Minecraft's Entity: only a type in signatures; the stand-in has no entities.
package net.minecraft.world.entity;

public abstract class Entity {
}
