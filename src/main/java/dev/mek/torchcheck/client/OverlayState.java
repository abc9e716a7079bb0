/*
 * Immutable value that the overlay draws: the target, risk and coverage positions, a status and a
 * reason key. The compact constructor turns every position into an immutable BlockPos, copies both
 * lists into unmodifiable lists, and replaces a null reason with the empty string.
 */
package dev.mek.torchcheck.client;

import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;

/** Immutable result displayed by the overlay. */
public record OverlayState(
	BlockPos target,
	List<BlockPos> risks,
	List<BlockPos> coverage,
	OverlayState.Status status,
	String reasonKey
) {
	public static final OverlayState IDLE = new OverlayState(null, List.of(), Status.IDLE, "");

	/**
	 * Builds a state with no coverage cells, as used for checking, incomplete and unsupported
	 * states.
	 */
	public OverlayState(BlockPos target, List<BlockPos> risks, Status status, String reasonKey) {
		this(target, risks, List.of(), status, reasonKey);
	}

	public OverlayState {
		target = target == null ? null : target.immutable();
		// A null risks or coverage list throws here, because stream() is called on it.
		risks = risks.stream().map(BlockPos::immutable).toList();
		coverage = coverage.stream().map(BlockPos::immutable).toList();
		status = Objects.requireNonNull(status, "status");
		reasonKey = Objects.requireNonNullElse(reasonKey, "");
	}

	public enum Status {
		IDLE,
		CHECKING,
		SAFE,
		RISK,
		INCOMPLETE,
		UNSUPPORTED
	}
}
