/*
 * Extends level data with shape store lists. For each of two registries, a 2D shape factory and a
 * 3D group factory, it keeps a list of store names and a parallel list of file names. Both pairs
 * are read from and written as root attributes through the readOptions and writeOptions hooks.
 * When a list is absent after loading, prepareLevel derives it from the entities and the level's
 * types, and the registry's collectNames produces the final names and file names. Registries are
 * matched by identity, so any other registry is ignored by the setters and gets null from the
 * getters.
 */
package com.nornetor.map.hooks;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.game.LevelGame;
import com.nornetor.d.game.LevelObject;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.scene.entity.EntityVisitor;
import com.nornetor.scene.entity.SceneEntity;
import com.nornetor.d.shape.ShapeList;
import com.nornetor.d.shape.ShapeNames;
import com.nornetor.d.shape.ShapeNode;
import com.nornetor.d.shape.ShapeParam;
import com.nornetor.d.shape.ShapeRegistry;
import com.nornetor.d.shape.action.DrawShapeFactory;
import com.nornetor.d.shape.group.ShapeGroupFactory;
import com.nornetor.d.text.StringUtils;
import com.nornetor.xmldata.util.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class ShapeStoreLevel extends LevelDataXml {
	
	private final DrawShapeFactory storeType2D;
	private final ShapeGroupFactory storeType3D;
	
	private ObjectArray shapeStoreNames;
	private ObjectArray shapeStoreImageFileNames;
	
	private ObjectArray shapeStore3DNames;
	private ObjectArray shapeStoreDataFileNames3D;
	
	/**
	 * These names are passed to setPropertyNames so that copyPropertiesTo leaves out the store
	 * attributes.
	 */
	private String [] attributeNames = {
			"shapeStores", 
			"shapeStoreImageFileNames", 
			"shapeStores3D", 
			"shapeStoreDataFileNames3D"
		};
	public ShapeStoreLevel(LevelGame g, final DrawShapeFactory storeType2D, final ShapeGroupFactory storeType3D, ObjectArray auxList, ObjectArray entities, PropertySet props) {
		super(g, auxList, entities, props);
		
		this.storeType2D = storeType2D;
		this.storeType3D = storeType3D;
		// Runs after the base constructor has copied props, so only the exclusion list changes
		// here.
		setPropertyNames(attributeNames); 
	}

	public ShapeStoreLevel(LevelGame g, final DrawShapeFactory storeType2D, final ShapeGroupFactory storeType3D, boolean pullHeaderOnly) {
		super(g, pullHeaderOnly);
		
		this.storeType2D = storeType2D;
		this.storeType3D = storeType3D;
		setPropertyNames(attributeNames);
	}
	
	public final DrawShapeFactory getStoreType2D()
	{
		return storeType2D;
	}

	public final ShapeGroupFactory getStoreType3D()
	{
		return storeType3D;
	}
	
	protected void setStoreNames(ShapeRegistry registry, ObjectArray storeNames)
	{
		// The comparison is by identity: if one object were given for both kinds, the 2D branch
		// always wins.
		if (registry == getStoreType2D()) {
			shapeStoreNames = storeNames;
		} else if (registry == getStoreType3D()) {
			shapeStore3DNames = storeNames;
		}
	}
	
	public final ObjectArray getStoreNames(ShapeRegistry registry)
	{
		if (registry == getStoreType2D()) {
			return shapeStoreNames;
		} else if (registry == getStoreType3D()) {
			return shapeStore3DNames;
		}
		return null;
	}

	protected void setImageNames(ShapeRegistry registry, ObjectArray imageNames)
	{
		if (registry == getStoreType2D()) {
			shapeStoreImageFileNames = imageNames;
		} else if (registry == getStoreType3D()) {
			shapeStoreDataFileNames3D = imageNames;
		}
	}
	
	public final ObjectArray getImageNames(ShapeRegistry registry)
	{
		if (registry == getStoreType2D()) {
			return shapeStoreImageFileNames;
		} else if (registry == getStoreType3D()) {
			return shapeStoreDataFileNames3D;
		}
		return null;
	}

	@Override
	protected Object readNamedElement(XmlPullParser xpp, String tag, Object param) throws IOException, XmlPullParserException
	{
		return readElement(xpp, tag, param);
	}
	
	@Override
	protected void readOptions(XmlPullParser xpp, boolean headerOnly) throws IOException, XmlPullParserException
	{
		super.readOptions(xpp, headerOnly);
		
		readStoreNames(xpp, headerOnly, getStoreType2D(), "shapeStores", "shapeStoreImageFileNames");
		readStoreNames(xpp, headerOnly, getStoreType3D(), "shapeStores3D", "shapeStoreDataFileNames3D");
	}
	
	private void readStoreNames(XmlPullParser xpp, boolean headerOnly, ShapeRegistry store, String nameAtt, String fileNamesAtt) throws IOException, XmlPullParserException
	{
		// A null registry skips both attributes; a missing attribute leaves its list null, so
		// initShapeStores builds it later.
		if (store != null) {
			String stores = XmlUtil.getAttribute(xpp, nameAtt);
			String files = XmlUtil.getAttribute(xpp, fileNamesAtt);
			if (stores != null) {
				setStoreNames(store, StringUtils.splitToList(stores, ',', true));
			}
			if (files != null) {
				setImageNames(store, StringUtils.splitToList(files, ',', true));
			}
		}
	}
	
	@Override
	protected void writeOptions(XmlSerializer xml, String xmlNs) throws IOException, IllegalArgumentException, IllegalStateException
	{
		super.writeOptions(xml, xmlNs);
		
		writeStoreNames(xml,  xmlNs, getStoreType2D(),  "shapeStores", "shapeStoreImageFileNames");
		writeStoreNames(xml,  xmlNs, getStoreType3D(),  "shapeStores3D", "shapeStoreDataFileNames3D");
	}
	
	private void writeStoreNames(XmlSerializer xml, String xmlNs, ShapeRegistry store, String nameAtt, String fileNamesAtt) throws IOException, IllegalArgumentException, IllegalStateException
	{
		if (store != null) {
			ObjectArray names = getStoreNames(store);
			ObjectArray files = getImageNames(store);
			// Null or empty lists write no attribute; a list ["a", "b"] is written as "a,b".
			if (names != null && names.getSize() > 0) {
				xml.attribute(xmlNs, nameAtt, StringUtils.join(names, ','));
			}
			if (files != null && files.getSize() > 0) {
				xml.attribute(xmlNs, fileNamesAtt, StringUtils.join(files, ','));
			}			
		}
	}

	protected void onEntitiesLoaded()
	{		
	}
	
	@Override
	protected void prepareLevel()
	{
		// The base step fills "types" first, and buildShapeStoreList reads it.
		super.prepareLevel();
		ensureShapeStores();
		ObjectArray entities = getEntities();
		// A header-only read leaves entities null, so the store lists are not built and
		// onEntitiesLoaded is not called.
		if (entities != null) {
			onEntitiesLoaded();
		}
	}

	protected void ensureShapeStores()
	{
		ObjectArray entities = getEntities();		
		if (entities != null) {
			initShapeStores(getStoreType2D(), entities);
			initShapeStores(getStoreType3D(), entities);
		}
	}
	
	protected void initShapeStores(ShapeRegistry type, ObjectArray entities)
	{
		if (type != null) {
			ObjectArray storeNames = getStoreNames(type);
			// Lists read from XML are kept as they are; only missing ones are derived.
			if (storeNames == null) {
				storeNames = buildShapeStoreList(entities, type);
				ObjectArray storeNames2 = new ObjectArray(8, 16);
				ObjectArray imageNames = new ObjectArray(8, 16);
				// The derived candidate names are only input: collectNames fills the new name and
				// file lists that replace them.
				type.collectNames(storeNames, storeNames2, imageNames);
				setStoreNames(type, storeNames2);
				setImageNames(type, imageNames);
			}			
		}
	}
	
	public void addShapeStore(final String shapeGroupName, final String customSuffix)
	{
		// Works only on the 2D registry and needs its store and file lists to exist already,
		// either from XML or from ensureShapeStores.
		ShapeRegistry storeType = getStoreType2D();
		ShapeParam shapeGroup = storeType.findParam(shapeGroupName);
		ObjectArray storeNames = getStoreNames(storeType);
		ObjectArray imageNames = getImageNames(storeType);
		
		// Adds to both lists together so they stay parallel, and a name already present adds
		// nothing. For "trees" with suffix "night", the file name is the group's label followed by
		// "_night".
		if (!storeNames.containsFromEnd(shapeGroupName)) {
			storeNames.add(shapeGroupName);
			String imageName = shapeGroup.getLabel();
			if (customSuffix != null) {
				imageName = imageName + "_" + customSuffix;
			}
			imageNames.add(imageName);
		}
	}

	protected ObjectArray buildShapeStoreList(ObjectArray entities, ShapeRegistry type)
	{
		int count = entities.getSize();
		// Holds names as Strings; they are cast back below.
		ObjectArray entityList = new ObjectArray(64);

		// determine which ones we actually need to load
		int index = 0;
		for (index = 0; index < count; index++) {
			SceneEntity entity = (SceneEntity)entities.elementAt(index);
			// Names gathered from the scene come first, with no duplicate check here.
			EntityVisitor.visitAll(entity, entityList);
		}
		
		// make sure we collect any additional ones that are not being used in the scene.
		LevelGame game = getGame();
		// Needs getTypes to be non-null, which holds once prepareLevel has stored a non-empty type
		// set.
		PairSet types = getTypes();
		int typeCount = types.getCount();
		for (index = 0; index < typeCount; index++) {
			final LevelObject obj = game.getLevelObject(types.firstOf(index), types.secondOf(index));
			if (obj != null) {
				ShapeList props = obj.getProps();
				if (props != null) {
					int shapeCount = props.size();
					for (int j = 0; j < shapeCount; j++) {
						String shapeName = props.getShapeAt(j).getName();
						// Type shapes already named are skipped, so each is added once.
						if (!entityList.contains(shapeName)) {
							entityList.add(shapeName);
						}
					}
				}
			}
		}
		
		final int entityCount2 = entityList.getSize();
		for (index = 0; index < entityCount2; index++) {
			ShapeNode node = type.findNode((String)entityList.elementAt(index));
			if (node != null) {
				// Names the registry knows are replaced in place by their node's name; unknown
				// names stay as they are.
				entityList.set(node.getName(), index);
			}
		}
		
		return entityList;
	}
	
	protected ShapeNode findShapeStore(SceneEntity ent, ShapeRegistry reg)
	{
		return reg.findNode(ent.getName());
	}
	
	protected void removeUnusedStores(ObjectArray entities, ShapeRegistry type)
	{
		// Walks backwards so that take(index) never shifts an entity not yet visited; kept
		// entities have their children pruned recursively.
		for (int index = entities.getSize() - 1; index >= 0; index--) {
			final SceneEntity entity = (SceneEntity)entities.elementAt(index);
			if (isUnusedStore(entity, type)) {
				entities.take(index);
			} else {
				removeUnusedChildren(entity, type);
			}
		}
	}
	
	protected void removeUnusedChildren(SceneEntity parent, ShapeRegistry type)
	{
		// Uses the same backward walk for children, so removeChild(index) leaves unvisited indices
		// intact.
		for (int index = parent.getChildCount() - 1; index >= 0; index--) {
			final SceneEntity entity = parent.getChild(index);
			if (isUnusedStore(entity, type)) {
				parent.removeChild(index);
			} else {
				removeUnusedChildren(entity, type);
			}
		}		
	}
	
	protected final boolean isUnusedStore(SceneEntity ent, ShapeRegistry reg)
	{
		// Entities without a name are always kept.
		if (ent.getName() == null) {
			return false;
		}
		ShapeNode node = findShapeStore(ent, reg);
		if (node != null) {
			// A match is not only a test: the entity's shape id is rewritten to the node's name.
			ent.setShapeId(node.getName());
			return false;
		}
		return true;
	}
	
	/**
	 * FLIPX is stripped before resolving and added back after the suffix, so it always ends the
	 * name. Names still containing '_' once FLIPX is stripped skip resolving and suffixing.
	 */
	protected String resolveFileName(String modelName, String suffix, ShapeRegistry type)
	{
		final boolean isFlipped = ShapeNames.hasSuffix(modelName, "FLIPX");
		
		if (isFlipped) {
			modelName = ShapeNames.removeSuffix(modelName, "FLIPX");
		}
		
		if (modelName.indexOf('_') == -1) {

			String resolved = type.resolveName(modelName);
			// When the registry resolves nothing, the name stays as given.
			if (resolved != null) {
				modelName = resolved;
			}

			if (suffix != null) {
				modelName = ShapeNames.ensureSuffix(modelName, suffix);
			}
		}
		if (isFlipped) {
			modelName = ShapeNames.ensureSuffix(modelName, "FLIPX");			
		}
		return modelName;
	}
}
