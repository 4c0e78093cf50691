/*
 * Grid cell that carries a model, an attached target object, an integer kind and a text label.
 * Flag bit 4 marks the node as locked: dispose sets it after running the onRelease hook and
 * disposing a Disposable target, and isLocked reads it. The kind can be set directly or repacked
 * from the label by refreshKind, and subclasses react to transformFromIndex through onKindSet.
 */
package com.nornetor.d.node;

import com.nornetor.d.grid.GridCell;
import com.nornetor.engine.naming.FourCc;
import com.nornetor.engine.naming.Identified;
import com.nornetor.engine.naming.Named;
import com.nornetor.d.listeners.Disposable;
import com.nornetor.d.listeners.IntListener;
import com.nornetor.d.traverse.BindableComponent;

public class Node extends GridCell implements BindableComponent, Identified, Named, Disposable, IntListener {
	
	private final NodeBase	model;

	/**
	 * Package-visible; a copy made by copy() refers to the same target object.
	 */
	Object					target;
	
	private int				kind;
	
	private String			label;

	public Node (NodeBase model, int x, int y)
	{
		super(x, y);
		// default kind, 0x23232323
		kind = 589505315;
		this.model = model;
		// Sets the bits with values 1 and 2 on every node built through this constructor.
		addFlags(3);
	}

	public Node (NodeBase model, int x)
	{
		this(model, x, 0);
	}
	
	public Node (int x)
	{
		this(null, x, 0);
	}
	
	public Node (Node n)
	{
		super(n);
		model = n.model;
		target = n.target;
		kind = n.kind;
		label = n.label;
		
	}
	
	public Object copy ()
	{
		return new Node(this);
	}

	public final boolean isLocked ()
	{
		return hasAnyFlag(4);
	}

	public void dispose ()
	{
		// onRelease runs before the target is disposed; a target that is not Disposable stays
		// referenced.
		onRelease( );

		Object o = target;
		if (o instanceof Disposable) {
			((Disposable) o).dispose( );
			target = null;
		}
		addFlags(4);
	}

	public final NodeBase getModel ()
	{
		return model;
	}
	
	public void setKind (int kind)
	{
		this.kind = kind;
	}

	public final int getKind ()
	{
		return kind;
	}
	
	public void setLabel (String label)
	{
		this.label = label;
	}
	
	public String getName ()
	{
		return label;
	}
	
	public void refreshKind ()
	{
		// Overwrites any kind set earlier with one packed from the current label.
		setKind(FourCc.packFourCc(label));
	}

	public void appendLabel (String append)
	{
		if (label != null) {
			setLabel(label + append);
		}
	}

	public void transformFromIndex (int index)
	{
		// Only calls the hook; the kind field is left unchanged.
		onKindSet(index);
	}

	protected void onRelease ()
	{
	}

	protected void onKindSet (int kind)
	{
	}
}
