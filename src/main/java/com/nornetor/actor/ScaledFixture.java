package com.nornetor.actor;

import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.gfx.PixelUtil;
import com.nornetor.d.scene.BaseScene;
import com.nornetor.d.scene.SceneNode;

public class ScaledFixture extends SceneNode
{
    private float scale;
    /**
     * The fixed box set by setRect; null until then.
     */
    private BoundingBox rect;

    public ScaledFixture(BaseScene scene, int layerMask, int labelSettings)
    {
        super(scene, layerMask, labelSettings);
        this.scale = 1.0f;
        
        addFlagsAt(2, 128);
    }
    
    /**
     * A copy takes the source's scale instead of the default 1.0.
     */
    public ScaledFixture(ScaledFixture source)
    {
        super(source);
        this.scale = source.scale;
        this.rect = BoundingBox.copyOf(source.rect);
    }
    
    /**
     * The walk starts at the parent, so this node itself is never returned. The result is null
     * when no ancestor is a TargetActor.
     */
    final public     SceneNode         getOwnerActor()
    {
        SceneNode parent = this;
        
        do
            {
            parent = parent.getParent();
            }
        while (parent != null && !(parent instanceof TargetActor));
        
        return parent;
    }
    
    private void setScale(float scale)
    {
        this.scale = scale;
    }
    
    final protected    float             getScale()
    {
        return this.scale;
    }

    public    void              update(float value, float numerator, float denominator)
    {
        // Numerator 3 and denominator 4 give a scale of 0.75. A zero denominator gives infinity or
        // NaN.
        setScale(numerator / denominator);
    }
    
    
    public    void              setRenderLayer(int layerIndex)
    {
	PixelUtil.notifyResize(getChildList(), 0, layerIndex);
    }
    
    /**
     * Gives this node a fixed box: from then on its bounds are this rectangle (flat in z),
     * whatever box it is laid out in.
     */
    public    void              setRect(float minX, float minY, float maxX, float maxY)
    {
        rect = new BoundingBox(minX, minY, maxX, maxY);
        // Word-2 flag 4 makes setBounds take this node's box from combineBounds.
        addFlagsAt(2, 4);
        markDirty();
    }
    
    @Override
    protected BoundingBox combineBounds(BoundingBox bounds, BoundingBox out)
    {
        out.set(rect);
        return out;
    }
    
}
