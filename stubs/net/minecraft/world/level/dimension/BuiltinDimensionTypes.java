// Stand-in for Minecraft's BuiltinDimensionTypes: the keys of the built-in dimension types.
package net.minecraft.world.level.dimension;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class BuiltinDimensionTypes {
    public static final ResourceKey<DimensionType> OVERWORLD =
            new ResourceKey<>("dimension_type", Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<DimensionType> NETHER =
            new ResourceKey<>("dimension_type", Identifier.withDefaultNamespace("the_nether"));

    private BuiltinDimensionTypes() {
    }
}
