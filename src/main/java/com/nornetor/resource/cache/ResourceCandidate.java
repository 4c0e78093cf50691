package com.nornetor.resource.cache;

import com.nornetor.d.flags.FlagHolder;
import com.nornetor.engine.naming.Named;
import com.nornetor.d.text.StringUtils;

/**
 * A Candidate describes a variant of a resource. File qualifiers like language are used to give
 * alternatives.
 */
public class ResourceCandidate extends FlagHolder implements Named {
	private final ResourceGroup owner;
	private final String name;
	private final String[] qualifiers;
	private String key;

//--constructor-------------------------------------------------------

	/** Creates a new instance of this class. */
	public ResourceCandidate(ResourceGroup owner, String name, String[] qualifiers) {
		this.owner = owner;
		this.name = name;
		this.qualifiers = qualifiers;
		// Registers itself with the owning group during construction. The owner must not be null,
		// and subclass fields are not yet set at this point.
		owner.addCandidate(this);
	}


	public final ResourceGroup getOwner() {
		return owner;
	}

	/** Get a unique identifier for this Candidate. */
	@Override
	public String getName() {
		// The key is computed once and cached. The base computeKey returns null, so subclasses
		// must override it.
		if (this.key == null) this.key = computeKey();
		return this.key;
	}


	public final String getBaseName() {
		return this.name;
	}


	public final int getQualifierCount() {
		return qualifiers == null ? 0 : this.qualifiers.length;
	}

	public final String getQualifier(int index) {
		return this.qualifiers[index];
	}

	public final String[] getQualifiers() {
		return this.qualifiers;
	}

	public final boolean hasQualifier(String qualifier) {
		boolean contains = false;
		if (this.qualifiers != null) {
			contains = StringUtils.indexOf(this.qualifiers, qualifier) != -1;
		}
		return contains;
	}

	public final boolean hasAnyQualifier(String[] priorities) {
		return indexOfQualifier(priorities) != -1;
	}

	public final int indexOfQualifier(String[] priorities) {
		// Returns the index in priorities of the first entry this candidate carries, so a lower
		// result means a higher priority; -1 when none match.
		for (int i = 0 ; i < priorities.length ; ++i) {
			if (hasQualifier(priorities[i])) return i;
		}
		return -1;
	}

//--protected member functions----------------------------------------

	protected String computeKey() {return null;}
}
