/*
 * Holds an entity's optional translation, scaling and angle-axis rotation as float arrays, where
 * null means the part is absent. Loading and saving go through readNamedElement and writeXml
 * inside a transform element. The second constructor copies the parts from a stack transform, and
 * write applies them onto one. read builds an instance from a stack transform only after calling
 * pushCopy on it.
 */
package com.nornetor.scene.entity;

import com.nornetor.math.MathUtil;
import com.nornetor.xmldata.XmlElement;
import com.nornetor.xmldata.util.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Transform element of a scene entity: optional translation, scaling and
 * rotation.
 */
public class Transform extends XmlElement
{
    private static final String namespace = null;

    /**
     * Constructor for loading from XML.
     *
     * @param parser
     * @throws IOException
     * @throws XmlPullParserException
     */
    public Transform(XmlPullParser parser)
        throws IOException, XmlPullParserException
    {
        // Advances the parser once more before reading the three optional child elements, which
        // readNamedElement turns into float arrays.
        parser.next();

        translation = (float[])
            readElement(parser, this, "translation");
        scaling = (float[])
            readElement(parser, this, "scaling");
        rotation = (float[])
            readElement(parser, this, "rotation_angleaxis");
    }

    /**
     * Constructor for creating from transform settings.
     *
     * @param src
     */
    public Transform(com.nornetor.d.q.stack.Transform src)
    {
        // Bit 1 selects translation, bit 2 scaling and bit 4 rotation; for a mask of 5 only
        // translation and rotation are filled and scaling stays null.
        int mask = src.reset();

        if ((mask & 1) != 0)
        {
            translation = new float[3];
            src.getVector(translation);
        }
        else
        {
            translation = null;
        }

        if ((mask & 2) != 0)
        {
            scaling = new float[3];
            src.setUnitVector(scaling);
        }
        else
        {
            scaling = null;
        }

        if ((mask & 4) != 0)
        {
            rotation = new float[4];
            src.loadIdentity(rotation);

            // Don't store zero rotation
            if (MathUtil.isFirstZero(rotation))
            {
                // Leaving rotation null means writeXml omits the rotation_angleaxis tag and write
                // skips setVector4.
                rotation = null;
            }
        }
        else
        {
            rotation = null;
        }
    }

    public static Transform read(com.nornetor.d.q.stack.Transform src)
    {
        if (src != null)
        {
            // A Transform is built only when pushCopy returns false; a null src or a true result
            // yields null.
            if (src.pushCopy() == false)
            {
                return new Transform(src);
            }
        }
        return null;
    }

    public void write(com.nornetor.d.q.stack.Transform dest)
    {
        // Add the transform.
        dest.push();

        // After push, the parts are applied in the order scaling, rotation, translation, each with
        // first argument 1, and a null part is skipped.
        if (scaling != null)
        {
            dest.scaleVector(
                1,
                    scaling[0], scaling[1], scaling[2]);
        }

        if (rotation != null)
        {
            dest.setVector4(
                1,
                    rotation[0], rotation[1], rotation[2], rotation[3]);
        }

        if (translation != null)
        {
            dest.translateVector(
                1,
                    translation[0], translation[1], translation[2]);
        }
    }

    /**
     * Read element data for the array properties.
     *
     * @see com.nornetor.xmldata.XmlElement#readNamedElement(
     *          org.xmlpull.v1.XmlPullParser, java.lang.String, java.lang.Object)
     */
    @Override
    protected Object readNamedElement(
        XmlPullParser parser,
        String name,
        Object result)
        throws IOException, XmlPullParserException
    {
        if (name.equals("translation")
            || name.equals("scaling")
            || name.equals("rotation_angleaxis"))
        {
            // The three array tags share one reader that splits values on commas; any other
            // element name yields null.
            result = XmlUtil.readFloatArray(parser, ',');
        }
        else
        {
            result = null;
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * @see com.nornetor.xmldata.XmlElement#writeXml(org.xmlpull.v1.XmlSerializer)
     */
    @Override
    public void writeXml(XmlSerializer serializer)
        throws IOException, IllegalArgumentException, IllegalStateException
    {
        serializer.startTag(namespace, "transform");

        // Each present part is written as a comma-separated list, so readNamedElement can parse it
        // back with the same separator.
        if (translation != null)
        {
            XmlUtil.writeFloatArrayTag(
                serializer, namespace, "translation", this.translation, ',');
        }

        if (scaling != null)
        {
            XmlUtil.writeFloatArrayTag(
                serializer, namespace, "scaling", this.scaling, ',');
        }

        if (rotation != null)
        {
            XmlUtil.writeFloatArrayTag(
                serializer, namespace, "rotation_angleaxis", this.rotation, ',');
        }

        serializer.endTag(namespace, "transform");
    }

    /**
     * x, y, z copy stored from the source.
     */
    public final float[] translation;

    /**
     * x, y, z copy stored from the source.
     */
    private float[] scaling;

    /**
     * Angle-axis rotation, four values stored from the source.
     */
    private float[] rotation;
}
