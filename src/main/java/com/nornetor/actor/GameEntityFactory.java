/*
 * Builds and resolves the entities of a level scene. registerFactories adds ControllerFactory's
 * name tables under numeric codes, and createObject switches on those codes, with index as the
 * variant, to build joints, effects, pickups, targets and chain connectors, falling back to the
 * superclass otherwise. resolveEntry and resolveByCoords turn a SpriteState's block style into a
 * transformed handle and an image layer, wrapped in a crack-textured SpriteFixture when the handle
 * has a cracks property. setContext and getLevel cast the scene and session to BaseBody, and
 * initBlock must run before countCells returns useful counts.
 */
package com.nornetor.actor;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.game.EntityDef;
import com.nornetor.d.game.LevelObject;
import com.nornetor.d.game.MapNode;
import com.nornetor.d.game.ShapeLayerBase;
import com.nornetor.d.game.SpriteNode;
import com.nornetor.d.gfx.LayoutNode;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.ImageFragment;
import com.nornetor.d.n.texture.ImageLayer;
import com.nornetor.d.n.texture.RoundRectNode;
import com.nornetor.d.grid.GridUtil;
import com.nornetor.d.grid.PairSet;
import com.nornetor.d.grid.ValueTable;
import com.nornetor.d.log.Logger;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.d.q.scene.RenderHelper;
import com.nornetor.d.q.scene2.Track;
import com.nornetor.d.q.vecmath.Vector3;
import com.nornetor.d.properties.PropertyAccessor;
import com.nornetor.d.properties.PropertyHelper;
import com.nornetor.d.properties.PropertyReader;
import com.nornetor.d.scene.EntityScene;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.d.ab.control.PolygonNode;
import com.nornetor.d.shape.ShapeList;
import com.nornetor.d.shape.action.DrawOperation;
import com.nornetor.d.shape.action.DrawShapeFactory;
import com.nornetor.d.listeners.Subscriber;

/** Factory for level entities */
public abstract class GameEntityFactory extends ShapeLayerBase
{
  /**
   * Width of the block style's bounds, set by initBlock; it stays 0 until that runs.
   */
  private float baseSize;
  /**
   * Derived in initBlock; countCells divides box areas by it.
   */
  private float cellSize;
  /* scale for projection */
  private float scaleX = 1.0f;
  /**
   * scaleX and scaleY divide the view size in createClip and change only through the two-argument
   * setScale.
   */
  private float scaleY = 1.0f;
  /* per-axis scales of body mass and of path steps; BaseBody reads z */
  private final Vector3 massScale = new Vector3(1.0f, 1.0f, 1.0f);
  private final Vector3 stepScale = new Vector3(1.0f, 1.0f, 1.0f);
  private final BoundingBox2 clipBox = new BoundingBox2();
  /**
   * Shared definition that createAv passes for every avatar it creates.
   */
  private SpriteState defaultState = new SpriteState(null, null);
  private String logTag = "P2DGameEntityFactory";
  
  public GameEntityFactory(GameEngine engine, LayoutNode child)
  {
    super(engine, child);
    setLayout(engine.getFactory());
    // Resets the clip scale to 1, so createClip returns the full view size until the two-argument
    // setScale is called again.
    setScale(1,1);
    addSubscriber(new RefreshHandler());
  }

  @Override
  public void dispose()
  {
    super.dispose();
  }

  @Override
  protected DrawShapeFactory createPrimaryCache()
  {
    // getBlockView casts the primary cache back to TileLayer, so this must keep returning one.
    return new TileLayer(
      getContext(),
      this);
  }

  public final TileLayer getBlockView()
  {
    return (TileLayer)getPrimaryCache();
  }

  @Override
  protected void registerFactories(ValueTable factories)
  {
    super.registerFactories(factories);
    // createObject's cases follow these tables: CHAIN sits at 20003 and ATTACHMENT_FRONT at 20101;
    // constraint and shape names go in through addNames instead.
    factories.addAll(20000, ControllerFactory.jointTypes);
    factories.addAll(20100, ControllerFactory.attachmentTypes);
    factories.addNames(20000, 0, ControllerFactory.constraintTypes);
    factories.addNames(2008, 3, ControllerFactory.shapeTypes);
  }
  
