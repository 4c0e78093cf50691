/*
 * Sortable over an array of nodes: swap exchanges two entries, and compare orders two entries
 * through GridUtil.compareCells.
 */
package com.nornetor.d.node;

import com.nornetor.d.grid.GridUtil;
import com.nornetor.engine.sort.Sortable;

public class NodeSorter implements Sortable {
	
	private Node[]	nodes;

	public void swap (int i, int j)
	{
		Node[] nodes = this.nodes;
		Node temp = nodes[i];
		nodes[i] = nodes[j];
		nodes[j] = temp;
	}

	public final int compare (int a, int b)
	{
		Node[] nodes = this.nodes;
		return GridUtil.compareCells(nodes[a], nodes[b]);
	}
}
