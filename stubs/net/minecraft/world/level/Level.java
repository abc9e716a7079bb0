// Stand-in for Minecraft's Level: the dimension keys that levels are told apart by.
package net.minecraft.world.level;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD =
            new ResourceKey<>("dimension", Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER =
            new ResourceKey<>("dimension", Identifier.withDefaultNamespace("the_nether"));
}
