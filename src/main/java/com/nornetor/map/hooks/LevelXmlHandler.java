/*
 * Loads and saves one LevelDataXml per document through XmlEntityLoader. parseXml checks the root
 * tag and its version, then lets a subclass factory create the level, reads it and prepares it.
 * Saving hands the level the serializer, and buildLevel makes a prepared level from in-memory
 * data.
 */
package com.nornetor.map.hooks;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.game.LevelGame;
import com.nornetor.d.grid.TextLookup;
import com.nornetor.d.listeners.loader.XmlEntityLoader;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.xmldata.util.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class LevelXmlHandler extends XmlEntityLoader {

	private LevelGame game;
	private TextLookup settings;
	

	private String rootTag = "level";
	
	private String version = "1.0";
	
	public LevelXmlHandler(ResourceBank cacheObjects) {
		super(cacheObjects, 16, null);
		
		// Single-result mode matches parseXml, which adds at most one level.
		setSingleResult(true);
	}

	protected void setRootTag(String rootTag) { this.rootTag = rootTag; }
	protected void setVersion(String version) { this.version = version; }
	
	public void setGame(final LevelGame game)
	{
		this.game = game;
		setSettings(game.getNodeCache());
	}

	protected LevelGame getGame() {
		return game;
	}
	
	public void setSettings(final TextLookup settings)
	{
		this.settings = settings;
	}

	@Override
	protected void parseXml(XmlPullParser xpp, ObjectArray result) throws IOException, XmlPullParserException
	{
		if (xpp.getEventType() == XmlPullParser.START_DOCUMENT) {
			// Moves from the document start to the first element, which is expected to be the
			// root.
			xpp.next();
			xpp.getEventType();
			String rootElement = xpp.getName();
			if (rootElement.equals(rootTag)) {
				final String version = XmlUtil.getAttribute(xpp, "version");
				// The writer's user data may carry a PropertySet whose LOAD_HEADER_ONLY flag
				// selects a header-only read.
				PropertySet props = (PropertySet)acquireWriter().getUserData();
				boolean headerOnly = false;
				if (props != null) {
					headerOnly = props.getBoolean("LOAD_HEADER_ONLY");
				}
				
				// A missing or different version adds nothing and raises no error.
				if (this.version.equals(version)) {
					LevelDataXml level = createLevelXml(headerOnly);
					// readXml receives rootTag, but readElement matches getRootTagName, so a
					// handler and its levels need the same root name.
					level.readXml(xpp, rootTag);
					// Runs prepareLevel on the loaded data before the level is handed out.
					level.prepareLevel();
					result.add(level);
				}
			}
		}
	}

	@Override
	protected void writeXml(XmlSerializer serializer, int mode, Object data) throws IOException, IllegalArgumentException, IllegalStateException
	{
		// The mode argument is ignored; data must be a LevelDataXml.
		final LevelDataXml level = (LevelDataXml)data;
		level.writeXml(serializer);
	}
	
	public final LevelDataXml createLevelXml(boolean headerOnly) throws IOException, XmlPullParserException
	{
		return newLevelForRead(headerOnly);
	}
	
	public final LevelDataXml buildLevel(ObjectArray auxiliaryData, ObjectArray visuals, PropertySet props)
	{
		LevelDataXml level = newLevel(auxiliaryData, visuals, props);
		// Levels built from data are prepared here, matching the read path in parseXml.
		level.prepareLevel();
		return level;
	}
	
	protected abstract LevelDataXml newLevel(ObjectArray auxiliaryData, ObjectArray visuals, PropertySet props);
	protected abstract LevelDataXml newLevelForRead(boolean headerOnly) throws IOException, XmlPullParserException;
	
}
