package com.nornetor.d.scene;

import com.nornetor.d.text.StringUtils;

/**
 * String tables for physics property names and body types. Index 0, 1 and 2 select X, Y and Z, and
 * STATIC, DYNAMIC and KINEMATIC; any other index throws ArrayIndexOutOfBoundsException.
 */
public abstract class PhysicsStrings {
	
	private static final String[] VELOCITY_NAMES = new String[] {
		"velocityX",
		"velocityY",
		"velocityZ"
	};
	
	private static final String[] VELOCITY_DEV_MIN_NAMES = new String[] {
		"velocityDevMinX",
		"velocityDevMinY",
		"velocityDevMinZ"
	};
	
	private static final String[] VELOCITY_DEV_MAX_NAMES = new String[] {
		"velocityDevMaxX",
		"velocityDevMaxY",
		"velocityDevMaxZ"
	};
	
	private static final String[] BODY_TYPE_NAMES = new String[] {
		"STATIC",
		"DYNAMIC",
		"KINEMATIC"
	};

	public static boolean parseBoolean(String value) {
		// Exact and case-sensitive: "true" or null give false. formatBoolean writes the same
		// upper-case form, so the two round-trip.
		return "TRUE".equals(value);
	}
	
	public static String velocityName(int which) {
		return VELOCITY_NAMES[which];
	}
	public static String velocityDevMinName(int which) {
		return VELOCITY_DEV_MIN_NAMES[which];
	}
	public static String velocityDevMaxName(int which) {
		return VELOCITY_DEV_MAX_NAMES[which];
	}
	
	public static String bodyTypeName(int which) {
		return BODY_TYPE_NAMES[which];
	}
	/**
	 * Inverse of bodyTypeName for the three body type names.
	 */
	public static int bodyTypeIndex(String value) {
		return StringUtils.indexOf(BODY_TYPE_NAMES, value);
	}
	public static String formatBoolean(boolean value) {
		return value ? "TRUE" : "FALSE";
	}


}
