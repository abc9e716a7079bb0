// Stand-in for Mojang's InputConstants: the kinds of input a key mapping listens to.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    /** The keyboard's Enter key, by the window library's key code. */
    public static final int KEY_RETURN = 257;

    private InputConstants() {
    }

    public enum Type {
        KEYBOARD
    }
}