  @Override
  public void setContext(EntityScene q)
  {
    super.setContext(q);
    // The drawing scale is three quarters of the unit width, and q must be a BaseBody.
    setScale(((BaseBody)q).getUnitSize() * 0.75f);
  }

  public final BaseBody getLevel()
  {
    // Casts the session, so it fails unless the session is a BaseBody.
    return (BaseBody)getSession();
  }

  public final TransformState getWorldModel()
  {
    return getLevel().getRenderState();
  }

  public final Vector3 getMassScale()
  {
    return massScale;
  }

  public final Vector3 getStepScale()
  {
    return stepScale;
  }

  /**
   * An image the bank holds, found by name under the given path-match flags (PathUtil.matchesPath;
   * findImage's 10 matches the start of the file name), or null.
   */
  public final Bitmap2 loadImage(String name, int type)
  {
    int index = getRenderState().indexOfName(name, type);
    // An index of -1 from indexOfName means no match and gives null.
    return index == -1 ? null : (Bitmap2)getRenderState().getObjectAt(index);
  }

  public Bitmap2 findImage(String baseName, boolean quiet)
  {
    Bitmap2 found = loadImage(baseName, 10);
    // quiet only skips the assertion; a missing image still returns null.
    if(!quiet)
    {
      Logger.assertWithMessage(logTag,
        "findImageResourceWithFileName",
        "Image not found: " + baseName, found != null);
    }
    return found;
  }
  
  public Bitmap2 findImageByName(String baseName)
  {
    return findImage(baseName, false);
  }
  
  @Override
  protected void addMaterial(MapNode def)
  {
    super.addMaterial(def);
  }

  protected Track applyPosition(Track t, MapNode def)
  {
    t.infiniteFlag = def.posY;
    return t;
  }

  protected void initBlock(DecorStyle block)
  {
    baseSize = block.getStyle().getBounds().getWidth();
    // For a width of 48 and an inverse aspect ratio of 0.5, cellSize is 48 * 48 * 0.5 / 24 = 48.
    cellSize = baseSize * baseSize *
      block.getNode().getSecondaryRegion().getInverseAspectRatio() / 24f;
  }

  public final float getBaseSize()
  {
    return baseSize;
  }

  protected final float getCellSize()
  {
    return cellSize;
  }

  public int countCells(BoundingBox b)
  {
    float cellSize = getCellSize();
    // Rounds up and caps at 24: with cellSize 48, a 12x10 box gives ceil(2.5) = 3 and a 100x30 box
    // gives 63, capped to 24. Before initBlock cellSize is 0, so a nonzero area gives infinity,
    // capped to 24, and a zero area gives NaN, which casts to 0.
    int numCells = (int)Math.ceil(b.getWidth() * b.getHeight() / cellSize);
    if(numCells > 24)
    {
      numCells = 24;
    }
    return numCells;
  }

  protected void setScale(float xScale, float yScale)
  {
    scaleX = xScale;
    scaleY = yScale;
  }

  @Override
  public LevelObject newShape(int col, int row, int kind, int frameIndex, int facing, int frames)
  {
    // Shapes are built as ScaledEntity, the type that createTypedEntity, getEntity and
    // resolveEntry cast level objects to.
    return new ScaledEntity(col, row, kind, frameIndex, facing, frames);
  }

  protected final ScaledEntity createTypedEntity(int col, int row, int kind, int frame, int facing,
      String lookupName, String customName)
  {
    // createNamedEntity and createDefaultEntity both end in this call with lookup name STANDARD,
    // the default one with a null custom name; the last argument to addNamedShape is null on every
    // path here.
    return (ScaledEntity)addNamedShape(col, row, kind, frame, facing, lookupName, customName, null);
  }
  
  protected final ScaledEntity createNamedEntity(int col, int row, int kind, int frame, int facing, String customName)
  {
    return createTypedEntity(col, row, kind, frame, facing, "STANDARD", customName);
  }

  protected final ScaledEntity createDefaultEntity(int col, int row, int kind, int frame, int facing)
  {
    return createNamedEntity(col, row, kind, frame, facing, (String)null);
  }

  protected final ScaledEntity getEntity(int code, int index)
  {
    return (ScaledEntity)getLevelObject(code, index);
  }
  
