/*
 * Holds static glyph position tables and character sets, and passes them to FontFactory to build
 * two bitmap font variants on a 2048-size target. The regular and bold factories share the same
 * advance tables and character ranges. They differ in their base offsets and in several scalar
 * parameters. Every table is built once at class load and shared by each font created here.
 */
package com.game.scene;

import com.nornetor.charset.CharArraySet;
import com.nornetor.charset.CharRange;
import com.nornetor.charset.CharSet;
import com.nornetor.charset.CompositeCharSet;
import com.nornetor.text.font.BitmapFont;
import com.nornetor.text.font.FontFactory;
import com.nornetor.text.font.FontManager;
import com.nornetor.d.n.texture.Bitmap2;

/** Glyph advance tables and factories for the game's bitmap fonts. */
public class FontTables {
	private static final float BASE_OFFSET = 1024f;
	private static final CharSet asciiRange = new CharRange(' ', '~');
	private static final CharSet latin1Range = new CharRange('\u00a1', '\u00ff');
	private static final CharSet emptyRange = new CharArraySet(new char[] {});
	private static final CharSet allRanges = new CompositeCharSet(new CharSet[] {asciiRange, latin1Range, emptyRange});
	private static final CharSet fallbackRange = null;
	private static final CharSet extraRange = null;
	/**
	 * Each row starts at 0 and its values rise, so a glyph's width is the gap between neighbours:
	 * 0, 35, 82 gives widths of 35 and 47. Rows stay at or below BASE_OFFSET.
	 */
	private static final float[][] regularAdvances = {
		new float[] {0f, 35f, 82f, 135f, 224f, 307f, 387f, 469f, 509f, 573f, 637f, 695f, 762f, 808f, 885f, 922f, 995f},
		new float[] {0f, 62f, 114f, 182f, 258f, 332f, 402f, 477f, 547f, 617f, 690f, 731f, 779f, 872f, 950f},
		new float[] {0f, 93f, 173f, 281f, 367f, 441f, 518f, 598f, 669f, 743f, 827f, 907f, 951f, 1024f},
		new float[] {0f, 78f, 146f, 244f, 317f, 398f, 471f, 563f, 652f, 721f, 802f, 881f, 972f},
		new float[] {0f, 112f, 210f, 288f, 369f, 434f, 507f, 571f, 644f, 721f, 760f, 830f, 909f, 980f},
		new float[] {0f, 80f, 149f, 210f, 295f, 364f, 418f, 497f, 577f, 627f, 740f, 813f, 883f, 960},
		new float[] {0f, 76f, 145f, 217f, 285f, 363f, 444f, 546f, 630f, 709f, 782f, 848f, 880f, 944f},
		new float[] {0f, 88f}
	};
	private static final float[][] boldAdvances = {
		new float[] {0f, 49f, 119f, 193f, 272f, 349f, 382f, 446f, 510f, 582f, 636f, 707f, 798f, 856f, 929f, 1010f},
		new float[] {0f, 62f, 126f, 172f, 223f, 275f, 353f, 432f, 474f, 514f, 553f, 600f, 671f, 753f, 835f, 915f, 996f},
		new float[] {0f, 87f, 174f, 261f, 348f, 435f, 522f, 622f, 699f, 770f, 841f, 912f, 983f},
		new float[] {0f, 49f, 98f, 163f, 218f, 308f, 383f, 465f, 547f, 629f, 711f, 793f, 881f, 968f},
		new float[] {0f, 79f, 158f, 237f, 316f, 394f, 473f, 547f, 617f, 687f, 757f, 827f, 897f, 967f},
		new float[] {0f, 104f, 175f, 244f, 313f, 382f, 451f, 501f, 555f, 621f, 680f, 753f, 828f, 898f, 968f},
		new float[] {0f, 70f, 140f, 210f, 288f, 365f, 443f, 521f, 599f, 677f, 756f, 841f, 920f}
	};
	private static final float[][] smallAdvances = {
		new float[] {0f, 79f, 189f, 224f}
	};

	private static final float[] baseOffsets = new float[] {0f, 0f, 0f};
	/**
	 * Each entry is the matching baseOffsets entry shifted by BASE_OFFSET.
	 */
	private static final float[] paddedOffsets = new float[] {baseOffsets[0]+BASE_OFFSET, baseOffsets[1]+BASE_OFFSET, baseOffsets[2]+BASE_OFFSET};
	/**
	 * The third entry is 128 times the seven bold rows plus BASE_OFFSET, which is 128*7+1024 =
	 * 1920.
	 */
	private static final float[] pageOffsets = new float[] {0f, BASE_OFFSET, 128*boldAdvances.length+BASE_OFFSET};
	private static final float[] pageOffsetsCopy = pageOffsets;
	/**
	 * Indexed by style in the order regular, bold, small, and passed unchanged to both factories.
	 */
	private static final float[][][] advanceTables = new float[][][] {
		regularAdvances, boldAdvances, smallAdvances};

	/**
	 * Uses the unshifted baseOffsets and the scalar arguments 3, 3, 0.85 and 0.95.
	 */
	public static BitmapFont createRegularFont(FontManager manager, String name, Bitmap2 target) {
		return FontFactory.createBitmapFont(manager, name, target, 2048, baseOffsets, pageOffsets, advanceTables, 128f,
			3f, 3f, 0.85f, 0.95f, allRanges, fallbackRange, extraRange);
	}

	/**
	 * Differs from the regular font in three ways: it uses the BASE_OFFSET-shifted offsets, passes
	 * 6 where the regular font passes 3, and passes 0.85 where it passes 0.95. pageOffsetsCopy
	 * refers to the same array as pageOffsets.
	 */
	public static BitmapFont createBoldFont(FontManager manager, String name, Bitmap2 target) {
		return FontFactory.createBitmapFont(manager, name, target, 2048, paddedOffsets, pageOffsetsCopy, advanceTables, 128f,
			6f, 3f, 0.85f, 0.85f, allRanges, fallbackRange, extraRange);
	}
}
