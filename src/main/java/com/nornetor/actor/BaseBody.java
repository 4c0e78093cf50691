/*
 * Abstract actor backed by a physics body and a scene target, which also receives the physics
 * world's link, contact and source callbacks. resetTree builds the body through the subclass's
 * createCamera, creates the target, registers this object as its visitor and attaches it, and
 * clearTarget detaches it again. Each callback reads the two TargetActors from the pair's user
 * data and notifies both in turn, rechecking the lock between steps. The explosion, wake,
 * hit-search and particle helpers share per-instance scratch buffers, so calls to them must not
 * overlap. impulseSum is zeroed at the start of each transformFromIndex and then accumulates
 * through onBounce.
 */
package com.nornetor.actor;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.game.LevelHandler;
import com.nornetor.d.game.Level;
import com.nornetor.d.game.LevelScores;
import com.nornetor.d.game.RequestGate;
import com.nornetor.d.game.ViewSession;
import com.nornetor.math.MathUtil;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.Circle;
import com.nornetor.bounds.Scratch2D;
import com.nornetor.bounds.Shape2D;
import com.nornetor.d.q.scene2.Controller2;
import com.nornetor.d.q.scene2.Factory;
import com.nornetor.d.q.scene2.FloatSource;
import com.nornetor.d.q.scene2.Link;
import com.nornetor.d.q.scene2.Scene;
import com.nornetor.d.q.scene2.Source;
import com.nornetor.d.q.scene2.Target;
import com.nornetor.d.q.scene2.Trajectory;
import com.nornetor.d.q.scene2.Visitor;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.particle.ParticleSystem;
import com.nornetor.d.scene.NodeUtils;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.listeners.PooledValue;

public abstract class BaseBody extends ViewSession implements FloatSource, Visitor
{
    /**
     * Extra query flags OR'd into the target searches of applyExplosion and wakeBodies. The value
     * is 0 by default and 4 after setNarrowCollision.
     */
    private int collisionFlags;

    /** the state used for rendering */
    private TransformState renderState;

    private final float      width, height;
    private final float      unitScale;

    private final EntityFilter tempIndexList = new EntityFilter();

    private final PooledValue scratchPoints = new PooledValue();
    private final Scratch2D      scratchVertices  = new Scratch2D();
    /**
     * Receives the collected bodies in applyExplosion and wakeBodies. Each clears it before
     * querying, so its contents are valid only until the next such call.
     */
    private final ObjectArray scratchBodies = new ObjectArray(32);

    /**
     * Null until resetTree calls createCamera. getBodyArea dereferences it, so it must not be
     * called earlier.
     */
    private Camera bodyConfig;
    /**
     * Set by onKindSet once getElapsed exceeds 2000, and cleared only by clearTarget.
     */
    boolean asleep;

    /**
     * setStrength sets forceLimit to 40 times the raw strength. impulseSum is zeroed at the start
     * of every update and grows through onBounce.
     */
    float forceLimit, impulseSum;
    /**
     * Strength exactly as passed to setStrength. getStrength divides it by unitScale on the way
     * out.
     */
    private float rawScale;

    private final Vector3 tempVector = new Vector3();


    public BaseBody(GameEntityFactory factory, int id, Level level, LevelHandler template, String name, LevelScores scores, float width, float height, float unitScale)
    {
        super(factory, id, level, template, name, scores);
        collisionFlags = 0;
        this.width = width;
        this.height = height;
        this.unitScale = unitScale;

        applyFlags(15359);

        // A static call on Controller2 made on every construction, with a quarter of the width and
        // a right angle in radians. For width 8 it passes 2.
        Controller2.setVelocity(width * 0.25f, 1.5707964f);
    }

    final public     GameEntityFactory  getFactory()
    {
        return (GameEntityFactory) getStage();
    }

    final public     Factory            getPhysicsWorld()
    {
        return getStage().getLayout();
    }

    final public     ShapeDef           getShapeDef()
    {
        return (ShapeDef) getTitle();
    }

    public final SoundManager        getSoundManager()
    {
        return (SoundManager) getPlayPoint();
    }

    /** @return the {@link TransformState} used for rendering */
    final public TransformState getRenderState()
    {
        return this.renderState;
    }

