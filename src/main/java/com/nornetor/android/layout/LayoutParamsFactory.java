/*
 * Builds FrameLayout parameters that pin a scene node's view at a pixel offset from the parent's
 * top-left corner, taking the offset from the first two components of the node's transform.
 */
package com.nornetor.android.layout;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.scene.SceneNode;

public class LayoutParamsFactory 
{
    public static ViewGroup.LayoutParams createLayoutParams( SceneNode item )
    {
        ViewGroup.LayoutParams params;

        Transform transform = item.getTransform();

        // Size stays WRAP_CONTENT. The int casts truncate, so a component of 12.7 becomes a
        // 12-pixel margin.
        params = new FrameLayout.LayoutParams (
            /*int width*/ FrameLayout.LayoutParams.WRAP_CONTENT,
            /*int height*/ FrameLayout.LayoutParams.WRAP_CONTENT );

        ((FrameLayout.LayoutParams)params).gravity = Gravity.TOP|Gravity.LEFT;

        ((FrameLayout.LayoutParams)params).leftMargin = (int)transform.getComponent( 0 );
        ((FrameLayout.LayoutParams)params).topMargin = (int)transform.getComponent( 1 );

        return params;
    }

}
