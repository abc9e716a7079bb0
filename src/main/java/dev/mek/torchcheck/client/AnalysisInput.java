package dev.mek.torchcheck.client;

/** Pure state for press-based mode selection and double-tap locking. */
public final class AnalysisInput {
	/** Maximum interval between two observed press starts. */
	public static final long DOUBLE_TAP_WINDOW_NANOS = 300_000_000L;

	public enum Mode { RISK, COVERAGE }

	private Mode mode = Mode.RISK;
	private Mode nextMode = Mode.RISK;
	private boolean down;
	private boolean locked;
	private boolean suspended;
	private boolean suppressUntilRelease;
	private boolean tapArmed;
	private boolean lockChanged;
	private long pressStartedNanos;

	/** Accepts one raw key sample and applies tap, cycle, and lock transitions. */
	public void update(boolean down, long nowNanos) {
		suspended = false;
		// Repeated samples are ignored; only edges change state.
		if (this.down == down) {
			return;
		}
		this.down = down;
		if (!down) {
			if (suppressUntilRelease) {
				suppressUntilRelease = false;
				tapArmed = false;
			} else if (!locked) {
				// A release arms the double tap only if the press lasted under the window.
				tapArmed = withinTapWindow(nowNanos, pressStartedNanos);
			}
			return;
		}
		if (suppressUntilRelease) {
			return;
		} else if (locked) {
			locked = false;
			lockChanged = true;
			// An unlocking press is consumed until release so that it does not also cycle the
			// mode.
			suppressUntilRelease = true;
			tapArmed = false;
		} else if (tapArmed && withinTapWindow(nowNanos, pressStartedNanos)) {
			locked = true;
			lockChanged = true;
			tapArmed = false;
		} else {
			// The first press of a double tap still cycles the mode, and the second press locks
			// that mode.
			mode = nextMode;
			nextMode = mode == Mode.RISK ? Mode.COVERAGE : Mode.RISK;
			pressStartedNanos = nowNanos;
			tapArmed = false;
		}
	}

	/** The preview mode selected by the most recent press. */
	public Mode mode() {
		return mode;
	}

	/** Whether either a fresh press or a locked preview is currently active. */
	public boolean active() {
		return !suspended && (locked || down && !suppressUntilRelease);
	}

	/** Whether the current preview remains active after the key is released. */
	public boolean locked() {
		return locked;
	}

	/** Returns and clears the most recent lock transition. */
	public boolean consumeLockChanged() {
		boolean changed = lockChanged;
		lockChanged = false;
		return changed;
	}

	/** Invalidates the current key gesture without changing the preview mode. */
	public void suspend(boolean down) {
		this.down = down;
		suspended = true;
		suppressUntilRelease = down;
		tapArmed = false;
		pressStartedNanos = 0;
	}

	/** Clears gesture and lock state, beginning again with Risk. */
	public void reset() {
		lockChanged = locked;
		locked = false;
		suspended = false;
		mode = nextMode = Mode.RISK;
		tapArmed = false;
		pressStartedNanos = 0;
		// If the key is held during the reset, that hold is ignored until it is released.
		suppressUntilRelease = down;
	}

	private static boolean withinTapWindow(long nowNanos, long startNanos) {
		long elapsed = nowNanos - startNanos;
		// A negative elapsed time counts as outside the window.
		return elapsed >= 0 && elapsed < DOUBLE_TAP_WINDOW_NANOS;
	}
}
