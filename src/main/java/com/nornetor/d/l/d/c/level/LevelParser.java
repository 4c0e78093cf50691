/*
 * Reads and writes "fp_level" XML, adding the "oneMetre" scale option and three entity-group tags,
 * each wrapped in one typed SceneEntity parent. onLoad fills unset shape qualifier properties from
 * the game's qualifier lists. setImageNames makes sure the 2D store's image names include ground,
 * ground surface and sky qualifiers. findShapeStore falls back on the ground defaults when an
 * entity has no store. collectEntity also gathers shapes named by nested entities' "launchTypes".
 * The game must be a SpriteLayerBase, since several methods cast it to one.
 */
package com.nornetor.d.l.d.c.level;

import com.nornetor.actor.TileLayer;
import com.nornetor.arrays.ArrayUtils;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.game.LevelGame;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.grid.TextLookup;
import com.nornetor.d.l.d.actor.SpriteLayerBase;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.shape.ShapeNode;
import com.nornetor.d.shape.ShapeRegistry;
import com.nornetor.d.text.StringUtils;
import com.nornetor.map.hooks.ShapeStoreLevel;
import com.nornetor.scene.entity.EntityVisitor;
import com.nornetor.scene.entity.SceneEntity;
import com.nornetor.xmldata.util.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class LevelParser extends ShapeStoreLevel{
  /**
   * Handed to setPropertyNames by both constructors.
   */
  private String[] defaultQualifiers = { "oneMetre", "groundSurfaceShapeQualifierDefault" };
  /**
   * Replaced by each constructor, then by the "oneMetre" attribute whenever options are read, and
   * written back under that attribute.
   */
  private float metreScale = 1f;
  /**
   * Scratch list reused by every collectEntity call and emptied at its end, so it holds nothing
   * between calls.
   */
  private final ObjectArray entityList = new ObjectArray(2, 4);
  private final int flags;


  public LevelParser(LevelGame game, TileLayer level, float metreScale, int flags, ObjectArray entities, ObjectArray shapes, PropertySet p) {
    super(game, level, null, entities, shapes, p);
    this.metreScale = metreScale;
    this.flags = flags;
    setPropertyNames(defaultQualifiers);
  }

  public LevelParser(LevelGame game, TileLayer level, boolean createShapeList, float metreScale, int flags) throws IOException, XmlPullParserException {
    super(game, level, null, createShapeList);
    this.metreScale = metreScale;
    this.flags = flags;
    setPropertyNames(defaultQualifiers);
  }

  /**
   * Handles the three entity-group tags itself and passes every other tag to the superclass. An
   * empty read gives null instead of a parent entity.
   */
  @Override
  protected Object readElement(XmlPullParser parser, String tag, Object container) throws IOException, XmlPullParserException {
    Object result;

    if (tag.equals("physics_entities") || tag.equals("decor_back_entities") || tag.equals("decor_front_entities")) {
      // Moves the parser past the group's start tag before its "sentity" children are read.
      parser.next();

      Object[] dataList = readObjectArray(parser, this, "sentity");

      if (dataList == null) {
        result = null;
      } else {
        // Copied into a SceneEntity[] so the result can be cast for addChildren.
        SceneEntity[] list = (SceneEntity[]) ArrayUtils.copy(dataList, new SceneEntity[dataList.length]);
        // The parent gets -1 for both coordinates and a type from entityTypeFor, e.g.
        // "decor_back_entities" gives "DecorBack".
        SceneEntity item = new SceneEntity(getRuntimeConfig(), -1, -1, entityTypeFor(tag), null, null);

        item.addChildren(list);

        result = item;
      }
    } else {
      result = super.readElement(parser, tag, container);
    }

    return result;
  }

  /**
   * Lets the superclass read its options first, then reads "oneMetre", keeping the current scale
   * when the attribute is absent.
   */
  @Override
  protected void readOptions(XmlPullParser parser, boolean isSantaTown) throws IOException, XmlPullParserException {
    super.readOptions(parser, isSantaTown);

    metreScale = XmlUtil.getFloatAttribute(parser, "oneMetre", metreScale);
  }

  /**
   * Decor groups are read only after a physics group was read, and their own results are ignored.
   * The return value reports only whether the physics group was read.
   */
  @Override
  protected boolean isEntitiesDone(XmlPullParser parser) throws IOException, XmlPullParserException {
    boolean valid;

    if (readEntity(parser, "physics_entities", "Physics")) {
      readEntity(parser, "decor_back_entities", "DecorBack");
      readEntity(parser, "decor_front_entities", "DecorFront");
      valid = true;
    } else {
      valid = false;
    }

    return valid;
  }

  @Override
  protected void writeOptions(XmlSerializer outputSerializer, String ns) throws IOException, IllegalArgumentException, IllegalStateException {
    super.writeOptions(outputSerializer, ns);

    // create attributes
    outputSerializer.attribute(ns, "oneMetre", String.valueOf(metreScale));
  }

  /**
   * Gives the same type names isEntitiesDone uses; any other tag gives null.
   */
  private String entityTypeFor(String tag) {
    String type;

    if (tag.equals("physics_entities")) {
      type = "Physics";
    } else if (tag.equals("decor_back_entities")) {
      type = "DecorBack";
    } else if (tag.equals("decor_front_entities")) {
      type = "DecorFront";
    } else {
      type = null;
    }

    return type;
  }

  /**
   * Only the 2D store's registry gets defaults added; every registry then goes on to the
   * superclass.
   */
  @Override
  protected void setImageNames(ShapeRegistry registry, ObjectArray names) {
    if (registry == getStoreType2D()) {
      SpriteLayerBase base = (SpriteLayerBase) getGame();
      String[] groundShapeQualifiers = base.getGroundShapeQualifiers();
      String[] groundSurfaceShapeQualifiers = base.getGroundSurfaceShapeQualifiers();

      // A qualifier group is counted as present if any entry of names matches any of its
      // qualifiers. Only when none matches is the stored default appended.
      if (StringUtils.indexOfAny(names, groundShapeQualifiers) == -1) {
        names.add(getProperty("groundShapeQualifierDefault"));
      }

      if (StringUtils.indexOfAny(names, groundSurfaceShapeQualifiers) == -1) {
        names.add(getProperty("groundSurfaceShapeQualifierDefault"));
      }

      String[] skyShapeQualifiers = base.getSkyShapeQualifiers();

      if (StringUtils.indexOfAny(names, skyShapeQualifiers) == -1) {
        // Unlike the ground groups, the sky default is the game's first sky qualifier, so that
        // list must not be empty.
        names.add(skyShapeQualifiers[0]);
      }
    }

    super.setImageNames(registry, names);
  }

  /**
   * Each property is set only while it is still null, so values read from the level are kept.
   */
  @Override
  protected void onLoad() {
    super.onLoad();

    SpriteLayerBase base = (SpriteLayerBase) getGame();
    String[] groundShapes = base.getGroundShapeQualifiers();
    String[] groundSurfaceShapes = base.getGroundSurfaceShapeQualifiers();
    String[] hillShapes = base.getHillShapeQualifiers();
    String[] skyForegroundShapeQualifiers = base.getSkyForegroundShapeQualifiers();

    if (getProperty("groundShapeQualifierDefault") == null) {
      setProperty("groundShapeQualifierDefault", groundShapes[0]);
    }

    if (getProperty("groundSurfaceShapeQualifierDefault") == null) {
      // The surface default prefers a qualifier already in the image names. For example, with
      // names [g1, s2] and surface qualifiers [s1, s2], indexOfAny gives 1, so the default becomes
      // "s2", not "s1".
      String defaultSurfaceQualifier = groundSurfaceShapes[0];
      ObjectArray names = getImageNames(getStoreType2D());

      if (names != null) {
        int index = StringUtils.indexOfAny(names, groundSurfaceShapes);

        if (index != -1) {
          defaultSurfaceQualifier = (String) names.elementAt(index);
        }
      }

      setProperty("groundSurfaceShapeQualifierDefault", defaultSurfaceQualifier);
    }

    if (getProperty("hillShapeQualifier") == null) {
      setProperty("hillShapeQualifier", hillShapes[0]);
    }

    if (getProperty("skyForegroundShapeQualifier") == null) {
      // Sky foreground is the only group allowed a null qualifier list; it then stays unset.
      if (skyForegroundShapeQualifiers != null) {
        setProperty("skyForegroundShapeQualifier", skyForegroundShapeQualifiers[0]);
      }
    }
  }

  /**
   * Gives null when there are no entities. Otherwise unused stores are removed from the 2D store
   * before all entities are collected.
   */
  @Override
  protected PairSet createShapeList() {
    PairSet list;
    ObjectArray entities = getEntities();

    if (entities != null) {
      removeUnusedStores(entities, getStoreType2D());

      list = collectAllEntities(entities, getRuntimeConfig());
    } else {
      list = null;
    }

    return list;
  }

  @Override
  protected void onEntitiesLoaded() {
    super.onEntitiesLoaded();
  }

  /**
   * After the superclass has collected the entity, gathers the entity's matches from visitRange
   * into entityList. Each comma-separated "launchTypes" attribute is parsed against ril and added
   * to shapeStoreList without duplicates.
   */
  @Override
  protected void collectEntity(SceneEntity entity, TextLookup ril, PairSet shapeStoreList) {
    super.collectEntity(entity, ril, shapeStoreList);

    ObjectArray contacts = this.entityList;

    EntityVisitor.visitRange(entity, 20020, -2, contacts);

    int count = contacts.getSize();

    if (count > 0) {
      for (int i = 0; i < count; i++) {
        SceneEntity contact = (SceneEntity) contacts.elementAt(i);
        String launchTypeList = contact.getAttribute("launchTypes");

        if (launchTypeList != null) {
          shapeStoreList.addAllUnique(PairSet.parse(launchTypeList, ',', ril));
        }
      }
    }

    // Emptied even when nothing matched, so the next call starts from an empty list.
    contacts.clear();
  }

  /**
   * Only when the superclass finds no store does a fallback name get built. The entity's shape id
   * is then overwritten with it and the lookup runs once more.
   */
  @Override
  protected ShapeNode findShapeStore(SceneEntity entity, ShapeRegistry table) {
    // typeId is read from getX further down.
    ShapeNode store = super.findShapeStore(entity, table);

    if (store == null) {
      int typeId = entity.getX();
      String id = entity.getName();
      String name = null;

      // Bit 1 of flags lets the table's resolved name stand in for the entity name. That name is
      // also used as the fallback when neither ground type applies.
      if ((flags & 1) != 0) {
        if (table.resolveName(id) != null) {
          id = table.resolveName(id);
          name = id;
        }
      }

      // For types 2008 and 2010, a set ground or ground surface qualifier replaces any resolved
      // name with the resolveFileName result. For example, a resolved "rock" on a 2008 entity
      // becomes resolveFileName("rock", groundDefault, table).
      if (typeId == 2008) {
        String shapeQualifier = getProperty("groundShapeQualifierDefault");

        if (shapeQualifier != null) {
          name = resolveFileName(id, shapeQualifier, table);
        }
      } else if (typeId == 2010) {
        String shapeQualifier = getProperty("groundSurfaceShapeQualifierDefault");

        if (shapeQualifier != null) {
          name = resolveFileName(id, shapeQualifier, table);
        }
      }

      if (name != null) {
        entity.setShapeId(name);
        store = super.findShapeStore(entity, table);
      }
    }

    return store;
  }

  /**
   * Matches the root tag AbstractLevel sets.
   */
  @Override
  protected String getRootTagName() {
    return "fp_level";
  }
}
