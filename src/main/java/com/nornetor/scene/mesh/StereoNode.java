/*
 * Renders a subtree once for an ordinary camera, or once per eye when the camera is a
 * StereoCamera. render picks the frame list to draw and chooses a camera, falling back to renderer
 * state 0. For each pass it combines the camera and eye transforms into sharedState, records the
 * mode and eye through setMode, and calls super.render. beginRender, setLayer and buildOverlay
 * read that recorded mode, eye and resolvedNode. They choose the color channels, the layer mask,
 * the eye viewport and the culling shape for the pass that is under way. All per-pass values live
 * in fields, so each pass overwrites the previous one.
 */
package com.nornetor.scene.mesh;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingSphere;
import com.nornetor.bounds.OrientedBox;
import com.nornetor.bounds.Ray3D;
import com.nornetor.bounds.Rect2D;
import com.nornetor.bounds.Shape3D;
import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.gfx.LayoutNode;
import com.nornetor.d.gfx.Module;
import com.nornetor.d.q.scene.Shape;
import com.nornetor.d.q.stack.Matrix4;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.stack.TransformSRT;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.scene.SceneNode;

public class StereoNode
        extends LayoutNode
{
    /**
     * Obtained by type code 412 in the constructor. Its applySlotState runs at the start of each
     * buildOverlay.
     */
    private final AbstractSlotNode slotNode;
    private Model holder;
    private CameraNode node;
    private Projection cameraParams;
    /**
     * The renderer, also handed out by obtainOverlay and used for frame state, buffer tracking and
     * config.
     */
    private final RenderPass context;
    /**
     * The list drawn by buildOverlay, set anew on every render call together with frameSource.
     */
    private ObjectArray frame;
    private SceneNode frameSource;
    private ObjectArray overlayNodes;
    /**
     * The camera used for the pass under way: the camera itself, or one of its eyes.
     */
    private CameraNode resolvedNode;
    /**
     * Mode and eye recorded by setMode, where eye 2 means a single non-stereo pass.
     */
    private int mode;
    private int eye;
    private BoundingBox stereoBuffer;
    private TransformSRT renderState;
    /**
     * leftRect and rightRect are scratch space for computeEyeRect. The rectangle it returns is
     * overwritten by the next call.
     */
    private final Rect2D leftRect;
    private final Rect2D rightRect;
    /**
     * One Matrix4 reused as the transform target of every pass.
     */
    private final TransformSRT sharedState;
    private final OrientedBox anaglyphState;

    protected StereoNode(RenderFactory r)
    {
        super(r);
        this.stereoBuffer = new BoundingBox();
        this.renderState = null;
        this.leftRect = new Rect2D();
        this.rightRect = new Rect2D();
        this.sharedState = new Matrix4();
        this.anaglyphState = new OrientedBox();

        this.context = r.getRenderer();
        // The slot node and the buffer are each loaded through the factory before use, and the
        // buffer becomes part 0 of holder.
        this.slotNode = ((AbstractSlotNode)r.newObjectOfType(412));
        r.load(this.slotNode);

        AbstractSlotNode ctx = r.createBuffer(1);

        r.load(ctx);

        this.holder = r.createShape(1);
        this.holder.setPartState(0, ctx);
        this.holder.addFlagsAt(6, -1);

        setCameraParams(new Projection(this.context.getBufferTracker()));
        // 176 is 128 + 32 + 16, so it sets the 128 bit tested in toFlag and the 32 bit tested in
        // buildOverlay, but not the 64 bit.
        addFlags(176);
    }

    @Override
    protected void onRelease()
    {
        super.onRelease();

        this.holder.dispose();
    }

    public final RenderPass obtainOverlay()
    {
        return this.context;
    }

    public void setNode(CameraNode node)
    {
        this.node = node;
    }

    public final CameraNode getNode()
    {
        return this.node;
    }

    public void setCameraParams(Projection projection)
    {
        this.cameraParams = projection;
    }

    public final Projection getCameraParams()
    {
        return this.cameraParams;
    }

    /**
     * Uses the world transform when the camera has a parent and its own transform otherwise.
     */
    private static TransformSRT selectState(CameraNode node)
    {
        return (TransformSRT)((node.getParent() != null) ? node.getWorldTransform() : node.getTransform());
    }

    public void setOverlay(ObjectArray sprite)
    {
        this.overlayNodes = sprite;
    }

    @Override
    public int toFlag(boolean bIsVisible)
    {
        // Adds bit 4 only when a camera is set, the camera has bit 64 in flag word 7, and this
        // node has flag 128.
        int flag = super.toFlag(bIsVisible);

        CameraNode camera = getNode();

        if ((camera != null) && (camera.hasFlagWord(7, 64)) && (hasFlag(128)))
        {
            flag |= 4;
        }
        return flag;
    }

    @Override
    public void render(Gfx context, SceneNode node, int level, int flags)
    {
        AbstractRenderer render = (AbstractRenderer)context;

        render.setColorWrite(true, true, true);
        render.resetWithFlags();

        // The fallback camera is stored, so later frames reuse it without asking the renderer
        // again.
        if (this.node == null)
        {
            this.node = render.getState(0);
        }
        // An explicit overlay wins, then a SortingGroup's title. Otherwise a default sprite is
        // built once and stored in overlayNodes, so later frames take the else branch even for a
        // SortingGroup.
        if (this.overlayNodes == null)
        {
            if ((node instanceof SortingGroup))
            {
                this.frame = ((SortingGroup)node).getTitle();
                this.frameSource = node;
            }
            else
            {
                Sprite2 face = (Sprite2)this.context.getFrameState().newObjectOfType(403);

                face.setBlendMode(1);
                face.getTransform().setQuaternion(0.7853982F, 1.0F, 1.0F, -1.0F);

                this.overlayNodes = new ObjectArray(1);
                this.overlayNodes.add(face);
                this.frame = this.overlayNodes;
                this.frameSource = null;
            }
        }
        else
        {
            this.frame = this.overlayNodes;
            this.frameSource = null;
        }

        CameraNode camera = this.node;
        int step = render.currentModule().getMode();
        boolean bIsSpecialMode = (step == 4) || (Module.isSpecialMode(step));

        // A single pass with eye 2 runs when the camera is not stereo. It also runs when the step
        // is neither 4 nor a special mode and the buffer tracker is inactive.
        if ((!(camera instanceof StereoCamera)) || ((!bIsSpecialMode) && (!this.context.getBufferTracker().isActive())))
        {
            this.resolvedNode = renderNode(render, camera, 2, this.sharedState, flags);
            this.renderState = this.sharedState;
            setMode(0, 2);
            super.render(render, node, level, flags);
        }
        else
        {
            // At step 3 the renderer flags pick one eye per call. Flags 0 draws the left eye only,
            // flags 1 the right eye only, and any other value draws neither. At every other step
            // both eyes are drawn, left first.
            if ((step != 3) || (this.context.getFlags() == 0))
            {
                this.resolvedNode = renderNode(render, camera, 0, this.sharedState, flags);
                this.renderState = this.sharedState;
                setMode(step, 0);
                super.render(render, node, level, flags);
            }

            if ((step != 3) || (this.context.getFlags() == 1))
            {
                this.resolvedNode = renderNode(render, camera, 1, this.sharedState, flags);
                this.renderState = this.sharedState;
                setMode(step, 1);
                super.render(render, node, level, flags);
            }
        }
    }

    /**
     * Index 2 or a non-stereo camera uses the camera itself with no eye offset. Otherwise
     * getEye(index) supplies the camera whose transform is applied and which is returned as
     * resolvedNode.
     */
    private CameraNode renderNode(AbstractRenderer render, CameraNode node, int index, Transform state, int flags)
    {
        TransformSRT t = selectState(node);
        CameraNode camera;

        if ((index == 2) || (!(node instanceof StereoCamera)))
        {
            camera = node;
            applyState(render, t, null, state, flags);
        }
        else
        {
            StereoCamera srcNode = (StereoCamera)node;

            if (index == 0)
            {
                camera = srcNode.getEye(0);
                applyState(render, t, camera, state, flags);
            }
            else
            {
                camera = srcNode.getEye(1);
                applyState(render, t, camera, state, flags);
            }
        }

        return camera;
    }

    private void applyState(AbstractRenderer render, Transform t, CameraNode node, Transform th, int flags)
    {
        // Without a base transform, the eye transform is concatenated, or push is called when
        // there is no eye. With a base transform, it is concatenated first. Next, when flag bit 4
        // is set, the renderer's temp matrices are applied as a delta if present and pushCopy
        // returns false. Last, the eye transform is applied as a delta.
        if (t == null)
        {
            if (node != null)
            {
                th.concat(node.getTransform());
            }
            else
            {
                th.push();
            }
        }
        else
        {
            th.concat(t);

            if ((flags & 0x4) != 0)
            {
                Transform base = render.getTempMatrices();

                if ((base != null) && (!base.pushCopy()))
                {
                    th.applyDelta(0, base);
                }
            }
            if (node != null)
            {
                th.applyDelta(0, node.getTransform());
            }
        }
    }

    public void setMode(int nMode, int nEye)
    {
        this.mode = nMode;
        this.eye = nEye;
    }

    @Override
    protected void setLayer(Gfx context, int layers)
    {
        // For the right eye only bit 2 of the mask survives. Layers 3 becomes 2, and layers 1
        // becomes 0, in which case the inherited call is skipped.
        if (this.eye == 1)
        {
            layers &= 2;
        }
        if (layers != 0)
        {
            super.setLayer(context, layers);
        }
    }

    @Override
    protected void beginRender(Gfx context)
    {
        super.beginRender(context);

        AbstractRenderer render = (AbstractRenderer)context;

        // Mode 1 splits the color channels: eye 0 enables only the first of the three, and eye 1
        // enables the other two. Every other mode enables all three.
        if (this.mode == 1)
        {
            if (this.eye == 0)
            {
                render.setColorWrite(true, false, false);
            }
            else
            {
                render.setColorWrite(false, true, true);
            }
        }
        else
        {
            render.setColorWrite(true, true, true);
        }
    }

    /**
     * Depends on render having set resolvedNode, renderState and frame for this pass. The viewport
     * is set only after the frame list has been drawn and flushed. The 64 flag is tested before
     * 32, so with both set the box is returned. With neither set the result is null.
     */
    @Override
    protected Shape3D buildOverlay(Gfx context, SceneNode node, int level)
    {
        AbstractRenderer render = (AbstractRenderer)context;

        this.slotNode.applySlotState(render, level);
        render.applyStateIfChanged(this.resolvedNode, this.renderState);
        render.drawList(this.frame, this.frameSource);
        render.flushPrimitives();

        Rect2D eye = computeEyeRect(this.mode, this.eye);

        render.setStateViewport(eye.x, eye.y, eye.width, eye.height);

        Shape3D overlay = null;

        if (hasFlag(64))
        {
            // The box spans the eye rectangle in x and y, and the negated getLabels and getDepth
            // values of the camera in z.
            this.stereoBuffer.set(eye.x, eye.y, -this.resolvedNode.getLabels(), eye.x + eye.width, eye.y + eye.height, -this.resolvedNode.getDepth());

            overlay = this.stereoBuffer;
        }
        else if (hasFlag(32))
        {
            this.anaglyphState.copyPlanes(this.resolvedNode.getFrustum());
            overlay = this.anaglyphState;
            overlay.transform(render.getWorldMatrices());
        }
        return overlay;
    }

    /**
     * The node bounds are copied into rightRect and the width is doubled in mode 2 before
     * splitViewport writes the result into leftRect. Bounds 400 wide in mode 2 are passed on as
     * 800 wide.
     */
    protected final Rect2D computeEyeRect(int nMode, int nEye)
    {
        this.rightRect.copyFrom(getBounds());

        if (nMode == 2)
        {
            this.rightRect.width *= 2;
        }
        ViewportUtil.splitViewport(this.rightRect, this.leftRect, nMode, nEye);

        return this.leftRect;
    }

    protected final Rect2D getStereoRect()
    {
        RenderPass d3d = obtainOverlay();
        // Uses the configured "stereo3DType" as the mode and always asks for eye 0.
        int type = d3d.getConfig().getInt("stereo3DType");

        return computeEyeRect(type, 0);
    }

    protected void applyViewport(CameraNode camera, float top, float right, float bottom, float left)
    {
        // setOrthographic receives the values in the order right, top, bottom, left, not in this
        // method's parameter order.
        camera.setOrthographic(right, top, bottom, left);

        if ((camera instanceof StereoCamera))
        {
            StereoCamera stereoCamera = (StereoCamera)camera;
            Projection projection = getCameraParams();
            // For a stereo camera, eye separation comes from the projection scaled by right, and
            // focus distance comes from the projection's zoom.
            float fov = projection.scaleForFov(right);

            stereoCamera.setEyeSeparation(fov);
            stereoCamera.setFocusDistance(projection.getZoom());
        }
    }

    @Override
    protected Shape3D applyFilter(SceneNode node, Transform t, Shape3D filter)
    {
        Shape3D filter2 = null;

        // hasOverlay is inherited. When it is false, a node with no drawable passes through with
        // the filter unchanged. A drawable with no bounding sphere gets null, and otherwise the
        // filter is kept only if containmentType returns nonzero.
        if (this.hasOverlay)
        {
            filter2 = super.applyFilter(node, t, filter);
        }
        else
        {
            Shape shape = node.getDrawable();

            if (shape == null)
            {
                filter2 = filter;
            }
            else
            {
                BoundingSphere bounds = shape.getSecondChild();
                int contains;

                if (bounds == null)
                {
                    contains = 0;
                }
                else
                {
                    contains = filter.containmentType(bounds.centerX, bounds.centerY, bounds.centerZ, bounds.radius);
                }

                if (contains != 0)
                {
                    filter2 = filter;
                }
            }
        }

        return filter2;
    }

    @Override
    public void applyViewMatrix(float x0, float y0, Ray3D ray)
    {
        // Before render has chosen a camera, the ray starts at the origin and points along
        // negative Z. Otherwise the coordinates are converted to pixels and picked with the same
        // transform choice render uses.
        if (this.node == null)
        {
            ray.setOrigin(Vector3.ZERO);
            ray.setDirection(Vector3.NEG_UNIT_Z);
        }
        else
        {
            x0 = toPixelX(x0);
            y0 = toPixelY(y0);
            this.node.pickRay(x0, y0, selectState(this.node), ray);
        }
    }
}
