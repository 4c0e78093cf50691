/*
 * Groups candidate nodes under one base name and an optional list of qualifier values, and turns
 * each value into a loadable reference. formatName builds the name for each value. On its first
 * call evaluate creates one reference per value, and every call acquires each reference from a
 * bank, enabling the selected entries, or all of them when flag 1 is set. When the bank changes,
 * references that load have their values passed through transform. Lookups by candidate pick the
 * reference whose qualifier the candidate carries. Values and references share index order, so
 * values added after the first evaluate get no reference.
 */
package com.nornetor.d.shape;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.resource.ResourceRef;
import com.nornetor.resource.cache.ResourceGroup;
import com.nornetor.d.resource.path.PathUtil;
import com.nornetor.d.text.StringArrayFactory;

public abstract class ShapeParam extends ResourceGroup {

	private final ShapeDescriptor descriptor;
	private String name;
	private String suffix;
	/**
	 * Distinct qualifier strings in insertion order; null until the first addValue, and while null
	 * formatName returns the bare name.
	 */
	private ObjectArray values; // [String ...]
	/**
	 * One reference per value index, built lazily by evaluate; index i here matches index i of
	 * values.
	 */
	private ObjectArray evaluators;
	private final int index;

	/**
	 * An item that holds the candidates for one or more scene nodes
	 */
	public ShapeParam(ShapeRegistry owner, ShapeDescriptor descriptor, String name, int index) {
		super(owner, descriptor.normalizedName);
		this.descriptor = descriptor;
		this.name = name;
		this.index = index;
	}

	public final ShapeDescriptor getDescriptor() {
		return descriptor;
	}

	protected void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	protected final String getSuffix() {
		return suffix;
	}

	public final String getIdentifier() {
		return name;
	}

	/**
	 * Derive the name a scene node should have. If no values are set then the
	 * base name is returned
	 */
	public final String formatName(int index) {
		if ((name == null) || (values == null)) {
			return name;
		}
		String value = (String) values.elementAt(index);
		// Example: name "door" with values ["red","blue"] and index 1 gives "door_blue"; an empty
		// base name gives just "blue".
		return (name.length() > 0) ? (name + "_" + value) : value;
	}

	/**
	 * Returns the name for the value the candidate matches, or the base name
	 * when none matches.
	 */
	public final String resolveName(ShapeNode candidate) {
		if (name == null) {
			return null;
		}
		// The first value the candidate carries as a qualifier wins; with no match the base name
		// is returned.
		int i = indexOfMatch(candidate);
		return ((i == -1) ? name : formatName(i));
	}

	public final int valueCount() {
		if (values == null) {
			// A base name without values counts as one entry; no name and no values count as zero,
			// which makes evaluate do nothing.
			return (name == null) ? 0 : 1;
		}
		return values.getSize();
	}

	// name of the value at the given index, resolved against the suffix
	protected final String fullName(int index) {
		String n = formatName(index);
		String folderOrExt = getSuffix();
		// The suffix is resolved as a folder or extension relative to the formatted name, then
		// turned back into a relative path.
		if (folderOrExt != null) {
			String path = PathUtil.resolveRelative(n, folderOrExt);
			n = PathUtil.getRelativePath(path);
		}
		return n;
	}

	public void addValue(String value) {
		if (values == null) {
			values = new ObjectArray(1, 8, StringArrayFactory.getInstance());
		}
		// Duplicates are skipped, so each value keeps the index of its first addition.
		if (!values.containsFromEnd(value)) {
			values.add(value);
		}
	}

	public final String[] getValues() {
		if (values == null) {
			return null;
		}
		// Trimming sizes the backing array to the value count, so the returned array can be
		// scanned to its full length.
		values.trimToSize();
		return (String[]) values.getArray();
	}

	public int indexOfMatch(ShapeNode candidate) {
		String[] qualif = getValues();
		if (qualif == null) {
			return -1;
		}

		int len = qualif.length;
		for (int i = 0; i < len; i++) {
			if (candidate.hasQualifier(qualif[i])) {
				return i;
			}
		}
		return -1;
	}

	protected final ResourceRef findEvaluator(ShapeNode candidate) {
		if (evaluators == null) {
			return null;
		}
		// Without values, the single implicit entry sits at index 0 and every candidate shares it.
		if (values == null) {
			return getEvaluator(0);
		}
		int i = indexOfMatch(candidate);
		return (i == -1) ? null : getEvaluator(i);
	}

	public final boolean isActive(ShapeNode candidate) {
		ResourceRef er = findEvaluator(candidate);
		// No reference, no matching value, or a reference not yet loaded all count as inactive.
		if (er == null) {
			return false;
		}
		return er.isLoaded();
	}

	public final Object getValue(ShapeNode candidate) {
		ResourceRef er = findEvaluator(candidate);
		if (er == null) {
			return null;
		}
		return er.getValue();
	}

	/**
	 * 
	 * @param source
	 * @param selectedNames
	 *            a list of names of the entries that shall be activated.
	 */
	public void evaluate(ResourceBank source, String[] selectedNames) {
		int count = valueCount();
		if (count <= 0) {
			return;
		}

		String[] targetNames = new String[count];

		for (int i = 0; i < count; i++) {
			targetNames[i] = formatName(i);
		}

		// References are built only on the first call; later calls reuse them and only redo the
		// enable decision.
		if (evaluators == null) {
			evaluators = new ObjectArray(count, count);

			for (int i = 0; i < count; i++) {
				ResourceRef er = createEvaluator(fullName(i));
				evaluators.add(er);
			}
		}

		for (int i = 0, size = evaluators.getSize(); i < size; i++) {
			ResourceRef er = (ResourceRef) evaluators.elementAt(i);
			// Flag 1 on this group enables every entry regardless of the selection.
			boolean enabled = hasAnyFlag(1);
			if (!enabled && (selectedNames != null)) {
				// The selection is matched against formatted names such as "door_blue", not
				// against raw values.
				String name = targetNames[i];
				for (int j = 0; j < selectedNames.length; j++) {
					if (name.equals(selectedNames[j])) {
						enabled = true;
						break;
					}
				}
			}
			// Disabled entries are still passed to acquire, with enabled set to false.
			er.acquire(source, enabled);
		}
	}

	@Override
	public void onBankChanged(ResourceBank newOwner) {
		super.onBankChanged(newOwner);

		if (evaluators == null) {
			return;
		}

		for (int i = 0, count = evaluators.getSize(); i < count; i++) {
			ResourceRef er = (ResourceRef) evaluators.elementAt(i);
			// Only references that load from the new bank are transformed; a null from transform
			// keeps the loaded value, and the base transform always returns null.
			if (er.tryLoad(newOwner)) {
				Object obj = transform(er.getValue());
				if (obj != null) {
					er.setValue(obj);
				}
			}
		}
	}

	private ResourceRef createEvaluator(String value) {
		// Example: label "hi/" and value "door_blue.png" give "hi/door_blue.png" before any
		// locator step.
		String vararg = getLabel();
		if (vararg != null) {
			// the label is prepended to the value
			value = vararg + value;
		}
		// With flag 2, the locator rewrites the name using this group's index.
		if (hasAnyFlag(2)) {
			value = getLocator().resolve(index, value);
		}
		return new ResourceRef(index, value);
	}

	private ResourceRef getEvaluator(int index) {
		if (evaluators == null) {
			return null;
		}
		return (ResourceRef) evaluators.elementAt(index);
	}

	/**
	 * Hook for subclasses; returning null keeps the raw loaded value.
	 */
	protected Object transform(Object obj) {
		return null;
	}

}
