/*
 * Caches vertex shaders, fragment shaders and programs so each key is built once. getProgram picks
 * the vertex variant, adding extra flags when lightMode is positive. It then picks the fragment
 * shader for the flags, uniform map and permutation, and reuses a program whose shader pair
 * matches by identity, otherwise creating a new one. The shown code only ever adds entries.
 * refresh hands the three lists to IntWriteBuffers created with ids 2, 3 and 4, the ids
 * TextureRenderer.write maps to shader and program deletion.
 */
package com.nornetor.gl.render;

import com.nornetor.d.flags.FlagUtils;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.buffer2.IntWriteBuffer;

public class ShaderCache {
    private final ObjectArray vertexShaders = new ObjectArray(8, 8);
    private final ObjectArray fragmentShaders = new ObjectArray(8, 8);
    private final ObjectArray programs = new ObjectArray(8, 8);
    private final TextureRenderer renderer;
    protected final IntWriteBuffer vertexBindings;
    protected final IntWriteBuffer fragmentBindings;
    protected final IntWriteBuffer programBindings;

    public ShaderCache(TextureRenderer renderer) {
        this.renderer = renderer;
        this.vertexBindings = new IntWriteBuffer(renderer, 2, 0);
        this.fragmentBindings = new IntWriteBuffer(renderer, 3, 0);
        this.programBindings = new IntWriteBuffer(renderer, 4, 0);
    }

    public ShaderVariant createVertexShader(String sourceName, String key, int flags) {
        ShaderVariant shader = new ShaderVariant(sourceName, flags);
        shader.setDefines(key);
        this.vertexShaders.add(shader);
        return shader;
    }

    public FragmentShader createFragmentShader(String sourceName, String key, int flags, int[] uniformMap, int permutation) {
        FragmentShader shader = new FragmentShader(sourceName, flags, uniformMap, permutation);
        shader.setDefines(key);
        this.fragmentShaders.add(shader);
        return shader;
    }

    public ShaderVariant getVertexShader(int flags) {
        ShaderVariant result = (ShaderVariant) FlagUtils.findFlagged(this.vertexShaders, flags, 3);
        // On a miss a new variant is generated from the flags and stored, so the next call with
        // the same flags finds it.
        if (result == null) {
            String sourceName = ShaderVariant.buildVariantName(flags, 2, 8);
            result = createVertexShader(ShaderVariant.buildVertexShader(flags, 2, 8), sourceName, flags);
        }

        return result;
    }

    public FragmentShader getFragmentShader(int flags, int[] uniformMap, int permutation) {
        FragmentShader result = null;
        int size = this.fragmentShaders.getSize();
        // A linear scan returns the first shader whose key matches all three inputs, so its cost
        // grows with the number of cached fragment shaders.
        for (int i = 0; i < size; i++) {
            FragmentShader fragmentShader = (FragmentShader) this.fragmentShaders.elementAt(i);
            if (fragmentShader.matchesKey(flags, uniformMap, permutation)) {
                result = fragmentShader;
                break;
            }
        }

        if (result == null) {
            String sourceName = FragmentShader.sourceName(flags);
            result = createFragmentShader(FragmentShader.buildSource(flags, 2, uniformMap, permutation), sourceName, flags, uniformMap, permutation);
        }

        return result;
    }

    public ShaderProgram findProgram(ShaderVariant vertexShader, FragmentShader fragmentShader) {
        int size = this.programs.getSize();
        for (int i = 0; i < size; i++) {
            ShaderProgram program = (ShaderProgram) this.programs.elementAt(i);
            // Programs match by object identity of both shaders, which works because
            // getVertexShader and getFragmentShader return the cached instances.
            if (program.vertexShader == vertexShader && program.fragmentShader == fragmentShader) {
                return program;
            }
        }

        return null;
    }

    public ShaderProgram getProgram(int vertexFlags, int fragmentFlags, int lightMode, int[] uniformMap, int permutation) {
        // A positive lightMode ORs in the flags from getMaxVectors, so lit and unlit requests
        // select different vertex variants.
        int vertexFlags2 = lightMode > 0 ? vertexFlags | ShaderVariant.getMaxVectors(lightMode) | vertexFlags : vertexFlags;
        ShaderVariant v = getVertexShader(vertexFlags2);
        FragmentShader f = getFragmentShader(fragmentFlags, uniformMap, permutation);
        ShaderProgram program = findProgram(v, f);
        if (program == null) {
            // The new program is not linked yet; its programId stays 0 until linkProgram runs.
            program = new ShaderProgram(this.renderer, v, f);
            this.programs.add(program);
        }

        return program;
    }

    public void refresh() {
        bindConstants(this.vertexBindings, this.vertexShaders);
        bindConstants(this.fragmentBindings, this.fragmentShaders);
        bindConstants(this.programBindings, this.programs);
    }

    public void bindConstants(IntWriteBuffer buffer, ObjectArray shaders) {
        buffer.transferAll(shaders, false);
    }
}
