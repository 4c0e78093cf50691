/*
 * Holds one level's data as an XML element: level-wide attributes kept as strings in a
 * PropertySet, an optional list of auxiliary objects, and a list of top-level SceneEntity objects.
 * writeXml emits a root tag carrying the version, subclass options and every property as
 * attributes, then writes the two lists. readXml walks the same root through readElements, which
 * calls back into readNamedElement and readElement for the root and for each "sentity" child. The
 * sub type, score grades and types accessors store their values as comma-joined text, mapping
 * names through the game's node cache. After a read or a build, prepareLevel runs so that the
 * abstract createShapeList can fill "types".
 */
package com.nornetor.map.hooks;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.game.LevelGame;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.grid.TextLookup;
import com.nornetor.d.grid.TripleSet;
import com.nornetor.d.listeners.Disposable;
import com.nornetor.d.log.Logger;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.scene.entity.EntityVisitor;
import com.nornetor.scene.entity.SceneEntity;
import com.nornetor.d.text.StringUtils;
import com.nornetor.xmldata.XmlElement;
import com.nornetor.xmldata.util.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class LevelDataXml extends XmlElement implements Disposable {

	private final LevelGame _game;
	protected final LevelGame getGame() { return _game; }
	/**
	 * The node cache doubles as the name/value lookup for sub types and type lists, so every typed
	 * property depends on the game passed in.
	 */
	protected final TextLookup getRuntimeConfig() { return _game.getNodeCache(); }
	
	/**
	 * When true, readElement reads only the root's options and attributes and leaves both object
	 * lists untouched.
	 */
	private boolean headerOnly;
	private String namespace;
	private final PropertySet properties = new PropertySet(8);
	/**
	 * These are the names copyPropertiesTo excludes; setPropertyNames appends to this array, so
	 * subclasses add their own attribute names.
	 */
	private String[] propertyNames = {"version", "gameWorldSubType", "scoreGrades", "types"};

	private ObjectArray auxiliaryObjects;
	private ObjectArray entities;
	
	public LevelDataXml(LevelGame g, boolean pullHeaderOnly)
	{
		_game = g;
		headerOnly = pullHeaderOnly;
	}
	
	/**
	 * Builds a level from existing data rather than from XML; props are copied as strings, and the
	 * visuals array is kept as the entity list.
	 */
	public LevelDataXml(LevelGame g, ObjectArray auxiliaryObjects, ObjectArray visuals, PropertySet props)
	{
		this(g, false);
		if (props != null) {
			properties.setAllAsStrings(props);
		}
		setAuxiliaryObjects(auxiliaryObjects);
		entities = visuals;
	}
	
	protected final String getNamespace() { return namespace; }

	public final void setSubType(int subType)
	{
		// Stores the name the lookup gives for subType under code 2001, so the attribute holds
		// text rather than the number.
		getProperties().setString("gameWorldSubType", getRuntimeConfig().getName(2001, subType));
	}
	
	public final int getSubType()
	{
		String subType = getProperties().getString("gameWorldSubType");
		// A level with no stored sub type reports 0.
		if (subType == null) {
			return 0;
		}
		return getRuntimeConfig().getValue(2001, getProperties().getStringOr("gameWorldSubType", subType));
	}
	
	public final void setScoreGrades(int [] grades)
	{
		// For example, {3, 2, 1} is stored as "3,2,1"; toStringElement is the per-element hook a
		// subclass can override.
		String values = StringUtils.join(toStringArray(grades), ',');
		getProperties().setString("scoreGrades", values);
	}
	
	public final int[] getScoreGrades()
	{
		final String values = getProperties().getString("scoreGrades");
		
		if (values != null) {
			// Returns null when the attribute is absent or the split yields null; with the base
			// parseInt, a non-numeric part makes Integer.parseInt throw NumberFormatException.
			String [] stuff = StringUtils.split(values, ',', true);
			if (stuff != null) {
				return toIntArray(stuff);
			}
		}
		
		return null;
	}
	
	protected final String [] toStringArray(int [] values)
	{
		String [] result = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = toStringElement(values, i);
		}
		return result;
	}
	
	protected String toStringElement(int []values, int index)
	{
		return Integer.toString(values[index]);
	}
	
	protected final int[] toIntArray(String [] values)
	{
		int [] result = new int[values.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = parseInt(values[i]);
		}
		return result;
	}
	
	protected int parseInt(String value)
	{
		return Integer.parseInt(value);
	}
	
	public final void setTypes(PairSet types)
	{
		writeList("types", types);
	}
	
	public final PairSet getTypes()
	{
		// Reads into the shared static scratch set and returns a trimmed copy, or null when no
		// pairs were parsed.
		return readListOrNull("types", scratchList);
	}

	protected void setAuxiliaryObjects(ObjectArray auxList)
	{
		this.auxiliaryObjects = auxList;
	}
	
	protected final ObjectArray getEntities()
	{
		return entities;
	}
	
	public final void setProperty(String name, String value)
	{
		properties.set(name, value);
	}
	
	public final String getProperty(String name)
	{
		return properties.getString(name);
	}

	protected final PropertySet getProperties()
	{
		return properties;
	}
	
	public final void copyPropertiesTo(PropertySet to)
	{
		// Copies every property except the names in propertyNames, such as version and the typed
		// attributes.
		to.setAllExcept(properties, propertyNames);
	}
	
	protected void setPropertyNames(String [] propNames)
	{
		propertyNames = StringUtils.concat(propertyNames, propNames);
	}
	
	protected void readProperties(XmlPullParser xpp, String [] propNames)
	{
		// Fills the property table directly, so read attributes sit beside values set through
		// setProperty.
		XmlUtil.readAttributes(xpp, properties.getTable(), propNames);
	}
	
	protected void writeProperties(XmlSerializer xml) throws IOException, IllegalArgumentException, IllegalStateException
	{
		XmlUtil.writeAttributes(xml, namespace, properties.getTable());
	}
	
	protected void writeList(String attributeName, PairSet data)
	{
		// A null or empty set leaves any earlier value of the attribute in place rather than
		// clearing it.
		if ((data != null) && (data.getCount() > 0)) {
			setProperty(attributeName, data.toText(',', getRuntimeConfig()));
		}
	}
	
	protected PairSet readList(String attributeName, PairSet to)
	{
		String value = getProperty(attributeName);
		// An absent attribute leaves the target set as it was, which is why readListOrNull clears
		// it first.
		if (value != null) {
			to.parseInto(value, ',', getRuntimeConfig());	
		}
		return to;
	}
	
	/**
	 * One buffer is shared by every instance, so callers must not keep it; readListOrNull
	 * therefore returns a copy.
	 */
	protected final static PairSet scratchList = new PairSet(32, 64);
	
	protected final PairSet readListOrNull(String attributeName, PairSet scratch)
	{
		scratch.clear();
		readList(attributeName, scratch);
		if (scratch.getSize() == 0) {
			return null;
		}
		PairSet result = (PairSet)scratch.copy();
		result.trimToSize();
		return result;
	}
	
	@Override
	public final void writeXml(XmlSerializer xml) throws IOException,  IllegalArgumentException,  IllegalStateException
	{
		final String xmlNs = getNamespace();
		final String tagName = getRootTagName();
		// XmlSerializer accepts attributes only before any child content, so the version, options
		// and properties must all be written before either list.
		xml.startTag(xmlNs, tagName);
		xml.attribute(xmlNs, "version", getVersion());
		writeOptions(xml, xmlNs);
		writeProperties(xml);
		
		final ObjectArray auxList = auxiliaryObjects;
		if (auxList != null) {
			writeList(xml, auxList);
		}
		
		final ObjectArray entities = this.entities;
		if (entities != null) {
			writeList(xml, entities);
		}
		xml.endTag(xmlNs, tagName);
	}
	
	public void readXml(XmlPullParser xpp, String tagName) throws IOException, XmlPullParserException
	{
		// The parser must already sit on the root start tag; anything else is reported through
		// Logger.throwIllegalState.
		if ((xpp.getEventType() != XmlPullParser.START_TAG) || !xpp.getName().equals(tagName)) {
			Logger.throwIllegalState("LevelDataXml", "<init>", "Parsing must start from the the " + tagName + " start tag!");
		}
		
		// The mode value passed to readElements differs between header-only and full reads.
		readElements(xpp, this, tagName, ((headerOnly) ? 2 : 0), null);
	}
	
	@Override
	protected Object readNamedElement(XmlPullParser xpp, String tag, Object param) throws IOException, XmlPullParserException
	{
		return readElement(xpp, tag, param);
	}
	
	protected Object readElement(XmlPullParser xpp, String tag, Object param) throws IOException, XmlPullParserException
	{
		final String rootTagName = getRootTagName();
		SceneEntity result = null;
		
		if (tag.equals(rootTagName)) {
			readOptions(xpp, headerOnly);
			readProperties(xpp, null);

			if (!headerOnly) {
				// Steps past the root start tag so that readEntities and readObjectArray begin at
				// its first child.
				xpp.next();
				ObjectArray auxiliaryList = new ObjectArray(16);
				readEntities(xpp, auxiliaryList);
				// The base readEntities reads nothing, so without a subclass override the
				// auxiliary list ends up null.
				setAuxiliaryObjects((auxiliaryList.getSize() == 0) ? null : auxiliaryList);
				// Replaces any entity list from the constructor, so a full read always yields a
				// fresh list, possibly empty.
				entities = new ObjectArray(8);
				
				if (!isEntitiesDone(xpp)) {
					// Each "sentity" child comes back through readNamedElement into the "sentity"
					// branch below, which builds the SceneEntity.
					Object [] entityList = readObjectArray(xpp, this, "sentity");
					if (entityList != null) {
						for (int i = 0; i < entityList.length; i++) {
							SceneEntity ent = (SceneEntity)entityList[i];
							entities.add(ent);
						}
					}
				}
			}
		} else if (tag.equals("sentity")) {
			result = new SceneEntity(xpp, getRuntimeConfig());
		}
		return result;
	}
	
	public final SceneEntity getEntity(String name)
	{
		// Searches only the top-level list, in order, and returns the first identifier match;
		// children are not searched, and a level without entities returns null.
		if (entities == null) {
			return null;
		}
		// Groups go by their identifier (stringID, "Physics" and so on): a SceneEntity's name is
		// its shape id.
		for (int i = 0; i < entities.getSize(); i++) {
			SceneEntity entity = (SceneEntity)entities.elementAt(i);
			if (name.equals(entity.getIdentifier())) {
				return entity;
			}
		}
		return null;
	}
	
	protected boolean readEntity(XmlPullParser xpp, String tag, String parent) throws IOException, XmlPullParserException
	{
		// Appends to the entity list, so it needs the list created by a full read or by the
		// constructor; returns false when the element yields no object.
		Object ent = readElement(xpp, this, tag);
		if (ent != null) {
			entities.add(ent);
			return true;
		}
		return false;
	}
	
	protected void readEntities(XmlPullParser xpp, ObjectArray result) throws IOException, XmlPullParserException
	{
	}
	
	protected void readOptions(XmlPullParser xpp, boolean headerOnly) throws IOException, XmlPullParserException
	{
	}
	
	protected void writeOptions(XmlSerializer xml, String xmlNs) throws IOException, IllegalArgumentException, IllegalStateException
	{
	}
	
	/**
	 * A subclass returns true to skip reading "sentity" children after readEntities.
	 */
	protected boolean isEntitiesDone(XmlPullParser xpp) throws IOException, XmlPullParserException
	{
		return false;
	}
	
	protected String getRootTagName()
	{
		return "level";
	}
	
	protected String getVersion()
	{
		return "1.0";
	}
	
	protected void onLoad()
	{
	}
	
	protected abstract PairSet createShapeList();
	
	protected void prepareLevel()
	{
		onLoad();
		// A null or empty shape list leaves "types" unchanged, since writeList stores only
		// non-empty sets.
		setTypes(createShapeList());
	}
	
	protected void collectEntity(SceneEntity ent, TextLookup configData, PairSet result)
	{
		EntityVisitor.visitJoint(ent, result);
	}

	protected PairSet collectEntities(ObjectArray entities, TextLookup configData, PairSet result)
	{
		int count = entities.getSize();
		for (int i = 0; i < count; i++) {
			collectEntity((SceneEntity)entities.elementAt(i), configData, result);
		}
		return result;
	}
	
	protected final PairSet collectAllEntities(ObjectArray entities, TextLookup configData)
	{
		// Reserves eight slots per entity; for example, 5 entities give a set of capacity 40.
		int capacity = entities.getSize() * 8;
		return collectEntities(entities, configData, new PairSet(capacity, capacity));
	}
	
	
	@Override
	public void dispose()
	{
		
	}
	
	protected final static TripleSet scratchPairs = new TripleSet(32, 64);
}
