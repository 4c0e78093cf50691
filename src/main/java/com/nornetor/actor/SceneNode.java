/*
 * An actor node that ties together a decor style, an owning definition found in the factory's
 * container at its grid position, and the inherited attachment list. Particle emitters, path
 * emitters and behaviours all live in that one list, and the helper methods filter it by type.
 * Behaviours are saved as a comma-separated behaviors name list plus each behaviour's own
 * properties. On load, the names create controllers first, and then every behaviour loads its
 * state. The copy constructor shares the decor and owner and copies the scene transform.
 */
package com.nornetor.actor;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.game.RequestGate;
import com.nornetor.particle.ParticleEmitter;
import com.nornetor.d.listeners.ObjectArrayUtil;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.properties.PropertyAccessor;
import com.nornetor.d.properties.PropertyHelper;
import com.nornetor.d.properties.PropertyReader;
import com.nornetor.d.shape.NameProvider;
import com.nornetor.d.shape.ShapeHolder;
import com.nornetor.d.shape.ShapeNode;
import com.nornetor.d.text.StringUtils;

public class SceneNode extends ActorBase implements ShapeHolder, NameProvider {

    private final ScaledEntity owner;
    private DecorStyle decor;
    Transform sceneTransform;
    private RequestGate attachedSlot;

    public SceneNode(GameEntityFactory d, int i, int j, SpriteState sprite) {
        super(d, i, j);
        if (sprite != null)
            setNode(sprite.getBlock());
        // The owner may be null when nothing is registered at (i, j). In that case its flag word 1
        // is not merged.
        owner = (ScaledEntity) d.getContainer().find(i, j);
        if (owner != null) {
            addFlags(owner.getFlagWord(1));
        }
        addFlagsAt(2, 512);
        if (decor != null
                && (sprite.getHandle() == null ||
                decor.hasAllFlags(4))) {
            addFlagsAt(2, 0x4000);
        }
    }

    public SceneNode(SceneNode nd) {
        super(nd);
        decor = nd.decor;
        owner = nd.owner;
        sceneTransform = (Transform) ObjectArrayUtil.copy(nd.sceneTransform);
    }

    public final ScaledEntity getDef() {
        return owner;
    }

    @Override
    public void setNode(ShapeNode node) {
        // Any node given here must be a DecorStyle, or the cast throws ClassCastException.
        decor = (DecorStyle) node;
    }

    @Override
    public final ShapeNode getNode() {
        return decor;
    }

    public final DecorStyle getDecor() {
        return decor;
    }

    @Override
    public final String getName()
    {
        DecorStyle style = decor;
        return style == null ? null : style.getName();
    }

    protected void setAttachedSlot(RequestGate slot)
    {
        attachedSlot = slot;
    }

    public final RequestGate getAttachedSlot()
    {
        return attachedSlot;
    }

    public void addEmitter(ParticleEmitter emitter)
    {
        DecorStyle style = decor;
        // When the decor has the FLIPX qualifier, the emitter's spread is inverted before it is
        // attached.
        if (style != null && style.hasQualifier("FLIPX")) {
            emitter.invertSpread();
        }
        addAttachment(emitter);
    }

    static public void addEmitters(ObjectArray nodes, ParticleEmitter emitter)
    {
        int c = nodes.getSize();
        // Each non-null node receives the result of emitter.copy() rather than the shared emitter,
        // and null slots are skipped.
        for (int i = 0; i < c; ++i) {
            SceneNode node = (SceneNode) nodes.elementAt(i) ;
            if (node != null)
                node.addEmitter((ParticleEmitter) emitter.copy());
        }
    }
    public void setAllHighlight(boolean z){
        ObjectArray attachments = getAttachments();
        if (attachments != null) {
            int c = attachments.getSize();
            Object o;

            // Attachments that are not ParticleEmitters are left untouched.
            for (int i = 0; i < c; ++i)
                if ((o = attachments.elementAt(i)) instanceof ParticleEmitter)
                    ((ParticleEmitter) o).setActive(z);
        }
    }
    public void setAllHidden(boolean z)
    {
        ObjectArray attachments = getAttachments();
        if (attachments != null) {
            int c = attachments.getSize();
            Object o;
            // Only PathEmitter attachments are affected here, and z is passed straight to
            // setActive.
            for (int i = 0; i < c; ++i)
                if ((o = attachments.elementAt(i)) instanceof PathEmitter)
                    ((ParticleEmitter) o).setActive(z);
        }
    }

