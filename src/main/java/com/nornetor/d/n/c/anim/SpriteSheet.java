package com.nornetor.d.n.c.anim;

import com.nornetor.arrays.IntArray;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.bitpack.ShortArrayList;
import com.nornetor.d.n.animation2.ActionAnimation;
import com.nornetor.d.n.texture.Sprite;
import com.nornetor.engine.naming.NameSearch;
import com.nornetor.xmldata.XmlDataObject;
import com.nornetor.xmldata.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A sprite sheet read from XML:
 * <pre>
 * &lt;spriteSheet&gt;
 *   &lt;images&gt; &lt;image label path sizeX sizeY/&gt; ... &lt;/images&gt;
 *   &lt;regions&gt; &lt;region label imgLabel posX posY sizeX sizeY/&gt; or &lt;region_block .../&gt; ... &lt;/regions&gt;
 *   &lt;frames&gt; &lt;frame label&gt; &lt;piece region transform posX posY/&gt; ... &lt;/frame&gt; ... &lt;/frames&gt;
 *   &lt;sprites&gt; &lt;sprite intID repeatMode&gt; &lt;key frame duration/&gt; ... &lt;/sprite&gt; ... &lt;/sprites&gt;
 * &lt;/spriteSheet&gt;
 * </pre>
 * build() encodes it as the four segments that Sprite.createSprites reads: image names, regions,
 * frames (pieces) and sprite headers.
 */
public class SpriteSheet extends XmlDataObject
{
    private final ImageFileData[] images;
    private final XmlImageRegion[] regions;
    private final ObjectArray frames = new ObjectArray(16, 16);
    private final ObjectArray sprites = new ObjectArray(16, 16);

    protected SpriteSheet(XmlPullParser parser, byte[] xml) throws XmlPullParserException, IOException
    {
        parser.setInput(new ByteArrayInputStream(xml), "UTF-8");
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "spriteSheet");

