/*
 * Parses a bodydef XML document into a tree of Body, AnchorPoint, Fixture and Metadata objects,
 * reading from the bodydef start tag onward. Reading is recursive: XmlElement's readElement and
 * readObjectArray call readNamedElement for each element. BodyDefParser and the Node inner classes
 * route those calls to parseNode on the enclosing parser. Metadata and Fixture override
 * readNamedElement to read their own numeric, text and shape children. Children are read in a
 * fixed sequence: bodies then metadata, anchorpoint then fixtures, and a fixture's properties
 * before its shapes.
 */
package com.nornetor.physics.box2d.loader;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.bitpack.ArrayUtil;
import com.nornetor.d.listeners.Disposable;
import com.nornetor.d.log.Logger;
import com.nornetor.bounds.Circle;
import com.nornetor.bounds.Polygon2D;
import com.nornetor.bounds.Shape2D;
import com.nornetor.xmldata.XmlElement;
import com.nornetor.xmldata.util.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * A parser for bodydef files.
 *
 */
public class BodyDefParser extends XmlElement implements Disposable {
  private static final String propertyNames[] = { "density", "friction", "restitution",
      "filter_categoryBits", "filter_groupIndex", "filter_maskBits", "fixture_type" };

  /**
   * Filled by the bodydef branch of parseNode and read by BodyDefLayerLoader.buildLayer.
   */
  Body bodies[];
  Metadata metadata;

  /**
   * The parser must already sit on the bodydef start tag; otherwise Logger.throwIllegalState is
   * called before any reading happens.
   */
  public BodyDefParser(XmlPullParser xpp) throws IOException,
      XmlPullParserException {
    super();

    //
    // Be sure that we have the correct start of element.
    //
    if ((xpp.getEventType() != XmlPullParser.START_TAG)
        || (!xpp.getName().equals("bodydef")))
    {
      //
      // Parser can only process directly from <bodydef>
      //
      Logger.throwIllegalState("Box2DGenericFile10", "<init>", "Parsing must start from the the bodydef start tag!");
    }
    //
    // Start reading from the <bodydef> element
    //
    readElement(xpp, this, "bodydef");
  }

  @Override
  protected final Object readNamedElement(XmlPullParser xpp,
      String elementName, Object currentTarget) throws IOException,
      XmlPullParserException
  {
    return parseNode(xpp, elementName, currentTarget);
  }
  
  /**
   * Maps an element name to the object built for it; unknown names and the bodydef branch return
   * null.
   */
  protected Object parseNode(XmlPullParser xpp,
      String elementName, Object currentTarget) throws IOException,
      XmlPullParserException
  {
    Object target = null;
    
    // This branch returns null, since its results go into the bodies and metadata fields.
    if (elementName.equals("bodydef")){
      xpp.next();
      bodies = (Body[]) readElement(xpp, this, "bodies");
      metadata = (Metadata) readElement(xpp, this, "metadata");
    } else if (elementName.equals("bodies")) {
      xpp.next();
      Object[] o = readObjectArray(xpp, this, "body");
      // Copying into a typed Body[] lets callers cast the result, which the Object[] from
      // readObjectArray would not allow.
      target = ArrayUtils.copy(o, new Body[o.length]);
     
    } else if (elementName.equals("body")) {
      // A single Body
      target = new Body(xpp);
      
    } else if (elementName.equals("anchorpoint")) {
      // A single AnchorPoint Element
      target = new AnchorPoint(xpp);
      
    } else if (elementName.equals("fixtures")) {
      xpp.next();
      // A list of Fixtures Elements
      Object[] o = readObjectArray(xpp, this, "fixture");
      target = ArrayUtils.copy(o, new Fixture[o.length]);
      
    } else if (elementName.equals("fixture")) { 
      // A single Fixture Element
      target = new Fixture(xpp);

    } else if (elementName.equals("metadata")) {
      // Metadata
      target = new Metadata(xpp);

    }
    return target;    
  }

  
  /**
   * Node is a non-static inner class, so its parseNode call reaches the enclosing BodyDefParser,
   * letting nested bodies and fixtures share one dispatcher.
   */
  abstract class Node extends XmlElement {

    @Override
    protected Object readNamedElement(XmlPullParser xpp,
        String elementName, Object currentTarget) throws IOException,
        XmlPullParserException
    {
      return parseNode(xpp, elementName, currentTarget);
    }
  }
  
  /**
   * Holds format, which defaults to 0, and ptm_ratio, which defaults to 64, when the element is
   * absent.
   */
  class Metadata extends Node {
    final int format;
    final float ptmRatio;
    
    public Metadata(XmlPullParser xpp) throws IOException, XmlPullParserException
    {
      super();
      xpp.next();
      format = readInt(xpp, this, "format", 0);
      ptmRatio = readFloat(xpp, this, "ptm_ratio", 64f);
    }

