/*
 * Builds rectangular regions of image files from XML and packs them into an int table.
 * parseRegions walks a "regions" element and collects its children in document order. A "region"
 * child is read attribute by attribute through the parser constructor. A "region_block" child is
 * expanded by parseRegionBlock into a grid of equal cells cut from one image. Each collected
 * region gets its position in the list as its index. Images are found by label in the caller's
 * ImageFileData array through NameSearch. encodeRegions flattens the result into two header ints
 * followed by five ints per region.
 */
package com.nornetor.d.n.c.anim;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.engine.naming.NameSearch;
import com.nornetor.xmldata.XmlDataObject;

import org.xmlpull.v1.XmlPullParser;

public class XmlImageRegion extends XmlDataObject
{
    private ImageFileData image; // The image this region is taken from
    private int posX; // X position within the image
    private int posY; // Y position within the image
    private int sizeX; // Width of the region
    private int sizeY; // Height of the region

    public XmlImageRegion()
    {
    }

    /**
     * Each attribute is offered to the inherited applyAttribute first, and only those it does not
     * consume are matched here. A missing attribute leaves its field at 0 or null. An unknown
     * attribute throws IllegalArgumentException, while a bad image label throws IOException.
     */
    public XmlImageRegion(XmlPullParser parser, ImageFileData[] defns)
        throws java.io.IOException
    {
        int attrCount = parser.getAttributeCount();

        for (int loop = 0; loop < attrCount; loop++)
        {
           String key = parser.getAttributeName(loop);
           String val = parser.getAttributeValue(loop);

           if (!applyAttribute(key, val))
           {
              if (key.compareTo("imgLabel") == 0)
              {
                  // -1 means no entry in defns carries this label.
                  int nImage = NameSearch.indexOfName(defns, val, 0);

                  if (nImage == -1)
                  {
                      throw new java.io.IOException("createImageRegionData(): Invalid image file label - " + val);
                  } 
                  setImage(defns[ nImage ]);
              }
              else if (key.compareTo("posX") == 0)
              {
                  // Integer.parseInt throws NumberFormatException for non-numeric text. The same
                  // applies to the other three size and position attributes.
                  setPosX(Integer.parseInt(val));
              }
              else if (key.compareTo("posY") == 0)
              {
                  setPosY(Integer.parseInt(val));
              }
              else if (key.compareTo("sizeX") == 0)
              {
                  setSizeX(Integer.parseInt(val));
              }
              else if (key.compareTo("sizeY") == 0)
              {
                  setSizeY(Integer.parseInt(val));
              }
              else
              {
                  throw new java.lang.IllegalArgumentException("XmlDataImageRegion(): Invalid attribute in XML: " + key);
              }
           }
        }
    }

    public void setImage(ImageFileData image)
    {
        this.image = image;
    }

    public ImageFileData getImage()
    {
        return image;
    }

    public void setPosX( int posX )
    {
        this.posX = posX;
    }

    public int getPosX()
    {
        return posX;
    }
    
    public void setPosY( int posY )
    {
        this.posY = posY;
    }

    public int getPosY()
    {
        return posY;
    }
    
    public void setSizeX( int sizeX )
    {
        this.sizeX = sizeX;
    }
    
    public int getSizeX()
    {
        return sizeX;
    }

    public void setSizeY( int sizeY )
    {
        this.sizeY = sizeY;
    }
    
    public int getSizeY()
    {
        return sizeY;
    }
    
    /**
     * Returns null, not an empty array, when "regions" has no children. The array order and each
     * region's index both follow the order of the children in the document.
     */
    public static XmlImageRegion[] parseRegions(XmlPullParser parser, ImageFileData[] images)
        throws org.xmlpull.v1.XmlPullParserException, java.io.IOException
    {
        ObjectArray tmp = new ObjectArray(32, 32);
        XmlImageRegion[] bp = null;

        // Consumes events until the first start tag, which must then be "regions".
        while (parser.nextTag() != XmlPullParser.START_TAG)
        {
        }

        parser.require(XmlPullParser.START_TAG, null, "regions");

        // Each pass handles one child element, and the END_TAG that stops the loop is the one
        // closing "regions".
        while (parser.nextTag() != XmlPullParser.END_TAG)
        {
            XmlImageRegion[] dp;
            XmlImageRegion ip;
            String tag = null;
            String label;

            tag = parser.getName();
            // Labels produced by a block are checked against everything collected so far. Each
            // cell is added before the next cell is checked, so a clash inside the same block is
            // also caught. Single regions skip this check and go through onCollected instead.
            if (tag.compareTo("region_block") == 0)
            {
                dp = parseRegionBlock(parser, images);

                for (int loop = 0; loop < dp.length; loop ++)
                {
                    ip = dp[loop];
                    label = ip.getName();
                    if (NameSearch.indexOfNameIn(tmp, label, 0) != -1)
                    {
                        throw new IllegalArgumentException("XmlDataImageRegion.createFromXml(): " +
                                                           "Duplicate label error: " + label);
                    }
                    // The index equals the region's slot in tmp, which copyInto later keeps as its
                    // position in the returned array.
                    ip.setIndex(tmp.getSize());
                    tmp.add(ip);
                }
            }
            else if (tag.compareTo("region") == 0)
            {
                ip = new XmlImageRegion(parser, images);

                ip.onCollected(tmp);
                ip.setIndex(tmp.getSize());
                tmp.add(ip);
            }
            else
            {
                throw new IllegalArgumentException("XmlDataImageRegion.loadImageRegionData(): Unknown tag: " + tag);
            }
            // Both kinds of child are read from their attributes only, so the parser still sits on
            // the child's start tag. The next tag must therefore be its end tag, and a child with
            // nested elements fails this require.
            parser.nextTag();
            parser.require(XmlPullParser.END_TAG, null, tag);
        }

        int size = tmp.getSize();

        if (size > 0)
        {
            bp = new XmlImageRegion[size];
            tmp.copyInto(bp);
        }
        return bp;
    }

