/*
 * Holds one shader stage's type and source text and compiles them on demand into a GL handle, kept
 * as its IntValue. loadShader compiles through compileShader and stores the handle, so a value of
 * 0 means the shader is not compiled yet or failed to compile. ShaderProgram relies on that to
 * compile lazily before linking. The static name arrays are indexed by texture unit when
 * ShaderProgram looks up uniforms.
 */
package com.nornetor.gl.render;

import com.nornetor.d.flags.FlagHolder;
import com.nornetor.d.log.Logger;
import com.nornetor.d.text.StringUtils;
import com.nornetor.d.buffer2.IntValue;

public abstract class Shader extends FlagHolder implements IntValue {
    public static final String[] matrixUniformNames = StringUtils.numbered("u_TexMatrix", 0, 2);
    public static final String[] samplerUniformNames = StringUtils.numbered("u_TexSampler", 0, 2);
    public static final String[] envUniformNames = StringUtils.numbered("u_TexEnvironment", 0, 2);
    private int handle;
    private final int type;
    private final String source;

    public Shader(int type, String source, int flags) {
        this.type = type;
        this.source = source;
        addFlags(flags);
    }

    @Override
    public void setValue(int handle) {
        this.handle = handle;
    }

    @Override
    public final int getValue() {
        return this.handle;
    }

    protected int loadShader(GlCommands gl) {
        this.setValue(compileShader(gl, this.type, this.source));
        return this.handle;
    }

    protected static int compileShader(GlCommands gl, int type, String src) {
        int shaderId = gl.createShader(type);
        // A zero id means creation failed; the error goes through Logger, and if that call
        // returns, 0 is handed back.
        if(shaderId == 0) {
            Logger.throwIllegalArgument("Shader", "compile", "Could not create shader " + type);
        } else {
            gl.shaderSource(shaderId, src);
            gl.compileShader(shaderId);
            int[] shaderInfo = new int[1];
            gl.getShaderiv(shaderId, 35713, shaderInfo, 0);
            // A zero compile status means failure: the log is read before deleteShader so it is
            // still there, and the shader object is not left behind.
            if(shaderInfo[0] == 0) {
                String str = gl.getShaderInfoLog(shaderId);
                gl.deleteShader(shaderId);
                Logger.throwIllegalArgument("Shader", "compile", "Could not compile shader " + type + ": " + str + "\n" + src);
                shaderId = 0;
            }
        }

        return shaderId;
    }

    protected static String texCoordDeclaration(int count) {
        return "vec2 v_TexCoord[" + count + "]";
    }

    protected static String lightsDeclaration(int count) {
        // Four vec4 per entry, so count 2 yields "vec4 u_Lights[8]".
        return "vec4 u_Lights[" + (count * 4) + "]";
    }

    public void setDefines(String defines) { }
}