    protected void setNarrowCollision()
    {
        // Overwrites the flags rather than OR-ing into them. The value 4 then joins every query
        // mask built from collisionFlags.
        collisionFlags = 4;
    }

    @Override
    protected void refreshView()
    {
        super.refreshView();
        // The render state is rebuilt from the shape definition after the superclass refresh. A
        // TransformState obtained earlier is therefore no longer the one getRenderState returns.
        this.renderState = ((GameEntityFactory) getStage()).createTransform(getShapeDef());
    }

    final public ShapeDef getActorDef()
    {
        return (ShapeDef) getTitle();
    }

    @Override
    protected void resetTree()
    {
        super.resetTree();

        // create the body to be simulated
        bodyConfig = createCamera();
        // Static bodies get half the density the camera was created with, for example 2.0 becomes
        // 1.0. isStatic is false here, so only subclasses that override it take this branch.
        if (isStatic())
            bodyConfig.setDensity(bodyConfig.getDensity() * 0.5f);

        // create the physics target for this actor
        Scene target = createScene();
        // Registering this actor as the visitor lets the target call this object's visitTarget and
        // visitSource methods.
        target.setVisitor(this);
        attach(target);

        // The level is built (its bounds come back) before the subclass hook and the movable
        // flag, and the bounds are set afterwards.
        BoundingBox size = createViewResult();

        // Subclass hook. bodyConfig and the attached target already exist here, but the movable
        // flag and the bounds are not yet set.
        onBodyCreated();

        if (isMovable())
            markMovable();

        setBounds(size);
    }

    @Override
    public void clearTarget()
    {
        super.clearTarget();
        attach((Scene) null);
        asleep = false;
    }

    protected Scene createScene()
    {
        // The node is placed one height below the origin on the y axis; for example, height 3
        // gives (0, -3, 0).
        Vector3 normal = new Vector3(0, -height, 0);
        return getPhysicsWorld().createNodeAt(normal);
    }

    @Override
    final public float getUnitSize()
    {
        return width;
    }

    final public float getHeight()
    {
        return this.height;
    }

    public float getInnerWidth()
    {
        return getUnitSize();
    }

    public float getOuterWidth()
    {
        return getUnitSize();
    }

    /**
     * Multiplies by unitScale, while fromScaled divides, so the two are inverses for a non-zero
     * unitScale. With unitScale 0.5, toScaled(3) is 1.5 and fromScaled(1.5) is 3.
     */
    final public float toScaled(float distance)
    {
        return distance * unitScale;
    }

    final public float fromScaled(float distance)
    {
        return distance / unitScale;
    }

    protected void setStrength(float strength)
    {
        float delta = strength;
        this.rawScale = delta;
        // forceLimit is the threshold that visitSource compares a source total against. Strength
        // 2.5 gives 100.
        this.forceLimit = delta * 40.0f;
    }

    final public float getStrength()
    {
        // Unlike forceLimit, the value read back is divided by unitScale: strength 2.5 with
        // unitScale 0.5 reads back as 5.
        return fromScaled(this.rawScale);
    }

    protected void onBounce(TargetActor other, float impulse)
    {
        // No reset happens here. transformFromIndex zeroes the sum, so it holds only the impulses
        // since the current update began.
        this.impulseSum += impulse;
    }

    final protected float getImpulseSum()
    {
        return this.impulseSum;
    }

    abstract protected Camera createCamera();

    final public Camera getBodyConfig()
    {
        return bodyConfig;
    }

    final public BoundingBox2 getBodyArea()
    {
        return this.bodyConfig.getTarget();
    }

    protected void onBodyCreated()
    {
    }

    @Override
    public void transformFromIndex(int time)
    {
        // The sum is zeroed before super.transformFromIndex, so getImpulseSum afterwards covers only impulses
        // added since this update began.
        this.impulseSum = 0;

        super.transformFromIndex(time);
    }

    @Override
    protected void onKindSet(int flag)
    {
        super.onKindSet(flag);

        if (getElapsed() > 2000)
            asleep = true;
    }

    @Override
    public void onServiceEvent(Link joint)
    {
        TargetActor sourceA = (TargetActor) joint.getFirst().getUserData(),
                    sourceB = (TargetActor) joint.getSecond().getUserData();

        // Both ends are told of the link, each given the other actor. User data that is not a
        // TargetActor fails the cast above.
        sourceA.onLink(joint, sourceB);
        sourceB.onLink(joint, sourceA);

    }

