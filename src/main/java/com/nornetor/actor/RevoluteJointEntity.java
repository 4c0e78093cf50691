/*
 * Revolute joint between two bodies, with optional angle limits and a motor. The limit and motor
 * switches, speed and torque live on the joint itself. The angle range is kept in this entity and
 * reaches the joint only when linkBodies runs during setRoot. The properties round-trip all of
 * these values, with the switches written only when they are on. On each onKindSet, an attached
 * joint has its velocity clamped.
 */
package com.nornetor.actor;

import com.nornetor.d.q.scene2.Driver;
import com.nornetor.d.q.scene2.MotionDriver;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.properties.PropertyAccessor;
import com.nornetor.d.properties.PropertyHelper;
import com.nornetor.d.properties.PropertyReader;

public class RevoluteJointEntity extends JointedEntity
{
    /**
     * Held locally, so changing them after linking does not reach the joint until linkBodies runs
     * again.
     */
    private float angleMin, angleMax;

    public RevoluteJointEntity(GameEntityFactory factory, int id, int flags)
        {
        super(factory, id, flags);
        }

    public RevoluteJointEntity(RevoluteJointEntity baseDef)
        {
        super(baseDef);
        
        this.angleMin = baseDef.angleMin;
        this.angleMax = baseDef.angleMax;
        }
    
	@Override
	public Object   copy()
	    {
	    return new RevoluteJointEntity(this);
	    }

	@Override
	final protected Driver               createJoint()
	    {
	    // Called from the JointedEntity constructor before this class's fields are set, so it
	    // relies only on getBody and createDriver with 1. getRevoluteJoint casts the result to
	    // MotionDriver.
	    return getBody().getPhysicsWorld().createDriver(1);
	    }
	
    final protected    MotionDriver             getRevoluteJoint()
        {
        return (MotionDriver) getJoint();
        }

    /**
     * Sets whether the revolute joint angle will be limited.
     * 
     * @param limitsEnabled {@code true} if the joint should have angle limits; otherwise {@code false}
     */
    public void setAngleConstrained(boolean limitsEnabled)
        {
        getRevoluteJoint().setLimited(limitsEnabled);
        }

    final public boolean  isAngleConstrained()
        {
        return getRevoluteJoint().isLimited();
        }

    public void setAngleMin(float lowerLimit)
        {
        this.angleMin = lowerLimit;
        }

    final public float getAngleMin()
        {
        return this.angleMin;
        }

    public void setAngleMax(float upperLimit)
        {
        this.angleMax = upperLimit;
        }

    final public float getAngleMax()
        {
        return this.angleMax;
        }

    /**
     * Sets whether the joint motor is enabled.
     * 
     * @param enableMotor an indication of whether motor functionality should be enabled
     */
    public void setMotorEnabled(boolean enableMotor)
        {
        getRevoluteJoint().setRunning(enableMotor);
        }

    final public boolean  isMotorEnabled()
        {
        return getRevoluteJoint().isRunning();
        }

    /**
     * Sets the motor speed.
     * 
     * @see #setMotorEnabled(boolean)
     */
    public void setMotorSpeed(float rate)
        {
        getRevoluteJoint().setVelocity(rate);
        }

    final public float getMotorSpeed()
        {
        return getRevoluteJoint().getVelocity();
        }

    /**
     * Sets the maximum amount of torque the motor is allowed to use.
     * 
     * @see #setMotorEnabled(boolean)
     */
    public void setMotorTorque(float force)
        {
        getRevoluteJoint().setAcceleration(force);
        }

    final public float getMotorTorque()
        {
        return getRevoluteJoint().getAcceleration();
        }