        ObjectArray list = readChildren(parser, ImageFileData::new, "images", "image", null, 16, 2);
        images = new ImageFileData[list.getSize()];
        list.copyInto(images);
        regions = XmlImageRegion.parseRegions(parser, images);

        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "frames");
        while (parser.nextTag() != XmlPullParser.END_TAG)
        {
            parser.require(XmlPullParser.START_TAG, null, "frame");
            FrameData frame = new FrameData();
            frame.readAttributes(parser, null);
            while (parser.nextTag() != XmlPullParser.END_TAG)
            {
                parser.require(XmlPullParser.START_TAG, null, "piece");
                frame.readPiece(parser, regions);
                parser.nextTag();
                parser.require(XmlPullParser.END_TAG, null, "piece");
            }
            frame.setIndex(frames.getSize());
            frames.add(frame);
        }

        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "sprites");
        while (parser.nextTag() != XmlPullParser.END_TAG)
        {
            parser.require(XmlPullParser.START_TAG, null, "sprite");
            SpriteData sprite = new SpriteData();
            sprite.readAttributes(parser, null);
            while (parser.nextTag() != XmlPullParser.END_TAG)
            {
                parser.require(XmlPullParser.START_TAG, null, "key");
                sprite.readKey(parser, frames);
                parser.nextTag();
                parser.require(XmlPullParser.END_TAG, null, "key");
            }
            sprites.add(sprite);
        }

        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, "spriteSheet");
    }

    /**
     * Returns null when the text is not a valid sprite sheet.
     */
    public static SpriteSheet parse(byte[] xml)
    {
        XmlPullParser p = XmlUtil.newPullParser();
        SpriteSheet sheet = null;
        try { sheet = new SpriteSheet(p, xml); } catch (Exception ignored) { }
        return sheet;
    }

    /**
     * Segment 0: image count, the base resource index (-1 until LayoutUtil.findNameIndex loads the
     * images), one offset per image, then per image its index, width, height, path length and
     * path chars. Segment 1: XmlImageRegion.encodeRegions. Segment 2: frame count, one offset per
     * frame, then per frame its piece count and four values per piece (region, transform, x, y).
     * Segment 3: sprite count, one offset per sprite, then per sprite the id halves, repeat mode,
     * total duration, key count, -2 (keys carry their own duration) and frame/duration pairs.
     */
    public ShortArrayList build()
    {
        IntArray names = new IntArray(64, 64);
        names.add(images.length);
        names.add(-1);
        for (int i = 0; i < images.length; i++)
            names.add(0);
        for (int i = 0; i < images.length; i++)
        {
            ImageFileData image = images[i];
            String path = image.getPath();
            names.setAt(names.getSize(), 2 + i);
            names.add(image.getIndex());
            names.add(image.getWidth());
            names.add(image.getHeight());
            names.add(path.length());
            for (int c = 0; c < path.length(); c++)
                names.add(path.charAt(c));
        }

        int frameCount = frames.getSize();
        IntArray pieces = new IntArray(64, 64);
        pieces.add(frameCount);
        for (int i = 0; i < frameCount; i++)
            pieces.add(0);
        for (int i = 0; i < frameCount; i++)
        {
            IntArray frame = ((FrameData) frames.elementAt(i)).pieces;
            pieces.setAt(pieces.getSize(), 1 + i);
            pieces.add(frame.getSize() / 4);
            pieces.addAll(frame);
        }

        int spriteCount = sprites.getSize();
        IntArray headers = new IntArray(64, 64);
        headers.add(spriteCount);
        for (int i = 0; i < spriteCount; i++)
            headers.add(0);
        for (int i = 0; i < spriteCount; i++)
        {
            SpriteData sprite = (SpriteData) sprites.elementAt(i);
            IntArray keys = sprite.keys;
            int total = 0;
            for (int k = 1; k < keys.getSize(); k += 2)
                total += keys.get(k);
            headers.setAt(headers.getSize(), 1 + i);
            headers.add(sprite.getKind() >>> 16);
            headers.add(sprite.getKind() & 0xffff);
            headers.add(sprite.getRepeatMode());
            headers.add(total);
            headers.add(keys.getSize() / 2);
            headers.add(-2);
            headers.addAll(keys);
        }

        return Sprite.buildData(toShorts(names),
                toShorts(XmlImageRegion.encodeRegions(regions)),
                toShorts(pieces), toShorts(headers));
    }

    private static short[] toShorts(IntArray values)
    {
        short[] out = new short[values.getSize()];
        for (int i = 0; i < out.length; i++)
            out[i] = (short) values.get(i);
        return out;
    }

    private static short[] toShorts(int[] values)
    {
        short[] out = new short[values.length];
        for (int i = 0; i < out.length; i++)
            out[i] = (short) values[i];
        return out;
    }

    /**
     * One frame: the regions drawn for it, each with a transform (XmlG2DUtil.parseTransform) and
     * an offset.
     */
    static class FrameData extends XmlDataObject
    {
        final IntArray pieces = new IntArray(16, 16);

        void readPiece(XmlPullParser parser, XmlImageRegion[] regions) throws IOException
        {
            int region = -1, transform = 0, x = 0, y = 0;
            for (int i = 0; i < parser.getAttributeCount(); i++)
            {
                String key = parser.getAttributeName(i);
                String val = parser.getAttributeValue(i);
                if (key.compareTo("region") == 0)
                {
                    region = NameSearch.indexOfName(regions, val, 0);
                    if (region == -1)
                        throw new IOException("SpriteSheet: Invalid region label - " + val);
                }
                else if (key.compareTo("transform") == 0)
                    transform = XmlG2DUtil.parseTransform(val);
                else if (key.compareTo("posX") == 0)
                    x = Integer.parseInt(val);
                else if (key.compareTo("posY") == 0)
                    y = Integer.parseInt(val);
                else
                    throw new IllegalArgumentException("SpriteSheet: Invalid piece attribute in XML: " + key);
            }
            if (region == -1)
                throw new IOException("SpriteSheet: piece without region");
            pieces.add(region);
            pieces.add(transform);
            pieces.add(x);
            pieces.add(y);
        }
    }

    /**
     * One sprite: its id (intID), repeat mode and keys, each a frame shown for a duration.
     */
    static class SpriteData extends ActionAnimation
    {
        final IntArray keys = new IntArray(16, 16);

        void readKey(XmlPullParser parser, ObjectArray frames) throws IOException
        {
            int frame = -1, duration = 1;
            for (int i = 0; i < parser.getAttributeCount(); i++)
            {
                String key = parser.getAttributeName(i);
                String val = parser.getAttributeValue(i);
                if (key.compareTo("frame") == 0)
                {
                    frame = NameSearch.indexOfNameIn(frames, val, 0);
                    if (frame == -1)
                        throw new IOException("SpriteSheet: Invalid frame label - " + val);
                }
                else if (key.compareTo("duration") == 0)
                    duration = Integer.parseInt(val);
                else
                    throw new IllegalArgumentException("SpriteSheet: Invalid key attribute in XML: " + key);
            }
            if (frame == -1)
                throw new IOException("SpriteSheet: key without frame");
            keys.add(frame);
            keys.add(duration);
            setCount(keys.getSize() / 2);
        }
    }
}
