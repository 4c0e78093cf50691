/*
 * Keeps one name per added item, taken from the last qualifier of that item's shape. Selecting an
 * item stores its name under the attribute name, if one is set. It also renames child shapes of
 * each node tagged with one of this view's labels: a shape that uses a different listed name gets
 * the selected name instead. A value source set through onRenderBegin narrows which children are
 * renamed.
 */
package com.nornetor.d.l.a.techtree;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.game.GameSession;
import com.nornetor.d.grid.GridUtil;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.al.a.scene.ItemSelectorView;
import com.nornetor.d.al.a.scene.SocialScene;
import com.nornetor.d.scene.NodeUtils;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.ab.control.ItemState;
import com.nornetor.d.ab.control.LabelSelectorView;
import com.nornetor.d.shape.ShapeHolder;
import com.nornetor.d.shape.ShapeNode;
import com.nornetor.d.shape.ShapeRegistry;
import com.nornetor.d.text.StringUtils;

public class NameSyncItem extends LabelSelectorView {

	private PairSet valueSource;
	private String attributeName;

	/**
	 * Grows by one entry on each add call, in call order, and is never cleared, so duplicate names
	 * stay in the list.
	 */
	private ObjectArray nameList = new ObjectArray(8, 16);

	private final ShapeRegistry mapper;

	public NameSyncItem(SocialScene aScene, int aX, int aY, ItemState aRow,
			ShapeRegistry shapeMapper) {
		super(aScene, aX, aY, aRow);

		this.mapper = shapeMapper;
	}

	public void onRenderBegin(PairSet aSource) {
		this.valueSource = aSource;
	}

	public final PairSet getValueSource() {
		return valueSource;
	}

	public void setAttributeName(String aName) {
		this.attributeName = aName;
	}

	/**
	 * @return the last name part of the shape
	 */
	protected String setNode(ShapeNode shp) {
		return shp.getQualifier(shp.getQualifierCount() - 1);
	}

	@Override
	public void add(SceneNode aNode) {

		super.add(aNode);

		ItemSelectorView opt = (ItemSelectorView) aNode;
		ShapeHolder anItem = (ShapeHolder) opt.getItem();

		ShapeNode shp = anItem.getNode();

		this.nameList.add(setNode(shp));
	}

	@Override
	protected void selectItem(ItemSelectorView aItem) {
		ShapeHolder anItem = (ShapeHolder) aItem.getItem();
		ShapeNode shp = anItem.getNode();

		String[] names = new String[this.nameList.getSize()];
		this.nameList.copyInto(names);

		// gid is the selected shape's position in names; it picks both the stored attribute value
		// and the replacement name below.
		int gid = StringUtils.indexOf(names,
				setNode(shp));

		GameSession aScene = (GameSession) this.getEditor().getSceneModel();

		if (this.attributeName != null) {
			aScene.getTitle().getAttributes().set(this.attributeName,
					(Object) names[gid]);
		}

		for (int i = 0, lim = this.getLabelCount(); i < lim; i++) {
			String lb = this.getLabel(i);

			SceneNode node = NodeUtils.findByTag(aScene, 0, lb);

			ObjectArray res = node.getChildList();

			if ( res != null ) {

				// Keep only the entries that match the value source
				if ( this.valueSource != null ) {
					ObjectArray res2 = new ObjectArray(res.getSize());
					// Copies into res2 only the children that match valueSource, with the node's
					// flag 16 passed to the match as well; res then refers to this filtered list.
					GridUtil.collectMatchesIn(res, node.hasFlag(16),
							this.valueSource, 
							res2);
					res = res2;
				}

				// After filtering there may be no results
				if ( res.getNonNullCount() > 0 ) {
					
					// Convert names
					renameReferences(this.mapper, res, names, gid);
				}
			}

		}

	}

	// Replaces any other known name in the shapes with the selected one
	private void renameReferences(ShapeRegistry mapper, ObjectArray res,
			String[] names, int gid) {

		for (int i = 0, lim = res.getSize(); i < lim; i++) {

			Object anObj = res.elementAt(i);

			if (anObj instanceof ShapeHolder) {
				ShapeHolder sh = (ShapeHolder) anObj;

				ShapeNode shp = sh.getNode();

				if (shp != null) {
					int a = shp.indexOfQualifier(names);

					// A shape that already uses the selected name (a == gid) or no listed name
					// (-1) is left alone. E.g. with names {A, B, C} and gid 2, a shape qualified
					// with A is remapped so that A becomes C.
					if (a != -1 && a != gid) {

						shp = mapper.replaceNamePart(shp, names[a],
								names[gid]);

						sh.setNode(shp);
					}
				}

			}

		}
	}

}