    @Override
    public void writeProperties(PropertyAccessor accessor)
        {
        super.writeProperties(accessor);
        
        MotionDriver joint = getRevoluteJoint();
        
        // The switches are written only when on, while the floats are always written, so the angle
        // range is saved even when limits are off.
        if (isAngleConstrained())
            PropertyHelper.setString(accessor, "angleConstrained", "TRUE");
        
        PropertyHelper.setString(accessor, "angleMin", Float.toString(this.angleMin));
        PropertyHelper.setString(accessor, "angleMax", Float.toString(this.angleMax));

        if (isMotorEnabled())
            PropertyHelper.setString(accessor, "motorEnabled", "TRUE");
        
        // Speed and torque are read straight from the joint, the same values that getMotorSpeed
        // and getMotorTorque return.
        PropertyHelper.setString(accessor, "motorSpeed", Float.toString(joint.getVelocity()));
        PropertyHelper.setString(accessor, "motorTorqueMax", Float.toString(joint.getAcceleration()));
        }

    @Override
    public void readProperties(PropertyReader loader)
        {
        super.readProperties(loader);
        
        String valueText;
        
        valueText = PropertyHelper.getString(loader, "angleConstrained");
        // Any present value, even "FALSE", turns the switch on, and an absent key leaves the
        // current state. Reading therefore never turns limits or the motor off.
        if (valueText != null)
            setAngleConstrained(true);
        
        String angleMinText = PropertyHelper.getString(loader, "angleMin");
        String angleMaxText = PropertyHelper.getString(loader, "angleMax");
        // Float.parseFloat throws NumberFormatException for text that is not a number, which
        // aborts the rest of the read.
        if (angleMinText != null)
            this.angleMin = Float.parseFloat(angleMinText);
        if (angleMaxText != null)
            this.angleMax = Float.parseFloat(angleMaxText);

        valueText = PropertyHelper.getString(loader, "motorEnabled");
        if (valueText != null)
            setMotorEnabled(true);

        String speedText = PropertyHelper.getString(loader, "motorSpeed");
        String torqueText = PropertyHelper.getString(loader, "motorTorqueMax");
        
        if (speedText != null)
            setMotorSpeed(Float.parseFloat(speedText));
        if (torqueText != null)
            setMotorTorque(Float.parseFloat(torqueText));
        }

    @Override
    protected void linkBodies(TargetActor bodyA, TargetActor bodyB)
        {
        Transform transformA, transformB;

        // The pushed transform is filled twice. A's anchor is read out before it is refilled for
        // B. release must match this obtain.
        transformA = bodyA.getTransform().obtain(1);
        // Fresh vectors are allocated on every link, and the joint receives them through
        // setVectors.
        Vector3 anchorA = new Vector3(), anchorB = new Vector3();
        
        // anchors of both bodies, relative to this entity
        transferTo(bodyA, transformA);
        transformA.getVector(anchorA);
        transferTo(bodyB, transformA);
        transformA.getVector(anchorB);    
        

        // Released at depth 1, matching obtain(1) above, before anything else uses bodyA's
        // transform.
        transformA.release(1);
        
        MotionDriver joint = getRevoluteJoint();

        joint.setVectors(anchorA, anchorB);
        transformB = bodyB.getTransform();
        // The joint's current value comes from component 2 of B's transform delta at link time.
        joint.setCurrent(transformB.getDelta(2));
        // Pushes the locally stored range; for example, after setAngleMin(-0.5) and
        // setAngleMax(0.5) the joint gets -0.5 to 0.5.
        joint.setLimits(this.angleMin, this.angleMax);
        }

    @Override
    protected void onKindSet(int flag)
        {
        super.onKindSet(flag);
        
        MotionDriver joint = getRevoluteJoint();
        
        boolean attached = (joint.getTarget() != null);
        
        if (attached)
            {
            // Runs on every kind change while the joint has a target. A joint without a target is
            // left alone.
            joint.clampVelocity();
            }
        }

    public void adjustAngles(float angle)
        {
        // Shifts both limits down by angle: min 0.2 and max 1.0 with angle 0.5 become -0.3 and
        // 0.5. The joint only sees the new values at the next linkBodies.
        setAngleMin(getAngleMin() - angle);
        setAngleMax(getAngleMax() - angle);
        }


}
