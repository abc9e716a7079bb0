/*
 * Checks when CacheInvalidation raises its revision for a target watched at (5, 70, -20): block
 * changes within 17 blocks on each axis, sections overlapping that window, and queued light in the
 * watched level; other levels count for nothing.
 */
package dev.mek.torchcheck.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class CacheInvalidationTest {
	private static final BlockPos TARGET = new BlockPos(5, 70, -20);

	/**
	 * Each test instance gets its own level, and the constructor watches TARGET in it before any
	 * test runs.
	 */
	private final ClientLevel level = new ClientLevel(Level.OVERWORLD);

	CacheInvalidationTest() {
		CacheInvalidation.watch(level, TARGET);
	}

	@Test
	void blocksInvalidateWithin17BlocksOnEachAxis() {
		// An offset of 17 on all three axes at once still counts; 18 on any one axis does not, so
		// the window is a cube 35 blocks wide.
		assertEquals(1, bumps(() -> CacheInvalidation.blockChanged(level, TARGET.offset(17, -17, 17))));
		assertEquals(0, bumps(() -> CacheInvalidation.blockChanged(level, TARGET.offset(18, 0, 0))));
		assertEquals(0, bumps(() -> CacheInvalidation.blockChanged(level, TARGET.offset(0, -18, 0))));
		assertEquals(0, bumps(() -> CacheInvalidation.blockChanged(level, TARGET.offset(0, 0, 18))));
	}

	@Test
	void sectionsInvalidateWhenTheyReachTheWindow() {
		// x 5 gives the window -12..22: sections -1 to 1. y 70: 53..87, sections 3 to 5.
		// z -20: -37..-3, sections -3 to -1.
		assertEquals(1, bumps(() -> CacheInvalidation.sectionChanged(level, new SectionPos(-1, 5, -3))));
		// Both opposite corner sections overlap; each of the next three steps one axis out, to x
		// 2, y 6 or z 0.
		assertEquals(1, bumps(() -> CacheInvalidation.sectionChanged(level, new SectionPos(1, 3, -1))));
		assertEquals(0, bumps(() -> CacheInvalidation.sectionChanged(level, new SectionPos(2, 4, -2))));
		assertEquals(0, bumps(() -> CacheInvalidation.sectionChanged(level, new SectionPos(0, 6, -2))));
		assertEquals(0, bumps(() -> CacheInvalidation.sectionChanged(level, new SectionPos(0, 4, 0))));
		// Chunk x -2 spans blocks -32..-17, all west of the window's x -12.
		assertEquals(0, bumps(() -> CacheInvalidation.chunkChanged(level, -2, -2)));
	}

	@Test
	void anotherLevelIsIgnored() {
		ClientLevel other = new ClientLevel(Level.OVERWORLD);
		assertEquals(0, bumps(() -> CacheInvalidation.blockChanged(other, TARGET)));
		assertEquals(0, bumps(() -> CacheInvalidation.sectionChanged(other, SectionPos.of(TARGET))));
		assertEquals(0, bumps(() -> CacheInvalidation.queuedLight(other)));
		assertEquals(1, bumps(() -> CacheInvalidation.queuedLight(level)));
	}

	/**
	 * How far revision rose across the change; 0 means nothing was invalidated.
	 */
	private static long bumps(Runnable change) {
		long before = CacheInvalidation.revision();
		change.run();
		return CacheInvalidation.revision() - before;
	}
}
