/*
 * A physics-backed actor that owns a controller built from a track, keeps energy measured against
 * a strength, and reacts to hits, sources and knockback. The constructor picks a style entry by
 * label or definition kind, takes damping and impulse from that entry, and attaches a controller
 * and a renderer. Damage flows through applyForce, which scales forces at or above the level's
 * limit, into applyDamage, which lowers energy and moves the actor to state 1 when energy reaches
 * zero. Per-index updates register children in state 1; otherwise they count down the cooldown and
 * compose child transforms with this actor's transform.
 */
package com.nornetor.actor;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.game.MapNode;
import com.nornetor.d.game.RequestGate;
import com.nornetor.d.listeners.FloatListener;
import com.nornetor.engine.loading.LoadListener;
import com.nornetor.math.MathUtil;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.bounds.BoundingVolume;
import com.nornetor.bounds.Shape2D;
import com.nornetor.d.q.scene2.Controller2;
import com.nornetor.d.q.scene2.Factory;
import com.nornetor.d.q.scene2.Link;
import com.nornetor.d.q.scene2.Scene;
import com.nornetor.d.q.scene2.Source;
import com.nornetor.d.q.scene2.Target;
import com.nornetor.d.q.scene2.Track;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.properties.PropertyAccessor;
import com.nornetor.d.properties.PropertyHelper;
import com.nornetor.d.properties.PropertyReader;
import com.nornetor.d.scene.PhysicsStrings;
import com.nornetor.d.scene.EntityScene;

public abstract class TargetActor extends SceneNode
{
    /**
     * This field is static, so the choice of which knockback axis to zero is shared by every
     * TargetActor.
     */
    private static boolean useAltMode = false;
    /**
     * -1 marks strength as not yet set, and initDefaults then computes it.
     */
    private float strength = -1;
    private float impulse;
    private float damping;
    private float friction;
    /**
     * Short.MAX_VALUE means no cooldown is running, and 0 lets the source effect in
     * applySourceDamage fire.
     */
    private short cooldown = Short.MAX_VALUE;
    /**
     * Integer.MIN_VALUE marks the score as unset for initDefaults.
     */
    private int score = Integer.MIN_VALUE;
    private int lastHitTime = Integer.MIN_VALUE;

    MapNode data;
    private float energy;
    private float tangentVelocity;
    private float mass;

    public final MapNode getData()
    {
        return data;
    }

    public final float getStrength(){
        return strength;
    }

    protected void setEnergy(float v)
    {
        energy = v;
    }

    /**
     * One static vector is reused by spawnFrame and applyKnockback on every instance, so its
     * earlier contents get overwritten.
     */
    private static final Vector3 scratchPoint = new Vector3();

    public TargetActor(GameEntityFactory d, int sx, int sy, SpriteState sprite, com.nornetor.d.scene.SceneNode m) {
        super(d, sx, sy, sprite);
        // The sprite's label chooses the style. Without a label the definition's kind is used, and
        // STANDARD is the last fallback.
        String styleName = sprite.label;
        ScaledEntity s = getDef();
        if (styleName == null)
        {
            styleName = s.kind;
            if (styleName == null)
                styleName = "STANDARD";
        }
        setData(d.findEntry(styleName));
        // With a null fixture, no controller is created or attached.
        Track fixture = createFixture(sprite, s);
        if (fixture != null) {
            Track track = d.applyPosition(fixture, data);
            Controller2 controller = attachBody(d.getLayout(), track);
            if (controller != null){
                controller.setScale(s.scale);
                setEntry(controller);
            }
        }
        if (m != null) {
            setRenderer(m);
        }

        // Each target gets its own request gate on the body.
        setAttachedSlot(new RequestGate(getBody()));
    }

    public TargetActor(TargetActor other) {
        super(other);
        strength = other.strength;
        energy = other.energy;
        data = other.data;
        impulse = other.impulse;
        damping = other.damping;
        friction = other.friction;
        mass = other.mass;
        tangentVelocity = other.tangentVelocity;
        cooldown = other.cooldown;
        score = other.score;
    }

