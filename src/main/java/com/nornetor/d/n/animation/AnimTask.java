package com.nornetor.d.n.animation;

import com.nornetor.d.gfx.SceneRenderer;
import com.nornetor.d.gfx.ValueNode;
import com.nornetor.d.grid.RuleSet;
import com.nornetor.d.scene.BaseScene;
import com.nornetor.d.scene.SceneNode;

/**
	Base class for animation rule sets. Holds the key map and channel kind used to attach an
	AnimMapper to a node, and creates player nodes where the kind allows it.
	*/
public abstract class AnimTask extends RuleSet
	{
	private int[] indices;
	/**
	 * Channel type handed to createChannel; -1 means no kind, which still builds a VectorChannel.
	 */
	private int kind = -1;
	
	public AnimTask(int first, int last, int mode, String name, int kind, int[] indices)
		{
		super(first, last, mode, name);
		this.kind = kind;
		this.setIndices(indices);
		}

	public final int getKind() { return this.kind; }
	/*-------------------------------------------------------------------------------------------
	| Set the key map used by the mappers this task builds.
	+------------------------------------------------------------------------------------------*/
	protected void setIndices(int[] indexArray) { this.indices = indexArray; }
	public final int[] getIndices() { return this.indices; }
	public KeyTable[] copyTargets()
		{
		// getFirstValue must hold a KeyTable[]. The copy is shallow: the array is new, but the tables
		// are shared.
		KeyTable[] targets = (KeyTable[]) this.getFirstValue();
		KeyTable[] collection = new KeyTable[targets.length];
		System.arraycopy(targets, 0, collection, 0, targets.length);
		return collection;
		}
	/*-----------------------------------------------------------------------------------
	| Initialize a node to render an animation for a given set of targets. Indices must have
	| already been set via setIndices().
	| 
	| @return false if no indices are set.
	+---------------------------------------------------------------------------------*/
	public boolean applyWithTargets(SceneNode host, ValueNode node, KeyTable[] targets)
		{
		int[] indexArray = this.getIndices();
		// Without a key map nothing is attached, and false is returned.
		if (indexArray != null)
			{
			this.buildMapper(host, node, targets, indexArray, this.kind);
			return true;
			}
		return false;
		}
	public boolean apply(SceneNode host, ValueNode node)
		{
		KeyTable[] targets;
		boolean result;
		if ((targets = this.copyTargets()) != null)
			result = applyWithTargets(host, node, targets);
		else
			result = false;
		return result;
		}
	private AnimMapper buildMapper(SceneNode model, ValueNode node, KeyTable[] targets, int[] indices, int channelId)
		{
		Channel channel = AnimFactory.createChannel(channelId);
		BaseScene scene = (BaseScene) model.getModel();
		// The scene builds the mapper. Both the node and the model receive it through onAction.
		AnimMapper mapper = scene.createAnimMapper(model, node, channel);
		mapper.setTargets(targets);
		mapper.setKeyMap(indices);
		node.onAction(mapper);
		model.onAction(mapper);
		return mapper;
		}
	/*-------------------------------------------------------------------------------------------
	| The node for an animation player. Null unless the second value is 10 or 11.
	+------------------------------------------------------------------------------------------*/
	public AnimNodeBase createNode(SceneRenderer renderer, int first, int second)
		{
		AnimNodeBase node;
		// Only kinds 10 and 11 get a player node; any other kind gives null.
		boolean handled = second == 10 || second == 11;
		node = handled ? renderer.newAnimationPlayer(first) : null;
		return node;
		}
	}
