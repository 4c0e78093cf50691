/*
 * Registry for 3D shape groups loaded from shapeStore3D documents. A parser is created only for
 * the source that matches the registry flags. Each loaded store gets a shape named after its file
 * when it is empty, and every entry in it becomes a node. Descriptors with a scene produce image
 * groups; the others map rendered scene nodes by candidate name. prepareNode picks a node from a
 * rendered tree, bakes its placement into a transform, detaches or copies it, then applies
 * renderer flags to its models.
 */
package com.nornetor.d.shape.group;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.scene.mesh.VertexBuffer;
import com.nornetor.scene.mesh.Model;
import com.nornetor.scene.mesh.RenderFactory;
import com.nornetor.scene.mesh.SceneNode;
import com.nornetor.scene.mesh.SortingGroup;
import com.nornetor.d.q.stack.Matrix4;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.resource.ResourceLoader;
import com.nornetor.resource.cache.ResourceCandidate;
import com.nornetor.resource.cache.ResourceGroup;
import com.nornetor.resource.cache.ResourceRef;
import com.nornetor.d.resource.path.PathUtil;
import com.nornetor.d.scene.NodeUtils;
import com.nornetor.d.shape.ShapeDescriptor;
import com.nornetor.d.shape.ShapeParam;
import com.nornetor.d.shape.ShapeRegistry;

public abstract class ShapeGroupFactory extends ShapeRegistry {

	protected ShapeGroupFactory() {
		super(null, null, 0, 0);
	}

	@Override
	protected ResourceLoader createSource(GameEngine engine, int source) {
		// Any other source gets no loader.
		return source == getFlags() ? new ShapeStoreParser(engine.getResources()) : null;
	}

	@Override
	protected ResourceRef newRef(int index, String normalizedName, int defaultXmlFlags, int flags) {
		return new ShapeSpec3D(index, normalizedName, defaultXmlFlags, flags);
	}

	@Override
	protected Object transformValue(ResourceRef shape, Object value) {
		// The loaded value is an array whose first element is the store; an empty store gets one
		// entry named after the resource file, so addEntry adds at least one node.
		ShapeStore3D store = (ShapeStore3D) ((Object[]) value)[0];
		store.addShape(PathUtil.getFileName(shape.name));
		return store;
	}

	@Override
	protected ResourceCandidate createCandidate(ResourceGroup shape, String name, String[] behaviors) {
		return new ShapeGroupRef((ShapeMapParam) shape, name, behaviors);
	}

	@Override
	protected ShapeParam newItem(ShapeDescriptor shape, String name) {
		if (shape.isDynamic()) {
			return new ImageShapeParam(this, shape, name);
		}
		return new ShapeMapParam(this, shape, name, getFactoryFlags());
	}

	@Override
	protected void addEntry(ShapeParam shape, Object value, String qualifier, String varargs) {
		ShapeStore3D store = (ShapeStore3D) value;
		// The descriptor offset is used as the flags for every added node.
		int flags = shape.getDescriptor().offset;
		for (int i = 0, count = store.size(); i < count; i++) {
			ShapeStore3D.ShapeData3D shapeData = store.getShapeData(i);
			addNode(shape, shapeData.getName(), null, flags, qualifier, varargs);
		}
	}

	/**
	 * Allows modifiers to be applied on the object before it is included in the
	 * scene
	 * 
	 * @return the effective shape to use
	 */
	protected SceneNode prepare(SceneNode node, String objectName, int renderer) {
		return prepareNode(node, objectName, renderer);
	}

	public static SceneNode prepareNode(SceneNode node, String objectName, int renderer) {
		if (objectName != null) {
			// A named lookup may return null, which is returned unchanged just below.
			node = (SceneNode) NodeUtils.findByName(node, objectName);
		} else {
			// Without a name, a model is used as is and a lone model child replaces its parent;
			// any other node stays as given.
			if (node instanceof Model) {
				node = (Model) node;
			} else if ((node.getChildCount() == 1) && (node.getChild(0) instanceof Model)) {
				node = (Model) node.getChild(0);
			}
		}
		if (node == null) {
			return node;
		}

		SceneNode parent = (SceneNode) node.getParent();
		Transform mapped = new Matrix4();
		// Renderer bit 4 combines the parent placement with the node's own transform, translation
		// cleared; otherwise the node's own rendered transform is used.
		if ((parent != null) && (renderer & 4) != 0) {
			parent.renderTo(mapped);
			Transform temp = new Matrix4();
			temp.concat(node.getTransform());
			temp.clearTranslation();
			mapped.applyDelta(0, temp);

		} else {
			node.renderTo(mapped);
		}
		if (parent != null) {
			// Bit 2 moves the node out of its parent; without it a copy is taken and the source
			// tree keeps the original.
			if ((renderer & 2) != 0) {
				parent.removeChild(node);

			} else {
				node = (SceneNode) node.copy();
			}
		}
		if (node instanceof Model) {
			Model model = (Model) node;
			VertexBuffer material = model.getMaterial();
			// A model with a primary buffer has its buffers released before its transform is
			// pushed and set to the mapped one.
			if (material.getPrimaryBuffer() != null) {
				material.releaseBuffers();
			}
			model.getValidTransform().push();
			model.setNode(mapped);
			applyFlags(model, renderer);
		} else {
			node.getValidTransform().concat(mapped);
			SceneNode layer = node;
			// Bit 1 wraps the node in a new sorting group when pushCopy returns false, and that
			// group is returned instead.
			if (((renderer & 1) != 0) && !node.getTransform().pushCopy()) {
				RenderFactory rm = (RenderFactory) node.getStage();
				SortingGroup sg = (SortingGroup) rm.createDefault(1);
				sg.addChild(node);
				layer = sg;
			}
			ObjectArray models = new ObjectArray(8, 8);
			// Every model collected under the layer gets the renderer flags.
			NodeUtils.collectAt(layer, 400, -2, models);
			for (int i = 0, count = models.getSize(); i < count; i++) {
				Model model = (Model) models.elementAt(i);
				applyFlags(model, renderer);
			}
			node = layer;
		}
		return node;
	}

	public static void applyFlags(Model model, int renderer) {
		// Example: renderer 0x38 resets states, applies part states, then refreshes, in that
		// order.
		if ((renderer & 8) != 0) {
			model.resetStates();
		}
		if ((renderer & 0x20) != 0) {
			model.applyPartStates();
		}
		if ((renderer & 0x10) != 0) {
			model.refresh();
		}

	}

	/**
	 * Builds the scene tree for loaded store data at the given scale; ShapeMapParam calls it once
	 * per transform.
	 */
	protected abstract SceneNode render(Object shapeData, float scale);

}
