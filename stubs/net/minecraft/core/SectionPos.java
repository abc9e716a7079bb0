// Stand-in for Minecraft's SectionPos: a 16-block cube's position, in section coordinates.
package net.minecraft.core;

public record SectionPos(int x, int y, int z) {
    public static SectionPos of(BlockPos pos) {
        return new SectionPos(blockToSectionCoord(pos.getX()), blockToSectionCoord(pos.getY()),
                blockToSectionCoord(pos.getZ()));
    }

    public static int blockToSectionCoord(int coordinate) {
        return coordinate >> 4;
    }

    /** Packs a chunk column into one key: x in the high half, z in the low half. */
    public static long getZeroNode(int x, int z) {
        return (long) x << 32 | z & 0xFFFFFFFFL;
    }
}
