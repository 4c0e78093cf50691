package com.nornetor.scene.entity;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.grid.Locatable;
import com.nornetor.d.grid.TextLookup;
import com.nornetor.engine.naming.Named;
import com.nornetor.d.properties.PropertyAccessor;
import com.nornetor.d.scene.PhysicsStrings;
import com.nornetor.d.shape.NameProvider;
import com.nornetor.xmldata.XmlElement;
import com.nornetor.xmldata.util.XmlUtil;

import java.io.IOException;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * The base class for entities that populate the world.
 */
public class SceneEntity extends XmlElement
    implements NameProvider, Locatable, Named, PropertyAccessor
{
    /**
     * These three names are kept in their own fields and written separately by writeXml. The list
     * is passed to readAttributes when the remaining attributes are collected.
     */
    private static final String[] attributeNames =
    {
        "type",
        "subType",
        "stringID",
    };

    /**
     * A null namespace means every tag and attribute is read and written without a namespace.
     */
    private static final String namespace = null;

    /**
     * Constructor for reading from XML file.
     *
     * @param parser
     * @param registry
     * @throws IOException
     * @throws XmlPullParserException
     */
    public SceneEntity(
        XmlPullParser parser, TextLookup registry)
        throws IOException, XmlPullParserException
    {
        // This must be assigned before readChild runs below, because nested "sentity" elements are
        // built in readNamedElement with this entity's registry.
        this.registry = registry;
        type = XmlUtil.getAttribute(parser, "type");
        subType = XmlUtil.getAttribute(parser, "subType");

        // Set the registry IDs
        typeId = registry.indexOf(type);
        // The subtype ID is looked up within the type, so typeId has to be resolved first.
        subTypeId = registry.getValue(typeId, subType);

        // Attributes belong to the current start tag, so they must all be read before
        // parser.next() moves past it.
        stringId = XmlUtil.getAttribute(parser, "stringID");
        attributes = XmlUtil.readAttributes(parser, null, attributeNames);
        parser.next();

        // Children are read in the order writeXml emits them: transform, boundingBox, then
        // children.
        transform = (Transform) readElement(parser, this, "transform");
        boundingBox =
            (BoundingBox) readElement(parser, this, "boundingBox");

        // The "children" branch of readNamedElement returns a typed SceneEntity[], or null when no
        // entities were read.
        SceneEntity[] ch = (SceneEntity[])
            readElement(parser, this, "children");
        if (ch != null)
        {
            // Each child's parent link is set to this entity.
            addChildren(ch);
        }
    }

    /**
     * Constructor for building from registry IDs. A bounding box is copied
     * from the supplied range, rather than used directly.
     *
     * @param registry
     * @param typeId
     * @param subTypeId
     * @param stringId
     * @param transform
     * @param boundingBox
     */
    public SceneEntity(TextLookup registry, int typeId, int subTypeId,
        String stringId, Transform transform, BoundingBox boundingBox)
    {
        // The registry must be set before the type and subtype names are looked up from the IDs.
        this.registry = registry;
        setTypeId(typeId);
        setSubTypeId(subTypeId);

        // Names are derived from the IDs so that writeXml can emit the textual type and subtype.
        type = registry.getText(typeId);
        subType = registry.getName(typeId, subTypeId);

        this.stringId = stringId;
        this.transform = transform;
        this.boundingBox = BoundingBox.copyOf(boundingBox);
    }

    /**
     * Get the transform for this entity.
     *
     * @return
     */
    public final Transform getTransform()
    {
        return transform;
    }

    /**
     * Get the bounding box for this entity.
     *
     * @return
     */
    public final BoundingBox getBoundingBox()
    {
        return boundingBox;
    }

    /**
     * This is private, so parent links change only through addChild and removeChild.
     */
    private void setParent(SceneEntity parent)
    {
        this.parent = parent;
    }

    /**
     * Get the parent.
     *
     * @return
     */
    public final SceneEntity getParent()
    {
        return parent;
    }

    /**
     * Add a child
     *
     * @param child
     */
    public void addChild(SceneEntity child)
    {
        // The parent link is overwritten. The child is not taken out of any earlier parent's list.
        child.setParent(this);
        if (children == null)
        {
            // The list is created on the first child, so children stays null for leaf entities.
            children = new ObjectArray(16, 32);
        }
        children.add(child);
    }

    /**
     * Add an array of children.
     *
     * @param childArray
     */
    public void addChildren(SceneEntity[] childArray)
    {
        // childArray must not be null. Children are added in array order.
        for (int i = 0; i < childArray.length; i++)
        {
            this.addChild(childArray[i]);
        }
    }

    /**
     * Remove a child.
     *
     * @param index
     */
    public void removeChild(int index)
    {
        // This requires that a child was added before, because children is null until then. The
        // removed child's parent link is cleared.
        SceneEntity c = (SceneEntity) children.take(index);
        c.setParent((SceneEntity) null);
    }

    /**
     * How many children?
     *
     * @return
     */
    public final int getChildCount()
    {
        // An entity that never had a child has a null list and reports 0.
        if (children == null)
        {
            return 0;
        }
        return children.getSize();
    }

    /**
     * Get the child at the given index, return null if not found.
     *
     * @param index
     * @return
     */
    public final SceneEntity getChild(int index)
    {
        // An index at or past the size gives null instead of throwing.
        if (children != null && index < children.getSize())
        {
            return (SceneEntity) children.elementAt(index);
        }
        return null;
    }

    /**
     * Add or update a key pair attribute.
     *
     * @param key
     * @param value
     */
    public void setAttribute(String key, String value)
    {
        // The table already exists when the XML constructor read custom attributes. Otherwise it
        // is created here on first use.
        if (attributes == null)
        {
            attributes = new Hashtable();
        }
        // Hashtable rejects null keys and values, so a null value throws a NullPointerException
        // instead of removing the key.
        attributes.put(key, value);
    }

    /**
     * Get an attribute value by key.
     *
     * @param key
     * @return
     */
    public final String getAttribute(String key)
    {
        // With no table yet, every key reads as absent.
        if (attributes == null)
        {
            return null;
        }
        return (String) attributes.get(key);
    }

    /*
     * (non-Javadoc)
     * @see com.nornetor.xmldata.XmlElement#readNamedElement(
     *          org.xmlpull.v1.XmlPullParser, java.lang.String, java.lang.Object)
     */
    @Override
    protected Object readNamedElement(
        XmlPullParser parser,
        String name,
        Object get)
        throws IOException, XmlPullParserException
    {
        // Each branch handles one tag name. Any other name yields null.
        Object result = null;

        if (name.equals("transform"))
        {
            parser.next();
            result = new Transform(parser);
        }
        else if (name.equals("boundingBox"))
        {
            // Missing coordinates default to 0, except maxZ, whose default gives a non-zero
            // z-extent.
            BoundingBox b = new BoundingBox();
            result = b;
            b.minX = readSize(parser, "minX", 0);
            b.minY = readSize(parser, "minY", 0);
            b.minZ = readSize(parser, "minZ", 0);
            b.maxX = readSize(parser, "maxX", 0);
            b.maxY = readSize(parser, "maxY", 0);
            // There has to be at least z-extent
            b.maxZ = readSize(parser, "maxZ", 0.1f);
        }
        else if (name.equals("children"))
        {
            parser.next();
            // Each "sentity" element inside "children" is built by the "sentity" branch below.
            Object[] c = readObjectArray(parser, this, "sentity");
            if (c != null)
            {
                // The result is copied into a typed array because the constructor casts it to
                // SceneEntity[]. Casting the Object[] itself would throw a ClassCastException.
                result = ArrayUtils.copy(c, new SceneEntity[c.length]);
            }
        }
        else if (name.equals("sentity"))
        {
            // Nested entities share this entity's registry.
            result = new SceneEntity(parser, registry);
        }

        return result;
    }

    /**
     * This uses the same limit arguments as readSize, so written sizes read back under the same
     * rules.
     */
    protected final void writeSize(XmlSerializer serializer, String tag, float value)
        throws IllegalArgumentException, IllegalStateException, IOException
    {
        XmlUtil.writeFloatAttribute(serializer, namespace, tag, value, "SIZE_ANY", Float.MAX_VALUE);
    }

    protected final float readSize(XmlPullParser parser, String tag, float defValue)
    {
        return XmlUtil.getFloatAttribute(parser, tag, defValue, "SIZE_ANY", Float.MAX_VALUE);
    }

    /*
     * (non-Javadoc)
     * @see com.nornetor.xmldata.XmlElement#writeXml(org.xmlpull.v1.XmlSerializer)
     */
    @Override
    public void writeXml(XmlSerializer out)
        throws
            IOException,
            IllegalArgumentException,
            IllegalStateException
    {
        // The element layout mirrors what the XML constructor reads: the attributes come first,
        // then transform, boundingBox and children in that order.
        out.startTag(namespace, "sentity");

        // Required
        out.attribute(namespace, "type", type);

        // Optional: subType
        if (subType != null)
        {
            out.attribute(namespace, "subType", subType);
        }
        // Optional: stringID
        if (stringId != null)
        {
            out.attribute(namespace, "stringID", stringId);
        }

        // Store the custom attributes
        if (attributes != null)
        {
            XmlUtil.writeAttributes(out, namespace, attributes);
        }

        // Optional: transform
        if (transform != null)
        {
            transform.writeXml(out);
        }

        // Optional: bounding box
        if (boundingBox != null)
        {
            out.startTag(namespace, "boundingBox");
            writeSize(out, "minX", boundingBox.minX);
            writeSize(out, "minY", boundingBox.minY);
            writeSize(out, "minZ", boundingBox.minZ);
            writeSize(out, "maxX", boundingBox.maxX);
            writeSize(out, "maxY", boundingBox.maxY);
            writeSize(out, "maxZ", boundingBox.maxZ);
            out.endTag(namespace, "boundingBox");
        }

        // Optional: children
        if (children != null)
        {
            out.startTag(namespace, "children");
            // Each child writes its own "sentity" element.
            XmlElement.writeList(out, children);
            out.endTag(namespace, "children");
        }

        out.endTag(namespace, "sentity");
    }

    /*
     * (non-Javadoc)
     * @see com.nornetor.d.properties.PropertyAccessor#put(java.lang.String, java.lang.Object)
     */
    @Override
    public final void put(String key, Object value)
    {
        // The value must be a String or null. A null value fails in setAttribute.
        setAttribute(key, (String) value);
    }

    /*
     * (non-Javadoc)
     * @see com.nornetor.d.properties.PropertyReader#get(java.lang.String)
     */
    @Override
    public final Object get(String key)
    {
        return getAttribute(key);
    }

    /*
     * (non-Javadoc)
     * The entity's string id. Named#getName is served by getName below (the shape id).
     */
    public final String getIdentifier()
    {
        return stringId;
    }

    /*
     * (non-Javadoc)
     * @see com.nornetor.d.shape.NameProvider#getName()
     */
    @Override
    public final String getName()
    {
        // The name comes from the "shapeID" attribute set by setShapeId. Without it the result is
        // null, and NamedShapeFilter skips the entity.
        return getAttribute("shapeID");
    }

    /*
     * (non-Javadoc)
     * @see com.nornetor.d.grid.Locatable#getX()
     */
    @Override
    public final int getX()
    {
        // The Locatable coordinates are the registry IDs: x is the type ID and y is the subtype
        // ID.
        return typeId;
    }

    /*
     * (non-Javadoc)
     * @see com.nornetor.d.grid.Locatable#getY()
     */
    @Override
    public final int getY()
    {
        return subTypeId;
    }

    /**
     * @param typeId The type ID.
     */
    public void setTypeId(int typeId)
    {
        // This changes only the ID. The type name written by writeXml stays as it was constructed.
        this.typeId = typeId;
    }

    /**
     * @param subTypeId The subtype ID.
     */
    public void setSubTypeId(int subTypeId)
    {
        this.subTypeId = subTypeId;
    }

    /**
     * @param shapeId
     */
    public void setShapeId(String shapeId)
    {
        setAttribute("shapeID", shapeId);
    }

    /**
     * Passing true overwrites an attribute that already exists, so an earlier false does not
     * persist.
     */
    public void setEditable(boolean value)
    {
        // Value defaults to true so do not supply it, unless it is false.
        //
        if ((value == false) || (getAttribute("editable") != null))
        {
            setAttribute("editable", PhysicsStrings.formatBoolean(value));
        }
    }

    public final boolean isEditable()
    {
        boolean result = true;
        String value = getAttribute("editable");

        if (value != null)
        {
            // Only the exact string "FALSE" makes the entity non-editable. Any other stored value
            // counts as editable.
            result = !"FALSE".equals(value);
        }
        return result;
    }

    private final TextLookup registry;
    public final String type;
    public final String subType;
    public final String stringId;
    /**
     * Both transform and boundingBox may be null. writeXml omits the element in that case.
     */
    public final Transform transform;
    public final BoundingBox boundingBox;

    private int typeId, subTypeId;
    protected ObjectArray children;
    private SceneEntity parent;
    /**
     * This is null until the first attribute is set or read from XML.
     */
    public Hashtable attributes;
}
