/*
 * Grade display that builds a product layout and positions its parts. getDefaultChild builds from
 * the current Product when one is set, else from the stored variant and fallback label through
 * string-table labels and a watermark tile group. onAction derives one scale so child 7's first
 * child takes 0.175 of the rectangle height, then places host children 1 to 7 at offsets held in
 * static fields. registerFonts is a separate static helper that installs text layouts sized from
 * node 585's height.
 */
package com.game.scene;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.l.d.c.result.GradeDisplay;
import com.nornetor.d.l.d.c.result.LevelScene;
import com.nornetor.text.font.Glyph;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.ImageFragment;
import com.nornetor.d.n.texture.SpriteLayer;
import com.nornetor.d.n.texture.TextNode;
import com.nornetor.d.n.texture.TileGroup;
import com.nornetor.inapp.Product;
import com.nornetor.bounds.BoundingBox;
import com.nornetor.d.q.stack.Transform;
import com.nornetor.d.aj.text.ElementCounter;
import com.nornetor.d.scene.SceneNode;
import com.nornetor.engine.naming.FourCc;
import com.nornetor.engine.naming.StringTable;
import com.nornetor.d.al.animation.Binding;
import com.nornetor.d.al.animation.ListScene;
import com.nornetor.d.al.animation.StateNode;
import com.nornetor.d.al.animation.ViewConfig;
import com.nornetor.d.al.a.scene.SocialScene;

public class ResultPanel extends GradeDisplay {
    /**
     * Fraction of the rectangle width used as the width limit for parts 1 and 3.
     */
    protected static float scaleFactor = 0.8f;

    /**
     * These offsets pass through offsetHalf and are then multiplied by the rectangle width or
     * height in placePart.
     */
    protected static float leftOffset = -0.34f, bottomOffset = -0.025f, 
        rightOffset = 0.4f, lowerOffset = -0.45f, upperOffset = 0.33f, 
            midOffset = 0.41f;
    
    /**
     * wideScale, narrowScale, smallScale and tinyScale are passed as x and y offsets for parts 4
     * and 5; edgeScale caps part 5 at 75% of part 4's scaled width.
     */
    protected static float wideScale = 0.255f, narrowScale = 0.225f, 
        smallScale = 0.265f, tinyScale = 0.215f, edgeScale = 0.75f;

    // creation support
    private String fallbackLabel;
    
    private int variant;
    
    public ResultPanel(SocialScene s, int ns, int si, ViewConfig c) {
        super(s, ns, si, c);
        setBoundsSize(0.9f);
    }

    public ResultPanel(SocialScene s, int ns, int si, ViewConfig c, int variant, String fallbackLabel) {
        this(s, ns, si, c);
        // variant and fallbackLabel are read only by getDefaultChild when getSource() is null.
        this.variant = variant;
        this.fallbackLabel = fallbackLabel;
    }
    
    /**
     * Builds the layout from the product, if one is set, else from the
     * stored variant and label.
     * @return the layout (a group)
     */
    @Override
    protected SceneNode getDefaultChild() {
        final Product product = getSource();
        if(null != product) {
            return setBehavior(product);
        }
        return createLabeled( variant, fallbackLabel);
    }
    
    public SceneNode setBehavior(Product pitem) {
        final LevelScene ls = (LevelScene) getApp();
        // The tile group chosen by this node's x and y supplies the frame bitmap and first tile.
        TileGroup tiles = ls.getTileGroup(getX(), 
                getY());
        Bitmap2 bawl = tiles.getFirstBitmap();
        SceneNode star;
        star = (SceneNode)ls.newObjectWithSubtype(599, 0, pitem);
        ElementCounter ead = pitem.getQuaternaryOffer();
        SpriteLayer p9s;
        // The extra sprite is made only when a quaternary offer exists and the tile group has a
        // second tile.
        if(null == ead || tiles.getTileCount()<=1) {
            p9s = null;
        } else {
            p9s = ls.createSprite(bawl, 
                    tiles.getTile(1), ls.getAverageScale());
        }
        return super.buildLayoutFrom(pitem, bawl, tiles.getFirstTile(), 
                star, pitem.getPrimaryOffer(), 
                (upperOffset == Float.NEGATIVE_INFINITY) ? null : 
                    pitem.getSecondaryOffer(), 
                ead, p9s );
    }
    
    public SceneNode createLabeled(int index, String label) {
        final ListScene ls = getApp();
        final StringTable st = ls.getStringTable();
        // Both labels come from the string table by an index-packed code; a missing label passes
        // null for that name.
        String p1Name = st.getLabel( FourCc.packWithIndex(1869819952, index)),
            p2Name = st.getLabel( FourCc.packWithIndex(1868836912, index));
        TileGroup t = ls.getTileGroup(getX(), 
                getY());
        // Watermark group of type 597 for this index; when absent, no watermark sprite is built.
        TileGroup watermark = ls.getTileGroup(597, index + 0);
        Binding binding = new Binding(
                ls.newRefAt(1819567983), null);
        // The binding carries the fallback label into a state node of type 57, the layout's only
        // link.
        binding.label = label;
        StateNode sn = ls.addNode(57, binding);
        ObjectArray links = new ObjectArray(1);
        links.add( sn);
        ImageFragment fs = t.getFirstTile();
        final Bitmap2 bawl = t.getFirstBitmap();
        return buildLayout(bawl, 
                fs, 
                (watermark == null) ? null :                 
                    ls.createSprite( watermark.getFirstBitmap(), 
                        watermark.getFirstTile(), ls.getAverageScale() )
                    ,
                p1Name != null ?
                        ls.newNamedRef(p1Name) : null, 
                        p2Name != null ? ls.newNamedRef(p2Name) : null, 
                                null, 
                                null, 
                                null, 
                                links);
    }
    
