// Stand-in for Minecraft's FormattedCharSequence: one line of text as it is drawn.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
}
