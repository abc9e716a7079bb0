// Stand-in for Minecraft's built-in registries: only the block registry.
package net.minecraft.core.registries;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>();

    private BuiltInRegistries() {
    }

    public static final class Registry<T> {
        private final Map<T, Identifier> keys = new IdentityHashMap<>();

        public T register(Identifier key, T value) {
            keys.put(value, key);
            return value;
        }

        /**
         * An unregistered block gives null here, while Minecraft's block registry gives the air
         * key.
         */
        public Identifier getKey(T value) {
            return keys.get(value);
        }
    }
}
