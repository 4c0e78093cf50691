package com.game.floppy.app;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.l.d.c.level.AbstractLevel;
import com.nornetor.d.l.d.c.level.LevelParser;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.map.hooks.LevelDataXml;

/**
 * The game's level loader (resource type 16): reads and builds its levels as LevelParsers on the
 * HUD's LevelGame and tile layer, which the LevelGame hands to it when it is built.
 */
public class FloppyLevels extends AbstractLevel {
	public FloppyLevels(ResourceBank bank) {
		super(bank);
	}

	@Override
	protected LevelDataXml newLevel(ObjectArray auxiliaryData, ObjectArray visuals, PropertySet props) {
		return new LevelParser(getGame(), getLevel(), 1f, 0, auxiliaryData, visuals, props);
	}

	@Override
	protected LevelDataXml newLevelForRead(boolean headerOnly) throws IOException, XmlPullParserException {
		return new LevelParser(getGame(), getLevel(), headerOnly, 1f, 0);
	}
}
