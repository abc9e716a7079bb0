package dev.mek.torchcheck.simulation;

import java.util.List;
import java.util.Objects;

/** Complete simulation outcome or a concise incompleteness explanation. */
public record SimulationResult(
        Status status,
        List<CellImpact> impactedCells,
        List<CellCoverage> coverageCells,
        String detail
) {
    /** Simulation outcome class. */
    public enum Status {
        /** All simulations were completed. */
        COMPLETE,
        /** Input was incomplete, unloaded, unsafe, interrupted, or failed baseline verification. */
        INCOMPLETE
    }

    /** One spawn candidate cell that is lit in the baseline but dark once the target is removed. */
    public record CellImpact(int index, int x, int y, int z, int before, int after) {
    }

    /** One cell lit by the target when all other emitters are removed from the simulation. */
    public record CellCoverage(int index, int x, int y, int z, int light) {
    }

    /**
     * Convenience form that has no coverage markers.
     */
    public SimulationResult(final Status status, final List<CellImpact> impactedCells, final String detail) {
        this(status, impactedCells, List.of(), detail);
    }

    public SimulationResult {
        Objects.requireNonNull(status, "status");
        // List.copyOf gives immutable lists and throws on a null list or a null element.
        impactedCells = List.copyOf(impactedCells);
        coverageCells = List.copyOf(coverageCells);
        Objects.requireNonNull(detail, "detail");
        // Markers exist only on COMPLETE results, so callers can read them without rechecking the
        // status.
        if (status == Status.INCOMPLETE && (!impactedCells.isEmpty() || !coverageCells.isEmpty())) {
            throw new IllegalArgumentException("Incomplete results cannot contain markers.");
        }
    }

    /** Creates an incomplete result without markers. */
    static SimulationResult incomplete(final String detail) {
        // An empty marker list satisfies the INCOMPLETE invariant in the canonical constructor.
        return new SimulationResult(Status.INCOMPLETE, List.of(), List.of(), detail);
    }
}
