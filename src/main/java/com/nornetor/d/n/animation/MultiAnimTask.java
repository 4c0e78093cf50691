package com.nornetor.d.n.animation;

import com.nornetor.d.scene.BaseScene;

/**
	Animation task created with an explicit set of key tables.
	*/
public class MultiAnimTask extends AnimTask
	{
	public MultiAnimTask(int first, int last, int mode, String name, int kind, KeyTable[] targets, int[] indices)
		{
		// Mode and name are always -1 and null, whatever was passed in.
		super(first, last, -1, null, kind, indices);
		// The tables are stored as the data of slot 0.
		this.ruleAt(0).setValue(targets);
		}

	/**
		 Helper to add a series of anim tasks.
	 */
	public static void addTasks(BaseScene scene, int[] ranges, int kind, KeyTable[] tables, int[][] keyMaps)
		{
		// ranges holds flat (start, end) pairs, and a trailing odd entry is ignored. keyMaps needs
		// one map per pair, and every task shares the same tables array.
		int count = ranges.length / 2;
		for (int i = 0, j = 0; i < count; i++, j += 2)
			{
			int start = ranges[j+0];
			int end = ranges[j+1];
			MultiAnimTask task = new MultiAnimTask(start, end, -1, null, kind, tables, keyMaps[i]);
			scene.addTileGroup(task);
			}
		}
	}