    protected Track createFixture(SpriteState p, ScaledEntity s)
    {
        // A sprite index of -1 defers to the definition's frames, and if that is also -1 no track
        // is made. For example, index -1 with frames 3 gives a track on frame 3.
        int frameIndex = p.index != -1 ? p.index : s.frames;
        Track track;
        if (frameIndex == -1)
            track = null;
        else {
            track = new Track(p.getHandle(), frameIndex);
            // A sprite priority of negative infinity means unset, so the definition's threshold is
            // used instead.
            if (p.priority != Float.NEGATIVE_INFINITY)
                track.setValue(p.priority);
            else
                track.setValue(s.threshold);
        }
        return track;
    }

    protected Controller2 attachBody(Factory m, Track p)
    {
        return m.createController(p);
    }

    protected void setRenderer(com.nornetor.d.scene.SceneNode renderer)
    {
        addFlagsAt(2, 128);
        // getLabels returns the child count, which is 1 here. Subclasses can override it to
        // reserve more slots before the renderer is set.
        final int childCount = getLabels();
        initChildrenWithFlag(childCount, false);
        setChild(renderer);
        if (renderer instanceof LoadListener) {
            onAction((LoadListener)renderer);
        }
    }

    protected int getLabels() {
        return 1;
    }

    @Override
    public void setChild(com.nornetor.d.scene.SceneNode m){
        super.setChild(m);
        if (!getDef().hasFlag(32)) {
            m.setWorldTransform((Transform) null);
        }
    }

    protected final ScaledFixture getTags() {
        com.nornetor.d.scene.SceneNode frame = getCurrentFrame();
        if (frame instanceof ScaledFixture)
            return (ScaledFixture)frame;
        else
            return null;
    }

    /**
     * Builds a SpriteState snapshot from the decor, the style title, optionally copied bounds and,
     * when a controller exists, its timing index.
     */
    @Override
    public Object getLevelSet() {
        BoundingBox2 bounds = hasFlagWord(2, 16384) ? new BoundingBox2(getBounds()) : null;
        SpriteState sprite = new SpriteState(getDecor(), getData().title, bounds, null);
        Controller2 controller = getFilter();
        if (controller != null)
            sprite.index = controller.getTiming().index;
        return sprite;
    }

    /**
     * Fills strength and score only while they still hold their unset markers, so values that are
     * already set are kept.
     */
    void initDefaults()
    {
        if (strength == -1) {
            setStrength(computeStrength());
        }
        if (score == Integer.MIN_VALUE)
            setScore(computeScore());
    }

    @Override
    public void setRoot(EntityScene root)
    {
        super.setRoot(root);
        // A null root passes a null scene on to the controller.
        applyScene(root == null ? null : root.getAttachment());
    }

    @Override
    protected void onKindSet(int n) {
        super.onKindSet(n);
        if (hasFlag(8388608)) {
            syncKind(n);
        }
    }

    protected final Factory getWorld() {
        return getStage().getLayout();
    }

    @Override
    public void reset()
    {
        super.reset();
        // Reset returns the actor to state 0 and clears the flag set in resolveHit, so hits can
        // resolve again. With flag 67108864 it also sets the cooldown to 0.
        setState(0);
        removeFlags(2097152);
        if (hasFlag(67108864)) {
            markCooldown();
        }
    }

    protected void applyScene(Scene scene) {
        Controller2 controller = getFilter();
        if (controller != null) {
            controller.setTarget(scene);
        }
    }

    private void setData(MapNode entry)
    {
        // The entry's posZ becomes the damping and its angle becomes the impulse. A null entry
        // throws.
        data = entry;
        setDamping(entry.posZ);
        setImpulse(entry.angle);
    }

    protected float computeStrength() {
        float result;
        Controller2 controller = getFilter();
        if (controller != null) {
            // With data flag 1, strength is the minimum force converted by the body. Otherwise it
            // is the controller's total length to the power 0.75, times posX: length 16 gives sqrt
            // 4, then 4^1.5 = 8, and posX 2 makes 16. A non-positive length, or no controller,
            // gives 1.
            if (data.hasAllFlags(1)) {
                BaseBody body = getBody();
                result = body.toScaled(getMinForce());
            }
            else {
                float totalLength = controller.getTotalLength();
                if (totalLength > 0.0f)
                    result = (float) MathUtil.pow(
                            Math.sqrt(totalLength), 1.5)*data.posX;
                else
                    result = 1;
            }
        }
        else {
            result = 1;
        }
        return result;
    }

    public final void setStrength(float value)
    {
        strength = value;
        // Setting strength also refills energy to the same value.
        setEnergy(strength);
    }

