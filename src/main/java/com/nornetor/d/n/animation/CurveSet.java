package com.nornetor.d.n.animation;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.listeners.Copyable;
import com.nornetor.d.listeners.Disposable;
import com.nornetor.d.listeners.ObjectArrayUtil;

/**
 A set of channels which share a common input.
 */
public class CurveSet implements Copyable,Disposable
	{
	/**
	 * One buffer shared by every set; it is overwritten by the next type 10 channel evaluated in
	 * any set.
	 */
	private static final float[] SCRATCH = new float[1];
	private ObjectArray entries;
	/**
	 * lastInput and cachedResult let evaluate skip work for a repeated timestamp.
	 */
	private int lastInput;
	private int cachedResult;
	/*=============================================================================================
	| Construction/Initialization
	+============================================================================================*/
	public CurveSet(int capacity)
		{
		this.entries = new ObjectArray(capacity);
		// Puts the cache into its empty state so the first evaluate always runs.
		this.reset();
		}
	public CurveSet()
		{
		this(2);
		}
	/*-------------------------------------------------------------------------------------------
	| Copy Constructor
	+------------------------------------------------------------------------------------------*/
	public CurveSet(CurveSet copy)
		{
		// Evaluation state is carried over, so the copy returns the cached result for the same
		// timestamp without sampling.
		this.entries = (ObjectArray) ObjectArrayUtil.copy(copy.entries);
		this.lastInput = copy.lastInput;
		this.cachedResult = copy.cachedResult;
		}

	/*=============================================================================================
	| Copying
	+============================================================================================*/
	@Override
	public Object copy() { return new CurveSet(this); }
	@Override
	public void dispose()
		{
		// After this, size() returns 0 and evaluate() returns Integer.MAX_VALUE, but add() and
		// entryAt() fail on the null list.
		this.entries.clear();
		this.entries = null;
		}

	/*=============================================================================================
	| Initialization
	+============================================================================================*/
	/*-------------------------------------------------------------------------------------------
	| (Re)Initialize state
	+------------------------------------------------------------------------------------------*/
	public void reset()
		{
		// MIN_VALUE marks "no input yet"; a real timestamp of Integer.MIN_VALUE would be taken as
		// cached and return MAX_VALUE unsampled.
		this.lastInput = Integer.MIN_VALUE;
		this.cachedResult = Integer.MAX_VALUE;
		}
	/*-------------------------------------------------------------------------------------------
	| Add a channel entry to this set
	+------------------------------------------------------------------------------------------*/
	public void add(Channel channel)
		{ this.entries.add(channel); }
	/*-------------------------------------------------------------------------------------------
	| Fetch the channel entry at the given index
	+------------------------------------------------------------------------------------------*/
	public final Channel entryAt(int index) { return (Channel) this.entries.elementAt(index); }
	/*-------------------------------------------------------------------------------------------
	| Return the number of channels in this set
	+------------------------------------------------------------------------------------------*/
	public final int size()
		{
		ObjectArray entries1 = this.entries;
		return entries1 == null ? 0 : entries1.getSize();
		}
	/*-------------------------------------------------------------------------------------------
	| Get the last input value provided to this set at evaluate() time
	+------------------------------------------------------------------------------------------*/
	public final int getLastInput() { return this.lastInput; }
	/*-------------------------------------------------------------------------------------------
	| Evaluate the channels in this set for the given input value and execute the sampler on all
	| channels bound to non-null value arrays.
	+------------------------------------------------------------------------------------------*/
	public int evaluate(Sampler sampler, int timestamp)
		{
		// A repeated timestamp returns the cached result, so the sampler is never fed twice for
		// the same time.
		if (timestamp == this.lastInput) return this.cachedResult;
		this.lastInput = timestamp;

		// An empty or disposed set reports Integer.MAX_VALUE.
		int minDistance = Integer.MAX_VALUE;
		ObjectArray entryList = this.entries;
		if (entryList != null)
			{
			int entryCount = entryList.getSize();
			// All channels are evaluated before any are sampled, so every value array reflects
			// this timestamp when the sampler sees it.
			minDistance = Channel.minDistance(timestamp, minDistance, this.entries);
			for (int j = 0; j < entryCount; j++)
				{
				Channel channel = (Channel) this.entries.elementAt(j);
				int id = channel.type;
				float[] values = channel.values;
				// channel type 10 carries its segment index as a single value
				if (values == null && id == 10)
					{
					// The segment index is sent as a float; it is -1 before the channel first
					// finds a segment.
					SCRATCH[0] = channel.segment;
					values = SCRATCH;
					}
				// Channels with no values array that are not type 10 are skipped.
				if (values != null) sampler.sample(id, values);
				}
			}

		this.cachedResult = minDistance;
		return minDistance;
		}
	}
