package dev.mek.torchcheck.simulation;

/**
 * The six faces of a cell as unit steps. The order and the steps are the game's, because
 * SnapshotCapture stores entry costs by the game's Direction ordinal and LightSnapshot reads them
 * back by this one's.
 */
public enum Direction {
    DOWN(0, -1, 0),
    UP(0, 1, 0),
    NORTH(0, 0, -1),
    SOUTH(0, 0, 1),
    WEST(-1, 0, 0),
    EAST(1, 0, 0);

    private final int dx;
    private final int dy;
    private final int dz;

    Direction(final int dx, final int dy, final int dz) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    public int dx() {
        return this.dx;
    }

    public int dy() {
        return this.dy;
    }

    public int dz() {
        return this.dz;
    }
}