  @Override
  protected Object createObject(int code, int index, Object def)
  {
    // code selects the entity family and index the variant; codes not listed go to the superclass,
    // but code 20000 with an index other than 0 or 2 returns null.
    Object result = null;
    switch(code)
    {
      case 106:
        result = new ProjectedNode(this, code, index);
        break;
      case 20000:
        if(index == 0)
        {
          result = new RevoluteJointEntity(this, code, index);
        }
        else if(index == 2)
        {
          result = new WeldedEntity(this, code, index);
        }
        // Joints get a unit-sized square centered on the origin: with unit size 32, half is -16
        // and the rect spans -16 to 16 on both axes.
        if(result != null)
        {
          RoundRectNode v = getRect();
          float size = getLevel().getUnitSize();
          // Only the welded variant, index 2, gets the extra onResize call.
          if(index != 0)
          {
            v.onResize(0, 0xffffff00);
          }
          float half = -size / 2f;        
          RenderHelper.addRect(v, half, half, size, size);
          ((ConnectedEntity)result).setShape(v);
        }
      break;
      case 20008:
      {
        DecorStyle spark = getEntity(code, index).getResourceList().getCurrent();
        // The radius is half the visible width of the entity's current style, so a width of 40
        // gives 20; cases 20015, 20010, 20012 and 20013 derive it the same way.
        float radius = spark.getStyle().getVisibleRect().getWidth() / 2;
        result = new ArcSpark(
          this,
          code,
          index,
          getNodeFor(spark),
          spark.getNode(),
          radius);        
      }
      break;
      case 20015:
      {
        DecorStyle spark = getEntity(code, index).getResourceList().getCurrent();
        float radius = spark.getStyle().getVisibleRect().getWidth() / 2;
        result = new PointEffect(
          this,
          code,
          index,
          getNodeFor(spark),
          spark.getNode(),
          radius);
        break;
      }       
      case 20010:
      {
        DecorStyle spark = getEntity(code, index).getResourceList().getCurrent();
        float radius = spark.getStyle().getVisibleRect().getWidth() / 2;
        // Same radius rule as 20008; allocate(24) is called on the stream before it is returned.
        result = new StreamEffect(
          this,
          code,
          index,
          getNodeFor(spark),
          new ImageFragment[]{spark.getNode()},
          -1, -1,
          radius);
        ((StreamEffect)result).allocate(24);
        break;
      }
      case 20011:
      {
        DecorStyle spark = getEntity(code, index).getResourceList().getCurrent();
        // Uses cell 1 of the style's node as the only fragment and passes -1 for both the speed
        // and size parameters.
        result = new FadingParticles(
          this,
          code,
          index,
          getNodeFor(spark),
          new ImageFragment[]{spark.getNode().cell(1)},
            -1, -1);
        break;
      }
      case 20012:
      {
        DecorStyle spark = getEntity(code, index).getResourceList().getCurrent();
        // Depends on the entities at (20011, 0) and (20014, 0): cell 1 of each one's style node
        // supplies the smoke and bubble images, while cell 0 of this entity's node is the spray
        // image.
        DecorStyle smoke = getEntity(20011, 0).getResourceList().getCurrent();
        DecorStyle bubbles = getEntity(20014, 0).getResourceList().getCurrent();
        float radius = spark.getStyle().getVisibleRect().getWidth() / 2;
        result = new Spray(
          this,
          code,
          index,
          getNodeFor(spark),
          spark.getNode().cell(0),
          smoke.getNode().cell(1),
          bubbles.getNode().cell(1),
          radius);
      }
      break;
      case 20013:
      {
        DecorStyle spark = getEntity(code, index).getResourceList().getCurrent();
        // Reuses the smoke image from (20011, 0) and, like 20010, calls allocate(24) on the
        // result.
        DecorStyle smoke = getEntity(20011, 0).getResourceList().getCurrent();
        float radius = spark.getStyle().getVisibleRect().getWidth() / 2;
        result = new CircleEffect(
          this,
          code,
          index,
          getNodeFor(spark),
          spark.getNode().cell(0),
          smoke.getNode().cell(1),
        radius);
        ((CircleEffect)result).allocate(24);
      }
      break;
      case 2005:
        result = new PickupEntity(this, code, index, getLevel().getBodyConfig());
        break;
      case 2006:
        result = new CircleBody(this, code, index);
        break;
      case 2007:
      {
        ((PolygonNode)(result = new PolygonNode(this, code, index))).addFlags(131072);
        break;
      }
      case 2009:
      case 2011:
      case 20100:
      case 20101:
      case 20002:
      {
        // def must be a SpriteState here, as in the 20005 and 20003 cases; any other non-null type
        // fails the cast.
        SpriteState mod = (SpriteState)def;
        SceneNode image = resolveByCoords(code, index, mod);
        result = new PlainTarget(
            this,
            code,
            index,
            mod,
            image);
        // Of the codes sharing this branch, only 2009 gets flag 1048576.
        if(code == 2009)
        {
          ((PlainTarget)result).addFlags(1048576);
        }
      }
      break;        
      case 20005:
      {
        SpriteState mod = (SpriteState)def;
        SceneNode image = resolveByCoords(code, index, mod);
        result = new CurrencyReward(
            this,
            code,
            index,
            mod,
            getSettings(),
            image);
      }
      break;
      case 20004:
        result = new SpriteFixture(this, code, index);
        break;
      case 20003:
        SpriteState chainEntry = (SpriteState)def;
        // The chain's layer is the first shape of its entity's resource list.
        chainEntry.setLayer(getEntity(code, index).getResourceList().getFirstShape());
        int typeCode = 0;
        
        // typeCode stays 0 unless value holds an Integer, as createCountdown sets it.
        if(chainEntry != null && (chainEntry.value instanceof Integer))
        {
          typeCode = ((Integer)chainEntry.value).intValue();
        }
        ChainConnector c =
          new ChainConnector(
          this,
          code,
          index,
          typeCode,
          chainEntry,
          resolveByCoords(code, index, chainEntry));
        c.setStretch(2f);
        result = c;        
      break;
      default:
        result = super.createObject(code, index, def);
      break;
    }
    return result;
  }

