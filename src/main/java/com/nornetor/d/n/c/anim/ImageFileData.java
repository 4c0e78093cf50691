package com.nornetor.d.n.c.anim;

import com.nornetor.xmldata.XmlDataObject;

/**
 * One image file of a sprite sheet, read from the attributes of an "image" element: label, path
 * (relative to the sheet's directory) and the pixel size sizeX by sizeY that regions are cut
 * from. The index is the image's position in the sheet.
 */
public class ImageFileData extends XmlDataObject
{
    private String path;
    private int width;
    private int height;

    public ImageFileData()
    {
    }

    @Override
    protected boolean applyAttribute(String name, String value)
    {
        if (super.applyAttribute(name, value))
        {
            return true;
        }
        if (name.compareTo("path") == 0)
        {
            path = value;
        }
        else if (name.compareTo("sizeX") == 0)
        {
            width = Integer.parseInt(value);
        }
        else if (name.compareTo("sizeY") == 0)
        {
            height = Integer.parseInt(value);
        }
        else
        {
            return false;
        }
        return true;
    }

    public final String getPath()
    {
        return path;
    }

    public final int getWidth()
    {
        return width;
    }

    public final int getHeight()
    {
        return height;
    }
}
