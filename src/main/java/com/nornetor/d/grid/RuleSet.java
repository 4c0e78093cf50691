package com.nornetor.d.grid;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.flags.FlagHolder;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.resource.ResourceBankConsumer;
import com.nornetor.d.resource.ResourceBankListener;
import com.nornetor.d.resource.ResourceRef;

/**
 * Logical set of rules.
 */
public class RuleSet extends FlagHolder implements ResourceBankListener,
	ResourceBankConsumer {
	private PairSet pairs;
	private ObjectArray rules;
	/**
	 * Both stay -1 until setRange is called.
	 */
	private int first = -1, second = -1;

	/**
	 * @param aPairs values as {first, second, first, second, ...}
	 * @param aType resource type of the rules
	 * @param someRules rule paths - must be non-null
	 * @throws java.lang.NullPointerException if someRules is null
	 */
	public RuleSet(final int[] aPairs, final int aType, final String[] someRules) {
		pairs = new PairSet(aPairs);
		final int sz = someRules.length;
		rules = new ObjectArray(sz, sz * 4);
		for (int i = 0; i < sz; ++i) {
			addRule(aType, someRules[i]);
		}
	}

	public RuleSet(final int aFirst, final int aSecond, final int aType, final String aRule) {
		this(new int[] {aFirst, aSecond}, aType, new String[] {aRule});
	}

	public final PairSet getPairs() {
		return pairs;
	}

	/** Getter - may change at runtime */
	public final int getPairCount() {
		// Can change, because getPairs hands out the PairSet itself.
		return pairs.getCount();
	}

	/**
	 * @param a1stDigit to search for (may be wildcard)
	 * @param a2ndDigit to search for (may be wildcard)
	 * @param aCheckBothWays if true, -2 on either side matches any value
	 * @return a match on this pair
	 */
	public final boolean matchPair(final int a1stDigit, final int a2ndDigit,
		final boolean aCheckBothWays) {
		// When aCheckBothWays is true, -2 on either side matches any value.
		return pairs.find(a1stDigit, a2ndDigit, aCheckBothWays) != -1;
	}

	/** Counts loaded resources */
	public final int countLoaded() {
		int rtn = 0;
		for (int i = 0, sz = rules.getSize(); i < sz; ++i) {
			final ResourceRef ruleBase = (ResourceRef) rules.elementAt(i);
			if (ruleBase.isLoaded()) {
				++rtn;
			}
		}
		return rtn;
	}

	protected void addRule(final ResourceRef aRuleBase) {
		rules.add(aRuleBase);
	}

	protected void addRule(final int aRaType, final String aRacPath) {
		addRule(new ResourceRef(aRaType, aRacPath));
	}

	protected final ResourceRef ruleAt(final int anIndex) {
		return (ResourceRef) rules.elementAt(anIndex);
	}

	/** @param anIndex index of rule to fetch
	 * @return current resource value held in ruleAt */
	public final Object valueAt(final int anIndex) {
		// anIndex must be within the rule list.
		return ruleAt(anIndex).getValue();
	}

	/** Convenience overload */
	public final Object getFirstValue() {
		return valueAt(0);
	}
	
	/** Convenience overload */
	public final Bitmap2 getBitmap(final int anIndex) {
		// Throws ClassCastException if the value is not a Bitmap2; null passes through.
		return (Bitmap2) ruleAt(anIndex).getValue();
	}

	/** Convenience overload */
	public final Bitmap2 getFirstBitmap() {
		return (Bitmap2) valueAt(0);
	}

	public void acquireMatching(final ResourceBank aBank, final PairSet someCodes) {
		final int myNumPairs = getPairCount();
		final PairSet pairs2 = getPairs();
		// True when any own pair is in someCodes. Null someCodes leaves it false.
		boolean cond = false;
		if (someCodes != null) {
			for (int pc = 0; pc < myNumPairs; ++pc) {
				final int dig1 = pairs2.firstOf(pc),
					dig2 = pairs2.secondOf(pc);
				// contains uses wildcard matching, so -2 on either side counts as a match.
				if (someCodes.contains(dig1, dig2)) {
					cond = true;
					break;
				}
			}
		}
		for (int i = 0, sz = rules.getSize(); i < sz; ++i) {
			final ResourceRef rs = (ResourceRef) rules.elementAt(i);
			// Every rule is acquired; cond only decides the flag passed along.
			rs.acquire(aBank, cond);
		}
	}

	@Override
	public void onBankChanged(final ResourceBank aBank) {
		for (int i = 0, sz = rules.getSize(); i < sz; ++i) {
			final ResourceRef rs = (ResourceRef) rules.elementAt(i);
			// transform runs only for refs where tryLoad reports true in this call.
			if (rs.tryLoad(aBank)) {
				rs.setValue(transform(rs.getValue()));
			}
		}
	}

	/** Setter */
	public void setRange(final int aFirst, final int aSecond) {
		first = aFirst; second = aSecond;
	}

	/** Getter - default -1 */
	public final int getFirst() {
		return first;
	}

	/** Getter - default -1 */
	public final int getSecond() {
		return second;
	}

	/** Override as per app */
	protected Object transform(final Object anObj) {
		return anObj;
	}
}
