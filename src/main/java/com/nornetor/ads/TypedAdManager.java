package com.nornetor.ads;

/**
 * Ad manager that sets flag 32 and uses {@link #KIND_NATIVE} as its priority.
 */
public abstract class TypedAdManager extends AdManager {
	public static final int KIND_NATIVE = allocateId();

	public TypedAdManager(String name, AdvertSession host) {
		super(name, host);
		// These run after the super constructor, so host.setLayout saw this manager without flag
		// 32 and with priority -1.
		addFlags(32);
		setPriority(KIND_NATIVE);
	}
}
