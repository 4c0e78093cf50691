/*
 * Level actor that holds a particle emitter's settings, names the particle system by type and
 * subtype indices, and links the emitter to a target scene node known by name. readProperties and
 * writeProperties move these values to and from text properties, turning indices into names
 * through the stage's node cache. When the actor gets a root scene, setRoot resolves the target by
 * name, picks the system, computes the emitter's spread from the target's transform and attaches
 * the settings to the target, in that order.
 */
package com.nornetor.actor;

import com.nornetor.arrays.IntRange;
import com.nornetor.arrays.IntSequence;
import com.nornetor.particle.ParticleEmitter;
import com.nornetor.d.n.texture.RoundRectNode;
import com.nornetor.d.grid.ValueTable;
import com.nornetor.d.q.scene.RenderHelper;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.properties.PropertyAccessor;
import com.nornetor.d.properties.PropertyHelper;
import com.nornetor.d.properties.PropertyReader;
import com.nornetor.d.scene.EntityScene;
import com.nornetor.d.scene.NodeUtils;
import com.nornetor.d.scene.PhysicsStrings;
import com.nornetor.d.al.layout.Node;
import com.nornetor.d.listeners.ObjectArrayUtil;

public class ParticleEmitterActor extends ActorBase {
    private ParticleEmitter settings;
    /**
     * -1 means no system is chosen; writeProperties then omits both system keys.
     */
    private int systemType = -1;
    private int systemSubType = -1;
    private IntSequence particleType = null;
    private String entityId;
    private SceneNode target;
    /**
     * Defaults to true, so writeProperties stores front only when it is false.
     */
    private boolean front = true;

    public ParticleEmitterActor(GameEntityFactory data, int x, int y) {
        super(data, x, y);
        addFlags(196608);
        addFlagsAt(2, 640);
        setFlag(1, false);
        float size = data.getLevel().getUnitSize();
        settings = new ParticleEmitter();
        settings.setScale(0.5f * size, 0f, 0f);
        RoundRectNode prototype = data.getRect();
        prototype.onResize(0, 0xFF444444);
        // Centres the square marker on the actor: with unit size 32 it spans -16 to 16 on both
        // axes.
        float offset = -size / 2;
        RenderHelper.addRect(prototype, offset, offset, size, size);
        setShape(prototype);
    }
    
    public ParticleEmitterActor(ParticleEmitterActor source) {
        super(source);
        // Settings get their own copy through ObjectArrayUtil, while particleType is assigned by
        // reference and shared with the source. target is not copied, so the copy finds its node
        // again from entityId when setRoot runs.
        settings = (ParticleEmitter)
                ObjectArrayUtil.copy(source.settings);
        this.systemType = source.systemType;
        this.systemSubType = source.systemSubType;
        this.particleType = source.particleType;
        this.front = source.front;
        this.entityId = source.entityId;
    }
    
    @Override
    public Object copy() {
        return new ParticleEmitterActor(this);
    }
    
    public final ParticleEmitter getSettings() {
        return settings;
    }

    public void setParticleType(int systemType, int systemSubType,
            IntSequence particleType) {
        this.systemType = systemType;
        this.systemSubType = systemSubType;
        this.particleType = particleType;
    }

    public void applySystem() {
        BaseEffect system = getBody().findCandidate(systemType, systemSubType, front);
        // Selector and system are set only when the system found differs, so repeated calls with
        // an unchanged result leave the selector as it is.
        if (system != settings.getSystem()) {
            settings.setSelector(particleType);
            settings.setSystem(system);
        }
    }
    
    public void setFront(boolean front) {
        this.front = front;
    }

    public final boolean isFront() {
        return front;
    }

    public void setTarget(SceneNode target) {
        // entityId follows the target's name so it can be written out and looked up again later; a
        // null target clears both.
        entityId = (target == null) ? null : target.getOrGenerateName();
        this.target = target;
    }

    public final SceneNode getTarget() {
        return target;
    }
    
    public final String getEntityId() {
        return entityId;
    }

    @Override
    public Node getResult() {
        Node particles = getComponent(2);
        particles.setLayer(944);
        return particles;
    }