    protected void setImpulse(float value)
    {
        impulse = value;
    }

    protected void setDamping(float value)
    {
        damping = value;
    }

    public void setTangentVelocity(float g)
    {
        tangentVelocity = g;
    }

    public final float getTangentVelocity()
    {
        return tangentVelocity;
    }

    public void addChildActor(SceneNode child)
    {
        // The list is created on the first child added.
        if (childActors == null)
            childActors = new ObjectArray(4, 8);
        child.addFlags(524288);
        childActors.add(child);
    }

    private ObjectArray childActors;

    protected void registerWithWorld()
    {
        BaseBody body = getBody();
        // parent is inherited. The body attaches this actor at its own index among the parent's
        // children.
        body.attachAtIndex(parent, parent.indexOfChild(this));
    }

    protected void registerChildren()
    {
        // The order is: world registration first, then the score report, then each child under its
        // own parent, and finally onHit.
        registerWithWorld();
        BaseBody body = getBody();
        ScaledEntity def = getDef();
        int lastScore = getLastScore();
        if (lastScore > 0 && !def.hasFlagWord(0, 64)) {
            body.onScored(this, lastScore);
        }
        ObjectArray childList = childActors;
        int count;
        if (childList != null) {
            count = childList.getSize();
            for (int i = 0; i < count; i++) {
                SceneNode child = (SceneNode) childActors.elementAt(i);
                body.attach(child.getParent(), child);
            }
        }
        body.onHit(this);
    }

    public boolean isSolid()
    {
        return false;
    }

    @Override
    public void transformFromIndex(int index)
    {
        super.transformFromIndex(index);
        // While the actor stays in state 1, every call registers the children again. Otherwise the
        // cooldown and the child transforms advance.
        if (state == 1) {
            registerChildren();
        }
        else {
            short remaining = cooldown;
            // The cooldown drops by index on each call and stops at 0, so 5 minus 8 gives 0. The
            // MAX_VALUE marker is left alone.
            if (remaining != Short.MAX_VALUE && remaining > 0) {
                cooldown = (short) Math.max(0, remaining - index);
            }
            ObjectArray childList = childActors;
            if (childList != null) {
                Transform parentTransform = getTransform();
                int count = childList.getSize();
                if (count > 0) {
                    // The count check keeps the do-while loop from reading index 0 of an empty
                    // list.
                    int i = 0;
                    do {
                        SceneNode child = (SceneNode) childList.elementAt(i);
                        Transform childTransform = child.getValidTransform();
                        Transform localTransform = child.sceneTransform;
                        // Each child must have a non-null sceneTransform here. The temporary from
                        // obtain(1) is released with release(1) in the same iteration.
                        Transform combined = localTransform.obtain(1);
                        combined.concat(localTransform);
                        combined.applyDelta(1, parentTransform);
                        childTransform.concat(combined);
                        combined.release(1);
                        ++i;
                    }
                    while (i < count);
                }
            }
        }
    }

    protected void syncKind(int n)
    {
        Controller2 controller = getFilter();
        if (controller != null) {
            if (controller.getTarget() != null) {
                if (!controller.isReady()) {
                    setState(1);
                }
            }
        }
    }

    public void onLink(Link link, TargetActor other)
    {
    }

    public void onUnlink(Link link, TargetActor other)
    {
    }

    public void onHit(Target target, TargetActor other)
    {
        // getFilter must be non-null here. A hit resolves once until reset clears flag 2097152,
        // and it is skipped when the other actor has flag 4194304. Tangent velocity and the hit
        // time are updated on every call.
        getFilter().notifyAttached();
        if (!hasFlag(2097152)
                && !other.hasFlag(4194304)) {
            resolveHit(target, other);
        }
        float g = tangentVelocity;
        if (g != 0)
            target.setAmount(g);
        lastHitTime = level.getElapsed();
    }

    protected void resolveHit(Target target, TargetActor other)
    {
        // After this flag is set, later hits do not resolve again. Path emitters are deactivated,
        // and with flag 16777216 the actor enters state 1.
        addFlags(2097152);
        setAllHidden(false);
        if (hasFlag(16777216)) {
            setState(1);
        }
    }

