package com.nornetor.resource.cache;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.flags.FlagTester;
import com.nornetor.d.listeners.Disposable;
import com.nornetor.d.listeners.PooledValue;
import com.nornetor.d.log.Logger;
import com.nornetor.engine.naming.NameSearch;
import com.nornetor.d.text.Tokenizer;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.resource.ResourceBankListener;
import com.nornetor.d.resource.ResourceLoader;
import com.nornetor.d.resource.ResourceNameResolver;
import com.nornetor.d.resource.path.PathUtil;

import java.util.Hashtable;

/**
 * Tracks resource candidates and groups, and passes data loaded by the ResourceBank on to
 * storeValue.
 */
public abstract class MiniResourceManager implements ResourceBankListener, Disposable {
	private Hashtable candidatesByName = new Hashtable(32);
	private ObjectArray groups = new ObjectArray(8, 16);
	private ObjectArray refs = new ObjectArray(16, 32);
	private ObjectArray candidateNames = new ObjectArray(32, 32);
	private Hashtable flagValues;
	private Hashtable qualifierSets;
	private final GameEngine context;
	private final ResourceNameResolver locator;
	private final int flags;

//---constructor-------------------------------------------------------

	public MiniResourceManager(GameEngine context, ResourceNameResolver locator, int flags) {
		this.context = context;
		this.flags = flags;
		this.locator = locator;
		// Runs before any subclass constructor body, so createSource must not rely on subclass
		// fields.
		ensureLoaded(context, this.flags);
	}


	/** Dispose of this object. */
	@Override
	public void dispose() {
		this.candidatesByName = null;
		this.candidateNames = null;
		this.groups = null;
		this.flagValues = null;
		this.qualifierSets = null;
	}



//--protected getters------------------------------------------------

	protected final ResourceBank getStore() {
		return this.context.getResources();
	}

	protected final int getFlags() {
		return this.flags;
	}

	protected final ResourceNameResolver getLocator() {
		return this.locator;
	}

//--public methods---------------------------------------------------

	/** Ensure the ResourceBank will allow resources with the given flags to be loaded.
	 *  @param context The GameEngine whose resouce bank is to be extended to support additional flags.
	 *  @param flags load flags
	 */
	protected final void ensureLoaded(GameEngine context, int flags) {
		ResourceBank store = context.getResources();
		// A source is created and added only when the bank returns no loader for these flags.
		ResourceLoader dataSource = store.requireLoader(flags, true);
		if (dataSource == null) {
			dataSource = createSource(context, flags);
			store.addLoader(dataSource);
		}
	}

	/** create a ResourceRef.
	 * @param path the resource data path passed to the resource data store.
	 */
	protected final ResourceRef createRef(String path, int size, int offset) {
		// The ref stays queued until onBankChanged passes its loaded data to bindRef.
		int id = getStore().load(path, this.flags, 1);
		ResourceRef ref = newRef(id, path, size, offset);
		this.refs.add(ref);
		return ref;
	}

	protected ResourceRef newRef(int id, String name, int size, int offset) {
		return new ResourceRef(id, name, size, offset);
	}

	/** Binds the data of the pending refs that the bank has loaded. */
	@Override
	public void onBankChanged(ResourceBank sender) {
		int count = this.refs.getSize();
		if (count > 0) {
			int i;
			for (i = 0; i < count; ++i) {
				ResourceRef l = (ResourceRef)this.refs.elementAt(i);
				Object data = sender.takeObject(l.resourceId);
				if (data != null) bindRef(l, data);
			}
			// The queue is cleared even for refs that got no data, so those are not retried.
			this.refs.clear();
		}
	}

	protected final void bindRef(ResourceRef l, Object data) {
		Object d = transformValue(l, data);
		storeValue(l, d);
		// A group named after the ref's file name must already exist. The ref size is passed as
		// flags, and the label comes from the parent directory of the first ref bound.
		ResourceGroup g = findGroup(l.normalizedName);
		g.addFlags(l.size);
		if (g.getLabel() == null) g.setLabel(PathUtil.getParentDir(l.name), getLocator()); 
	}


//--group methods----------------------------------------------------


	public final int getGroupCount() {
		return this.groups.getSize();
	}

	public void addGroup(ResourceGroup g) {
		this.groups.add(g);
	}

	public final ResourceGroup getGroup(int index) {
		return (ResourceGroup)this.groups.elementAt(index);
	}


	public final ResourceGroup findGroup(String key) {
		int index = NameSearch.indexOfNameIn(this.groups, key, 0);
		return index == -1 ? null : getGroup(index);
	}

//--config methods---------------------------------------------------

	public void addCandidate(ResourceCandidate c) {
		// Candidates are keyed by getName, which must not be null because Hashtable rejects null
		// keys. A repeated key replaces the mapped candidate but is listed again, so
		// getCandidateAt then returns the newer candidate at both positions.
		String k = c.getName();
		this.candidatesByName.put(k, c);
		this.candidateNames.add(k);
	}

	/** Find the candidate with the given name. Returns NULL if not found. */
	protected final ResourceCandidate lookupCandidate(String key) {
		return (ResourceCandidate)this.candidatesByName.get(key);
	}

	public final int getNameCount() {
		return this.candidateNames.getSize();
	}

	public final String getNameAt(int index) {
		return (String)this.candidateNames.elementAt(index);
	}