  @Override
  public final SceneNode createLayerSprite(int level, int index, EntityDef shapeDef,
      int layer)
  {
    SceneNode result = super.createLayerSprite(level, index, shapeDef, layer);
    // Only TargetActor results get initDefaults, after the superclass has built them.
    if(result instanceof TargetActor)
    {
      ((TargetActor)result).initDefaults();
    }
    return result;
  }
  
  @Override
  protected EntityDef resolveSpec(int level, int index, EntityDef def)
  {
    // A SpriteState definition is replaced by its copy(), and anything else, null included, by an
    // empty SpriteState, so callers always get a SpriteState back.
    return (def instanceof SpriteState) ? (SpriteState)def.copy() : new SpriteState(null, null);
  }

  public TargetActor createAv(int code, int index)
  {
    return (TargetActor)createLayerSprite(code, index, defaultState, 1);
  }
  
  /**
   * Case 20003 in createObject reads this value back as typeCode.
   */
  public ChainConnector createCountdown(int cacheLevel, int newCountdownValue)
  {
    SpriteState chainEntry = new SpriteState();
    chainEntry.value = new Integer(newCountdownValue);
    return (ChainConnector)newObjectWithSubtype(20003, cacheLevel, chainEntry);
  }

  public SceneNode loadEntity(PropertyReader f, String name, int index)
  {
    String mapPos = PropertyHelper.getString(f, name);
    if(mapPos == null)
    {
      return null;
    }
    // Only the first pair of the stored string is used, as level and index, and no definition is
    // passed.
    PairSet pos = PairSet.parse(mapPos, ',', getNodeCache());
    return createLayerSprite(pos.firstOf(0), pos.secondOf(0), null, index);
  }

  public void saveEntity(PropertyAccessor f, String fieldName, SceneNode sprite)
  {
    // Writes the sprite's x and y with the same ',' separator and node cache that loadEntity
    // parses with.
    PropertyHelper.setString(
      f,
      fieldName,
      GridUtil.describeCell(sprite.getX(), sprite.getY(), ',', getNodeCache()));
  }

  @Override
  protected boolean usesTextures()
  {
    return super.usesTextures();
  }