    @Override
    public void add(Link joint)
    {
        TargetActor sourceA = (TargetActor) joint.getFirst().getUserData(),
                    sourceB = (TargetActor) joint.getSecond().getUserData();

        // Unlike onServiceEvent, this callback sends onUnlink to both ends.
        sourceA.onUnlink(joint, sourceB);
        sourceB.onUnlink(joint, sourceA);
    }

    @Override
    public void visitTarget(Target contact)
    {
        TargetActor sourceA = (TargetActor) contact.getFirst().getUserData(),
                    sourceB = (TargetActor) contact.getSecond().getUserData();

        if (NodeUtils.areNotLocked(sourceA, sourceB))
            sourceA.onHit(contact, sourceB);
        // The lock test is repeated before B's turn because A's onHit can change it. If the test
        // fails, B is not told.
        if (NodeUtils.areNotLocked(sourceA, sourceB))
            sourceB.onHit(contact, sourceA);
    }

    @Override
    public void visitSource(Source aspect)
    {
        TargetActor sourceA = (TargetActor) aspect.getFirst().getUserData(),
                    sourceB = (TargetActor) aspect.getSecond().getUserData();

        // Returns at each of three points where the pair is found locked, since applySourceDamage
        // on one side can lock it before the other side or the sound runs.
        if (!NodeUtils.areNotLocked(sourceA, sourceB))
            return;

        float      dpA, dpB;

        dpA = sourceA.applySourceDamage(aspect, sourceB);
        if (!NodeUtils.areNotLocked(sourceA, sourceB))
            return;

        dpB = sourceB.applySourceDamage(aspect, sourceA);


        // Nothing further happens unless at least one side took positive damage.
        if (!(dpA > 0 || dpB > 0))
            return;

        if (!NodeUtils.areNotLocked(sourceA, sourceB))
            return;

        float powerBreakPoint = aspect.getTotal();
        
        // The total is compared with the forceLimit of this visiting body. With forceLimit 100, a
        // total of 120 goes on and a total of 80 stops here.
        if (powerBreakPoint >= forceLimit)
        {
            // The actor that took more damage makes the sound. On a tie it is A.
            TargetActor physicalAspect = dpA >= dpB
                                            ? sourceA
                                            : sourceB;

            RequestGate gate = physicalAspect.getAttachedSlot();
            // A missing or busy gate skips the sound rather than queuing it.
            if (gate != null && !gate.isBusy())
            {
                int soundId = ((SoundManager) getPlayPoint()).getSoundId(physicalAspect.getData().title, 0);
                gate.requestAtLevel(2, soundId, 2, false, null);
            }
        }
    }

    /**
     * delta is the output. With a null start it receives the transform's vector. Otherwise start
     * is copied into it and then passed through t.addVector with 1.
     */
    protected void placeChild(SceneNode child, Vector3 start, Vector3 delta)
    {
        Transform t = child.getTransform();

        if (start == null)
        {
            t.getVector(delta);
        }
        else
        {
            delta.set(start);
            t.addVector(delta, 1);
        }
    }

