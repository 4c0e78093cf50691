package com.nornetor.d.al.layout;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.node.NodeTypes;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.scene.SceneUtils;

/**
 * Operations on nodes of the scene graph.
 */
public abstract class NodeUtils {
	/**
	 * These visitors, NodeTypes.TYPES and scratchList are shared statics, so collect calls must
	 * not be nested.
	 */
	private static final TypeFilter enableVisitor
												= new TypeFilter();
	private static final VisibleFilter hitVisitor
												= new VisibleFilter();
	private static final ActiveFilter collectVisitor
												= new ActiveFilter();
	private static final ObjectArray scratchList
												= new ObjectArray(8, 16);
	public static void setAllEnabled(ObjectArray list,
												   boolean aFlag) {
		Node node;
		int m = list.getNonNullCount();

		// i counts the non-null entries and j walks the list, so null gaps are skipped; the loop
		// ends after getNonNullCount() entries.
		for (int i = 0, j = 0; i < m; j++) {
			SceneNode entity = (SceneNode)list.get(j);
			if (entity != null) {
				node = entity.peekComponent();
				if (node != null)
					node.setFlagState(aFlag);
				i++;
			}
		}
	}

	public static void collectVisible(Node p,
												ObjectArray result) {
		NodeTypes.TYPES.prepare(result,
												 enableVisitor);
		SceneUtils.collectAll(p,
												NodeTypes.TYPES);
	}

	public static void collectHit(Node p,
											 ObjectArray result) {
		NodeTypes.TYPES.prepare(result,
												 hitVisitor);
		SceneUtils.collectAll(p,
												NodeTypes.TYPES);
	}

	/**
	 * Collects the hit nodes of source into a shared list.
	 */
	static ObjectArray collectTemp(Node source) {
		// The returned list is reused, so the next call overwrites it; copy it before calling
		// again.
		scratchList.clear();
		collectHit(source, scratchList);
		return  scratchList;
	}
}
