/*
 * Decides which spawn candidates in a snapshot depend on the target emitter by running block-light
 * propagation three times. simulate first rejects invalid snapshots. It then requires the
 * all-sources pass to reproduce the observed light before it runs the target-removed and
 * target-only passes. Markers are built only from those three arrays. propagate polls for thread
 * interruption and returns null when interrupted, and simulate turns that null into an incomplete
 * result.
 */
package dev.mek.torchcheck.simulation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Pure bounded block-light simulator.
 *
 * <p>It first checks that the propagation rule reproduces the observed light of every inner cell. It then
 * simulates the grid without the target source and with the target source alone. A spawn candidate is
 * marked when the baseline lights it but the simulation without the target leaves it dark.</p>
 */
public final class TorchLightSimulator {
    /**
     * Cached once, because values() allocates a new array on each call. Its order matches the
     * ordinal layout of the entry-cost array.
     */
    private static final Direction[] DIRECTIONS = Direction.values();

    /** Runs the baseline, target-removed and target-only propagations. */
    public SimulationResult simulate(final LightSnapshot snapshot) {
        Objects.requireNonNull(snapshot, "snapshot");
        if (!snapshot.complete()) {
            return SimulationResult.incomplete("Snapshot was invalidated or is incomplete.");
        }
        if (!snapshot.boundarySafe()) {
            return SimulationResult.incomplete("Boundary independence has not been established.");
        }
        final int torchLevel = snapshot.emissionAt(snapshot.torchIndex());
        if (torchLevel == 0) {
            return SimulationResult.incomplete("Target has no light emission.");
        }
        // Each step costs at least 1, so light at distance d is at most level minus d. The
        // distance must therefore be at least the level. A level-14 torch at distance 13 from the
        // edge is rejected, and the same torch at distance 15 is accepted.
        if (snapshot.distanceToBoundary(snapshot.torchIndex()) < torchLevel) {
            return SimulationResult.incomplete("Target light could reach a fixed boundary.");
        }
        // Boundary cells count as well; a single unloaded cell makes the whole result incomplete.
        for (int index = 0; index < snapshot.cellCount(); index++) {
            if (!snapshot.loadedAt(index)) {
                return SimulationResult.incomplete("Snapshot contains an unloaded cell at " + index + ".");
            }
        }
        if (Thread.currentThread().isInterrupted()) {
            return SimulationResult.incomplete("Simulation interrupted.");
        }

        final byte[] with = this.propagate(snapshot, Sources.ALL);
        if (with == null) {
            return SimulationResult.incomplete("Simulation interrupted.");
        }
        // Boundary cells are skipped because they are seeded with observed light and propagation
        // never changes them.
        for (int index = 0; index < with.length; index++) {
            if (!snapshot.isBoundary(index) && with[index] != snapshot.observedLightAt(index)) {
                return SimulationResult.incomplete("Observed block light differs from baseline at "
                        + index + " (observed " + snapshot.observedLightAt(index)
                        + ", simulated " + with[index] + ").");
            }
        }
        final byte[] without = this.propagate(snapshot, Sources.WITHOUT_TARGET);
        if (without == null) {
            return SimulationResult.incomplete("Simulation interrupted.");
        }
        final byte[] targetOnly = this.propagate(snapshot, Sources.TARGET_ONLY);
        if (targetOnly == null) {
            return SimulationResult.incomplete("Simulation interrupted.");
        }

        final List<SimulationResult.CellImpact> impacted = new ArrayList<>();
        final List<SimulationResult.CellCoverage> coverage = new ArrayList<>();
        for (int index = 0; index < with.length; index++) {
            // A cell is marked only when the target is the sole reason it is lit. A candidate at 3
            // that drops to 0 is marked; one that drops from 5 to 2 is not.
            if (snapshot.spawnCandidateAt(index) && with[index] > 0 && without[index] == 0) {
                impacted.add(new SimulationResult.CellImpact(index, snapshot.x(index), snapshot.y(index),
                        snapshot.z(index), with[index], without[index]));
            }
            // Coverage is independent of impact and records any light the target alone gives a
            // candidate.
            if (snapshot.spawnCandidateAt(index) && targetOnly[index] > 0) {
                coverage.add(new SimulationResult.CellCoverage(index, snapshot.x(index), snapshot.y(index),
                        snapshot.z(index), targetOnly[index]));
            }
        }
        return new SimulationResult(SimulationResult.Status.COMPLETE, impacted, coverage, "");
    }

