/*
 * Builds AndroidFont glyphs and loads typefaces for the font manager. createGlyph first uses a
 * Typeface stored as a property under the font name, and otherwise creates one by family name.
 * load reads only relative names from the app's assets and reports null for any other name.
 */
package com.nornetor.android.view.font;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.nornetor.android.resource.asset.AssetStreams;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.text.font.FontManager;
import com.nornetor.text.font.Glyph;
import com.nornetor.d.resource.CachedResource;
import com.nornetor.d.resource.path.PathUtil;

import java.io.IOException;

public class AndroidFontFactory extends FontManager
{
	private final Context context;
	/**
	 * Extensions passed to the base manager: otf and ttf.
	 */
	protected static final String[] FONT_EXTENSIONS = {"otf", "ttf"};

	/**
	 * Constructs a font registry.
	 *
	 * @param engine engine used with this registry
	 */
	public AndroidFontFactory(GameEngine engine, int flags, Context context)
	{
		super(engine, flags, FONT_EXTENSIONS);
		this.context = context;
	}

	@Override
	protected Glyph createGlyph(String name, int index, int flags, float defaultAdvance)
	{
		// Flag 128 maps to bold (1) and 256 to italic (2); flags 384 give 3.
		int fontFlags = AndroidFont.toFontFlags(flags);
		Typeface t = (Typeface) getProperty(name);
		if (t == null)
			{
			t = Typeface.create(name, fontFlags);
			}

		// The glyph's flags are the index and the flags joined by bitwise OR.
		Glyph fn = new AndroidFont(t,
			this, index | flags, defaultAdvance, name);
		return fn;
	}

	@Override
	public void load(CachedResource res)
		throws IOException
	{
		String name = res.getName();
		Typeface t = null;
		if (PathUtil.isRelative(name))
			{
			AssetManager am = context.getAssets();
			name = AssetStreams.assetPath(name);
			t = Typeface.createFromAsset(am, name);
			}
		// Event 0 carries the typeface, or null for a name that is not relative.
		res.notifyEvent(0, t);
	}
}
