// Stand-in for Minecraft's KeyMapping: a named action bound to a key, down while the key is held.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    /** Every key mapping of the game, those the mods registered included. */
    public static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final InputConstants.Type type;
    private final int key;
    private boolean down;

    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.name = name;
        this.type = type;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public int getKey() {
        return key;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    /** Whether the game sets this mapping again from its key when the window regains focus. */
    protected boolean shouldSetOnIngameFocus() {
        return type == InputConstants.Type.KEYBOARD;
    }

    /** The bound key's name: Enter by name, else its character where it has one. */
    public Component getTranslatedKeyMessage() {
        if (key == InputConstants.KEY_RETURN) {
            return Component.literal("Enter");
        }
        return Component.literal(key > ' ' && key < 127 ? String.valueOf((char) key) : "Key " + key);
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
