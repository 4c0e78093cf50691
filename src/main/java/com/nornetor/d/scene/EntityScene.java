/*
 * Scene root that advances its own time each tick, updates its children and an owned attachment,
 * and renders through a private matrix stack. Registered observers pause it: while any are
 * present, scene time stops and neither children nor attachment are updated, though layout, camera
 * masking, bounds and rendering still run whenever state is nonzero. Observers that are scene
 * editors are also counted for hasActive.
 */
package com.nornetor.d.scene;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.ab.control.AbstractSceneEditor;
import com.nornetor.d.al.layout.MultiTouchNode;
import com.nornetor.d.al.layout.Node;
import com.nornetor.d.gfx.Sprite;
import com.nornetor.arrays.DefaultArrayFactory;
import com.nornetor.d.log.Logger;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.BitmapNode;
import com.nornetor.d.n.texture.ImageLoader;
import com.nornetor.d.q.scene2.Scene;
import com.nornetor.d.q.stack.MatrixStack;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.text.StringUtils;
import com.nornetor.input.event.Pointer;
import com.nornetor.scene.mesh.CameraNode;
import com.nornetor.scene.mesh.CameraView;

public class EntityScene extends SceneNode {
    // fields:
    private int tickCount;
    /**
     * Camera used to mask the scene each tick and to map pointer motion; while it is null,
     * handlePointer returns false.
     */
    private CameraNode transform;
    private int activeCount;
    /**
     * Scratch pair reused by handlePointer for the pointer's x and y.
     */
    private final float[] pointBuffer = new float[2];
    private final MatrixStack matrixStack;
    protected Scene attachment;

    private ObjectArray observers = new ObjectArray(4, 8, new DefaultArrayFactory());
    private int sceneTime;

    // core logic:
    public EntityScene(BaseScene stage, int id, int area) {
        super(stage, id, area);
        addFlags(1048576);
        addFlagsAt(2, 98304);
        setDrawable(createDrawable());
        matrixStack = createRenderer();
    }

    public EntityScene(EntityScene source) {
        super(source);
        // Copies sceneTime but builds a fresh matrix stack. The field initializer gives the copy an
        // empty observer list and an active count of 0.
        this.sceneTime = source.sceneTime;
        this.matrixStack = createRenderer();
    }
    public EntityScene(BaseScene stage) {
        this(stage, 11, 0);
    }

    @Override
    public void dispose() {
        super.dispose();
        // attach(null) disposes the current attachment and clears the field.
        if (attachment != null) attach(null);
        getStage().releaseBatch();
    }
    protected MatrixStack createRenderer() {
        return getStage().createStyle(16);
    }
    @Override
    public Node getDefaultComponent() {
        return getComponent(1);
    }
    /** Returns the component as a multi-touch node, or null.
     */
    public final MultiTouchNode getEditor() {
        MultiTouchNode e = this.component instanceof MultiTouchNode
                ? (MultiTouchNode) this.component
                : null;
        return e;
    }
    protected void applyFlags(int sp) {
        EntityScene es = this;
        addFlagsAt(2, 256);

        MultiTouchNode cn = (MultiTouchNode) es.getDefaultComponent();
        cn.setChildMode(es.getFlagValue());
        cn.setLayer(sp);
        // Only the low four bits of sp decide whether the mode is cleared; e.g. 0x12 clears it,
        // 0x10 does not.
        if ((sp & 0xf) != 0) cn.clearMode();
    }
    /** Resets the editor slots, if any, and the state.
     */
    public void clearTarget() {
        MultiTouchNode ed = getEditor();
        if (ed != null) ed.resetSlots();
        setState(0);
    }

    public void save() {
        Logger.unimplemented("SentityWorld", "save");
    }
    /** Replaces the attachment, disposing the previous one.
     */
    protected void attach(Scene re) {
        Scene prev = this.attachment;
        // Attaching the same instance again does nothing, so the live attachment is not disposed;
        // a different value, including null, disposes the previous one.
        if (re != prev) {
            if (prev != null) prev.dispose();
            this.attachment = re;
        }
    }
    public final Scene getAttachment() {
        return this.attachment;
    }
    protected void resetTree() {
        NodeUtils.dispatchToTree(this, 0, 256);
        validateLayout();
        distanceAt(0);
    }
    @Override
    public void transformFromIndex(int elapsed) {
        // Time moves only while no observers are registered; e.g. with none, elapsed 16 turns
        // scene time 100 into 116.
        if (!hasObservers()) this.sceneTime += elapsed;
        
        // When state is nonzero, layout, time, mask, bounds and sync run before the child update,
        // and mask, bounds and sync run again after it.
        if (state != 0) {
            validateLayout();
            distanceAt(this.sceneTime);
            applyMask(transform);
            refreshBounds();
            sync();
        }

        if (!hasObservers()) {
            // The attachment is skipped on the first tick, since tickCount is still 0, and on
            // later ticks unless flag 1048576 is set.
            if (attachment != null && tickCount > 0) {
                if (hasFlag(1048576)) attachment.transformFromIndex(elapsed);
            }
            super.transformFromIndex(elapsed);
        }
        
        if (state != 0) {
            applyMask(transform);
            refreshBounds();
            sync();
        }

        tickCount += 1;
    }
    
