/*
 * Model that replaces its mesh with a textured cylinder or a six-quad box built from a
 * BoundingBox. Both draw methods create MeshData from the model's factory. They then set the
 * texture as slot 0 of the first render state, with a fixed blend setup, and hand the mesh to
 * applyMeshData.
 */
package com.nornetor.engine.graphics.render.nodes;

import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.scene.mesh.AbstractSlotNode;
import com.nornetor.scene.mesh.Material;
import com.nornetor.scene.mesh.MeshData;
import com.nornetor.scene.mesh.Model;
import com.nornetor.scene.mesh.RenderFactory;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingBox2;

public class TexturedShape extends Model
{
	/**
	 * Six entries, the same count as the regions in uvRegions; createQuads receives both together.
	 */
	private static final int[] cornerOrder = {0, 4, 1, 5, 3, 2};
	private static final BoundingBox2[] uvRegions = {new BoundingBox2(0.25F, 1.0F, 0.0F, 0.501F), new BoundingBox2(0.5F, 1.0F, 0.25F, 0.501F), new BoundingBox2(0.75F, 1.0F, 0.5F, 0.501F), new BoundingBox2(1.0F, 1.0F, 0.75F, 0.501F), new BoundingBox2(0.251F, 0.0F, 0.499F, 0.5F), new BoundingBox2(0.751F, 0.0F, 1.0F, 0.5F)};

	public TexturedShape(RenderFactory nodes, int flags, int depth)
	{
		super(nodes, flags, depth, 1, 0);
	}

	public TexturedShape(TexturedShape other)
	{
		super(other);
	}

	@Override
	public Object copy()
	{
		return new TexturedShape(this);
	}

	protected void applyTexture(MeshData mesh, Bitmap2 texture)
	{
		RenderFactory factory = (RenderFactory) getModel();
		// Only slot 0 of render state 0 receives the material and blend; any other states of the
		// mesh are not touched here.
		AbstractSlotNode slotNode = mesh.renderStates[0];
		slotNode.setSlot(0, factory.createMaterial(texture));
		slotNode.getSlot(0).setBlendCDE(Material.getDefaultBlendA(), 2, 2);
	}

	public void drawCircle(float radius, float height, Bitmap2 texture, float scale)
	{
		MeshData mesh = MeshData.createCylinder((RenderFactory) getModel(), radius, height, 16, 1, false, true, scale);
		this.applyTexture(mesh, texture);
		// The texture is bound before applyMeshData, so the mesh is complete when the model takes
		// it.
		applyMeshData(mesh);
	}

	public void drawBounds(BoundingBox box, Bitmap2 texture)
	{
		MeshData mesh = MeshData.createQuads((RenderFactory) getModel(), box, TexturedShape.cornerOrder, TexturedShape.uvRegions, 1, false, true);
		this.applyTexture(mesh, texture);
		applyMeshData(mesh);
	}
}
