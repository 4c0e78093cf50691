/*
 * Resolves integer string keys to localized text, and acts as the loader that turns raw bytes into
 * string bundles, resource sets and language lists. addKey queues keys, and updateIndices opens
 * each one in the bank as a type-5 entry. onBankChanged later takes the loaded sets, writes them
 * into the bank and builds one bundle chain per set for the current language through loadBundle,
 * replacing the bundles that getName searches. Both update methods do work only while dirty is
 * set, and onBankChanged reads keyIndices, so updateIndices must have run for the current key list
 * first. Each constructor call makes the new object the static instance.
 */
package com.nornetor.d.resource.store;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.charset.LocaleListener;
import com.nornetor.charset.LocaleTags;
import com.nornetor.d.resource.CachedResource;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.resource.ResourceBankObserver;
import com.nornetor.d.resource.ResourceCallback;
import com.nornetor.d.resource.ResourceLoader;
import com.nornetor.d.resource.ResourceUtil;
import com.nornetor.resource.xml.ResourceSetFile;
import com.nornetor.engine.naming.StringTable;
import com.nornetor.d.text.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class LocalizedStrings implements ResourceCallback, ResourceLoader, ResourceBankObserver, StringTable {

	/**
	 * Returned by size, and ORed into the flags used by getLabelAt, getLabel and getDescription.
	 */
	private int flags;
	private String language;
	private String[] supportedLanguages = { "en" };
	/**
	 * Set by addKey and setLanguage, and cleared only by onBankChanged.
	 */
	private boolean dirty;
	private static LocalizedStrings instance;

	private ResourceBank store;

	/**
	 * Bank slots for pendingKeys, in the same order; filled by updateIndices.
	 */
	private int[] keyIndices;
	private ObjectArray pendingKeys = new ObjectArray(4, 4);

	/**
	 * Null until the first onBankChanged, and getName returns null until then.
	 */
	private StringBundle[] bundles;

	private ObjectArray listeners;

	public LocalizedStrings(ResourceBank store) {
		this.store = store;
		listeners = new ObjectArray(4, 4);
		setFlags(0);
		instance = this;
	}

	public void addListener(LocaleListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void addKey(String key) {
		if (!StringUtils.contains(pendingKeys, key)) {
			pendingKeys.add(key);
			dirty = true;
		}
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	@Override
	public final int size() {
		return flags;
	}

	/**
	 * Later bundles are searched first. A hit replaces the current best only when its locale
	 * string is longer, and a hit whose locale equals the language ends the search. For example,
	 * with language "en", a later bundle giving locale "" and an earlier one giving "en" yield the
	 * "en" text. An equal-length hit keeps the later bundle's text.
	 */
	@Override
	public final String getName(int stringKey) {
		String result = null;

		// this key is reserved and never resolves
		if (stringKey != 589505315) {
			if (bundles != null) {
				StringBundle.Entry best = null;

				// prefer the most specific locale, stopping at an exact match
				for (int i = bundles.length - 1; i >= 0; i--) {
					StringBundle.Entry entry = bundles[i].findEntry(stringKey);
					if (entry != null && (best == null || entry.locale.length() > best.locale.length())) {
						if (entry.locale.equals(language)) {
							best = entry;
							break;
						}
						best = entry;
					}
				}
				if (best != null) {
					result = best.text;
				}
			}
		}
		return result;
	}

	/**
	 * Flag 2 wins over flag 4, and case changes apply only to text that was found.
	 */
	@Override
	public String getNameAt(int id, int flags) {
		String result = getName(id);
		if (result == null) {
			// flag 1 returns null instead of the error marker
			if ((flags & 1) == 0) {
				result = "#ERR#";
			}
		} else if ((flags & 2) != 0) {
			result = result.toUpperCase();
		} else if ((flags & 4) != 0) {
			result = result.toLowerCase();
		}
		return result;
	}

	@Override
	public final String getLabelAt(int id, int flags) {
		return getNameAt(id, flags | this.flags);
	}

	/**
	 * Bit 1 is always set, so a missing key gives null here, while getDescription gives "#ERR#"
	 * unless this.flags has bit 1.
	 */
	@Override
	public final String getLabel(int id) {
		return getNameAt(id, this.flags | 1);
	}

	@Override
	public final String getDescription(int id) {
		return getNameAt(id, this.flags);
	}

	/**
	 * Null becomes "en". Listeners hear only of an actual change, but dirty is set every time, so
	 * the bundles are rebuilt on the next update pass.
	 */
	public void setLanguage(String language) {
		if (language == null) {
			language = "en";
		}
		if (!language.equals(this.language)) {
			this.language = language;
			int count = listeners.getSize();
			for (int i = 0; i < count; i++) {
				LocaleListener next = (LocaleListener) listeners.elementAt(i);
				next.onValue(language);
			}
		}
		dirty = true;
	}

	public final String getLanguage() {
		return language;
	}

	/**
	 * The array is kept by reference, and every listener receives it.
	 */
	public void setSupportedLanguages(String[] languages) {
		supportedLanguages = languages;
		int count = listeners.getSize();
		for (int i = 0; i < count; i++) {
			LocaleListener next = (LocaleListener) listeners.elementAt(i);
			next.onValues(supportedLanguages);
		}
	}

	public int getLanguageCount() {
		return supportedLanguages.length;
	}

	public String[] getSupportedLanguages() {
		return supportedLanguages;
	}

	/**
	 * The language list sits at the "_"-prefixed path as type 7; a missing entry gives an empty
	 * array.
	 */
	protected String[] readStringArray(String key) {
		String path = ResourcePaths.privatePath(key);
		String[] result = (String[]) store.getLoaded(path, 7);
		if (result == null) {
			result = new String[0];
		}
		return result;
	}

	/**
	 * Builds a chain in the tag order that LocaleTags.matchingTags returns: each bundle becomes
	 * the parent of the one before it, so findEntry falls back from the first tag to later ones. A
	 * null bundle breaks the link to the next one, and the first non-null bundle becomes the head.
	 */
	protected StringBundle loadBundle(String key, String language) {
		String[] languages = LocaleTags.matchingTags(readStringArray(key), language);
		StringBundle first = null;
		StringBundle previous = null;
		if (languages != null) {
			for (int i = 0; i < languages.length; i++) {
				String fullPath = ResourcePaths.resourceFile(key, languages[i]);
				StringBundle bundle = (StringBundle) store.getLoaded(fullPath, 6);
				if (first == null) {
					first = bundle;
				}
				if (previous != null) {
					previous.setParent(bundle);
				}
				previous = bundle;
			}
		}
		return first;
	}

	public void updateIndices(ResourceBank resourceBank) {
		if (dirty) {
			int count = pendingKeys.getSize();
			// The array is reallocated only when the key count changes.
			if (keyIndices == null || keyIndices.length != count) {
				keyIndices = new int[count];
			}
			for (int i = 0; i < count; i++) {
				keyIndices[i] = store.load((String) pendingKeys.elementAt(i), 5, 1);
			}
		}
	}

	/**
	 * Keys whose set is missing are skipped; if no bundle is found, bundles becomes an empty array
	 * rather than null.
	 */
	@Override
	public void onBankChanged(ResourceBank resourceBank) {
		if (dirty) {
			dirty = false;
			int count = pendingKeys.getSize();
			ObjectArray list = new ObjectArray(8, 8);
			for (int i = 0; i < count; i++) {
				int index = keyIndices[i];
				ResourceSetFile resourceSet = (ResourceSetFile) store.takeObject(index);
				if (resourceSet != null) {
					resourceSet.writeTo(store);
					int setCount = resourceSet.getSetCount();
					for (int j = 0; j < setCount; j++) {
						StringBundle newBundle = loadBundle(resourceSet.getSet(j).getKey(), language);
						if (newBundle != null) {
							list.add(newBundle);
						}
					}
				}
			}
			bundles = new StringBundle[list.getSize()];
			list.copyInto(bundles);
		}
	}

	/**
	 * For example, {"", "en"} joins to " en" and is stored as "\"\" en", which decodeLanguages
	 * turns back into "" first. Returns null if UTF-8 is unsupported.
	 */
	public static byte[] encodeLanguages(String[] values) {
		String tags = StringUtils.join(values, ' ');
		// an empty first tag is written as a pair of quotes
		if (values[0].compareTo("") == 0) {
			tags = "\"\"" + tags;
		}
		byte[] result = null;
		try {
			result = tags.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}

	protected static String[] decodeLanguages(byte[] data) {
		String[] result = null;
		try {
			String tags = new String(data, "UTF-8");
			result = StringUtils.split(tags, ' ', false);
			if (result[0].compareTo("\"\"") == 0) {
				result[0] = "";
			}
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}

	/**
	 * Type 5 uses the XML extensions and type 6 uses the bundle extension; any other type gives
	 * null.
	 */
	public String[] getKeysForType(int type) {
		switch (type) {
		case 5:
			return ResourcePaths.setExtensions;
		case 6:
			return ResourcePaths.bundleExtensions;
		}
		return null;
	}

	@Override
	public String getDefaultName(int type) {
		String[] keys = getKeysForType(type);
		if (keys != null) {
			return keys[0];
		}
		return null;
	}

	/**
	 * Type 5 and 7 classify to group 1 and type 6 to group 0, so sets and language lists go to a
	 * different loader than bundles.
	 */
	@Override
	public void load(CachedResource resource) throws IOException {
		int targetType = ResourceUtil.classifyType(resource.getTargetGroup());
		ResourceLoader targetLoader = store.getLoader(targetType);
		resource.setTargetGroup(targetType, this);
		targetLoader.load(resource);
	}

	@Override
	public void onLoadEvent(CachedResource resource, int type, Object payload) {
		switch (type) {
		case 2:
			resource.notifyEvent(2, payload);
			break;
		case 0:
			if (payload != null) {
				// A String payload is converted as UTF-8.
				// Event types other than 0 and 2 are ignored.
				byte[] payloadData = payload instanceof String ? ((String) payload).getBytes(Charset.forName("UTF-8")) : (byte[]) payload;
				int targetType = resource.getTargetGroup();
				// createValue gives null for types it does not handle, and that null is passed to
				// notifyEvent.
				payload = createValue(targetType, resource.getName(), payloadData);
			}
			resource.notifyEvent(0, payload);
			break;
		default:
			break;
		}

	}

	/**
	 * A bundle takes its language from the path, a set is parsed, and a language list is decoded;
	 * other types yield null.
	 */
	protected Object createValue(int type, String relativePath, byte[] payload) {
		Object result = null;
		switch (type) {
		case 6:
			String fullPath = relativePath;
			String language = ResourcePaths.getLanguageFromPath(fullPath);
			result = new StringBundle(relativePath, language, payload);
			break;
		case 5:
			result = ResourceSetFile.parse(payload);
			break;
		case 7:
			result = decodeLanguages(payload);
			break;
		}
		return result;
	}

	/**
	 * The data is always written through loader 0. serializeValue returns null for types other
	 * than 6 and 7, and that null is passed on.
	 */
	@Override
	public void save(CachedResource resource, Object payload) throws IOException {
		ResourceLoader loader = store.getLoader(0);
		int type = resource.getTargetGroup();
		byte[] data = serializeValue(type, payload);
		resource.setTargetGroup(0, this);
		loader.save(resource, data);
	}

	private byte[] serializeValue(int type, Object payload) throws IOException {
		byte[] result = null;
		switch (type) {
		case 6:
			result = ((StringBundle) payload).getRawData();
			break;
		case 7:
			result = encodeLanguages((String[]) payload);
			break;
		}
		return result;
	}

	/**
	 * Matches the three types that createValue handles.
	 */
	@Override
	public boolean supportsType(int type) {
		return type == 5 || type == 6 || type == 7;
	}

	@Override
	public void flush() {
	}
}
