// Stand-in for Minecraft's Font: every character is 6 pixels wide; lines wrap at spaces.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Measures every character as 6 pixels wide, unlike Minecraft's font, whose glyph widths differ by
 * character.
 */
public class Font {
    private static final int CHARACTER_WIDTH = 6;

    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            if (line.length() > 0 && (line.length() + 1 + word.length()) * CHARACTER_WIDTH > maxWidth) {
                lines.add(new FormattedCharSequence(line.toString()));
                line.setLength(0);
            }
            line.append(line.length() > 0 ? " " : "").append(word);
        }
        lines.add(new FormattedCharSequence(line.toString()));
        return lines;
    }

    public int width(FormattedCharSequence text) {
        return text.text().length() * CHARACTER_WIDTH;
    }
}