    protected PathEmitter findHud()
    {
        ObjectArray attachments = getAttachments();
        if (attachments == null)
            return null;

        int c = attachments.getSize();
        // Returns the first PathEmitter in attachment order, or null when there is none.
        for (int i = 0; i < c; ++i) {
            Object o = attachments.elementAt(i);
            if (o  instanceof PathEmitter)
                return ((PathEmitter) o);
        }
        return null;
    }
    public final void addBehavior(Behavior behavior)
    {
        addAttachment(behavior);
    }

    public final int countBehaviors()
    {
        ObjectArray attachments = getAttachments();
        if (attachments == null)
            return 0;

        int c = attachments.getSize();
        int count = 0;
        for (int i = 0; i < c; ++i)
            if (attachments.elementAt(i) instanceof Behavior)
                ++count;
        return count;
    }

    public final Behavior getBehavior(int i)
    {
        ObjectArray attachments = getAttachments();
        if (attachments == null)
            return null;

        int c = attachments.getSize();
        int behaviorIndex = 0;
        // Indices count only Behavior attachments, so i selects the i-th behaviour in attachment
        // order and skips emitters. An index out of range returns null.
        for (int j = 0; j < c; ++j) {
            Object o = attachments.elementAt(j);
            if (o instanceof Behavior){
                if (i == behaviorIndex) {
                    return (Behavior) o;
                }
                ++behaviorIndex;
            }
        }
        return null;
    }

    public final Behavior findOrCreateBehavior(String s, boolean flag)
    {
        // With flag false, a missing behaviour yields null. With flag true, a controller named s
        // is created and attached.
        Behavior behavior = (Behavior) findAttachment(s);
        if (behavior == null && flag) {
            behavior = ControllerFactory.createController(s);
            addBehavior(behavior);
        }
        return behavior;
    }

    @Override
    public void writeProperties(PropertyAccessor b)
    {
        super.writeProperties(b);
        int i = countBehaviors();
        // Behaviours without flag bit 1 are neither saved nor named, so readProperties will not
        // recreate them.
        if (i > 0) {
            ObjectArray names = new ObjectArray(i, 0);
            for (int j = 0; j < i; ++j) {
                Behavior behavior = getBehavior(j);
                if (behavior.hasAllFlags(1)) {
                    behavior.save(b);
                    names.add(behavior.getName());
                }
            }
            // The key is written only if at least one behaviour was saved. For example, behaviours
            // named a and b give the value a,b.
            if (names.getNonNullCount() > 0) {
                PropertyHelper.setString(b, "behaviors", StringUtils.join(names, ','));
            }
        }
    }

    @Override
    public void readProperties(PropertyReader reader)
    {
        super.readProperties(reader);
        String s = PropertyHelper.getString(reader, "behaviors");
        if (s != null) {
            // Each listed name creates and attaches a new controller after any behaviours already
            // attached.
            String[] ss = StringUtils.split(s, ',', true);
            for (int j = 0; j < ss.length; ++j)
                addBehavior(ControllerFactory.createController(ss[j]));
        }

        // Loading covers every behaviour, including ones attached before this call, and runs after
        // the listed ones exist so that each can read its saved properties.
        int i = countBehaviors();
        for (int j = 0; j < i; ++j) {
            Behavior behavior = getBehavior(j);
            behavior.load(reader);
        }
    }
}
