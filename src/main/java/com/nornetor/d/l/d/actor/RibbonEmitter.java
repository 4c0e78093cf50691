package com.nornetor.d.l.d.actor;

import com.nornetor.actor.BaseBody;
import com.nornetor.actor.BaseEffect;
import com.nornetor.actor.TargetActor;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.q.scene2.Trajectory;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.particle.WeightedModel;

/**
 * The glow ribbon that previews an aimed launch: one glow particle, a segment, every SEGMENT_LENGTH
 * along the path the ammo would fly. Launcher finds it by type 20016; configure lays the segments
 * while the ammo is aimed, and the sizes pulse while they are shown.
 */
public class RibbonEmitter extends BaseEffect {
	/**
	 * Path length between two segments, in world units.
	 */
	private static final float SEGMENT_LENGTH = 24.0f;
	/**
	 * Flight time the preview covers, in milliseconds; the long one is the trajectory extension.
	 */
	private static final int SMALL_PREVIEW_MS = 1000;
	private static final int LARGE_PREVIEW_MS = 2000;
	/**
	 * Pulse speed in radians per second, and the phase lag from one segment to the next.
	 */
	private static final float PULSE_SPEED = 6.2831855f;
	private static final float PULSE_LAG = 0.5f;

	private float radius;
	private float pulse;
	private float pulseTime;
	private int segmentCount;

	public RibbonEmitter(SpriteLayerBase model, int typeId, int variant, WeightedModel[] parts,
			Bitmap2 texture) {
		// Positions, sizes and lifetimes only: the segments neither move nor fade.
		super(model, typeId, variant, 5, parts, texture, -1, -1);
		radius = parts[0].getRadius();
	}

	/**
	 * Physics steps of msPerTick milliseconds that the long preview covers.
	 */
	public static int largeBufferSize(int msPerTick) {
		return LARGE_PREVIEW_MS / msPerTick;
	}

	/**
	 * Physics steps of msPerTick milliseconds that the short preview covers.
	 */
	public static int smallBufferSize(int msPerTick) {
		return SMALL_PREVIEW_MS / msPerTick;
	}

	/**
	 * Segments needed for a path of the given length, e.g. 600 gives 26.
	 */
	public static int segmentsNeeded(float length) {
		return (int)(length / SEGMENT_LENGTH) + 1;
	}

	/**
	 * Segments are drawn at size radius, growing and shrinking by amount.
	 */
	public void setPulse(float radius, float amount) {
		this.radius = radius;
		this.pulse = amount;
	}

	public final int getSegmentCount() {
		return segmentCount;
	}

	/**
	 * Drops the segments past count; 0 hides the ribbon.
	 */
	public void setSegmentCount(int count) {
		// configure lays segment i into particle slot i, so the last ones go first.
		while (segmentCount > count)
			removeParticle(--segmentCount);
	}

	/**
	 * Lays the segments along the flight of aim from position with direction times speed, over
	 * steps physics steps of the body; a null aim hides the ribbon.
	 */
	public void configure(TargetActor aim, BaseBody body, Vector3 position, Vector3 direction,
			float speed, int steps) {
		setSegmentCount(0);
		if (aim == null)
			return;
		int capacity = getCapacity();
		// Distances per step, and the gravity drop per step squared, as the physics integrates
		// them; the body height is the gravity.
		float step = body.getMsPerTick() / 1000f;
		float stepX = direction.x * speed * step;
		float stepY = direction.y * speed * step;
		float drop = body.getHeight() * step * step;
		float x = position.x, y = position.y;
		float travelled = 0;
		for (int t = 1; t <= steps && segmentCount < capacity; t++) {
			float nextX = position.x + stepX * t;
			float nextY = Trajectory.positionWithDrag(position.y, stepY, drop, t);
			travelled += Vector3.length(nextX - x, nextY - y, 0);
			x = nextX;
			y = nextY;
			if (travelled >= SEGMENT_LENGTH) {
				travelled -= SEGMENT_LENGTH;
				spawn(x, y, position.z, 0, 0, 0, radius);
				segmentCount++;
			}
		}
	}

	@Override
	public void reset() {
		super.reset();
		// reset drops every particle, and the segments with them.
		segmentCount = 0;
	}

	@Override
	protected void updateSystem(float secs) {
		// A wave runs along the ribbon, each segment a little behind the one before it.
		pulseTime += secs;
		for (int i = 0; i < segmentCount; i++)
			sizes[i] = radius + pulse * (float)Math.sin(pulseTime * PULSE_SPEED - i * PULSE_LAG);
	}
}
