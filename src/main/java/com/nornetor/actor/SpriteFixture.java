/*
 * Scene node that shows an image as child 0 with a texture material in slot 1, and fades that
 * material's colour through onFloat.
 */
package com.nornetor.actor;

import com.nornetor.d.gfx.PixelUtil;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.ImageLayer;
import com.nornetor.scene.mesh.AbstractSlotNode;
import com.nornetor.scene.mesh.Material;
import com.nornetor.scene.mesh.RenderFactory;
import com.nornetor.scene.mesh.NodeProvider;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.listeners.FloatListener;

public class SpriteFixture extends SceneNode implements FloatListener
{

    private boolean faded;


    public SpriteFixture(GameEntityFactory factory, int id, int flags)
    {

        super(factory, id, flags);
        setFlag(0x01, false);

    }

    public SpriteFixture(SceneNode source)
    {

        super(source);

    }

    @Override
    public Object copy()
    {

        return new SpriteFixture(this);

    }

    /**
     * getSlots reads child 0 as a NodeProvider, so the image has to be set as child 0 before the
     * slots are fetched. Slot 1 holds the material whose colour onFloat changes later.
     */
    public void initSprite(ImageLayer image, Bitmap2 texture)
    {

        setChild(0, image);
        AbstractSlotNode mesh = getSlots();

        // The material comes from the factory's viewport, which must be a RenderFactory for the
        // cast to hold.
        Material material = ((RenderFactory) ((GameEntityFactory) getStage()).getViewport()).createMaterial(texture);

        material.setLayer(2);
        // Slot 1 starts with the RGB value 0xffffff and no alpha byte set.
        mesh.setSlotState(1, 0xffffff);
        material.setBlendAB(1, 1);

        mesh.setSlot(1, material);
        image.addFlags(0x80000);

    }

    @Override
    public void onFloat(float f)
    {

        // Values below 0.1 leave the colour as it is. Otherwise the alpha is f × 255 truncated,
        // with RGB at full; for example, 0.5 gives 127, and values above 1 give an alpha over 255.
        if (f >= 0.1f && !faded)
        {

            AbstractSlotNode mesh = getSlots();
            int color = PixelUtil.packArgb(0xff, 0xff, 0xff, (int)(f * 255.0f));

            mesh.setSlotState(1, color);

        }

    }

    private AbstractSlotNode getSlots()
    {

        return ((NodeProvider) getChild(0))
                .getNode().getAppearance();

    }

}