    public final long getSceneTime() {
        return this.sceneTime;
    }
    public final void syncTo(SceneNode dest) {
        // Renders dest only when it has a bit of 98304 in flag word 2, resetting the stack first
        // so transforms from earlier renders do not carry over.
        if (dest.anyFlagWord(2, 98304)) {
            this.matrixStack.reset();
            dest.render(this.matrixStack, anyFlagWord(2, 32768));
        }
    }
    public final void sync() {
        syncTo(this);
    }
    public final int computeSize(Node root, ObjectArray extra) {
        ObjectArray a = root.findChildren();
        // Without extra the result is the size of root's child list; otherwise the count comes
        // from Node.countChildren.
        if (extra == null) return a.getSize();
        int co = Node.countChildren(a, extra);
        return co;
    }
    public void addObserver(Object observer) {
    	// Duplicates are ignored, so activeCount counts each editor once and removeObserver keeps
    	// it balanced; removing an unknown observer changes nothing.
    	if (!this.observers.contains(observer)) {
    		this.observers.add(observer);
            if (observer instanceof AbstractSceneEditor) this.activeCount += 1;
    	}
    }
    public void removeObserver(Object observer) {
    	int code = this.observers.indexOf(observer);
		if (code != -1) {
			this.observers.take(code);
		    if (observer instanceof AbstractSceneEditor) this.activeCount -= 1;
		}
    }
    public final boolean hasObservers() {
        return this.observers.getSize() > 0;
    }
    public final boolean hasActive() {
    	return this.activeCount > 0;
    }
    
    /**
     * transient camera transform
     */
    public void setTransform(CameraNode state) {
        this.transform = state;
    }
    public final CameraNode getCamera() {
        return this.transform;
    }
    
    public final CameraView getTransformState() {
    	CameraNode c = getCamera();
    	if (c != null) return CameraView.fromCamera(c);
    	return null;
    }
    
    public boolean handlePointer(Pointer pointer, SceneNode origin, Vector3 ray, Vector3 other) {
    	// Returns false when the pointer has no displacement or no camera is set. Otherwise the
    	// screen displacement is scaled by the camera at the depth of origin, with y negated when
    	// the pointer is valid, and applied as a shift to other; ray, if given, is filled from the
    	// pointer and prepared.
    	if (pointer.getDisplacement(pointBuffer)) {
    		pointer.toScreen(pointBuffer);
    		float x = pointBuffer[0], y = pointBuffer[1];
    		
    		CameraView s = getTransformState();
    		if (s == null) return false;
		    CameraNode c = s.getCamera();
		    float z = s.getLabels() - s.distanceTo(origin);
		    float dx = c.widthFactor(x, z), dy = c.heightFactor(y, z);
		    float dz = 0;
		    s.applyShift(dx, pointer.isValid() ? -dy : dy, dz, other, 0, true);
		    if (ray != null) {
		    	pointer.applyTo(ray);
    		    s.onPrepare(ray);
		    }
		    return true;
    	}
    	return false;
    }
    /**
     * Renders the sprite into a new bitmap.
     */
    public Bitmap2 renderSprite(Sprite se) {
        BaseScene stage = getStage();
        ImageLoader sk = (ImageLoader) stage.getViewport();
        sk.newBitmapNode(2);

        BitmapNode bi = sk.newBitmapNode(2);
        bi.setImage(2, se.getWidth(), se.getHeight(), null);

        se.setup(stage.getNode(), this, bi);

        return bi;
    }

    public final String[] getNames(int pass, int order) {
    	ObjectArray names = new ObjectArray(16, 32);
    	collectNames(pass, names);
    	// Names come from collectNames, empty here for subclasses to fill; order 1 reverses them.
    	if (order == 1) names.reverse();
        return StringUtils.toArray(names);
    }
    protected void collectNames(int pass, ObjectArray names) {
    }
    protected int getFlagValue() {
        return 1;
    }
}