    @Override
    protected void onAction(BoundingBox rect) {
        super.onAction(rect);
        SceneNode star = getHost();
        final float w = rect.getWidth(); 
        float h = rect.getHeight(),
            width = w * scaleFactor;
        final float quoteScale, t;
        {
          SceneNode r = star.getChild(7);
          t = 0.175f;
          // Example: that child 50 high in a rectangle 400 high fills 0.125 of it, so quoteScale
          // is 0.175 / 0.125 = 1.4.
          quoteScale = t / (r.getChild(0).getBounds().getHeight() / rect.getHeight());
        }
        SceneNode header = placePart( 1, 0, leftOffset,
                w, h, quoteScale, width);
        {
          TextNode tn = (TextNode)star.getChild(3);
          if(null != tn) {
            // With flag 16 set in word 3, part 3 is lowered by its bounds' maxY so its unscaled
            // top meets the target line, and it gets no width limit; otherwise it is capped like
            // part 1.
            if(tn.hasFlagWord(3, 16)) {
              Transform f = tn.getValidTransform();
              f.setPosition(
                      offsetHalf( 0) * w,
                      offsetHalf( upperOffset) * h - tn.getBounds().maxY,
                      0);
              f.setUniformScale2D( quoteScale);
            } else {
              placePart( 3, 0, upperOffset,
                      w, h, quoteScale, width);
            }
          }
        }
        placePartDefault( 2, 0, bottomOffset, 
                w, h, quoteScale);
        SceneNode backing = placePartDefault( 4, wideScale, narrowScale, 
                w, h, quoteScale);
        // Part 5 is placed only when part 4 exists, since its width limit comes from part 4.
        if(null!=backing) {
            // limit part 5 to a share of part 4's scaled width
            float scaleRestraint = backing.getBounds().getWidth()
              * backing.getTransform().getScale(0)
              * edgeScale;
            // Example: part 4 100 wide at scale 1.2 gives a limit of 90 for part 5.
            placePart( 5, smallScale, tinyScale, 
                    w, h, quoteScale, scaleRestraint);            
        }
        placePartDefault( 6, rightOffset, lowerOffset, 
                w, h, quoteScale);
        
        SceneNode base = star.getChild(7);
        Transform f = base.getValidTransform();
        f.setPosition(
                offsetHalf( 0) * w,
                offsetHalf( midOffset) * h,
                0);
        f.setUniformScale2D( quoteScale);
    }
    
    private SceneNode placePart(int index, float x, float y, float w, float h,
            float qs, float scaleRestraint) {
        SceneNode part;
        {
            part = getHost().getChild(index);
            if(null!=part) {
              Transform f = part.getValidTransform();
              f.setPosition(
                      offsetHalf( x) * w,
                      offsetHalf( y) * h, 
                      0);
              // Negative infinity means no limit; otherwise qs shrinks so the scaled width fits.
              // Example: width 200, qs 1 and limit 150 give qs 0.75.
              if(scaleRestraint != Float.NEGATIVE_INFINITY) {
                  float outerWidth = part.getBounds().getWidth()
                      * qs;
                  if(outerWidth > scaleRestraint) {
                      qs *= scaleRestraint / outerWidth;
                  }
              }
              f.setUniformScale2D( qs);
            }
        }
        return part;
    }
    
    private SceneNode placePartDefault(int index, float x, float y, float w, 
            float h, float qs) {
        // Negative infinity marks no width limit.
        return placePart(index, x, y, w, h, qs, Float.NEGATIVE_INFINITY);
    }
    
    public static void registerFonts(final LevelSelectScene ls,
            final Glyph light, final Glyph dark) {
        // Without a font manager no text layout is registered.
        if(ls.getFontManager() == null) {
            return;
        }
        // Every size is a fraction of node 585's height; example: height 1000 gives 65 for layout
        // 20 and 100 for layout 23.
        final float size = ls.findNodeAt(585, 0).getHeight();
        ls.setTextLayout(20, ls.createRef(light, -3, 
                size * 0.065f));
        ls.setTextLayout(21, ls.createRef(dark, -3, 
                size * 0.06f));
        ls.setTextLayout( 22, ls.createRef(dark, -3, 
                size * 0.045f));
        ls.setTextLayout( 23, ls.createRef(light, -3, 
                size * 0.1f));
        ls.setTextLayout( 24, ls.createRef(dark, -3, 
                size * 0.06f));
        // Layout 11 uses a glyph loaded through loadGlyphForLanguage under the name Arial rather
        // than the passed glyphs.
        ls.setTextLayout( 11, ls.createRef(ls.getFontManager().loadGlyphForLanguage("Arial", 128, -3, 
                size * 0.07f), -3, size * 0.07f)
        );
    }
}
