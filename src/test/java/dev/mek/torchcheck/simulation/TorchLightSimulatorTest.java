package dev.mek.torchcheck.simulation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Hand-made snapshots of open air, where every face costs 1 and a cell's light is its best
 * source's level less its distance.
 */
class TorchLightSimulatorTest {
	private static final int SIZE = 29;
	private static final int CENTRE = 14;

	private final byte[] emission = new byte[SIZE * SIZE * SIZE];
	private final byte[] observed = new byte[emission.length];
	private final byte[] costs = new byte[emission.length * 6];
	private final boolean[] loaded = new boolean[emission.length];
	private final boolean[] candidates = new boolean[emission.length];
	private final List<int[]> sources = new ArrayList<>();
	private int torch = index(CENTRE, CENTRE, CENTRE);

	TorchLightSimulatorTest() {
		Arrays.fill(costs, (byte) 1);
		Arrays.fill(loaded, true);
		source(CENTRE, CENTRE, CENTRE);
	}

	@Test
	void marksCellsThatGoDarkAndCellsTheTargetLights() {
		source(CENTRE - 5, CENTRE, CENTRE);
		// Lit by both sources: stays lit without the target.
		candidates[index(CENTRE + 6, CENTRE, CENTRE)] = true;
		// Out of the second source's reach: goes dark.
		candidates[index(CENTRE + 10, CENTRE, CENTRE)] = true;
		// Out of the target's reach: neither.
		candidates[index(CENTRE - 5, CENTRE + 10, CENTRE)] = true;
		SimulationResult result = simulate(true, true);
		assertEquals(SimulationResult.Status.COMPLETE, result.status());
		assertEquals(List.of(new SimulationResult.CellImpact(index(CENTRE + 10, CENTRE, CENTRE), CENTRE + 10, CENTRE, CENTRE, 4, 0)),
			result.impactedCells());
		assertEquals(List.of(index(CENTRE + 6, CENTRE, CENTRE), index(CENTRE + 10, CENTRE, CENTRE)),
			result.coverageCells().stream().map(SimulationResult.CellCoverage::index).toList());
	}

	@Test
	void reportsEachReasonForAnIncompleteResult() {
		assertEquals("Snapshot was invalidated or is incomplete.", simulate(true, false).detail());
		assertEquals("Boundary independence has not been established.", simulate(false, true).detail());
		loaded[5] = false;
		assertEquals("Snapshot contains an unloaded cell at 5.", simulate(true, true).detail());
		loaded[5] = true;
		Thread.currentThread().interrupt();
		assertEquals("Simulation interrupted.", simulate(true, true).detail());
		Thread.interrupted();
		// Light from the target, to the west, may not enter this cell travelling east: it comes
		// round, two steps longer, and no longer matches the light observed there.
		int cell = index(CENTRE + 1, CENTRE, CENTRE);
		costs[cell * 6 + Direction.EAST.ordinal()] = 16;
		assertEquals("Observed block light differs from baseline at " + cell + " (observed 13, simulated 11).",
			simulate(true, true).detail());
		torch = index(CENTRE, CENTRE, CENTRE + 1);
		assertEquals("Target has no light emission.", simulate(true, true).detail());
		torch = index(CENTRE, CENTRE, CENTRE - 1);
		emission[torch] = 14;
		assertEquals("Target light could reach a fixed boundary.", simulate(true, true).detail());
	}

	private void source(int x, int y, int z) {
		emission[index(x, y, z)] = 14;
		sources.add(new int[] {x, y, z});
	}

	/** Sets every cell's observed light from the sources, unless a test has set it already. */
	private SimulationResult simulate(boolean boundarySafe, boolean complete) {
		for (int x = 0; x < SIZE; x++) {
			for (int y = 0; y < SIZE; y++) {
				for (int z = 0; z < SIZE; z++) {
					int light = 0;
					for (int[] source : sources) {
						light = Math.max(light, 14 - Math.abs(x - source[0]) - Math.abs(y - source[1]) - Math.abs(z - source[2]));
					}
					if (observed[index(x, y, z)] == 0) {
						observed[index(x, y, z)] = (byte) light;
					}
				}
			}
		}
		return new TorchLightSimulator().simulate(
			new LightSnapshot(SIZE, emission, observed, costs, loaded, candidates, torch, boundarySafe, complete));
	}

	private static int index(int x, int y, int z) {
		return x + SIZE * (y + SIZE * z);
	}
}
