/*
 * Shape group whose loaded value becomes a table of prepared scene nodes keyed by candidate name.
 * findShape reads the node back out of that table.
 */
package com.nornetor.d.shape.group;

import com.nornetor.scene.mesh.SceneNode;
import com.nornetor.d.shape.ShapeDescriptor;
import com.nornetor.d.shape.ShapeParam;

import java.util.Hashtable;

public class ShapeMapParam extends ShapeParam {

	public ShapeMapParam(ShapeGroupFactory context, ShapeDescriptor shape, String name, int flags) {
		super(context, shape, name, flags);
	}

	/**
	 * Builds a table of the prepared nodes keyed by candidate name
	 */
	@Override
	protected Object transform(Object value) {
		ShapeGroupFactory factory = (ShapeGroupFactory) getOwner();
		ShapeSpec3D desc = (ShapeSpec3D) getDescriptor();
		Hashtable ht = new Hashtable();
		Object shapeData = value;
		int count = getCandidateCount();
		// The descriptor's quality is the renderer flag set passed to prepare.
		int resFlags = desc.quality;
		SceneNode view = factory.render(shapeData, getDescriptor().scale);
		for (int i = count - 1; i >= 0; i--) {
			ShapeGroupRef candidate = (ShapeGroupRef) getCandidate(i);
			String objectName = candidate.getName();
			// With one candidate, the whole tree is prepared without a name lookup; otherwise each
			// candidate's name picks its node. Example: candidates "wheel" and "door" give two
			// entries under those keys.
			SceneNode entry = count == 1 ? factory.prepare(view, null, resFlags) : factory.prepare(view, objectName, resFlags);
			ht.put(objectName, entry);
		}
		return ht;
	}

	protected com.nornetor.d.scene.SceneNode findShape(ShapeGroupRef candidate) {
		Hashtable ht = (Hashtable) getValue(candidate);
		// A name missing from the table gives null.
		return (com.nornetor.d.scene.SceneNode) ht.get(candidate.getName());
	}

}
