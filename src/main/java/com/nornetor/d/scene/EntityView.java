/*
 * View that hosts an EntityScene: it forwards its tick to the scene, passes accepted events to the
 * scene's component, sizes and drives its renderer from its own bounds, and may dispose the scene
 * on release.
 */
package com.nornetor.d.scene;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.al.layout.MultiTouchNode;
import com.nornetor.d.al.layout.Node;
import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.gfx.LayoutNode;
import com.nornetor.d.gfx.Painter;
import com.nornetor.d.pool.Poolable;
import com.nornetor.d.q.stack.Transform;

/**
 * View that displays an {@link EntityScene}.
 */
public class EntityView extends ViewNode implements Painter {
	// fields:
	private EntityScene scene;
	/**
	 * Paints since the last setScene; zero marks the first paint when the renderer flag is chosen.
	 */
	private int drawCount;
	
	// core logic:
	public EntityView(BaseScene stage, int id, int area) {
		super(stage, id, area);
		this.addFlags(2097152);
		addFlagsAt(2, 260);
	}
	@Override
	protected void onRelease() {
    	super.onRelease();
    	// The scene is disposed here only when flag 1048576 is set on this view.
    	if (hasFlag(1048576)) {
    		EntityScene e = this.scene;
    		if (e != null) e.dispose();
    	}
    }
    /**
     * Sets the displayed scene and the renderer.
     */
    public void setScene(EntityScene pr, LayoutNode ph) {
    	this.scene = pr;
    	setRenderer(ph);
        this.drawCount = 0;
        if (pr != null) {
            Node es = pr.peekComponent();
            // The view's component takes the layer of the scene's component; when the scene has
            // none, or there is no scene, the view's component is removed.
            if (es != null) {
                getDefaultComponent();
                this.component.setLayer(es.getLayer());
            } else {
                setComponent((Node) null);
            }
            if (this.component != null)
                this.component.setRenderer(ph, (MultiTouchNode) pr.peekComponent());
        } else {
        	setComponent((Node) null);
        }
    }
	@Override
	public final EntityScene getRoot() {
		return this.scene;
	}

    @Override
    protected void onKindSet(int area) {
        super.onKindSet(area);
        if (hasFlag(2097152)) {
        	EntityScene e = this.scene;
        	// The area value is passed on as the scene's elapsed time, unless the scene has flag
        	// 4.
        	if (!e.hasFlag(4)) e.transformFromIndex(area);
        }
    }

    @Override
    public void setNode(Poolable event) {
    	if (this.scene.accepts(event)) {
    		this.scene.peekComponent().setNode(event);
    	}
    }

    @Override
    protected BoundingBox combineBounds(BoundingBox original, BoundingBox out) {
    	// Copies original and collapses the z range to its single z value.
    	out.set(original);
    	out.maxZ = out.minZ = original.getZ();
    	return out;
    }
    @Override
    protected void onAction(BoundingBox bounds) {
        // Bounds are truncated to ints, e.g. minX 10.7 becomes 10.
        if (this.renderer != null)
            renderer.setBounds(
                    (int) bounds.minX, 
                    (int) bounds.minY, 
                    (int) bounds.getWidth(),
                    (int) bounds.getHeight()
            );
    }
    @Override
    public void paint(Gfx gl, Transform matrix, int w) {
        if (this.renderer != null) {
            int mode = this.renderer.toFlag(this.drawCount == 0);
            this.renderer.render(gl, this.scene, w, mode);
            this.drawCount += 1;
        }
    }
    @Override
    public void getStars() {
    	super.getStars();
    	EntityScene e = this.scene;
    	if (e != null) {
			NodeUtils.applyDefaults(e);
		}
    }
}
