// Stand-in for Minecraft's Component: text, either literal or translated by key.
package net.minecraft.network.chat;

public interface Component {
    /** The text as shown, translated and with its siblings appended. */
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