	public final ResourceCandidate getCandidateAt(int index) {
		return findCandidate(getNameAt(index));
	}


	/** Find the candidate with the given name. Returns NULL if not found. */
	public final ResourceCandidate findCandidate(String key) {
		ResourceCandidate c = lookupCandidate(key);
		// Unknown keys go to fallbackCandidate, which subclasses may override.
		if (c == null) c = fallbackCandidate(key);
		return c;
	}


	/** Fallback method that returns a valid Candidate for the given key, if a candidate with that key
	 *  could not be found in the standard way. The base class returns null, descendants can returns
	 *  a default candidate if required.
	 */
	protected ResourceCandidate fallbackCandidate(String key) {
		return null;
	}

	

	

//--public methods---------------------------------------------------




	public ObjectArray selectCandidates(int flags1, int flags2) {
		PooledValue control = new PooledValue();
		FlagTester tester = new FlagTester();
		tester.configure(flags1, flags2);
		// The output array collects the candidates that pass the tester configured with both flag
		// values.
		control.reinit(new ObjectArray(32), tester);
		countMatching(control);
		return (ObjectArray)control.getOutput();
	}

	/** Select those Candidates which satisfy the given criteria.
	 *  @return the number of items counted.
	 */
	public int countMatching(PooledValue control) {
		int count = getNameCount();
		int total = 0;
		for (int i = 0; i < count; ++i) {
			ResourceCandidate c = getCandidateAt(i);
			if (control.passes(c)) {
				++total;
				// Counting stops once control.store returns 1.
				if (control.store(c) == 1) break;
			}
		}
		return total;
	}


	/** Define a new flag component. Flag components will be hashed by flagName. */
	protected void setFlag(String flagName, int value) {
		if (this.flagValues == null) this.flagValues = new Hashtable(8);
		this.flagValues.put(flagName, new Integer(value));
	}

	protected void setFlags(String[] names1, int startValue) {
		for (int i = 0; i < names1.length; ++i) {
			String name = names1[i];
			// Each name gets startValue shifted by its index: startValue 1 with three names gives
			// 1, 2 and 4. Java masks int shift counts to 5 bits, so a 33rd name gets startValue
			// again.
			int value = startValue << i;
			setFlag(name, value);
		}
	}

	/** Calculate the load flag for the given flagName. */
	protected int getFlag(String name) {
		// Requires at least one earlier setFlag call; an unknown name yields 0.
		Integer flag = (Integer)this.flagValues.get(name);
		return flag == null ? 0 : flag.intValue();
	}


	/** combine one or more int component values hashed with strings separated by the given control character.
	 *  @param names A set of names separated by ch. If a hash entry cannot be found then 0 is considered as the value of that entry.
	 *  @param ch Separates name tokens in names.
	 */
	protected int combineFlags(String names, char ch) {
		int loadFlags = 0;
		if (names != null) {
			Tokenizer toks = new Tokenizer(names, ch);
			String[] flaglist = toks.getTokens();
			for (int i = 0; i < flaglist.length; ++i) {
				int value = getFlag(flaglist[i]);
				// Known components are ORed together: with a=1 and c=4, "a|c" split on '|' gives
				// 5. Unknown names add nothing.
				if (value != 0) loadFlags |= value;
			}
		}
		return loadFlags;
	}


	/** Define a new named set of qualifiers. */
	public void setQualifierSet(String name, String[] qualifiers) {
		if (this.qualifierSets == null) this.qualifierSets = new Hashtable(8);
		this.qualifierSets.put(name, qualifiers);
	}

	/** Get the set of qualifiers with the given name. */
	public final String[] getQualifierSet(String name) {
		return this.qualifierSets == null ? null : (String[])this.qualifierSets.get(name);
	}

	/** Get the qualifier at the given index in the qualifier set with the given name. */
	public final String getQualifierAt(String name, int index) {
		// The named set must exist; otherwise getQualifierSet returns null and this line throws.
		return getQualifierSet(name)[index];
	}


	/** Read the file qualifiers attribute and parse it into an array of strings. */
	protected String[] parseQualifiers(Hashtable metadata, char ch) {
		String[] qualifiers = null;
		// An explicit 'qualifiers' list takes precedence over a named 'qualifierSet'. A missing
		// set is logged and gives null.
		String value = (String)metadata.get("qualifiers");
		if (value != null) {
			qualifiers = new Tokenizer(value, ch).getTokens();
		}
		else {
			value = (String)metadata.get("qualifierSet");
			if (value != null) {
				// Returns the stored array itself, so changes to it affect every later lookup of
				// that set.
				qualifiers = getQualifierSet(value);
				if (qualifiers == null) Logger.log("MiniResManager", "getQualifiers", "Qualifier set not found: " + value);
			}
		}
		return qualifiers;
	}


//--protected method-------------------------------------------------

	/** Create a ResourceLoader descendant that will be used to access Resources with the given flags. */
	protected abstract ResourceLoader createSource(GameEngine context, int flags);

	/** Create a Candidate object using the given values. */
	protected abstract ResourceCandidate createCandidate(ResourceGroup group, String name, String[] qualifiers);

	/** Transform the Object returned from the Resource Bank, before calling storeValue. */
	protected Object transformValue(ResourceRef l, Object data) {
		return data;
	}

	/** Do something useful with the specified Resource Value. */
	protected abstract void storeValue(ResourceRef l, Object data);

}
