/*
 * A StepValue level that exports scene nodes as entity data and rebuilds nodes from it. onEnter
 * applies the attributes, builds a level description from the shapes under each reward-list node
 * plus any that prepareShapes adds, and stores it under this kind's level name. loadFrom reads
 * order, thresholds, attributes, highlight pairs and image name lists from such a description.
 * applyAll recreates scene nodes under each reward-list node from the entity group stored under
 * that node's name. Subclasses hook in through prepareShapes, configureEntity and createHandler.
 */
package com.nornetor.d.game;

import com.nornetor.map.hooks.LevelDataXml;
import com.nornetor.map.hooks.ShapeStoreLevel;
import com.nornetor.d.grid.CellIndex;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.grid.TextLookup;
import com.nornetor.d.grid.ValueTable;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.q.scene2.Controller2;
import com.nornetor.d.q.stack.Paints;
import com.nornetor.d.scene.NodeUtils;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.scene.entity.SceneEntity;
import com.nornetor.scene.entity.Transform;
import com.nornetor.d.shape.NameProvider;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.arrays.ObjectArray;

public abstract class ShapeGroup extends StepValue {
	/**
	 * Extra cell pairs added to the highlights, set from the description's types in loadFrom.
	 */
	private PairSet extra;
	private String[] tags;
	private String[] labels;

	public ShapeGroup(int pager, ElementCounter counter) {
		super(pager, counter);
	}

	public ShapeGroup(ShapeGroup other) {
		super(other);
		this.extra = other.extra;
		this.tags = other.tags;
	}

	protected void setExtra(PairSet extra) {
		this.extra = extra;
	}

	@Override
	public void collectHighlights(PairSet stillLit, CellIndex selectedCell,
			LevelHandler shape) {
		super.collectHighlights(stillLit, selectedCell, shape);
		PairSet extra = this.extra;
		if (extra != null) {
			// Adds the extra pairs after the base highlights, skipping any already present.
			stillLit.addAllUnique(extra);
		}
	}

	protected LevelDataXml createBuilder(GameSession session) {
		LevelGame game = (LevelGame) session.getStage();
		TextLookup valueTable = game.getNodeCache();
		ObjectArray queries = buildRewardList(session);
		ObjectArray groups;
		// A null reward list gives a null group list rather than an empty one.
		if (queries != null) {
			int length = queries.getSize();
			groups = new ObjectArray(length);
			for (int i = 0; i < length; i++) {
				SceneNode query = (SceneNode) queries.elementAt(i);
				// Nodes with no children are skipped, and so are those whose children produce no
				// entity.
				if (query.getChildCount() > 0) {
					SceneEntity[] children = collectShapes(game,
							query.getChildList());
					if (children != null) {
						int queryX = query.getX();
						int queryY = query.getY();
						// The group entity sits at the node's position under its name, with no
						// transform or bounds.
						SceneEntity group = new SceneEntity(valueTable, queryX,
								queryY, query.getName(), null, null);
						group.addChildren(children);
						groups.add(group);
					}
				}
			}
		} else {
			groups = null;
		}
		ObjectArray entities = new ObjectArray(16);
		prepareShapes(game, entities);
		// An empty entity list is passed as null.
		LevelDataXml view = game.getLevelView(entities.getSize() == 0 ? null
				: entities, groups, new PropertySet(getAttributes()));
		view.setSubType(getOrder());
		view.setScoreGrades(getThresholds());
		return view;
	}

	protected void prepareShapes(LevelGame game, ObjectArray entities) {
	}

	protected SceneEntity[] collectShapes(LevelGame game, ObjectArray children) {
		TextLookup valueTable = game.getNodeCache();
		int length = children.getSize();
		ObjectArray entities = new ObjectArray(length);
		for (int i = 0; i < length; i++) {
			SceneNode shape = (SceneNode) children.elementAt(i);
			if (shape == null) {
				continue;
			}
			int x = shape.getX();
			int y = shape.getY();
			SceneEntity entity;
			// Only nodes whose cache is invalid are exported; the others are left out.
			if (shape.isCacheInvalid()) {
				// Works on a copy() of the node's transform, converted into the entity Transform
				// type.
				com.nornetor.d.q.stack.Transform source = (com.nornetor.d.q.stack.Transform) shape.getTransform().copy();
				Transform xform = Transform.read(source);
				// Bounds are exported only when flag 16384 of word 2 is set.
				BoundingBox bounds = shape.hasFlagWord(2, 16384) ? shape
						.getBounds() : null;
				String name = null;
				if (shape instanceof NameProvider) {
					name = ((NameProvider) shape).getName();
				}
				entity = new SceneEntity(valueTable, x, y,
						shape.getName(), xform, bounds);
				if (name != null) {
					// Only a NameProvider node gets a shapeID attribute.
					entity.setAttribute("shapeID", name);
				}
				// Flag 65536 carries editability; createShape sets it back from isEditable.
				entity.setEditable(shape.hasFlag(65536));
				Controller2 handler = shape.getFilter();
				if (handler != null) {
					configureEntity(game, entity, handler);
				}
				// The scene node writes its own properties into the entity it was just exported as.
				shape.writeProperties(entity);
			} else {
				entity = null;
			}
			if (entity != null) {
				entities.add(entity);
			}
		}
		int count = entities.getSize();
		// Returns null rather than an empty array, so createBuilder then skips the group.
		if (count == 0) {
			return null;
		}
		SceneEntity[] result = new SceneEntity[count];
		entities.copyInto(result);
		return result;
	}

