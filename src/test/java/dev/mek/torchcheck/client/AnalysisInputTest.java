/*
 * Drives AnalysisInput by hand with key states and timestamps, checking what each press sequence
 * gives: a hold shows Risk, a later separate press switches to Coverage, a quick second press
 * locks, and a suspended hold is ignored until it is released.
 */
package dev.mek.torchcheck.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AnalysisInputTest {
	/**
	 * Timestamps passed to update are nanoseconds, so one millisecond is a million of them.
	 */
	private static final long MS = 1_000_000L;

	private final AnalysisInput input = new AnalysisInput();

	@Test
	void aHoldShowsRiskAndTheNextPressSwitches() {
		input.update(true, 0);
		assertTrue(input.active());
		assertEquals(AnalysisInput.Mode.RISK, input.mode());
		input.update(false, 500 * MS);
		assertFalse(input.active());
		input.update(true, 600 * MS);
		assertEquals(AnalysisInput.Mode.COVERAGE, input.mode());
		assertFalse(input.locked());
	}

	@Test
	void aDoubleTapLocksAndAPressUnlocksWithoutSwitching() {
		input.update(true, 0);
		input.update(false, 100 * MS);
		// This second press comes 299 ms after the first; aSecondPressPastTheWindowDoesNotLock
		// uses 300 ms, so the two tests sit on either side of the window's edge.
		input.update(true, 299 * MS);
		input.update(false, 350 * MS);
		assertTrue(input.locked());
		assertTrue(input.active());
		assertEquals(AnalysisInput.Mode.RISK, input.mode());

		// A press while locked unlocks and hides the preview; its release leaves the mode at Risk,
		// so the unlocking press does not also switch.
		input.update(true, 2000 * MS);
		assertFalse(input.locked());
		assertFalse(input.active());
		input.update(false, 2100 * MS);
		assertEquals(AnalysisInput.Mode.RISK, input.mode());
	}

	@Test
	void aSecondPressPastTheWindowDoesNotLock() {
		input.update(true, 0);
		input.update(false, 100 * MS);
		input.update(true, 300 * MS);
		assertFalse(input.locked());
		assertEquals(AnalysisInput.Mode.COVERAGE, input.mode());
	}

	@Test
	void aSuspendedHoldCountsAgainOnlyAfterARelease() {
		input.update(true, 0);
		// The repeated down at 100 ms is not a new press; only the release at 200 ms and the press
		// at 300 ms make it active again.
		input.suspend(true);
		assertFalse(input.active());
		input.update(true, 100 * MS);
		assertFalse(input.active());
		input.update(false, 200 * MS);
		input.update(true, 300 * MS);
		assertTrue(input.active());
		assertFalse(input.locked());
	}
}