    /**
     * Dial's bucket queue: every cell starts at its seed level, then buckets are drained from 15
     * down to 1.
     */
    private byte[] propagate(final LightSnapshot snapshot, final Sources sources) {
        final int size = snapshot.size();
        final int plane = size * size;
        final byte[] light = new byte[snapshot.cellCount()];
        // Index 0 stays null, because only levels of 1 or more are ever queued.
        final IntBucket[] buckets = new IntBucket[16];
        for (int level = 1; level <= 15; level++) {
            buckets[level] = new IntBucket();
        }
        for (int index = 0; index < light.length; index++) {
            // The target-only pass seeds just the torch and leaves boundary cells at 0. The other
            // passes pin boundary cells to their observed light. The without-target pass also
            // zeroes the torch.
            final int level = sources == Sources.TARGET_ONLY
                    ? (index == snapshot.torchIndex() ? snapshot.emissionAt(index) : 0)
                    : snapshot.isBoundary(index) ? snapshot.observedLightAt(index)
                    : sources == Sources.WITHOUT_TARGET && index == snapshot.torchIndex()
                    ? 0 : snapshot.emissionAt(index);
            light[index] = (byte) level;
            if (level > 0) {
                buckets[level].add(index);
            }
        }
        final int limit = size - 1;
        int processed = 0;
        // Each step lowers the level by at least 1, so new entries always land in lower buckets. A
        // cell popped at its current level is therefore final.
        for (int level = 15; level > 0; level--) {
            final IntBucket bucket = buckets[level];
            while (!bucket.isEmpty()) {
                // Interruption is polled once every 1024 pops, including stale ones, to keep the
                // loop cheap.
                if ((processed++ & 1023) == 0 && Thread.currentThread().isInterrupted()) {
                    return null;
                }
                final int index = bucket.removeLast();
                // A cell may have been raised after this entry was queued, which leaves a stale
                // entry that is dropped here.
                if (light[index] != level) {
                    continue;
                }
                final int x = index % size;
                final int y = (index / size) % size;
                final int z = index / plane;
                for (final Direction direction : DIRECTIONS) {
                    final int nx = x + direction.dx();
                    final int ny = y + direction.dy();
                    final int nz = z + direction.dz();
                    // Neighbours on coordinate 0 or size-1 are skipped. With size 5, only
                    // coordinates 1 to 3 can change.
                    if (nx <= 0 || nx >= limit || ny <= 0 || ny >= limit || nz <= 0 || nz >= limit) {
                        continue;
                    }
                    final int neighbour = nx + size * (ny + size * nz);
                    // The cost belongs to the destination's face. Level 15 entering through a
                    // cost-1 face gives 14; a cost-16 face always blocks.
                    final int next = level - snapshot.entryCostAt(neighbour, direction);
                    // Because light is never below 0, next is at least 1 here, so buckets[next]
                    // always exists.
                    if (next > light[neighbour]) {
                        light[neighbour] = (byte) next;
                        buckets[next].add(neighbour);
                    }
                }
            }
        }
        return light;
    }

    private enum Sources { ALL, WITHOUT_TARGET, TARGET_ONLY }

    /** Minimal allocation-light bucket for Dial's decreasing-priority Dijkstra. */
    private static final class IntBucket {
        /**
         * The array starts with room for 32 entries and doubles whenever it is full.
         */
        private int[] values = new int[32];
        private int count;

        void add(final int value) {
            if (this.count == this.values.length) {
                this.values = Arrays.copyOf(this.values, this.values.length * 2);
            }
            this.values[this.count++] = value;
        }

        boolean isEmpty() {
            return this.count == 0;
        }

        /**
         * Pops in LIFO order; callers check isEmpty before calling.
         */
        int removeLast() {
            return this.values[--this.count];
        }
    }
}