    /**
     * Cuts one image into an nRegsX by nRegsY grid in row-major order. Example: a 128x64 image
     * with nRegsX 4 and nRegsY 2 gives 32x32 cells, and the cell at row 1, column 2 gets index 6
     * and position (64, 32). A count of 0 makes the division throw ArithmeticException, and a
     * missing imgLabel leaves imgData null. Unlike the single-region constructor, applyAttribute
     * is not consulted, so any other attribute throws.
     */
    private static XmlImageRegion[] parseRegionBlock(XmlPullParser parser, ImageFileData[] images)
        throws java.io.IOException
    {
        String labelStart = null;
        ImageFileData imgData = null;
        int nRegsX = 0;
        int nRegsY = 0;
        int attrCount = parser.getAttributeCount();

        for (int loop = 0; loop < attrCount; loop++)
        {
            String key = parser.getAttributeName(loop);
            String val = parser.getAttributeValue(loop);

            if (key.compareTo("labelStart") == 0)
            {
               labelStart = val;
            }
            else if (key.compareTo("imgLabel") == 0)
            {
                int nImage = NameSearch.indexOfName(images, val, 0);

                if (nImage == -1)
                {
                    throw new java.io.IOException("createImageRegionDataBlock: Invalid image file label - " + val);
                } 

                imgData = images[nImage];
            }
            else if (key.compareTo("nRegsX") == 0)
            {
                nRegsX = Integer.parseInt(val);
            }
            else if (key.compareTo("nRegsY") == 0)
            {
                nRegsY = Integer.parseInt(val);
            }
            else
            {
                throw new java.lang.IllegalArgumentException("XmlDataImageRegion.createBlockFromXml(): " +
                                                             "Invalid attribute in XML: " + key);
            }
        }
        XmlImageRegion[] dataList = new XmlImageRegion[nRegsX * nRegsY];
        String baseLabel = stripTrailingDigits(labelStart);
        int offset = parseSuffixNumber(labelStart, baseLabel);
        // Integer division drops the remainder. A 100-pixel-wide image split 3 ways gives 33-pixel
        // cells, and the last column of pixels is left out.
        int regionWidth = imgData.getWidth() / nRegsX;
        int regionHeight = imgData.getHeight() / nRegsY;
        int index = 0;

        for (int ridx = 0; ridx < nRegsY; ridx++)
        {
            for (int cidx = 0; cidx < nRegsX; cidx++)
            {
                XmlImageRegion idp = new XmlImageRegion();

                // The cell label is baseLabel followed by offset + index, so cells are numbered on
                // from the value derived from labelStart.
                idp.setLabel(baseLabel + (offset + index));
                idp.setImage(imgData);
                idp.setPosX(regionWidth * cidx);
                idp.setPosY(regionHeight * ridx);
                idp.setSizeX(regionWidth);
                idp.setSizeY(regionHeight);
                dataList[ index ] = idp;
                index++;
            }
        }
        return dataList;
    }

    /**
     * Layout: data[0] holds the region count and data[1] holds -1. Region k then occupies data[2 +
     * 5k .. 6 + 5k] as image index, posX, posY, sizeX and sizeY. Two regions give an array of 12
     * ints. regnList must be non-null, and every region must have an image, because getIndex is
     * called on it.
     */
    public static int[] encodeRegions(XmlImageRegion[] regnList)
    {
        int nRegions = regnList.length;
        int ptr = 0;
        int[] data = new int[2 + (nRegions * 5)];

        data[0] = nRegions;
        data[1] = -1;
        ptr = 2;
        for (int loop = 0; loop < nRegions; loop++)
        {
            XmlImageRegion dp = regnList[loop];
            ImageFileData data2;
            int     p0;
            int     p1;
            int     p2;
            int     p3;
            int     p4;

            data2 = dp.getImage();
            p0 = data2.getIndex();
            p1 = dp.getPosX();
            p2 = dp.getPosY();
            p3 = dp.getSizeX();
            p4 = dp.getSizeY();
            data[ptr + 0] = p0;
            data[ptr + 1] = p1;
            data[ptr + 2] = p2;
            data[ptr + 3] = p3;
            data[ptr + 4] = p4;
            ptr = ptr + 5;
        }
        return data;
    }
}
