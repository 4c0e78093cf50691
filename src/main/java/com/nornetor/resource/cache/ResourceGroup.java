/*
 * Represents one named group of resource candidates belonging to a MiniResourceManager, carrying
 * flags through FlagHolder and a label with its name resolver. Each ResourceCandidate constructor
 * registers itself here. The manager's findGroup matches groups by getName, and its bindRef adds
 * each bound ref's size to the group's flags and sets the label from the ref's parent directory
 * while the label is still null.
 */
package com.nornetor.resource.cache;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.flags.FlagHolder;
import com.nornetor.engine.naming.Named;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.resource.ResourceBankListener;
import com.nornetor.d.resource.ResourceNameResolver;

/** Represents a file or collection of files. */
public class ResourceGroup extends FlagHolder implements ResourceBankListener, Named {
	private final MiniResourceManager owner;
	private String label;
	private ResourceNameResolver locator;
	private String name;
	private ObjectArray candidates = new ObjectArray(32, 32);

	public ResourceGroup(MiniResourceManager owner, String name) {
		super();
		this.owner = owner;
		setName(name);
	}

	public final MiniResourceManager getOwner() {
		return this.owner;
	}

	public void setName(String value) {
		this.name = value;
	}

	@Override
	public final String getName() {
		return this.name;
	}

	public void setLabel(String label, ResourceNameResolver locator) {
		this.label = label;
		this.locator = locator;
	}

	public final String getLabel() {
		return this.label;
	}

	protected final ResourceNameResolver getLocator() {
		return this.locator;
	}


	/**
	 * Called from the ResourceCandidate constructor, so candidates are listed in creation order.
	 */
	void addCandidate(ResourceCandidate c) {
		this.candidates.add(c);
	}


	public final ResourceCandidate getCandidate(int index) {
		return (ResourceCandidate)this.candidates.elementAt(index);
	}

	public final int getCandidateCount() {
		return this.candidates.getSize();
	}

	@Override
	public void onBankChanged(ResourceBank sender) {
	}

}
