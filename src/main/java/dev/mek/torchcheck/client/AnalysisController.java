/*
 * Runs the torch check once per client tick. Each tick it turns key samples into an active, locked
 * or idle preview, picks the torch to analyse, and watches a revision counter that rises whenever
 * relevant world state changes. The snapshot is captured on the tick thread, and only its
 * simulation runs on a single background worker. A finished result is accepted only if it belongs
 * to the current revision. All static state except SIMULATOR is touched only from tick and event
 * callbacks, and overlay() compares revisions so a stale result is never shown.
 */
package dev.mek.torchcheck.client;

import dev.mek.torchcheck.TorchCheckConfig;
import dev.mek.torchcheck.simulation.SimulationResult;
import dev.mek.torchcheck.simulation.TorchLightSimulator;
import dev.mek.torchcheck.snapshot.SnapshotCapture;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.CommonLifecycleEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public final class AnalysisController {
	/**
	 * A single daemon thread means at most one simulation runs at a time, and the thread does not
	 * keep the JVM alive.
	 */
	private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(task -> {
		Thread thread = new Thread(task, "TorchCheck analysis");
		thread.setDaemon(true);
		return thread;
	});
	/**
	 * Used only inside tasks submitted to WORKER.
	 */
	private static final TorchLightSimulator SIMULATOR = new TorchLightSimulator();
	private static final AnalysisInput INPUT = new AnalysisInput();

	private static ClientLevel world;
	private static BlockPos target;
	/**
	 * Block aimed at when the current press began; it becomes lockedTarget if that press completes
	 * a double-tap.
	 */
	private static BlockPos gestureTarget;
	private static BlockPos lockedTarget;
	private static boolean previousKeyDown;
	/**
	 * state holds the latest result, while checking is the placeholder overlay() returns whenever
	 * state's revision is out of date.
	 */
	private static OverlayState state = OverlayState.IDLE;
	private static OverlayState checking = OverlayState.IDLE;
	/**
	 * observedRevision is the last revision seen by tick, resultRevision is the revision state was
	 * computed for, and workRevision is the revision at which the pending simulation was
	 * submitted.
	 */
	private static long observedRevision = -1;
	private static long resultRevision = -1;
	private static long workRevision = -1;
	private static Future<SimulationResult> work;
	/**
	 * settleTicks counts quiet ticks still to wait before capturing, and retryTicks counts down
	 * before an incomplete result is retried.
	 */
	private static int settleTicks;
	private static int retryTicks;
	private static boolean active;
	private static BorderSignature borderSignature;

	private AnalysisController() {
	}

	public static void install() {
		ClientTickEvents.END_CLIENT_TICK.register(AnalysisController::tick);
		ClientChunkEvents.CHUNK_LOAD.register((level, chunk) -> {
			ChunkPos position = chunk.getPos();
			CacheInvalidation.chunkChanged(level, position.x(), position.z());
		});
		ClientChunkEvents.CHUNK_UNLOAD.register((level, chunk) -> {
			ChunkPos position = chunk.getPos();
			CacheInvalidation.chunkChanged(level, position.x(), position.z());
		});
		CommonLifecycleEvents.TAGS_LOADED.register((registries, client) -> CacheInvalidation.rulesChanged());
	}

	/**
	 * UNSUPPORTED is returned without the revision check because unsupported() calls clear(),
	 * which bumps the revision without updating resultRevision.
	 */
	public static OverlayState overlay() {
		if (!isActive()) {
			return OverlayState.IDLE;
		}
		if (state.status() == OverlayState.Status.UNSUPPORTED) {
			return state;
		}
		// For example, a result computed at revision 5 is hidden behind the checking placeholder
		// once a nearby block change raises the revision to 6.
		return resultRevision == CacheInvalidation.revision() ? state : checking;
	}

	/**
	 * The key, the lock and canInteract are re-read live, so the overlay disappears as soon as the
	 * key is released or a screen opens, without waiting for the next tick.
	 */
	public static boolean isActive() {
		return world == Minecraft.getInstance().level && active && INPUT.active()
			&& (INPUT.locked() || TorchCheckPresentation.physicalKeyDown())
			&& canInteract(Minecraft.getInstance());
	}

	public static boolean isLocked() {
		return INPUT.locked();
	}

	public static AnalysisInput.Mode displayMode() {
		return INPUT.mode();
	}

	private static boolean canInteract(Minecraft minecraft) {
		return minecraft.level != null && minecraft.player != null
			&& minecraft.gui.screen() == null && minecraft.isWindowActive()
			&& TorchCheckConfig.enabled() && TorchCheckConfig.showOverlay();
	}

	private static void tick(Minecraft minecraft) {
		if (minecraft.level != world) {
			reset();
			world = minecraft.level;
		}

		boolean keyDown = TorchCheckPresentation.physicalKeyDown();
		if (!canInteract(minecraft)) {
			// Queued edges are thrown away so presses made while interaction is blocked are never
			// replayed later.
			while (TorchCheckPresentation.pollInputEdge() != null) {
			}
			// If the key is still held, the gesture stays suppressed until it is released.
			INPUT.suspend(keyDown);
			previousKeyDown = keyDown;
			gestureTarget = null;
			active = false;
			cancelWork();
			return;
		}

		TorchCheckPresentation.InputEdge edge;
		while ((edge = TorchCheckPresentation.pollInputEdge()) != null) {
			if (!edge.allowed() || edge.world() != world) {
				INPUT.suspend(edge.down());
				previousKeyDown = edge.down();
				gestureTarget = null;
				continue;
			}
			// Queued edges are replayed in order with their own timestamps and aimed blocks, so a
			// double-tap that falls between ticks is still seen. The live sample below is ignored
			// by update when it matches the last edge.
			acceptInput(edge.down(), edge.timestampNanos(), edge.aimedTarget());
		}
		BlockPos aimed = minecraft.hitResult instanceof BlockHitResult hit
			&& hit.getType() == HitResult.Type.BLOCK ? hit.getBlockPos() : null;
		acceptInput(keyDown, System.nanoTime(), aimed);
		active = INPUT.active();
		if (!active) {
			cancelWork();
			return;
		}

		BlockPos nextTarget;
		if (INPUT.locked()) {
			// A locked torch that is broken or whose chunk unloads resets everything, including
			// the lock.
			if (lockedTarget == null || !world.hasChunkAt(lockedTarget)
				|| !SnapshotCapture.isSupportedTorch(world.getBlockState(lockedTarget))) {
				reset();
				return;
			}
			nextTarget = lockedTarget;
		} else if (minecraft.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
			nextTarget = hit.getBlockPos();
		} else {
			unsupported(null, "torchcheck.reason.aim_at_torch");
			return;
		}

		if (!world.dimension().equals(Level.OVERWORLD)) {
			unsupported(nextTarget, "torchcheck.reason.unsupported_dimension");
			return;
		}
		if (!SnapshotCapture.isSupportedTorch(world.getBlockState(nextTarget))) {
			unsupported(nextTarget, "torchcheck.reason.unsupported_target");
			return;
		}

		// watch() bumps the revision for a new target, which triggers the settle step below.
		if (!nextTarget.equals(target)) {
			cancelWork();
			target = nextTarget.immutable();
			checking = new OverlayState(target, List.of(), OverlayState.Status.CHECKING, "");
			state = checking;
			resultRevision = -1;
			CacheInvalidation.watch(world, target);
			borderSignature = null;
		}

		// Border edges are clamped to the box around the target, so only movement inside that box
		// changes the signature and forces a recompute. On the first tick for a target the
		// signature is null, so no bump happens.
		BorderSignature nextBorder = borderSignature(world.getWorldBorder(), target);
		if (borderSignature != null && !borderSignature.equals(nextBorder)) {
			CacheInvalidation.rulesChanged();
		}
		borderSignature = nextBorder;

		long revision = CacheInvalidation.revision();
		if (revision != observedRevision) {
			observedRevision = revision;
			cancelWork();
			resultRevision = -1;
			settleTicks = 2;
			retryTicks = 0;
		}

		// Resetting settleTicks to 2 makes the capture happen on the third tick after lighting
		// goes quiet: the counter goes 2, then 1, then 0 and capture.
		if (SnapshotCapture.hasPendingLighting(world)) {
			resultRevision = -1;
			settleTicks = 2;
			return;
		}

		if (work != null) {
			if (!work.isDone()) {
				return;
			}
			try {
				SimulationResult result = work.get();
				// A result whose submission revision differs from the current one is dropped.
				if (workRevision != revision) {
					return;
				}
				if (result.status() == SimulationResult.Status.INCOMPLETE) {
					incomplete("torchcheck.reason.baseline_mismatch", revision);
				} else {
					// Simulation cells are relative to the snapshot origin. For example, origin
					// (100, 64, 200) plus cell (2, -1, 5) gives (102, 63, 205).
					BlockPos origin = SnapshotCapture.origin(target);
					List<BlockPos> risks = result.impactedCells().stream()
						.map(cell -> origin.offset(cell.x(), cell.y(), cell.z())).toList();
					List<BlockPos> coverage = result.coverageCells().stream()
						.map(cell -> origin.offset(cell.x(), cell.y(), cell.z())).toList();
					state = new OverlayState(target, risks, coverage,
						risks.isEmpty() ? OverlayState.Status.SAFE : OverlayState.Status.RISK, "");
					resultRevision = revision;
				}
			} catch (Exception exception) {
				incomplete("torchcheck.reason.calculation_failed", revision);
			} finally {
				work = null;
			}
			return;
		}

		// A complete result is kept until the revision changes. An incomplete one set on tick T
		// counts retryTicks down from 20 and is recaptured on tick T+20, because settleTicks is
		// already below zero by then.
		if (resultRevision == revision) {
			if (state.status() != OverlayState.Status.INCOMPLETE || --retryTicks > 0) {
				return;
			}
			resultRevision = -1;
		}
		if (settleTicks-- > 0) {
			return;
		}

		SnapshotCapture.CaptureResult capture;
		try {
			capture = SnapshotCapture.capture(world, target);
		} catch (RuntimeException exception) {
			incomplete("torchcheck.reason.calculation_failed", revision);
			return;
		}
		// If the revision moved while capturing, the snapshot is discarded, and the next tick
		// settles again before recapturing.
		if (revision != CacheInvalidation.revision()) {
			return;
		}
		if (!capture.complete()) {
			incomplete(capture.reasonKey(), revision);
			return;
		}
		workRevision = revision;
		work = WORKER.submit(() -> SIMULATOR.simulate(capture.snapshot()));
	}

	/**
	 * When a lock engages, the block aimed at the start of the first press becomes the locked
	 * target. If that block is missing, outside the overworld, unloaded or not a supported torch,
	 * the lock is undone, and INPUT.reset suppresses the still-held key until release.
	 */
	private static void acceptInput(boolean down, long timestampNanos, BlockPos aimedTarget) {
		boolean wasLocked = INPUT.locked();
		INPUT.update(down, timestampNanos);
		if (!wasLocked && INPUT.locked()) {
			lockedTarget = gestureTarget;
			if (lockedTarget == null || !world.dimension().equals(Level.OVERWORLD)
				|| !world.hasChunkAt(lockedTarget)
				|| !SnapshotCapture.isSupportedTorch(world.getBlockState(lockedTarget))) {
				INPUT.reset();
				lockedTarget = null;
			}
		} else if (down && !previousKeyDown && !wasLocked) {
			// A target is recorded only on a fresh press while unlocked, so holding the key and
			// sweeping the aim does not change the gesture target.
			gestureTarget = aimedTarget == null ? null : aimedTarget.immutable();
		}
		if (wasLocked && !INPUT.locked()) {
			lockedTarget = null;
		}
		previousKeyDown = down;
	}

	/**
	 * Tagging the state with the current revision makes overlay() show it; the tick logic then
	 * retries it after 20 ticks.
	 */
	private static void incomplete(String reason, long revision) {
		state = new OverlayState(target, List.of(), OverlayState.Status.INCOMPLETE, reason);
		resultRevision = revision;
		retryTicks = 20;
	}

	private static void unsupported(BlockPos position, String reason) {
		cancelWork();
		CacheInvalidation.clear();
		// Clearing target makes the next valid block count as new, which restarts the checking
		// flow.
		target = null;
		state = new OverlayState(position, List.of(), OverlayState.Status.UNSUPPORTED, reason);
	}

	private static void cancelWork() {
		if (work != null) {
			work.cancel(true);
			work = null;
		}
	}

	/**
	 * The box spans from centre minus RADIUS to centre plus RADIUS plus one on each horizontal
	 * axis. A border edge far outside it clamps to the box edge, so moving such an edge leaves the
	 * signature unchanged.
	 */
	private static BorderSignature borderSignature(WorldBorder border, BlockPos centre) {
		int minX = centre.getX() - SnapshotCapture.RADIUS;
		int minZ = centre.getZ() - SnapshotCapture.RADIUS;
		int maxX = centre.getX() + SnapshotCapture.RADIUS + 1;
		int maxZ = centre.getZ() + SnapshotCapture.RADIUS + 1;
		return new BorderSignature(
			clippedCeiling(border.getMinX(), minX, maxX),
			clippedCeiling(border.getMaxX(), minX, maxX),
			clippedCeiling(border.getMinZ(), minZ, maxZ),
			clippedCeiling(border.getMaxZ(), minZ, maxZ)
		);
	}

	private static int clippedCeiling(double value, int minimum, int maximum) {
		// For example, with value 12.3 and range 0 to 20 the result is 13, and with value -500 it
		// is 0.
		return (int) Math.max(minimum, Math.min(maximum, Math.ceil(value)));
	}

	private record BorderSignature(int minX, int maxX, int minZ, int maxZ) {
	}

	private static void reset() {
		cancelWork();
		INPUT.reset();
		gestureTarget = null;
		lockedTarget = null;
		previousKeyDown = false;
		CacheInvalidation.clear();
		target = null;
		state = OverlayState.IDLE;
		checking = OverlayState.IDLE;
		resultRevision = -1;
		observedRevision = -1;
		borderSignature = null;
		active = false;
	}
}
