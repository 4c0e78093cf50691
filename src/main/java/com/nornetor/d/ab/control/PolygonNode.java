/*
 * Editable polygon built from two child containers: slot 1 holds one square marker per vertex and
 * slot 0 holds the stroked edge lines, whose count is derived from the vertex count and the closed
 * flag. Vertices come from setVertices, from stored properties or from key 'A' at the last gesture
 * position. syncChildren adds or removes lines to match, and updateEdge copies marker x and y into
 * each line; toPolyline reads the markers back into a Spline for writeProperties.
 */
package com.nornetor.d.ab.control;

import com.nornetor.bitpack.ArrayUtil;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.Spline;
import com.nornetor.d.al.animation.Filter;
import com.nornetor.d.al.b.events.DelayedEvent;
import com.nornetor.d.al.layout.Node;
import com.nornetor.d.al.layout.NodeUtils;
import com.nornetor.d.gfx.SceneRenderer;
import com.nornetor.d.n.texture.StrokedPolyline;
import com.nornetor.d.pool.Poolable;
import com.nornetor.d.properties.PropertyAccessor;
import com.nornetor.d.properties.PropertyHelper;
import com.nornetor.d.properties.PropertyReader;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.input.event.GestureEvent;

/**
 * Draw a line group
 */
public class PolygonNode extends SceneNode implements Filter {
    // static:
    private static final Vector3 tmpPoint = new Vector3();
    
    // fields:
    private boolean closed;
    private float x2 = 1;
    /**
     * y2 and z hold the x and y of the pointer from the last gesture event, which key 'A' uses as
     * the new vertex position.
     */
    private float y2, z;
    
    // core logic:
    public PolygonNode(PolygonNode source) {
        super(source);
        this.x2 = source.x2;
        this.y2 = source.y2;
        this.z = source.z;
        this.closed = source.closed;
    }
    public PolygonNode(SceneRenderer model, int mode, int flags) {
        super(model, mode, flags);
        addFlags(65536);
        addFlagsAt(2, 128);
        initChildrenWithFlag(2, false);

        final SceneRenderer stage = model;
        // Slot 0 becomes the edge-line container and slot 1 the vertex-marker container; the rest
        // of the class reads them by these indices.
        SceneNode sn = stage.createNode(0, 7, true);
        sn.addFlags(16);
        sn.addFlagsAt(2, 128);
        setChild(0, sn);

        sn = stage.createNode(0, 8, true);
        sn.addFlags(16);
        sn.addFlagsAt(2, 128);
        setChild(1, sn);
    }

    @Override
    public Object copy() {
        return new PolygonNode(this);
    }
    @Override
    public Node getResult() {
        Node cl = getComponent(2);
        cl.ensureChildren();
        cl.setChildMode(2);
        cl.setLayer(7167);
        cl.setMode(-2147483646);
        return cl;
    }
    public final int getVertexCount() {
        SceneNode g = getChild(1);
        return g.getChildCount();
    }
    /**
     * Only marks the node dirty; the edge lines follow the new flag once syncChildren runs, as the
     * 'L' key handler and onAction do.
     */
    public void setClosed(boolean closed) {
        this.closed = closed;
        markDirty();
    }
    @Override
    public void reset() {
        super.reset();
        if (getVertexCount() == 0) {
            addVertex(0, 0, 0);
        }
    }
    /**
     * Adds a vertex marker at the given position.
     */
    public void addVertex(float x, float y, float z) {
        SceneRenderer model = (SceneRenderer) getModel();
        RotatingShape sn = (RotatingShape) model.newObjectOfType(118);
        
        // Clears the children of this node's component; when that component is missing or
        // inactive, the new marker's component starts with its flag state off.
        Node p = peekComponent();
        if (p != null) p.clearChildren();
        
        if (p == null || !p.isActive()) {
            sn.peekComponent().setFlagState(false);
        }
        // The square is sized around the marker's own origin before it is moved to the vertex
        // position; e.g. x2 of 1 gives bounds from -0.5 to 0.5.
        sn.drawSquare(x2);
        sn.getValidTransform().setPosition(x, y, z);

        SceneNode g = getChild(1);
        g.addChild(sn);

        syncChildren();
    }
    
    /** Adds or removes edge lines to match the vertex count. */
    private void syncChildren() {
        SceneRenderer model = (SceneRenderer) getModel();
        SceneNode g = getChild(0);
        int edge = Spline.adjustIndex(getVertexCount(), this.closed);
        int count1 = g.getChildCount();
        // Lines are appended for each missing index from the current count up to edge and wired
        // immediately; surplus lines are removed from the end backwards so the indices still to be
        // removed stay valid.
        for (int i = count1; i < edge; i++) {
            StrokedPolyline child = model.newLine(0x240);
            child.getComponent(6);
            g.addChild(child);
            updateEdge(i);
        }
        for (int i = count1 - 1; i >= edge; i--) {
            g.takeChildAt(i);
        }
    }
    