  @Override
  protected BoundingBox2 createClip(BoundingBox2 view)
  {
    // The size is the view size over the projection scale, so 800 wide with scaleX 2 gives 400.
    // clipBox is reused, so every call returns the same object.
    clipBox.set(0, 0, view.getWidth() / scaleX, view.getHeight() / scaleY);
    return clipBox;
  }

  @Override
  protected SceneNode resolveEntry(LevelObject map, int level, SpriteNode state)
  {
    // state must be a SpriteState and map a ScaledEntity; both are cast without checks.
    SpriteState m = (SpriteState)state;
    ShapeList list = map.getProps();

    // Without a sprite, the state takes the map's shape at the given level, and
    // SpriteState.setLayer also sets its handle from it.
    if(state.getSprite() == null)
    {
      state.setLayer(list.getShapeAt(level));
    }
    DecorStyle block = m.getBlock();
    AnimatedSprite frame = block.getStyle();
    BoundingBox2 displayBounds = state.getTileShape();
    // Rescaling happens only for blocks without flag 131072 whose tile shape is empty, and only
    // when the frame's bounds miss its visible rect; scaling a copy leaves the state's own tile
    // shape unchanged.
    if(!block.hasAnyFlag(131072) && displayBounds.isEmpty())
    {
      BoundingBox2 bounds = frame.getBounds();
      BoundingBox2 viewport = frame.getVisibleRect();
      
      if(!bounds.intersects(viewport))
      {
        // Ratio of bounds to visible rect: bounds of 64x32 over a 32x32 visible rect scale by 2
        // and 1.
        float scaleX = bounds.getWidth() / viewport.getWidth();
        float scaleY = bounds.getHeight() / viewport.getHeight();
        //scaling bitmap for on-screen display
        displayBounds = new BoundingBox2(displayBounds);
        displayBounds.scale(scaleX, scaleY);
      }
    }
    m.setHandle(frame.transformedCopy(displayBounds, false));
    
    // ScaledEntity.getMultiplier returns 1, so the rotation runs only for map classes that return
    // another value.
    float mul = ((ScaledEntity)map).getMultiplier();
    if(mul != 1f)
    {
      m.setHandle(m.getHandle().withRotation(mul));
    }
    
    // A cracks property switches to wrap 256 and wraps the layer in a new SpriteFixture, code
    // 20004, with the named crack image, which asserts if that image is missing.
    String texture = m.getHandle().getProperty("cracks");
    int wrap = (texture != null) ? 256 : 0;
    ImageLayer layer = createImage((DrawOperation)state.getSprite(), m.getHandle(), wrap);
    SceneNode image = layer;
    if(texture != null)
    {
      SpriteFixture skeleton = (SpriteFixture)newObjectOfType(20004);
      skeleton.initSprite(
        layer,
        findImageByName(texture));
      image = skeleton;
    }
    return image;
  }
  
  @Override
  protected SceneNode resolveByCoords(int level, int subFactory, SpriteNode state)
  {
    SceneNode visual;
    // Level 2010 builds the image straight from the block style; every other level defers to the
    // level object's resolveFirst.
    if(level == 2010)
    {
      SpriteState mod = (SpriteState)state;
      int mask = mod.flags;
      state.setLayer(state.getSprite());

      mod.setHandle(mod.getBlock().getStyle().transformedCopy(state.getTileShape(), false));
      
      // Wrap flag 0x80 is added only when kind is null and a sprite is set, on top of the state's
      // own flag mask.
      int wrap = (state.kind == null && state.getSprite() != null) ? 0x80 : 0;
      visual = createImage(mod.getBlock(), mod.getHandle(), mask | wrap);
    }
    else
    {
      visual = resolveFirst(getLevelObject(level, subFactory), state);
   }
   return visual;
  }

  protected abstract TransformState createTransform(ShapeDef model);

  /* restores target actors to full energy */
  class RefreshHandler extends Subscriber
  {
    @Override
    public int accept(Object value)
    {
      // Anything that is not a TargetActor is ignored, and the return value is 0 in every case.
      if(value instanceof TargetActor)
      {
        TargetActor e = (TargetActor)value;
        e.setEnergy(e.getStrength());
      }
      return 0;
    }
  }
}
