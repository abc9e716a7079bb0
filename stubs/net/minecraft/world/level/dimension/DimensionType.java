// Stand-in for Minecraft's DimensionType: a dimension's fixed rules.
package net.minecraft.world.level.dimension;

import net.minecraft.util.valueproviders.UniformInt;

public record DimensionType(
        boolean hasFixedTime,
        boolean hasSkyLight,
        boolean hasCeiling,
        double coordinateScale,
        int minY,
        int height,
        int logicalHeight,
        float ambientLight,
        UniformInt monsterSpawnLightTest,
        int monsterSpawnBlockLightLimit
) {
}