    private void updateEdge(int i) {
    	SceneNode g = getChild(1);
    	int edge = Spline.adjustIndex(getVertexCount(), this.closed);
		// The last edge of a closed polygon wraps back to vertex 0; e.g. closed with edge 4, i 3
		// joins vertex 3 to vertex 0, while i 1 joins vertex 1 to vertex 2.
		int next = this.closed && i == edge - 1 ? 0 : i + 1;
		Transform ci = g.getChild(i).getTransform();
		Transform ni = g.getChild(next).getTransform();
		
		StrokedPolyline pl = (StrokedPolyline) getChild(0).getChild(i);
		pl.setPoints(
		        ci.getComponent(0), ci.getComponent(1),
                ni.getComponent(0), ni.getComponent(1)
        );
	}
    /** update strokedPolyline points */
    @Override
    protected void onAction(BoundingBox gp) {
        syncChildren();
    	int count1 = getChild(0).getChildCount();
		for (int i = 0; i < count1; i++) {
			updateEdge(i);
		}
    }
    
    /**
     * Reads count vertices from an interleaved array with stride dims, so points needs at least
     * count times dims values; e.g. {1,2,3,4} with count 2 and dims 2 adds (1,2) and (3,4).
     */
    public void setVertices(float[] points, int count, int dims) {
        Vector3 temp = new Vector3();
        int offset = 0;
        for (int i = 0; i < count; i++) {
            temp.x = points[offset++];
            temp.y = points[offset++];
            if (dims == 3) temp.z = points[offset++];
            addVertex(temp.x, temp.y, temp.z);
        }
    }
    public void clearVertices() {
        SceneNode g = getChild(1);
        g.hasAllChildren();
    }
    public Spline toPolyline(int dims) {
        SceneNode g = getChild(1);
        int co = g.getChildCount();
        Spline pl = null;
        // No markers yields null rather than an empty Spline; e.g. 3 markers with dims 2 fill a
        // 6-float array.
        if (co > 0) {
            float[] points = new float[co * dims];
            Vector3 v = new Vector3();
            int p = 0;
            for (int i = 0; i < co; i++) {
                SceneNode e = g.getChild(i);
                Transform mx = e.getTransform();
                mx.getVector(v);

                points[p++] = v.x;
                points[p++] = v.y;
                if (dims == 3) points[p++] = v.z;
            }
            pl = new Spline(points, dims);
            pl.setClosed(this.closed);
        }
        return pl;
    }
    @Override
    public void setNode(Poolable poolable) {
        super.setNode(poolable);
        // Events whose index shares a bit with this mask are treated as gestures, and their
        // pointer x and y are remembered for key 'A'.
        if ((poolable.index & 0x1bf0) != 0) {
            GestureEvent gesture = (GestureEvent) poolable;
            gesture.getPointer().applyTo(tmpPoint);
            this.y2 = tmpPoint.x;
            this.z = tmpPoint.y;
        }
        // Keys are handled only for an event of index 1 that is not marked pooled, while the
        // component is active; handled keys record this node on the event through setData.
        if (!poolable.pooled && peekComponent().isActive() && poolable.index == 1) {
            DelayedEvent de = (DelayedEvent) poolable;
            if (de.keyCode == 65) { // 'A'
                Transform tw = getWorldTransform();
                // The remembered point is passed through a temporary transform built from the
                // world transform and negated, then added as a vertex with z 0; the temporary is
                // released afterwards.
                Transform tmx = tw.obtain(1);
                tmx.concat(tw);
                tmx.negate();
                tmpPoint.x = y2;
                tmpPoint.y = z;
                tmpPoint.z = 0;
                tmx.addVector(tmpPoint, 1);
                addVertex(tmpPoint.x, tmpPoint.y, 0);
                tw.release(1);

                poolable.setData(this);
            }
            else if (de.keyCode == 76) { // 'L' toggle close
                setClosed(!this.closed);
                syncChildren();
                poolable.setData(this);
            }
        }
    }

    @Override
    public void writeProperties(PropertyAccessor a) {
        super.writeProperties(a);
        Spline pl = toPolyline(2);
        if (pl != null) {
            int co = pl.pointCount();
            // Writes pointCount times 2 floats joined with commas; 'closed' is written only when
            // true, and nothing is written when there are no vertices.
            String s = ArrayUtil.joinFloats(pl.getPoints(), 0, co * 2, ',');
            PropertyHelper.setString(a, "positions2D", s);

            if (this.closed)
                PropertyHelper.setString(a, "closed", "TRUE");
        }
    }
    @Override
    public void readProperties(PropertyReader p) {
        super.readProperties(p);

        String pos3 = PropertyHelper.getString(p, "positions2D");
        if (pos3 != null) {
            // Vertices are rebuilt at two floats each; an odd trailing value is dropped by the
            // integer division, e.g. '1,2,3' gives one vertex.
            float[] points = ArrayUtil.parseFloats(pos3, 0, ',');
            clearVertices();
            setVertices(points, points.length / 2, 2);
        }
        // Any value under 'closed' sets the flag, and a missing key leaves the current value
        // unchanged.
        if (PropertyHelper.getString(p, "closed") != null) {
            setClosed(true);
        }
    }

    @Override
    public boolean acceptsIndex(int index) {
        return true;
    }
    @Override
    public int countAccepts(SceneNode sn, int index) {
        switch (index) {
            case 0:
                break;
            case 1:
                NodeUtils.setAllEnabled(getChild(1).getChildList(), true);
                break;
            case 2:
                NodeUtils.setAllEnabled(getChild(1).getChildList(), false);
                break;
        }
        return 1;
    }
}
