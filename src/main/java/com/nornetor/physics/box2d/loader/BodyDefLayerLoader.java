/*
 * Loads a bodydef XML document into one AnimationSet layer that holds one AnimatedSprite per body.
 * parseXml checks the root element and version, then hands the stream to BodyDefParser. buildLayer
 * then turns each parsed body into a sprite of shape holders. extractImageSize takes the layer
 * size from a frame named "IMAGE", and attachSprites uses that size to give each named sprite a
 * texture grid. The size must be taken before attachSprites runs, because it scales the sprites'
 * normalized anchors.
 */
package com.nornetor.physics.box2d.loader;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.n.texture.Grid;
import com.nornetor.d.listeners.loader.XmlEntityLoader;
import com.nornetor.bounds.BoundingBox2;
import com.nornetor.bounds.Polygon2D;
import com.nornetor.bounds.Shape2D;
import com.nornetor.actor.AnimatedSprite;
import com.nornetor.actor.AnimationSet;
import com.nornetor.actor.TransformHolder;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.resource.path.PathUtil;
import com.nornetor.d.url.UrlUtil;
import com.nornetor.xmldata.util.XmlUtil;

import java.io.IOException;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BodyDefLayerLoader extends XmlEntityLoader {
  /**
   * zIndex is passed to TileFactory.createGrid for grids built from a sprite name's query.
   */
  private int zIndex = 1, depth = 1;

  public BodyDefLayerLoader(ResourceBank banks) {
    super(banks, 14, null);
    setSingleResult(true);
  }

  @Override
  protected void parseXml(XmlPullParser xpp, ObjectArray list) throws IOException, XmlPullParserException {
    // Test for the first sequence point.
    if (xpp.getEventType() == XmlPullParser.START_DOCUMENT) {
      // Move to the root element.
      xpp.next();
      xpp.getEventType();

      // Only a root named bodydef with a version attribute of exactly "1.0" yields a layer; any
      // other document leaves list unchanged.
      if (xpp.getName().equals("bodydef")) {
        String version = XmlUtil.getAttribute(xpp, "version");
        if (version.equals("1.0")) {
          BodyDefParser parser = new BodyDefParser(xpp);
          
          AnimationSet layer = buildLayer(parser.bodies);
          // With no "IMAGE" frame this returns {0, 0}, so every anchor-based position in
          // attachSprites collapses to 0 or to the negated bounds.
          int imageSize[] = extractImageSize(layer);
          attachSprites(layer, imageSize[0], imageSize[1]);
          list.add(layer);
        }
      }
    }
  }

  /**
   * Builds one sprite per body, in body order, from the parser's output, then sets each sprite's
   * name and anchor translation.
   */
  private AnimationSet buildLayer(BodyDefParser.Body[] bodies) {
    int bodyCount = bodies.length;
    AnimationSet layer = new AnimationSet(bodyCount);

    for (int i = 0; i < bodyCount; i++) {
      BodyDefParser.Body body = bodies[i];
      int fixtureCount = body.fixtures.length;
      ObjectArray fixtures = new ObjectArray(fixtureCount, fixtureCount * 2); 

      for (int k = 0; k < fixtureCount; k++) {
        BodyDefParser.Fixture pvars = body.fixtures[k];
        
        Shape2D shapes[] = pvars.shapes;
        // Every shape of a fixture becomes its own TransformHolder carrying that fixture's
        // density, friction and restitution, so a sprite can hold more holders than its body has
        // fixtures.
        for (Shape2D shape: shapes){
          // Edge normals are computed on the object returned by copy(), not on the element of the
          // parser's shape array.
          shape = (Shape2D) shape.copy();

          if (shape instanceof Polygon2D){
            ((Polygon2D)shape).computeEdgeNormals();
          }
          
          TransformHolder fixture = new TransformHolder(shape, pvars.density, pvars.friction, pvars.restitution);
          fixtures.add(fixture);
        }
      }
      TransformHolder list[] = new TransformHolder[fixtures.getSize()];
      fixtures.copyInto(list);
      
      AnimatedSprite sprite = new AnimatedSprite(list);

      BodyDefParser.AnchorPoint anchorp = body.anchor;
      sprite.setName(body.name);
      // The anchor is kept as a normalized translation, which attachSprites later multiplies by
      // the layer width and height.
      sprite.setTranslation(anchorp.x, anchorp.y);

      layer.addFrame(sprite);
    }
    
    return layer;
  }

  
  /**
   * Gives each named frame a Grid texture, built from the name's URL query when possible and from
   * the sprite's bounds otherwise, then resizes the frame to the layer.
   */
  private void attachSprites(AnimationSet layer, int layerW, int layerH) {

    int frameCount = layer.getFrameCount();
    for (int i = 0; i < frameCount; i++) {
      AnimatedSprite sprite = layer.getFrame(i);

      String name = sprite.getName();
      // Frames without a name get no texture, resize or pivot change.
      if (name == null){
        continue;
      }
      
      // Attach the texture information.
      //
      ////////////////////////////////////////////////////////
      String baseName = UrlUtil.stripQuery(name);
      String query = UrlUtil.getQuery(name);

      Grid tile = null;

      if (query != null) {
        //
        // Create a tile from the URL's query.
        //
        Hashtable props = UrlUtil.parseQuery(query, null);
        sprite.setProperties(props);

        float left, top;
        if (sprite.hasTranslation() ){
          left = (1-sprite.getTranslateY()) * layerH;
          top = sprite.getTranslateX() * layerW;
        } else {
          // NEGATIVE_INFINITY is the sentinel that makes createGrid fall back to the cell width
          // and height for the position.
          top = left = Float.NEGATIVE_INFINITY;
        }
        // createGrid returns null when props has no grid, gridS or gridSN entry, which sends the
        // code on to the generic tile below.
        tile = TileFactory.createGrid(props, zIndex, top, left, baseName);
      }

      if (tile == null) {
        //
        // Create a generic tile.
        //
        BoundingBox2 fixBox = sprite.getTransform();
        
        float w = fixBox.getWidth();
        float h = fixBox.getHeight();

        float left, top;
        
        float originX = fixBox.minX; 
        float originY = fixBox.maxY;
        
        if (sprite.hasTranslation() ){
          //
          // Offset the bounds of the sprite by its translation.
          //
          left = sprite.getTranslateX() * layerW;
          // Example: translation (0.25, 0.75) on an 800x600 layer gives left = 200 and top = (1 -
          // 0.75) * 600 = 150, so the Y axis is flipped.
          top = (1-sprite.getTranslateY()) * layerH;
          originX = fixBox.minX + left; 
          originY = top - fixBox.maxY;
        } else {
          // Position taken from the sprite's bounds alone.
          originX = fixBox.minX;
          // Example: layerH 600 and maxY 40 give originY 560, flipping the bounds into top-down
          // coordinates.
          originY = layerH - fixBox.maxY;
          left = originX;
          top = originY;
        }

        // The final argument h/w is float division, so a zero width yields infinity or NaN instead
        // of an exception.
        tile = new Grid(originX, originY, w, h, w, h, left, top, 1, 1, 1, 0, 1, h/w);
      }
      
      //
      // Set up the tile.
      //
      sprite.setTexture(tile);
      // The query is dropped from the name only after the props have been stored and used.
      sprite.setName(baseName);

      sprite.resize(layerW, layerH);
      if (!sprite.hasTranslation()){
        sprite.centerPivot();
      }
    }
  }


  /**
   * Returns {width, height} of the "IMAGE" frame's bounds, cut to int, and also sizes and names
   * the layer; the result is {0, 0} when no such frame exists.
   */
  protected int[] extractImageSize(AnimationSet layer){
    //
    // Set layer width and height to the size of the "IMAGE" named
    // AnimatedSprite, if present.
    //
    AnimatedSprite sprite = layer.findFrame("IMAGE");
    int layerW=0, layerH=0;

    if (sprite != null) // found
    {
      // Use the image bounds as the layer width and height
      BoundingBox2 bounds = sprite.getBounds();
      layerW = (int) bounds.getWidth();
      layerH = (int) bounds.getHeight();

      layer.containsFrame(sprite);

      layer.setSize(layerW, layerH, false);

      String name = PathUtil.getBaseName(popName());
      layer.setName(name);
    }    
    return new int[]{layerW, layerH};
  }
}
