/*
 * Connected entity that owns one joint, created by the subclass's createJoint and tagged with this
 * entity as its user data. Whenever a body slot is set with updateJoint true, the matching joint
 * link gets that body's filter, or null. setRoot links the bodies through linkBodies and refreshes
 * the joint once both are present. onKindSet detaches the entity when either body reaches state 1.
 */
package com.nornetor.actor;

import com.nornetor.d.q.scene2.Controller2;
import com.nornetor.d.q.scene2.Driver;
import com.nornetor.d.scene.EntityScene;

/**
 * A {@link ConnectedEntity} that drives a physics joint between its two bodies.
 */
abstract public class JointedEntity extends ConnectedEntity
{
    private    Driver               joint;

    public JointedEntity(GameEntityFactory factory, int id, int flags)
        {
        super(factory, id, flags);
        
        // createJoint runs inside this constructor, before any subclass constructor body, so
        // overrides must not rely on subclass fields.
        this.joint = createJoint();
        this.joint.setUserData(this);
        }

    public JointedEntity(JointedEntity source)
        {
        super(source);
        
        // The copy gets its own joint, copied from the source's and re-tagged with the new entity.
        this.joint = (Driver) source.joint.copy();
        this.joint.setUserData(this);
        }

    final protected Driver               getJoint()
        {
        return this.joint;
        }

	@Override
    protected void setEntityBody(int index, TargetActor actor, boolean updateJoint)
	    {
        Controller2 fixture;

        super.setEntityBody(index, actor, updateJoint);

        if (updateJoint)
            {
            if (actor == null)
                fixture = null;
            else
                {
                fixture = actor.getFilter();
                }

            if (index == 0)
                this.joint.setLinkAt(0, fixture, false);
            else
                this.joint.setLinkAt(1, fixture, false);
            }

	    }

	/**
     * Links the fixture directly
	 */
	public void setEntityFixture(int index, Controller2 other)
	    {
	    if (other == null)
            setEntityBody(index, null, false);
	    else
            setEntityBody(index, (TargetActor) other.getUserData(), false);
	    }

    @Override
    public void setRoot(EntityScene root)
        {
        super.setRoot(root);
        
        // By now the superclass has either cleared both slots, which also set the links to null,
        // or resolved the ids. linkBodies therefore only ever sees two present bodies.
        if (root == null)
            this.joint.updateLinks();
        else if (this.entityA != null && this.entityB != null)
            {
            linkBodies(this.entityA, this.entityB);
            this.joint.updateLinks();
            }
        }

    @Override
    protected void onKindSet(int flag)
        {
        super.onKindSet(flag);
        
        // Each resolved body is read whenever the joint has a target. The entity is detached once either
        // body reports state 1.
        if (this.joint.getTarget() != null &&
            ((this.entityA != null && this.entityA.getState() == 1) ||
             (this.entityB != null && this.entityB.getState() == 1)))
           setRoot((EntityScene) null);
        }

    abstract protected void linkBodies(TargetActor bodyA, TargetActor bodyB);
    abstract protected Driver createJoint();
}