    public float applySourceDamage(Source source, TargetActor other)
    {
        float otherImpulse = other.impulse;
        float damage = 1e8f;
        float sampleSum;
        // An impulse of exactly 1e8 with positive damping skips sampling. The function then
        // returns 1e8 and sampleSum stays 0, so the effect below cannot fire.
        if (otherImpulse == 1e8f && damping > 0) {
            sampleSum = 0;
        }
        else {
            // Each sample g adds applyForce(g * damping * other.impulse), so samples below the
            // minimum force add nothing. For example, damping 0.5, impulse 2 and sample 10 give a
            // force of 10.
            float scale = damping*other.impulse;
            int count = source.getCount();
            damage = 0;
            sampleSum = 0;
            for (int i = 0; i < count; ++i) {
                float g = source.getValueAt(i);
                sampleSum += g;
                damage += applyForce(g*scale);
            }
        }
        // Damage applies only while level.asleep is set. If the actor is then in state 1, the
        // other actor's controller is queued on the level's attachment.
        if (damage > 0 && level.asleep) {
            applyDamage(damage);
            if (state == 1) {
                level.getAttachment().queueSingle(other.getFilter());
            }
        }
        short remaining = cooldown;
        // The effect fires only at cooldown 0 and then sets the cooldown to 50. transformFromIndex
        // counts it back down, which limits how often the effect repeats.
        if (remaining != Short.MAX_VALUE && remaining == 0)
        {
            // Example: sampleSum 30 and length 10 give ratio 3, so fraction is 0.5. A width of 40
            // then gives radius 20, and the point moves 15 along the direction.
            float ratio = sampleSum/getFilter().getLength();
            if (ratio >= 1.0f) {
                float fraction = Math.min(ratio/3, 1.0f)/2;
                float radius = getBounds().getWidth()*fraction;
                Vector3 hitPoint = Vector3.obtain();
                Vector3 direction = Vector3.obtain();
                source.writeToAt(hitPoint, 0);
                source.writeTo(direction);
                direction.normalize();
                hitPoint.addScaled(direction, 0.75f*radius);
                level.findHit(hitPoint, radius, 20008, null);
                cooldown = 50;
                // Releases the two vectors obtained above.
                Vector3.releaseAll(2);
            }
        }
        return damage;
    }

    protected void markCooldown()
    {
        cooldown = 0;
    }

    protected float applyForce(float force)
    {
        float g = 0;
        // A force below the level's forceLimit, or any force when damping is not positive, gives
        // 0.
        if (damping > 0 && force >= getMinForce())
            g = level.toScaled(force);
        return g;
    }

    protected final float getMinForce()
    {
        return level.forceLimit;
    }

    public final void applyDamage(float amount)
    {
        // Energy is clamped at 0, and update still runs. For example, energy 3 minus damage 5
        // gives 0 and state 1.
        setEnergy(Math.max(energy - amount, 0f));
        if (energy <= 0)
            setState(1);
        update(amount, energy, strength);
    }

    public void update(float damage, float remaining, float total) {
        level.onBounce(this, damage);
        if (hasFlag(1048576)) {
            com.nornetor.d.scene.SceneNode frame = getCurrentFrame();
            // The frame receives the fraction of strength lost: total 10 with remaining 4 gives
            // 0.6.
            if (frame instanceof FloatListener) {
                ((FloatListener)frame).onFloat((total - remaining)/total);
            }
        }
    }

    public void spawnFrame(int model)
    {
        // A particle spawns only when a PathEmitter is attached. It appears at this actor's
        // transform position, with the radius of the effect source for the given model.
        PathEmitter emitter = findHud();
        if (emitter != null) {
            BaseEffect effect = (BaseEffect) emitter.getSystem();
            Vector3 p = scratchPoint;
            getTransform().getVector(p);
            emitter.spawnParticle(p.x, p.y, p.z,
            0, 0, 0, effect.getSource(model).getRadius(),
            -1, model, 0, 0);
        }
    }

    /**
     * Damage is force * scale, and the origin is (x, y) scaled by scale. Nothing happens without a
     * controller, and once in state 1 only damage applies.
     */
    public void applyKnockback(float x, float y, float scale, float force)
    {
        Controller2 controller = getFilter();
        if (controller != null)
        {
            float g = applyForce(force*scale);
            if (g > 0)
                applyDamage(g);
            if (state != 1) {
                Vector3 p = scratchPoint;
                p.x = x*scale;
                p.y = y*scale;
                // In alt mode y is zeroed and z keeps its last value in the shared vector.
                // Otherwise z is zeroed.
                if (useAltMode)
                    p.y = 0;
                else
                    p.z = 0;
                controller.setOrigin(scratchPoint);
            }
        }
    }

