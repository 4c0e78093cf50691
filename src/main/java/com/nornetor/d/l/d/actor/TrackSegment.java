package com.nornetor.d.l.d.actor;

import com.nornetor.actor.Camera;
import com.nornetor.math.MathUtil;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.scene.mesh.CameraNode;

public class TrackSegment extends Camera
{
    private Vector3 start, end;
    /**
     * NEGATIVE_INFINITY turns off the y pull in solve.
     */
    private float limit = Float.NEGATIVE_INFINITY;

    public TrackSegment(BoundingBox2 b, float aspectRatioY, float aspectRatioZ)
    {
        super(b, aspectRatioY, aspectRatioZ);
    }

    /**
     * Sets the endpoints of the track, ordered by x, and lowers the origin
     * if either endpoint lies below it.
     *
     * @param a one endpoint
     * @param b the other endpoint
     */
    public final void setPath(Vector3 a, Vector3 b)
    {
        // Copies are stored, so the caller's vectors can change later. When the x values are
        // equal, b becomes the start.
        if (a.x < b.x)
        {
            start = new Vector3(a);
            end = new Vector3(b);
        }
        else
        {
            start = new Vector3(b);
            end = new Vector3(a);
        }

        // The origin only ever moves down.
        float start = Math.min(toLocalX(this.start.z), toLocalX(end.z));
        if (start < getOriginY())
        {
            setOriginY(start);
        }
    }

    public final Vector3 getStart()
    {
        return start;
    }

    public final Vector3 getEnd()
    {
        return end;
    }

    /**
     * Sets the y value that positions are pulled toward once z rises past the
     * endpoints; NEGATIVE_INFINITY turns this off.
     *
     * @param maxH the y value to pull toward
     */
    public final void setLimit(float maxH)
    {
        limit = maxH;
    }

    public boolean clampTo(final Vector3 vc,
                            boolean limitHeight,
                            final boolean adjustZ,
                            boolean fixedHeight,
                            final boolean isPlayer)
    {
        float z = vc.z;
        // The x bounds depend on z through the visible extent. If the first pass moved z, a second
        // pass recomputes them and is given the first pass's result as fixedHeight.
        boolean updated = solve(vc, limitHeight, adjustZ, fixedHeight, isPlayer);
        if (vc.z != z)
        {
            updated = solve(vc, limitHeight, adjustZ, updated, isPlayer);
        }
        return updated;
    }

    private boolean solve(final Vector3 vc,
                          boolean limitHeight,
                          final boolean adjustZ,
                          boolean fixedHeight,
                          final boolean isPlayer)
    {
        final BoundingBox2 target = getTarget();
        final float offsetZ = getOffsetX(), originY = getOriginY();
        final float lookZ = getDistance();

        //keep half the visible extent at this distance inside the target bounds.
        float halfFrustum = CameraNode.extentForDistance(vc.z - offsetZ, getFov()) * 0.5f;

        float minX = target.minX + halfFrustum, maxX = target.maxX - halfFrustum;

        final float playZ = offsetZ + lookZ;
        // The player may rise to scale plus offset, and others only to the look distance.
        float maxZ = isPlayer ? getScale() + offsetZ : playZ;

        //limit tracking movement to between start and end points.
        if (limitHeight)
        {
            if (start != null)
            {
                // The start narrows the left bound only when it already lies inside the visible
                // range.
                if (start.x >= minX && start.x <= maxX)
                {
                    minX = start.x;
                }
                if (end.x >= minX)
                {
                    if (end.x <= maxX)
                    {
                        maxX = end.x;
                    }
                }
                else
                {
                    //end point lies left of the visible range: converge on it
                    float offset = (1.0f - (target.getCenterX() - end.x) / (target.getWidth() / 2.0f)) * lookZ;
                    vc.x = MathUtil.lerp(end.x, target.getCenterX(), (vc.z - offset) / (playZ - offset));
                }
            }
        }
        // The clamp applies after the lerp as well.
        vc.x = MathUtil.clampFloat(vc.x, minX, maxX);

        if (limitHeight && start != null)
        {
            float ratio = ratioAt(vc.x);
            vc.y = MathUtil.lerp(start.y, end.y, ratio);
            float fixedZ = MathUtil.lerp(start.z, end.z, ratio);

            // With fixedHeight, z snaps to the track's z at this x. Otherwise z is clamped, and
            // fixedHeight reports whether it landed on the track's z.
            float dz = adjustZ && (!limitHeight || !fixedHeight) ? offsetZ + originY : fixedZ;
            if (limitHeight && fixedHeight)
            {
                vc.z = dz;
            }
            else
            {
                vc.z = MathUtil.clampFloat(vc.z, dz, maxZ);
                fixedHeight = vc.z == fixedZ;
            }
        }
        else
        {
            if (limitHeight)
            {
                vc.y = getRotation();
            }
            vc.z = MathUtil.clampFloat(vc.z, offsetZ + originY, maxZ);
        }

        if (limitHeight && limit != Float.NEGATIVE_INFINITY)
        {
            //pull y toward the limit once z rises past the higher endpoint
            float range = lookZ - originY;
            // Ratio 0 is the lowest z and 1 is the look distance. For example, maxRatio 0.5 and
            // ratio 0.75 move y halfway to the limit.
            float ratio = (vc.z - offsetZ - originY) / range;
            float maxRatio = (Math.max(toLocalX(start.z), toLocalX(end.z)) - originY) / range;

            if (ratio > maxRatio)
            {
                vc.y += (limit - vc.y) * (ratio - maxRatio) / (1.0f - maxRatio);
            }
        }
        return fixedHeight;
    }

    /**
     * Returns where x lies between the start and end points, clamped to 0..1.
     *
     * @param x to obtain ratio
     * @return resulting ratio
     */
    public final float ratioAt(float x)
    {
        // Equal x values would divide by zero, so 0 is returned instead.
        if (start.x == end.x)
        {
            return 0;
        }

        // For example, start 0 and end 10 give 0.4 for x 4 and 1 for x 12.
        return MathUtil.clampFloat((x - start.x) / (end.x - start.x), 0.0f, 1.0f);
    }
}