    public void applyExplosion(ObjectArray bodies, float x, float y, float z, float innerRadius, float radius, float force, float falloff, float duration)
    {
        // An empty candidate list returns before any pooled Circle is obtained, so this path needs
        // no recycle.
        if (bodies.getSize() <= 0)
            return;

        Scratch2D list = this.scratchVertices;
        ObjectArray objects = this.scratchBodies;
        Circle areas = Circle.obtain();

        areas.set(x, y, radius);
        objects.clear();
        // Binding the collector to the cleared objects array lets collectTargets write the found
        // bodies into objects and their per-body floats into the collector's buffer.
        list.reinit(objects, this.tempIndexList, 0);
        NodeUtils.collectTargets(areas, bodies, list, collisionFlags | 0);
        // The pooled circle goes back right after the query, so areas must not be used after this
        // line.
        Circle.recycle();

        int bodyCount = objects.getSize();
        if (bodyCount > 0)
        {
            // There are four floats per body in collection order. Entry 0 feeds the depth below,
            // and entries 1 and 2 become the knockback arguments.
            float[] arcVertices = list.getBuffer().getArray();
            for(int bodyIndex=0; bodyIndex < bodyCount; bodyIndex++)
            {
                int ptIndex = bodyIndex * 4;
                // depth is radius minus the body's first float; for example, radius 10 and a value
                // of 3 give depth 7.
                float depth = radius - arcVertices[ptIndex + 0];

                Object body = objects.elementAt(bodyIndex);

                // full force within the inner radius, eased beyond it
                if (body instanceof TargetActor)
                {
                    float factor;

                    // With radius 10, innerRadius 4 and depth 7, the eased branch runs as
                    // falloffPower(6, falloff, 3), while depth 2 would give full force. Collected
                    // bodies that are not TargetActors are skipped.
                    if (depth < innerRadius)
                        factor = 1.0f;
                    else
                        factor = MathUtil.falloffPower(radius - innerRadius, falloff, depth - innerRadius);

                    ((TargetActor) body).applyKnockback(arcVertices[ptIndex + 1], arcVertices[ptIndex + 2], factor * force, duration);
                }
            }
        }
    }

    public void applyExplosion(ObjectArray bodies, SceneNode template, Vector3 centerOffset, float innerRadius, float radius, float force, float falloff, float duration)
    {
        // The pooled vector holds the transformed centre from placeChild only until the release
        // below, so it must not escape this method.
        Vector3 centerOfMass = Vector3.obtain();
        placeChild(template, centerOffset, centerOfMass);

        applyExplosion(bodies, centerOfMass.x, centerOfMass.y, centerOfMass.z, innerRadius, radius, force, falloff, duration);

        Vector3.release();
    }

    public float getMass()
    {
        float value = getFactory().getMassScale().z;
        float size = this.width;

        // Mass grows with the square of the width: mass scale z of 2 and width 0.5 give 2 × 0.25 ×
        // 100 = 50.
        return value * size * size * 100.0f;
    }

    protected void onScored(TargetActor body, int flags)
    {
        addStep(0, flags);
    }

    public int computeStep(float distance)
    {
        // Adds one before truncating, so distance 0 gives 1. With step scale z of 4, distance 10
        // gives (int)(2.5 + 1) = 3.
        return (int) (distance / getFactory().getStepScale().z + 1.0f);
    }

    protected void wakeBodies(SceneNode start, Shape2D area, int kind)
    {
        PooledValue scratchPoints = this.scratchPoints;
        // Only the direct child list of start is searched.
        ObjectArray searches = start.getChildList();
        ObjectArray list = this.scratchBodies;

        list.clear();
        scratchPoints.reinit(list, this.tempIndexList, 0);
        // The requested kind is OR'd with this body's collision flags, and every body that the
        // query collects among the children of start (with bit 1, those outside area) is taken
        // off as a resting or broken body is (state 1).
        NodeUtils.collectTargets(area, searches, scratchPoints, kind | collisionFlags);

        int bodyCount = list.getSize();
        if (bodyCount > 0)
        {
            for(int bodyIndex=0; bodyIndex < bodyCount; bodyIndex++)
            {
                SceneNode actor = (SceneNode) list.elementAt(bodyIndex);

                // Each collected entry is cast to SceneNode, so the query must return only scene
                // nodes here.
                actor.setState(1);
            }
        }
    }

    public BaseEffect findCandidate(Vector3 center, float aimRadius, int isRed, int type, int band, int[] out)
    {
        // The subclass picks the effect, always with true as the third argument on this path. Its
        // hitTest count is written to out[0] when out is given, and the effect is returned
        // whatever the count.
        BaseEffect source = findCandidate(isRed, type, true);

        int count = source.hitTest(band, center, aimRadius);

        if (out != null)
            out[0] = count;

        return source;
    }

    public BaseEffect findHit(Vector3 corner, float aimRadius, int isRed, int[] out)
    {
        // Type and band both default to 0.
        return findCandidate(corner, aimRadius, isRed, 0, 0, out);
    }

    public BaseEffect findHitAt(SceneNode template, Vector3 position, float aimRadius, int isRed, int type, int band, int[] out)
    {
        Vector3 makerPosition = Vector3.obtain();

        placeChild(template, position, makerPosition);

        BaseEffect geo = findCandidate(makerPosition, aimRadius, isRed, type, band, out);

        Vector3.release();

        return geo;
    }