    public static void setUseAltMode(boolean mode)
    {
        useAltMode = mode;
    }

    @Override
    public float intersect(BoundingVolume g, Vector3 point)
    {
        Controller2 controller = getFilter();
        if (controller != null) {
            // With a controller, the result is its score against the volume, which must be a
            // Shape2D for the cast. Otherwise the superclass result is used.
            return controller.computeScore((Shape2D) g, point);
        }
        return super.intersect(g, point);
    }

    protected void turnTowards(float dx, float dy, float rate, int time)
    {
        Transform transform = getValidTransform();
        float angle = transform.getDelta(2);
        // angleDifference gives the signed turn from the current angle, which is then clamped to
        // the limit below.
        float delta = MathUtil.atan2Degrees(dx, dy) - 1.5707964f;
        delta = MathUtil.angleDifference(angle, delta);
        // The limit is rate per second times time in milliseconds: rate 2 with time 250 caps the
        // turn at 0.5.
        float limit = rate*time/1000;
        if (Math.abs(delta) > limit) {
            if (delta < 0)
                delta = Math.max(delta, -limit);
            else
                delta = Math.min(delta, limit);
        }
        transform.setScaleComponent(2, angle + delta);
    }

    public void setScore(int value)
    {
        score = value;
    }

    public final int getLastScore()
    {
        return score;
    }

    public int computeScore()
    {
        // A definition group of MIN_VALUE + 1 derives the score from strength. Any other group
        // value is itself the score.
        ScaledEntity p = getDef();
        int eo = p.group;
        return (eo == Integer.MIN_VALUE + 1) /* eo == 0x80000001 */ ?
        scoreFor(strength) : eo;
    }

    protected int scoreFor(float amount)
    {
        // Converts the strength back from the level's scale, multiplies it by the entry's scale,
        // and truncates the result toward zero.
        return (int) (level.fromScaled(amount) * data.scale);
    }

    @Override
    public void writeProperties(PropertyAccessor accessor) {
        super.writeProperties(accessor);
        ScaledEntity def = getDef();
        boolean targetFlag = hasFlag(33554432);
        // The target key is written when the flag differs from the definition's default, or when
        // the accessor already has the key, so an existing value is overwritten.
        if (targetFlag != def.hasFlagWord(1, 33554432)
                || PropertyHelper.getString(accessor, "target") != null) {
            PropertyHelper.setString(accessor, "target",
            PhysicsStrings.formatBoolean(targetFlag));
        }
        // Strength is saved only if it differs from the computed value by more than 1e-5, and
        // score only if it differs from computeScore, so derived values are not stored.
        if (Math.abs(strength - computeStrength()) > 1e-5f) {
            PropertyHelper.setString(accessor, "strength",
            Float.toString(strength));
        }
        if (score != computeScore()) {
            PropertyHelper.setString(accessor, "score",
            Integer.toString(score));
        }
        float velocity = tangentVelocity;
        if (velocity != 0) {
            PropertyHelper.setString(accessor,
            "contactTangentVelocity", Float.toString(velocity));
        }
    }

    @Override
    public void readProperties(PropertyReader reader) {
        super.readProperties(reader);
        // The keys mirror writeProperties. An absent key leaves the current value, and a malformed
        // number makes the parse call throw.
        String s = PropertyHelper.getString(reader, "target");
        if (s != null)
            setFlag(33554432, PhysicsStrings.parseBoolean(s));
        s = PropertyHelper.getString(reader, "strength");
        if (s != null)
            setStrength(Float.parseFloat(s));
        s = PropertyHelper.getString(reader, "score");
        if (s != null)
            setScore(Integer.parseInt(s));
        s = PropertyHelper.getString(reader,
        "contactTangentVelocity");
        if (s != null)
            setTangentVelocity(Float.parseFloat(s));
    }

    @Override
    public void appendLabel(String s) {
        super.appendLabel(s);
        // Each behaviour also gets the appended label suffix.
        int count = countBehaviors();
        for (int i = 0; i < count; i++) {
            Behavior behavior = getBehavior(i);
            behavior.applySuffix(s);
        }
    }
}
