package dev.mek.torchcheck.client;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.Level;

/** Thread-safe dependency monitor for cached background lighting snapshots. */
public final class CacheInvalidation {
	/** Distance in blocks around the target within which changes invalidate the cached result. */
	private static final int CONTEXT_RADIUS = 17;
	/**
	 * The revision only ever increases, and any increment invalidates cached results.
	 */
	private static final AtomicLong REVISION = new AtomicLong();

	private static volatile Watch watch;

	private CacheInvalidation() {
	}

	private record Watch(ClientLevel level, BlockPos target) {
	}

	/** Starts watching changes around {@code target}. */
	public static void watch(ClientLevel level, BlockPos target) {
		Watch previous = watch;
		// Watching the same level and target again keeps the current revision.
		if (previous == null || previous.level != level || !previous.target.equals(target)) {
			watch = new Watch(level, target.immutable());
			REVISION.incrementAndGet();
		}
	}

	/** Stops watching target-specific changes and publishes a new revision. */
	public static void clear() {
		watch = null;
		REVISION.incrementAndGet();
	}

	/** The identity of the latest locally observed world state for the target. */
	public static long revision() {
		return REVISION.get();
	}

	/** Publishes a new revision for globally changed state while a target is watched. */
	public static void rulesChanged() {
		// Without a watch there is no cached result to invalidate.
		if (watch != null) {
			REVISION.incrementAndGet();
		}
	}

	public static void blockChanged(Level level, BlockPos pos) {
		Watch current = watch;
		// Long arithmetic avoids int overflow. The watched region is a 35-block cube centred on
		// the target.
		if (current != null && current.level == level
			&& Math.abs((long) pos.getX() - current.target.getX()) <= CONTEXT_RADIUS
			&& Math.abs((long) pos.getY() - current.target.getY()) <= CONTEXT_RADIUS
			&& Math.abs((long) pos.getZ() - current.target.getZ()) <= CONTEXT_RADIUS) {
			REVISION.incrementAndGet();
		}
	}

	public static void sectionChanged(ClientLevel level, SectionPos pos) {
		Watch current = watch;
		if (current != null && current.level == level
			&& intersects(pos.x(), current.target.getX())
			&& intersects(pos.y(), current.target.getY())
			&& intersects(pos.z(), current.target.getZ())) {
			REVISION.incrementAndGet();
		}
	}

	public static void chunkChanged(ClientLevel level, int x, int z) {
		Watch current = watch;
		if (current != null && current.level == level && intersects(x, current.target.getX())
			&& intersects(z, current.target.getZ())) {
			REVISION.incrementAndGet();
		}
	}

	/**
	 * Queued light anywhere in the watched level invalidates, regardless of position.
	 */
	public static void queuedLight(ClientLevel level) {
		Watch current = watch;
		if (current != null && current.level == level) {
			REVISION.incrementAndGet();
		}
	}

	/**
	 * Tests whether the 16-block span of section index overlaps coordinate ±17. For x=5 the range
	 * is -12..22, so sections -1, 0 and 1 match and section 2 does not.
	 */
	private static boolean intersects(int section, int coordinate) {
		long minimum = (long) section * 16;
		return minimum <= coordinate + (long) CONTEXT_RADIUS
			&& minimum + 15 >= coordinate - (long) CONTEXT_RADIUS;
	}
}
