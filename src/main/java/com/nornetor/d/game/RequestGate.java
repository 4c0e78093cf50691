package com.nornetor.d.game;

import com.nornetor.audio.ChannelTracker;
import com.nornetor.audio.Sound;

/**
 * Plays one request at a time, letting a new one through only when the
 * current one is done or has no higher priority
 */
public class RequestGate {

	private final GameSession context;
	/**
	 * This is static, so every gate shares it. play writes the duration here and it is read right
	 * after.
	 */
	private static final int[] outValue = { 0 };

	/**
	 * Time until which the current request blocks
	 * 
	 * @see #isBusy
	 */
	private int blockedUntil;

	/**
	 * Channel
	 * 
	 * @see #isBusy
	 */
	private ChannelTracker timer = new ChannelTracker();

	/**
	 * Id of the last started request
	 */
	private int currentRequest = -1;

	public RequestGate(GameSession ps) {
		context = ps;
	}

	/**
	 * Request audio slot
	 */
	public final boolean requestAt(int category, int rid, int kind,
			int priority, boolean c, int[] delayBuf) {
		boolean ok = false;
		// Kind -1 means there is nothing to play, and false is returned.
		if (kind != -1) {
			boolean busy = isBusy();
			// Equal or higher priority may interrupt a busy request.
			boolean ready = !busy
					|| priority >= timer.getPriority();
			if (ready) {
				// An active tracker is reset even after its request expired, so that it tracks
				// only the new play.
				if (busy || timer.isActive()) {
					reset();
				}
				context.getPlayPoint().playOnChannel(category, kind,
						1.0f, 0.0f, // vol and pan
						priority, c,
						outValue, // receives the duration
						timer // tracker
						);

				// If play leaves the tracker inactive, nothing is recorded and false is returned.
				if (timer.isActive()) {
					currentRequest = rid;
					int dr;
					if (c) {
						// A continuous request blocks until reset, because the elapsed time cannot
						// pass MAX_VALUE.
						dr = blockedUntil = Integer.MAX_VALUE;
					} else {
						dr = outValue[0];
						// For example, elapsed 1200 plus duration 300 blocks until 1500.
						blockedUntil = (int) (context.getSceneTime() + 
						dr);
					}
					if (delayBuf != null) delayBuf[0] = dr;
					ok = true;
				}
			}
		}
		return ok;
	}

	public final boolean requestAtLevel(int stage, int kind,
			int priority, boolean c, int[] n) {
		// rid is -1 here, so getCurrentRequest reports -1 after these requests.
		return requestAt(stage, -1, kind, priority,
				c, n);
	}

	public final boolean request(int stage, int defaultKind) {
		return requestAtLevel(stage, defaultKind, 2, false, null);
	}

	public final boolean requestById(int rid, int priority,
			boolean c, int[] n) {
		Sound cb = context.getPlayPoint().getSlot(rid);
		if (cb != null) {
			int category = cb.getTypeId();
			int kind = cb.resolveIndex();
			return requestAt(category, rid, kind, priority,
					c, n);
		} else {
			return false;
		}
	}

	public final boolean requestDefault(int rid) {
		return requestById(rid, 2, false, null);
	}

	public void reset() {
		timer.reset();
	}

	/**
	 * True while the current request is active and not yet expired
	 */
	public final boolean isBusy() {
		return timer.isActive() && context.getSceneTime() < blockedUntil;
	}

	public final int getCurrentRequest() {
		return currentRequest;
	}

}
