/*
 * Resource loader that turns XML sprite-sheet text into a Sprite array. The text is encoded to
 * bytes, parsed as a SpriteSheet, and packed into shorts. A name index, looked up from the
 * resource's parent directory, is then written into the header before the sprites are built.
 */
package com.nornetor.d.n.texture;

import com.nornetor.bitpack.ShortArrayList;
import com.nornetor.d.gfx.LayoutUtil;
import com.nornetor.d.n.c.anim.SpriteSheet;
import com.nornetor.d.resource.ArrayResourceLoader;
import com.nornetor.d.resource.CachedResource;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.resource.path.PathUtil;
import com.nornetor.xmldata.XmlConstants;

public class TextImageLoader extends ArrayResourceLoader {

    public TextImageLoader(ResourceBank resources) {
        super(resources, XmlConstants.EXTENSIONS, 1);
    }

    @Override
    protected Object transformLoad(Object data, CachedResource target) {
        // String.getBytes() with no argument uses the platform default charset.
        data = ((String) data).getBytes();
        if (data != null) {
            data = parseSheet(PathUtil.getParentDir(target.getName()), 3,
                    (byte[]) data);
        }
        return data;
    }

    protected Object parseSheet(String pgName, int targetType, byte[] xml) {
        SpriteSheet sheet = SpriteSheet.parse(xml);
        Sprite[] out = null;
        // A sheet that fails to parse yields null instead of sprites.
        if (sheet != null) {
            ShortArrayList data = sheet.build();
            Sprite.setHeaderValue(data,
                    LayoutUtil.findNameIndex(bank, pgName, data.getShorts(0), 1));
            out = Sprite.createSprites(data);
        }
        return out;
    }

    @Override
    public boolean supportsType(int type) {
        return type == 3;
    }
}
