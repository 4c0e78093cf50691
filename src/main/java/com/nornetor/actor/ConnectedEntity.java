/*
 * Entity joining two TargetActors, held both as direct references and as name ids so the link can
 * be saved and rebuilt. setRoot with a scene resolves any id whose slot is still empty by looking
 * the name up, and setRoot with null empties both slots. writeProperties and readProperties carry
 * only the ids. The copy constructor copies the ids but not the references, so a copy gets its
 * bodies on its next setRoot.
 */
package com.nornetor.actor;

import com.nornetor.d.al.layout.Node;
import com.nornetor.d.properties.PropertyAccessor;
import com.nornetor.d.properties.PropertyHelper;
import com.nornetor.d.properties.PropertyReader;
import com.nornetor.d.scene.EntityScene;
import com.nornetor.d.scene.NodeUtils;

/**
 * Superclass for entities that link two bodies together.  The bodies are referenced directly,
 * and by their ids for serialization.
 */
abstract public class ConnectedEntity extends ActorBase
{
    TargetActor entityA, entityB;

	private    String                  entityAId, entityBId;

	public ConnectedEntity(GameEntityFactory factory, int id, int flags)
	    {
	    super(factory, id, flags);
	    
	    addFlags(196608);
	    addFlagsAt(2, 640);
	    setFlag(0x01, false);
	    }

	public ConnectedEntity(ConnectedEntity source)
	    {
	    super(source);
	    entityAId = source.entityAId;
	    entityBId = source.entityBId;
	    }

	/**
	 * Clearing a slot releases the joined mark (flag 524288, which TargetActor.addChildActor sets) on
	 * the old body, but swapping in another non-null
	 * body does not. The stored id always follows the new actor and becomes null with it.
	 * updateJoint is only used by subclasses.
	 */
	protected void setEntityBody(int index, TargetActor actor, boolean updateJoint)
	    {
	    String id;

        if (index == 0)
            {
            if (this.entityA != null && actor == null)
                this.entityA.setFlag(524288, false);

            this.entityA = actor;
            // The id is whatever getOrGenerateName returns for the actor, or null when the slot is
            // cleared.
            id = (actor == null ? null : actor.getOrGenerateName());
            this.entityAId = id;
            }
        else
            {
            if (this.entityB != null && actor == null)
                this.entityB.setFlag(524288, false);

            this.entityB = actor;
            id = (actor == null ? null : actor.getOrGenerateName());
            this.entityBId = id;
            }
	    }

	public void setEntityBodyAndNotify(int index, TargetActor actor)
	    {
	    // Passes updateJoint as true, so subclasses that link a joint refresh it. setRoot takes
	    // this path when it resolves ids.
	    setEntityBody(index, actor, true);
	    }

	final public TargetActor getEntityBody(int index)
	    {
	    return (index == 0 ? this.entityA : this.entityB);
	    }

	final public String getEntityId(int index)
	    {
	    return (index == 0 ? this.entityAId : this.entityBId);
	    }

    @Override
    public Node getResult()
	{
        Node def = getComponent(2);
        def.setLayer(944);
        return def;
	}

    @Override
    public void writeProperties(PropertyAccessor props)
        {
        super.writeProperties(props);
        
        String id = this.entityAId;
        // An empty slot writes no key at all.
        if (id != null)
            PropertyHelper.setString(props, "entityAID", id);
        
        id = this.entityBId;
        if (id != null)
            PropertyHelper.setString(props, "entityBID", id);
        }
    
    @Override
    public void readProperties(PropertyReader props)
        {
        super.readProperties(props);
    
        // Both ids are overwritten with what was read. The body references stay untouched until
        // setRoot resolves them.
        this.entityAId = PropertyHelper.getString(props, "entityAID");
        this.entityBId = PropertyHelper.getString(props, "entityBID");
        }

	@Override
    public void setRoot(EntityScene root)
        {
	    super.setRoot(root);
	    
	    // setEntityBody nulls the stored id along with the body. After a detach, a later setRoot
	    // therefore has nothing left to look up for these slots.
	    if (root == null)
	        {
	        if (this.entityA != null)
	            setEntityBody(0, null, true);
	        if (this.entityB != null)
	            setEntityBody(1, null, true);
	        }
	    else
	        {
	        String id;
	        
	        id = this.entityAId;
	        // A slot that already holds a body keeps it, even if its id names another actor. The
	        // result of findByName is cast to TargetActor.
	        if (id != null && this.entityA == null)
	            setEntityBodyAndNotify(0, (TargetActor) NodeUtils.findByName(root, id));
	        
	        id = this.entityBId;
	        if (id != null && this.entityB == null)
	            setEntityBodyAndNotify(1, (TargetActor) NodeUtils.findByName(root, id));
	        }
        }

    @Override
    public void appendLabel(String label)
        {
        super.appendLabel(label);
        
        // The label is appended to each non-null id; for example, id "arm" with label "_2" becomes
        // "arm_2", which is the name setRoot then searches for.
        if (this.entityAId != null)
            this.entityAId += label;
        if (this.entityBId != null)
            this.entityBId += label;
        }

}
