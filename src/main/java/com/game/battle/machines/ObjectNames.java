/*
 * Static sprite-name tables grouped by object family, readable by code in this package; the
 * abstract class adds no methods to BlockHelper.
 */
package com.game.battle.machines;

import com.game.blocks.BlockHelper;

abstract public class ObjectNames extends BlockHelper {

	/**
	 * Only index 6 holds a name and indices 0 to 5 are null, so lookups in this table must handle
	 * null.
	 */
	static final String[] indexedMachineNames = new String[] { null, null, null, null, null, null, "MACHINE" };

	/**
	 * Twenty names: four boulders, four balloons, eight crates and four bottles.
	 */
	static final String[] boulderNames = new String[] {
			// Boulder pickups
			"BOULDER", "BOULDER_MEDIUM", "BOULDER_SMALL", "BOULDER_TINY",
			// Balloon pickups
			"BALLOON_LARGE_0", "BALLOON_LARGE_1", "BALLOON_SMALL_0",
			"BALLOON_SMALL_1",
			// Crate pickups
			"CRATE_0", "CRATE_1", "CRATE_2", "CRATE_3",
			"CRATE_WIDE_0", "CRATE_WIDE_1", "CRATE_WIDE_2", "CRATE_WIDE_3",
			// Bottle pickups
			"BOTTLE_0", "BOTTLE_1", "BOTTLE_2", "BOTTLE_3",
	};
	/**
	 * Twenty-four names. WHEEL also appears in toolNames, so one name can sit in two tables.
	 */
	static final String[] signNames = new String[] {
			"WHEEL",
			// Barrier pickups
			"BARRIER_0", "BARRIER_1", "BARRIER_2",
			// Large pickups
			"COMPUTER", "RADIO", "SATELLITE_DISH_SHORT", "SATELLITE_DISH_TALL",
			"SIGNPOST_SHORT", "SIGNPOST_TALL",
			"TRAFFIC_CONE_0",
			// Small sign pickups
			"SIGNPOST_CIRCLE_0", "SIGNPOST_CIRCLE_1", "SIGNPOST_CIRCLE_2",
			"SIGNPOST_DIAMOND_0",
			"SIGNPOST_TRIANGLE_0", "SIGNPOST_TRIANGLE_INV_0",
			"SIGNPOST_HEXAGON_0", "SIGNPOST_HEXAGON_1", "SIGNPOST_HEXAGON_2",
			"FLAGPOLE_0", "ASTRO_HELMET_0", "ASTRO_HELMET_1", "ASTRO_HELMET_2",
	};
	/**
	 * SIGNPOST_CIRCLE_3 and _4 continue the 0 to 2 numbering that signNames holds.
	 */
	static final String[] helmetNames = new String[] { "HELMET_MINER", "HELMET_GENERAL",
			"HELMET_CROWN", "SIGNPOST_CIRCLE_3", "SIGNPOST_CIRCLE_4" };
	/**
	 * Five ranks, the same count as helmetNames.
	 */
	static final String[] rankNames = new String[] { "BASIC", "ORANGE", "BLUE", "GENERAL",
			"EMPEROR" };
	static final String[] bouncerNames = new String[] {
			"BOUNCER_MUSHROOM",
	};
	/**
	 * Five names: one TNT crate, two chemical barrels and two gas tanks.
	 */
	static final String[] explosiveNames = new String[] {
			// Explosive pickups
			"CRATE_TNT", "BARREL_CHEMICAL_0", "BARREL_CHEMICAL_1",
			"GASTANK_0", "GASTANK_1",
	};
	/**
	 * Seventeen names: seven base names, then ten that contain _BODY, two of them _BODY_TOP.
	 */
	static final String[] vehicleNames = new String[] {
			"CART", "DREADNOUGHT", "ENGINE", "EXCAVATOR", "DIGGER", "CRANE", "ROCKET",
			"DREADNOUGHT_BODY", "CART_BODY", "ENGINE_BODY", "EXCAVATOR_BODY",
			"EXCAVATOR_BODY_TOP", "DIGGER_BODY", "DIGGER_BODY_TOP", "LANDER_BODY",
			"SATELLITE_BODY", "TERMINATOR_BODY",
	};
	/**
	 * Thirty-one names covering tools, robot arms and legs, digger and short-leg parts, and loose
	 * parts.
	 */
	static final String[] toolNames = new String[] {
			// Tools pickups
			"TOOL_PICK", "TOOL_SHOVEL", "TOOL_STICK", "TOOL_STICK_2", "TOOL_HAMMER",
			"TOOL_SPANNER", "TOOL_FLAG", "TOOL_DONUT", "TOOL_CUP_0", "TOOL_CUP_1",
			// Robot pickups
			"MACHINE_LEG_0", "MACHINE_ARM_S",
			"MACHINE_ARM_M_0", "MACHINE_ARM_M_1",
			"MACHINE_ARM_SHORT_UPPER", "MACHINE_ARM_SHORT_LOWER",
			"MACHINE_ARM_PINCER", "MACHINE_ARM_DIGGER", "MACHINE_SCOOP",
			// Digger pickups
			"MACHINE_LEG_DIGGER_UPPER", "MACHINE_LEG_DIGGER_LOWER",
			// ShortLeg pickups
			"MACHINE_LEG_SHORT_L", "MACHINE_LEG_SHORT_M",
			"MACHINE_FOOT_DIGGER", "MACHINE_DRILL_DIGGER",
			// Part pickups
			"MACHINE_PART_RANDOM_0",
			"HOOK", "WHEEL", "WHEEL_SMALL",
			"EXHAUST", "SATELLITE_PANEL",
	};

}
