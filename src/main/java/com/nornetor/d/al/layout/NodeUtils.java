package com.nornetor.d.al.layout;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.node.NodeTypes;
import com.nornetor.d.scene.SceneNode;

/**
 * Operations on nodes of the scene graph.
 */
public abstract class NodeUtils {
	/**
	 * These visitors, NodeTypes.STRINGS and scratchList are shared statics, so collect calls must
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
			SceneNode entity = (SceneNode)list.elementAt(j);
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
		NodeTypes.STRINGS.reinit(result,
												 enableVisitor);
		com.nornetor.d.scene.NodeUtils.acceptPass(p,
												NodeTypes.STRINGS);
	}

	public static void collectHit(Node p,
											 ObjectArray result) {
		NodeTypes.STRINGS.reinit(result,
												 hitVisitor);
		com.nornetor.d.scene.NodeUtils.acceptPass(p,
												NodeTypes.STRINGS);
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
