/*
 * Routes load events to key tables. Each event's key is adjusted for the context's active
 * component, translated through a table of pairs, and the matching target table becomes the host's
 * timeline from offset 0. The constructor builds the playback chain once, so the channel, its
 * curve and the curve set stay fixed, while the targets and key map can be replaced through
 * setters.
 */
package com.nornetor.d.n.animation;

import com.nornetor.d.gfx.ValueNode;
import com.nornetor.d.listeners.Copyable;
import com.nornetor.engine.loading.LoadContext;
import com.nornetor.engine.loading.LoadListener;
import com.nornetor.d.log.Logger;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.al.layout.Node;
import com.nornetor.engine.naming.FourCc;

/**
	Maps incoming load events to key tables and plays the selected table on the host node.
 */
public class AnimMapper implements LoadListener,Copyable
	{
	private KeyTable[] targets;
	private int[] keyMap;
	private final SceneNode owner;
	private ValueNode host;
	private Channel channel;
	private Curve curve;
	
	/**
	 * The channel gets a new curve and is placed in a new CurveSet that replaces the host's
	 * behavior, so the host evaluates only this channel.
	 */
	public AnimMapper(SceneNode owner, ValueNode host, Channel channel)
		{
		this.owner = owner;
		this.host = host;
		this.channel = channel;
		this.curve = new Curve();
		channel.setCurve(curve);
		CurveSet curveSet = new CurveSet();
		curveSet.add(channel);
		this.host.setBehavior(curveSet);
		}
	/*=============================================================================================
	| Copying
	+============================================================================================*/
	@Override
	public Object copy()
		{
		Logger.unimplemented("AnimMapperState", "createCopy");
		return null;
		}
	
	public SceneNode getOwner() { return this.owner; }
	public void setTargets(KeyTable[] targets) { this.targets = targets; }
	public void setKeyMap(int[] map) { this.keyMap = map; }
	/*-------------------------------------------------------------------------------------------
	| Look up a key in the (key, mapped key) pairs; falls back to a fixed default code.
	+------------------------------------------------------------------------------------------*/
	public int mapKey(LoadContext loadContext, int key)
		{
		if (this.keyMap != null)
			{
			// The key map is a flat list of pairs, e.g. {5, 7, 9, 3} maps key 9 to 3; the first
			// matching pair wins, and a null map or no match falls through to the default code.
			for (int i = 0; i < this.keyMap.length; i += 2)
				{
				if (this.keyMap[i] == key) return this.keyMap[i + 1];
				}
			}
		return 589505315;
		}
	/*=============================================================================================
		| LoadListener Implementation
		+============================================================================================*/
	@Override
	public void onChanged(LoadContext loadContext, int eventCode, int key)
		{
		if (loadContext instanceof SceneNode)
			{
			Node component = ((SceneNode) loadContext).peekComponent();
			// The top bit marks an active component, so the key map can hold separate entries for
			// the same key with and without it, e.g. key 5 becomes 0x80000005.
			if (component != null && component.isActive()) key |= 0x80000000;
			}
		int mappedKey = this.mapKey(loadContext, key);

		// The mapped key is matched against the codes of the target tables.
		KeyTable table = (KeyTable) FourCc.findByCode(this.targets, mappedKey);
		host.setTimeline(table, 0);
		}
	/*-------------------------------------------------------------------------------------------
		| Accept every event
		+------------------------------------------------------------------------------------------*/
	@Override
	public boolean canChange(LoadContext src, int event, int key)
		{
		return true;
		}
	}