    public BaseEffect findHitAtDefault(SceneNode template, Vector3 position, float aimRadius, int isRed, int[] out)
    {
        return findHitAt(template, position, aimRadius, isRed, 0, 0, out);
    }

    public void emitParticles(ParticleSystem effect, int count, BoundingBox template, float x, float baseY, float baseZ, float angle, float baseLevel, float life, float lifeVariance, float speedX, float speedY, float speedXVariance, float speedYVariance)
    {
        // tempVector is reused as the spawn position for every particle, so its values are
        // overwritten on each pass.
        Vector3 resultVelocity = tempVector;
        double angleValue = angle;
        float cos = (float) Math.cos(angleValue), sin = (float) Math.sin(angleValue),
              width = template.getWidth(), height = template.getHeight();
        int channels = effect.getSourceCount();

        resultVelocity.z = baseZ;

        for(int particleIndex = 0; particleIndex < count; particleIndex++)
        {
            float speed = MathUtil.randomJitter(speedX, speedXVariance);
            float vel_y = MathUtil.randomJitter(speedY, speedYVariance);
            // A random point in the template box is rotated by angle about the origin and then
            // offset by x and baseY. width and height here are the box's size, not the body's
            // fields.
            resultVelocity.x = template.minX + MathUtil.randomFloat() * width;
            resultVelocity.y = template.minY + MathUtil.randomFloat() * height;
            resultVelocity.setRotatedXY(resultVelocity, cos, sin);
            resultVelocity.x += x;
            resultVelocity.y += baseY;

            // With more than one source, a random channel is picked for each particle. The
            // horizontal speed is made negative on about half the spawns.
            if (channels > 1)
                effect.spawnParticle(resultVelocity.x, resultVelocity.y, 0, MathUtil.randomInt(2) == 0 ? -speed : speed, vel_y, 0, MathUtil.randomJitter(life, lifeVariance),
                        -1, MathUtil.randomInt(channels), 0, 0);
            else
                effect.spawn(resultVelocity.x, resultVelocity.y, 0, MathUtil.randomInt(2) == 0 ? -speed : speed, vel_y, 0, MathUtil.randomJitter(life, lifeVariance));

        }

        effect.setFloorY(baseLevel);

        // The bounds use the largest jittered speeds; for example, speedX 2 with variance 0.5
        // gives 3.
        float vel_x = speedX * speedXVariance + speedX;
        float vel_y = speedY * speedYVariance + speedY;
        float velocity_1 = (float) Math.sqrt(vel_x * vel_x + vel_y * vel_y);
        float maxHeight = getHeight();
        // The horizontal range is taken for a pi/4 launch from this body's height. The vertical
        // extent comes from a straight-up launch evaluated at half its time to reach that height.
        float range = Trajectory.rangeForVelocity(0.7853982f, maxHeight, velocity_1);
        float height_1 = Trajectory.positionAtAngle(0, 1.5707964f, vel_y, maxHeight, Trajectory.timeToReach(0, 1.5707964f, vel_y, maxHeight) * 0.5f);

        // The pooled box is only borrowed for setBounds, and the pool is cleared right after.
        BoundingBox bound = BoundingBox.obtain();

        bound.set(-range, baseLevel, 0, range, height_1, 0);
        effect.setBounds(bound);

        BoundingBox.clearPool();
    }

    /**
     * A static body is not movable. Bodies are movable unless a subclass says otherwise.
     */
    protected boolean isStatic()
    {
        return false;
    }

    final public boolean isMovable()
    {
        // Always the inverse of isStatic, so subclasses change movability only by overriding
        // isStatic.
        return !isStatic();
    }

    protected void markMovable()
    {
        addFlags(524288);
    }

    abstract public SceneNode getPhysicsLayer();

    abstract public SceneNode getBackgroundLayer();

    abstract public SceneNode getForegroundLayer();

    abstract public BaseEffect findCandidate(int isRed, int type, boolean missle);

    protected void onHit(TargetActor body)
    {
    }

    final public float getDepth()
    {
        // Final, so depth is 0 for every body.
        return 0.0f;
    }

}