    @Override
    protected Object readNamedElement(XmlPullParser xpp, String elementName,
        Object currentTarget) throws IOException, XmlPullParserException
    {
      // Reads the numeric text of a metadata child element.
      Number o = null;
      // Each branch steps to the text node and parses its trimmed content, so non-numeric text
      // throws NumberFormatException.
      if (elementName.equals("format")) {
        xpp.next();
        int v = Integer.valueOf(xpp.getText().trim());
        o = v;
      } else if (elementName.equals("ptm_ratio")) {
        xpp.next();
        float v = Float.valueOf(xpp.getText().trim());
        o = v;
      }
      return o;
    }
  }

  /**
   * Holds one fixture's physics values, which default to density 1, friction 1 and restitution 0,
   * plus filter ints defaulting to 0, its type text and its shapes.
   */
  class Fixture extends Node {
    final float density;
    final float friction;
    final float restitution;
    
    final int categoryBits;
    final int groupIndex;
    final int maskBits;
    final String fixtureType;
    final Shape2D shapes[];

    public Fixture(XmlPullParser xpp) throws IOException,
        XmlPullParserException
    {
      super();

      xpp.next();

      //
      // The attributes below are populated directly.
      //
      density = readFloat(xpp, this, "density", 1f);
      friction = readFloat(xpp, this, "friction", 1f);
      restitution = readFloat(xpp, this, "restitution", 0);

      categoryBits = readInt(xpp, this, "filter_categoryBits", 0);
      groupIndex = readInt(xpp, this, "filter_groupIndex", 0);
      maskBits = readInt(xpp, this, "filter_maskBits", 0);
      
      fixtureType = (String) readElement(xpp, this, "fixture_type");
      
      // The comparison is case-sensitive: only "CIRCLE" reads a single circle, and every other
      // type is read as a polygons list.
      if (fixtureType.equals("CIRCLE")){
        shapes = new Shape2D[] { (Shape2D) readElement(xpp, this, "circle")};
      } else {
        shapes = (Shape2D[]) readElement(xpp, this, "polygons");
      }
    }

    @Override
    protected Object readNamedElement(XmlPullParser xpp, String elementName, Object currentTarget) throws IOException, XmlPullParserException
    {
      Object o = null;
      if (elementName.equals("polygons")) {
        xpp.next();
        Object o1[] = readObjectArray(xpp, this, "polygon");
        o = ArrayUtils.copy(o1, new Shape2D[o1.length]);
      } else if (elementName.equals("polygon")) {
        xpp.next();
        // Polygon vertices come from the element's text as comma-separated floats.
        float[] formatedArray = ArrayUtil.parseFloats(xpp.getText().trim(), 0, ',');
        o = new Polygon2D(formatedArray);
      } else if (elementName.equals("circle")) {
        // Circle values come from the start tag's r, x and y attributes, so no xpp.next() is
        // needed; a missing attribute fails inside Float.parseFloat.
        float radius = Float.parseFloat(XmlUtil.getAttribute(xpp, "r"));
        float centerX = Float.parseFloat(XmlUtil.getAttribute(xpp, "x"));
        float centerY = Float.parseFloat(XmlUtil.getAttribute(xpp, "y"));
        
        o = new Circle(centerX, centerY, radius);
      } else if (elementName.equals("density") ||
                 elementName.equals("friction") || 
                 elementName.equals("restitution"))
      {
        xpp.next();
        float r = Float.valueOf(xpp.getText().trim());
        o = r;
      } else if (elementName.equals("filter_categoryBits") ||
                 elementName.equals("filter_groupIndex") ||
                 elementName.equals("filter_maskBits"))
      {
        xpp.next();
        int v = Integer.valueOf(xpp.getText().trim());
        o = v;
      } else if (elementName.equals("fixture_type")){
        xpp.next();
        o = xpp.getText().trim();
      }
      
      return o;
    }
  }

  class AnchorPoint extends Node{
    final float x;
    final float y;
    
    public AnchorPoint(XmlPullParser xpp) throws IOException,
        XmlPullParserException
    {
      super();
      xpp.next();
      // The anchor text is comma-separated, and only the first two values are used, as x and y.
      float[] formatedArray = ArrayUtil.parseFloats(xpp.getText().trim(), 2, ',');
      x = formatedArray[0];
      y = formatedArray[1];
    }
  }

  class Body extends Node {
    final String name;
    final AnchorPoint anchor;
    final Fixture fixtures[];

    public Body(XmlPullParser xpp) throws IOException,
        XmlPullParserException
    {
      super();

      //
      // The name is read from the element's attribute.
      //
      name = XmlUtil.getAttribute(xpp, "name");
      // The name attribute must be read before next() moves off the body start tag.
      xpp.next();

      anchor = (AnchorPoint) readElement(xpp, this, "anchorpoint");
      
      fixtures = (Fixture[]) readElement(xpp, this, "fixtures");
    }
  }
}