    @Override
    public void writeProperties(PropertyAccessor node) {
        super.writeProperties(node);
        ValueTable data = getStage().getNodeCache();
        if (systemType != -1) {
            PropertyHelper.setString(node, "particleSystemType",
                    data.getText(systemType));
            PropertyHelper.setString(node, "particleSystemSubType",
                    data.getName(systemType, systemSubType));
        }
        if (particleType != null) {
            // Only the first value of the sequence is written, matching the single-value IntRange
            // that readProperties builds.
            PropertyHelper.setString(node, "particleType",
                    Integer.toString(particleType.get(0)));
        }
        if (entityId != null) {
            PropertyHelper.setString(node, "entityAID", entityId);
        }
        if (!front) {
            PropertyHelper.setString(node, "front",
                    PhysicsStrings.formatBoolean(front));
        }
        PropertyHelper.setString(node, "delay",
                Float.toString(settings.getMinLifetime()));
        PropertyHelper.setString(node, "radius",
                Float.toString(settings.getBaseScale()));
        PropertyHelper.setString(node, "radiusDevMin",
                Float.toString(settings.getScaleBound(0)));
        PropertyHelper.setString(node, "radiusDevMax",
                Float.toString(settings.getScaleBound(1)));
        // Two velocity groups, indices 0 and 1, each with a base value and a lower and upper
        // deviation.
        for (int i = 0; i < 2; i++) {
            PropertyHelper.setString(node, PhysicsStrings.velocityName(i),
                    Float.toString(settings.getGroupStart(i)));
            PropertyHelper.setString(node, PhysicsStrings.velocityDevMinName(i),
                    Float.toString(settings.getGroupValue(i, 0)));
            PropertyHelper.setString(node, PhysicsStrings.velocityDevMaxName(i),
                    Float.toString(settings.getGroupValue(i, 1)));
        }
    }

    @Override
    public void readProperties(PropertyReader node) {
        super.readProperties(node);
        ValueTable data = getStage().getNodeCache();
        String label = PropertyHelper.getString(node, "particleSystemType");
        if (label != null) {
            String subLabel = PropertyHelper.getString(node,
                    "particleSystemSubType");
            systemType = data.indexOf(label);
            // A missing subtype falls back to 0.
            systemSubType = subLabel == null ? 0
                    : data.getValue(systemType, subLabel);
        }
        label = PropertyHelper.getString(node, "particleType");
        if (label != null) {
            particleType = new IntRange(Integer.parseInt(label));
        }
        // Assigned even when the key is absent, so an earlier id is cleared to null.
        entityId = PropertyHelper.getString(node, "entityAID");
        label = PropertyHelper.getString(node, "front");
        if (label != null) {
            // Only the exact text TRUE gives true; any other text, including lowercase, gives
            // false.
            front = label.equals("TRUE");
        }
        label = PropertyHelper.getString(node, "delay");
        if (label != null) {
            // delay replaces the minimum lifetime and keeps the current maximum.
            settings.setLifetimeRange(Float.parseFloat(label),
                    settings.getMaxLifetime());
        }
        label = PropertyHelper.getString(node, "radius");
        String label0 = PropertyHelper.getString(node, "radiusDevMin");
        String label1 = PropertyHelper.getString(node, "radiusDevMax");
        // When radius is present both deviation keys must be present too, since Float.parseFloat
        // throws NullPointerException for null and NumberFormatException for bad text. The same
        // holds for each velocity group below.
        if (label != null) {
            settings.setScale(Float.parseFloat(label),
                    Float.parseFloat(label0), Float.parseFloat(label1));
        }
        for (int i = 0; i < 2; i++) {
            label = PropertyHelper.getString(node, PhysicsStrings.velocityName(i));
            label0 = PropertyHelper.getString(node, PhysicsStrings.velocityDevMinName(i));
            label1 = PropertyHelper.getString(node, PhysicsStrings.velocityDevMaxName(i));
            if (label != null) {
                settings.setGroup(i, Float.parseFloat(label),
                        Float.parseFloat(label0), Float.parseFloat(label1));
            }
        }
    }

    @Override
    public void setRoot(EntityScene root) {
        super.setRoot(root);
        // A null root skips all linking, leaving target and settings as they are.
        if (root != null) {
            if (entityId != null && target == null) {
                setTarget((SceneNode) NodeUtils.findByName(
                        root, entityId));
            }
            if (target != null) {
                // applySystem must run first because attachEmitter does nothing while the settings
                // have no system.
                applySystem();
                attachEmitter(target, settings);
                target.addAttachment(settings);
            }
        }
    }

    protected void attachEmitter(SceneNode target,
            ParticleEmitter settings) {
        if (settings.getSystem() != null) {
            Transform stack = target.getTransform();
            // Each obtain(1) is paired with release(1) on the same stack before returning; the
            // spread uses only x and y of the transferred position.
            Transform top = stack.obtain(1);
            Vector3 position = new Vector3();
            transferTo(target, top);
            top.getVector(position);
            stack.release(1);
            settings.setSpread(position.x, position.y);
        }
    }

    @Override
    public void appendLabel(String label) {
        super.appendLabel(label);
        if (entityId != null) {
            // The suffix is added to the stored id as well, so id door with label _2 becomes
            // door_2.
            entityId += label;
        }
    }
}
