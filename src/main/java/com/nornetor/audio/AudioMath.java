/*
 * Static helpers for stereo panning and PCM sizes; formatIndex maps bit depth and channel count to
 * a format code from 0 to 3, which frameBytes and toMillis take as input.
 */
package com.nornetor.audio;

public abstract class AudioMath {

    /**
     * Only the side opposite the pan is lowered: pan -0.5 gives left 1 and right 0.5, and pan 0.25
     * gives left 0.75 and right 1.
     */
    public static void computePan(float pan, float[] channels) {
        if (pan < 0) {
            channels[0] = 1;
            channels[1] = pan + 1f;
        } else if (pan > 0) {
            channels[0] = 1f - pan;
            channels[1] = 1;
        } else {
            channels[0] = 1;
            channels[1] = 1;
        }
    }

    /**
     * Divides by one second of bytes: format 3 at 44100 Hz is 176400 bytes, so 88200 bytes gives
     * 500.
     */
    public static int toMillis(int format, int sampleRate, int amount) {
        return amount * 1000 / frameBytes(format, sampleRate);
    }

    public static int formatIndex(int bitDepth, int channels) {
        if (bitDepth == 8) {
            if (channels == 1) {
                return 0;
            } else if (channels == 2) {
                return 1;
            }
        } else if (bitDepth == 16) {
            if (channels == 1) {
                return 2;
            } else if (channels == 2) {
                return 3;
            }
        }
        return -1;
    }

    /** Bytes for the given number of frames in the format from {@link #formatIndex}. */
    public static int frameBytes(int format, int frames) {
        switch (format) {
            case 0:
                return frames;
            case 1:
                return frames * 2;
            case 2:
                return frames * 2;
            case 3:
                return frames * 4;
            default:
                return -1;
        }
    }
}
