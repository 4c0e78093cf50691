/*
 * Connected entity that makes body B a child actor of body A when it is attached to a scene with
 * both bodies resolved. B's transform is re-initialised, re-expressed relative to A through
 * transferTo, and stored as B's scene transform, and then B is added under A.
 */
package com.nornetor.actor;

import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.scene.EntityScene;

/**
 * Entity that joins two bodies into one.
 */
public class WeldedEntity extends ConnectedEntity
{
	public WeldedEntity(GameEntityFactory factory, int id, int flags)
	    {
	    super(factory, id, flags);
	    }

	public WeldedEntity(ConnectedEntity linkageDef)
        {
        super(linkageDef);
        
        }

	@Override
	public Object   copy()
	    {
	    return new WeldedEntity(this);
	    }
	
    @Override
    public void setRoot(EntityScene root)
        {
        super.setRoot(root);
        
        // Runs after the superclass has resolved any stored ids, so a weld happens only when both
        // lookups found a body.
        if (root != null && this.entityA != null && this.entityB != null)
            {
            Transform childTransform;
            
            childTransform = this.entityB.getTransform();
            childTransform = childTransform.init(1);
            this.entityB.transferTo(this.entityA, childTransform);
            this.entityB.sceneTransform = childTransform;
            
            this.entityA.addChildActor(this.entityB);
            }
        }

}
