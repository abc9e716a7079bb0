package dev.mek.torchcheck.simulation;

import java.util.Objects;

/**
 * An immutable cubic lighting grid.
 *
 * <p>Array values are block-light levels. A face entry cost is the level reduction when entering the
 * destination block through that face.</p>
 */
public final class LightSnapshot {
    private final int size;
    private final byte[] emission;
    private final byte[] observedLight;
    private final byte[] entryCosts;
    private final boolean[] loaded;
    private final boolean[] spawnCandidate;
    private final int torchIndex;
    private final boolean boundarySafe;
    private final boolean complete;

    /** Validates the arrays, copies them and checks their level values. */
    public LightSnapshot(
            final int size,
            final byte[] emission,
            final byte[] observedLight,
            final byte[] entryCosts,
            final boolean[] loaded,
            final boolean[] spawnCandidate,
            final int torchIndex,
            final boolean boundarySafe,
            final boolean complete
    ) {
        // An odd size of at least 3 leaves at least one inner cell. For example, size 3 has only
        // (1,1,1) off the boundary.
        if (size < 3 || (size & 1) == 0) {
            throw new IllegalArgumentException("Grid size must be odd and at least 3.");
        }
        final long faceCells = (long) size * size;
        // This keeps count * 6 for entryCosts within int range. Size 709 is accepted (709³·6 =
        // 2,138,404,974), but size 711 is rejected.
        if (faceCells > Integer.MAX_VALUE / (6L * size)) {
            throw new IllegalArgumentException("Grid is too large.");
        }
        // The check above makes this cast exact.
        final int count = (int) (faceCells * size);
        Objects.requireNonNull(emission, "emission");
        Objects.requireNonNull(observedLight, "observedLight");
        Objects.requireNonNull(entryCosts, "entryCosts");
        Objects.requireNonNull(loaded, "loaded");
        Objects.requireNonNull(spawnCandidate, "spawnCandidate");
        // entryCosts holds six face entries per cell.
        if (emission.length != count
                || observedLight.length != count
                || entryCosts.length != count * 6
                || loaded.length != count
                || spawnCandidate.length != count) {
            throw new IllegalArgumentException("Array lengths must match the cubic grid.");
        }
        if (torchIndex < 0 || torchIndex >= count) {
            throw new IllegalArgumentException("Target index is outside the grid.");
        }
        this.size = size;
        // Validation runs on the copies, so later changes to the caller's arrays can neither
        // bypass the range checks nor alter this snapshot.
        this.emission = emission.clone();
        this.observedLight = observedLight.clone();
        this.entryCosts = entryCosts.clone();
        this.loaded = loaded.clone();
        this.spawnCandidate = spawnCandidate.clone();
        this.torchIndex = torchIndex;
        this.boundarySafe = boundarySafe;
        this.complete = complete;
        for (int index = 0; index < count; index++) {
            // Values are read unsigned, so a negative byte such as (byte) -1 reads as 255 and is
            // rejected.
            if (Byte.toUnsignedInt(this.emission[index]) > 15
                    || Byte.toUnsignedInt(this.observedLight[index]) > 15) {
                throw new IllegalArgumentException("Light values must be in 0..15.");
            }
        }
        for (final byte cost : this.entryCosts) {
            final int value = Byte.toUnsignedInt(cost);
            // A cost of at least 1 makes light drop on every step, so propagation ends. From level
            // 15, cost 16 blocks the face entirely.
            if (value < 1 || value > 16) {
                throw new IllegalArgumentException("Entry costs must be in 1..16.");
            }
        }
    }

    /** Returns the odd cubic grid edge length. */
    public int size() {
        return this.size;
    }

    /** Returns the number of cells in the lighting grid. */
    public int cellCount() {
        // This equals size³, because every array length was checked against the cube.
        return this.emission.length;
    }

    /** Returns the target index. */
    public int torchIndex() {
        return this.torchIndex;
    }

    /** Returns whether boundary independence has been established. */
    public boolean boundarySafe() {
        return this.boundarySafe;
    }

    /** Returns whether the snapshot is complete and still valid. */
    public boolean complete() {
        return this.complete;
    }

    /** Returns the block-light emission at a cell. */
    public int emissionAt(final int index) {
        return Byte.toUnsignedInt(this.emission[index]);
    }

    /** Returns the observed current block-light level at a cell. */
    public int observedLightAt(final int index) {
        return Byte.toUnsignedInt(this.observedLight[index]);
    }

    /** Returns whether a cell was loaded. */
    public boolean loadedAt(final int index) {
        return this.loaded[index];
    }

    /** Returns whether a cell is a spawn candidate. */
    public boolean spawnCandidateAt(final int index) {
        return this.spawnCandidate[index];
    }

    /** Returns the level cost for entering {@code destinationIndex} through {@code direction}. */
    public int entryCostAt(final int destinationIndex, final Direction direction) {
        // Each destination cell owns six consecutive entries, ordered by Direction ordinal.
        return Byte.toUnsignedInt(this.entryCosts[destinationIndex * 6 + direction.ordinal()]);
    }

    /** Converts local coordinates to a linear index. */
    public int index(final int x, final int y, final int z) {
        if (x < 0 || x >= this.size || y < 0 || y >= this.size || z < 0 || z >= this.size) {
            throw new IndexOutOfBoundsException("Coordinates are outside the grid.");
        }
        // x varies fastest, then y, then z. With size 3, (1,1,1) maps to 1 + 3·(1 + 3·1) = 13.
        return x + this.size * (y + this.size * z);
    }

    /** Returns the x coordinate for a linear index. */
    public int x(final int index) {
        this.checkIndex(index);
        // x, y and z invert index(). With size 3, index 13 gives x 1, y 1, z 1.
        return index % this.size;
    }

    /** Returns the y coordinate for a linear index. */
    public int y(final int index) {
        this.checkIndex(index);
        return (index / this.size) % this.size;
    }

    /** Returns the z coordinate for a linear index. */
    public int z(final int index) {
        this.checkIndex(index);
        return index / (this.size * this.size);
    }

    /** Returns whether a cell is on the fixed outer boundary of this local grid. */
    public boolean isBoundary(final int index) {
        // Boundary cells have some coordinate equal to 0 or size - 1.
        return this.distanceToBoundary(index) == 0;
    }

    /** Returns the minimum distance from a cell to the outer edge of the fixed grid. */
    public int distanceToBoundary(final int index) {
        final int x = this.x(index);
        final int y = this.y(index);
        final int z = this.z(index);
        // With size 5, cell (1,2,3) is 1 away from the x = 0 face, so this returns 1.
        return Math.min(Math.min(Math.min(x, y), z),
                Math.min(Math.min(this.size - 1 - x, this.size - 1 - y), this.size - 1 - z));
    }

    private void checkIndex(final int index) {
        if (index < 0 || index >= this.cellCount()) {
            throw new IndexOutOfBoundsException("Cell index is outside the grid.");
        }
    }
}
