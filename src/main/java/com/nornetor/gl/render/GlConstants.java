/*
 * Translates the engine's small integer codes for primitive modes, component types, texture
 * filters, wrap modes and pixel formats into the values handed to GlCommands or returned from
 * TextureRenderer.mapIndex and queryInt; each method is a stateless lookup.
 */
package com.nornetor.gl.render;

public class GlConstants {
    static final int[] MODE_TABLE = new int[]{
            0,
            1,
            3,
            4,
            5
    };

    static final int[] FORMAT_TABLE = new int[]{
            0,
            1,
            768,
            769,
            770,
            771,
            774,
            775,
            772,
            773,
            776
    };

    public static int lookupMode(int mode) {
        // Valid modes are 0 to 4; for example mode 2 returns 3, and any other index throws
        // ArrayIndexOutOfBoundsException.
        return MODE_TABLE[mode];
    }

    public static int toGlType(int type) {
        switch (type) {
            case 0:
                return 5120;
            case 1:
                return 5122;
            case 4:
                return 5126;
            case 66:
                return 5132;
            case 128:
                return 5121;
            case 129:
                return 5123;
            default:
                // Codes outside the six listed return Integer.MIN_VALUE rather than throwing.
                return Integer.MIN_VALUE;
        }
    }

    public static int toMinFilter(int texNum, int layer) {
        switch (texNum) {
            case 0:
                // texNum picks a pair of values and layer == 1 takes the first; for example
                // toMinFilter(1, 0) returns 9985, and an unknown texNum gives 9728.
                return layer == 1 ? 9728 : 9729;

            case 1:
                return layer == 1 ? 9984 : 9985;

            case 2:
                return layer == 1 ? 9986 : 9987;

            default:
                return 9728;
        }
    }

    public static int toWrap(int wrap) {
        return wrap == 0 ? 33071 /*CLAMP_TO_EDGE*/ : /*REPEAT*/ 10497;
    }

    public static int toMagFilter(int v) {
        return v == 2 ? 9729 : 9728;
    }

    public static int toGlFormat(int bitmapFormat) {
        switch (bitmapFormat) {
            case 0:
                return 6407;

            case 3:
                return 6406;

            case 4:
                return 6409;

            case 5:
                return 6410;
        }
        return 6408;
    }
}