	protected void configureEntity(LevelGame game, SceneEntity entity,
			Controller2 controller) {
	}

	@Override
	public void onEnter(GameSession session) {
		applyAttributes(getAttributes(), session);
		LevelGame root = (LevelGame) session.getStage();
		LevelDataXml shapes = createBuilder(session);
		int id = getKind();
		// The description is stored under the level name that getLevelName gives for this kind.
		String levelName = root.getLevelName(id, true);
		root.storeLevel(levelName, shapes);
	}

	protected void applyNamed(LevelDataXml shapes, GameSession session,
			String name) {
		SceneEntity shapeGroup = shapes.getEntity(name);
		if (shapeGroup != null) {
			int shapeCount = shapeGroup.getChildCount();
			if (shapeCount > 0) {
				// Looks up the scene node with the group's name and attaches one new node for each
				// stored child.
				SceneNode plant = NodeUtils.findByName(session, name);
				for (int i = 0; i < shapeCount; i++) {
					SceneEntity shape = shapeGroup.getChild(i);
					attachShape(session, plant, shape);
				}
			}
		}
	}

	protected void attachShape(GameSession session, SceneNode plant,
			SceneEntity shape) {
		SceneNode plantFlower = createShape(session, plant, shape);
		session.attach(plant, plantFlower);
	}

	protected SceneNode createShape(GameSession session, SceneNode plant,
			SceneEntity shape) {
		LevelGame root = (LevelGame) session.getStage();
		ValueTable valueTable = root.getNodeCache();
		// The type index and its subtype value both come from the stage's node cache.
		int typeIndex = valueTable.indexOf(shape.type);
		int subType = valueTable.getValue(typeIndex, shape.subType);
		Transform xform = shape.getTransform();
		com.nornetor.d.q.stack.Transform paint = null;
		// A paint of the scene's default transform kind is made only when the entity has a
		// transform; otherwise the handler gets a null paint.
		if (xform != null) {
			paint = Paints.fromIndex(root.getDefaultCode());
			// A scale of 1 writes the transform unchanged.
			applyScale(paint, xform, 1);
		}
		EntityDef entity = createHandler(session, plant, shape, paint);
		if (entity != null) {
			entity.setLayer(shape);
		}
		// The sprite is created from the type index and subtype with the handler, which may be
		// null.
		SceneNode flower = root.createSprite(typeIndex, subType, entity);
		if (shape.stringId != null) {
			flower.setLabel(shape.stringId);
		}
		flower.setFlag(65536, shape.isEditable());
		return flower;
	}

	protected EntityDef createHandler(GameSession session, SceneNode plant,
			SceneEntity shape, com.nornetor.d.q.stack.Transform paint) {
		BoundingBox bounds = shape.getBoundingBox();
		EntityDef e = new EntityDef(paint, bounds);
		return e;
	}

	protected void applyScale(com.nornetor.d.q.stack.Transform paint, Transform xform,
			float opScale) {
		xform.write(paint);
		if (opScale != 1) {
			// Scales only when opScale differs from 1.
			paint.scaleVector(0, opScale, opScale, opScale);
		}
	}

	public void loadFrom(LevelDataXml shapes, LevelGame game) {
		setOrder(shapes.getSubType());
		setThresholds(shapes.getScoreGrades());
		shapes.copyPropertiesTo(getAttributes());
		setExtra(shapes.getTypes());
		// Tags and labels are replaced only for a ShapeStoreLevel; for other descriptions they
		// keep their earlier values.
		if (shapes instanceof ShapeStoreLevel) {
			ShapeStoreLevel s = (ShapeStoreLevel) shapes;
			setTags(s.getImageNames(s.getStoreType2D()));
			setLabels(s.getImageNames(s.getStoreType3D()));
		}
	}

	protected final void setTags(ObjectArray list) {
		tags = toStringArray(list);
	}

	public String[] getTags() {
		return tags;
	}

	protected final void setLabels(ObjectArray list) {
		labels = toStringArray(list);
	}

	public final String[] getLabels() {
		return labels;
	}

	private static String[] toStringArray(ObjectArray list) {
		// Null in gives null out.
		if (list == null) {
			return null;
		}
		String[] array = new String[list.getSize()];
		list.copyInto(array);
		return array;
	}

	public BoundingBox applyAll(GameSession session, LevelDataXml shapes,
			LevelHandler shape) {
		if (shapes != null) {
			ObjectArray plants = buildRewardList(session);
			int length = plants.getSize();
			for (int i = 0; i < length; i++) {
				SceneNode plant = (SceneNode) plants.elementAt(i);
				applyNamed(shapes, session, plant.getName());
			}
		}
		// Returns null in every case.
		return null;
	}
}
