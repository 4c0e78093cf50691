/*
 * Links one vertex and fragment shader pair into a GL program and records what the linked program
 * exposes. linkProgram compiles either shader whose handle is still 0, then creates and links the
 * program. On success it looks up attribute locations with their slot codes and builds one
 * ShaderBinding per uniform the program declares. attach makes the program current, passes the
 * attribute count to the state renderer, runs every binding's onBind and counts the call, while
 * applyBindings pushes values through each binding's apply.
 */
package com.nornetor.gl.render;

import com.nornetor.d.log.Logger;
import com.nornetor.arrays.ArrayUtils;
import com.nornetor.arrays.IntArray;
import com.nornetor.arrays.ObjectArray;
import com.nornetor.d.buffer2.IntValue;

public class ShaderProgram implements IntValue {
    final ShaderVariant vertexShader;
    final FragmentShader fragmentShader;
    protected ShaderBinding[] bindings;
    int[] attributeLocations;
    int[] attributeSlots;
    /**
     * Zero means unlinked; isLinked tests this, and ShaderCache creates programs in this state.
     */
    int programId = 0;
    /**
     * Starts at -1 so that the first attach() brings it to 0.
     */
    int frameCount = -1;
    private final TextureRenderer renderer;

    public ShaderProgram(TextureRenderer renderer, ShaderVariant vertexShader, FragmentShader fragmentShader) {
        this.renderer = renderer;
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    @Override
    public void setValue(int program) {
        this.programId = program;
    }

    @Override
    public final int getValue() {
        return this.programId;
    }

    public final boolean isLinked() {
        return this.programId != 0;
    }

    protected int linkProgram(StateRenderer stateRenderer) {
        GlCommands gl = stateRenderer.gl;
        int vertexShaderId = this.vertexShader.getValue();
        // A shader shared by several programs is compiled only by the first program that links it.
        if (vertexShaderId == 0) vertexShaderId = this.vertexShader.loadShader(gl);
        int fragmentShaderId = this.fragmentShader.getValue();
        if (fragmentShaderId == 0) fragmentShaderId = this.fragmentShader.loadShader(gl);
        int programId = gl.createProgram();
        if (programId == 0) {
            Logger.throwIllegalArgument("ShaderProgram", "load", "Could not create program!");
        } else {
            gl.attachShader(programId, vertexShaderId);
            gl.attachShader(programId, fragmentShaderId);
            gl.linkProgram(programId);
            int[] success = new int[1];
            gl.getProgramiv(programId, 35714, success, 0);
            // Only a status of exactly 1 counts as linked; on failure the log is read, the program
            // deleted and 0 stored.
            if (success[0] != 1) {
                String err = gl.getProgramInfoLog(programId);
                gl.deleteProgram(programId);
                Logger.throwIllegalArgument("ShaderProgram", "load", "Could not link program: " + err);
                programId = 0;
            }
        }
        setValue(programId);
        // Location lookup needs a linked program. If linking fails, bindings and
        // attributeLocations stay null, so attach() must only follow a successful link.
        if (programId != 0) bindAttributes(stateRenderer);
        return programId;
    }

    private void bindAttributes(StateRenderer stateRenderer) {
        GlCommands gl = stateRenderer.gl;
        ObjectArray bindings = new ObjectArray(4, 8);
        IntArray locations = new IntArray(4, 4);
        IntArray slots = new IntArray(4, 4);
        // Each attribute found records its location and a slot code: 1 for a_Position, 2 for
        // a_Normal, 3 for a_Color and 5 for every texture coordinate. Missing attributes add
        // nothing, so both arrays stay the same length.
        int location3 = getLocation(gl, "a_Position");
        if (location3 != -1) {
            locations.add(location3);
            slots.add(1);
        }

        int location4 = getLocation(gl, "a_Normal");
        if (location4 != -1) {
            locations.add(location4);
            slots.add(2);
        }

        int location5 = getLocation(gl, "a_Color");
        if (location5 != -1) {
            locations.add(location5);
            slots.add(3);
        }

        // Texture-coordinate attributes are taken as an unbroken run from the first name, and all
        // of them share slot 5.
        int[] texLocations = getLocations(gl, ShaderVariant.TEX_COORD_ATTRIBS);
        if (texLocations != null) {
            locations.addAll(texLocations);
            for (int i = 0; i < texLocations.length; i++) {
                slots.add(5);
            }
        }

        this.attributeLocations = locations.toArray();
        this.attributeSlots = slots.toArray();
        bindUniforms(stateRenderer, bindings);
        // The binding list is copied into a fixed array so that attach and applyBindings loop over
        // a plain array.
        this.bindings = new ShaderBinding[bindings.getSize()];
        bindings.copyInto(this.bindings);
    }

    private void bindUniforms(StateRenderer stateRenderer, ObjectArray bindings) {
        GlCommands gl = stateRenderer.gl;
        int location = getLocation(gl, "u_MVMatrix");
        if (location != -1) bindings.add(stateRenderer.new ModelViewMatrixBinding(location));

        int location2 = getLocation(gl, "u_MVPMatrix");
        if (location2 != -1) bindings.add(stateRenderer.new MvpMatrixBinding(location2));

        int location3 = getLocation(gl, "u_DrawColor");
        if (location3 != -1) bindings.add(stateRenderer.new DrawColorBinding(location3));

        // One matrix, sampler and environment uniform is looked up for each texture unit the
        // renderer reports, so the name arrays need at least that many entries.
        int units = this.renderer.getTextureUnitCount();
        for (int i = 0; i < units; i++) {
            int location4;
            if (ShaderVariant.matrixUniformNames != null && (location4 = getLocation(gl, ShaderVariant.matrixUniformNames[i])) != -1)
                bindings.add(stateRenderer.new TextureMatrixBinding(location4, i));

            int location5 = getLocation(gl, ShaderVariant.samplerUniformNames[i]);
            if (location5 != -1) bindings.add(stateRenderer.new TextureSamplerBinding(location5, i));

            int location6 = getLocation(gl, ShaderVariant.envUniformNames[i]);
            if (location6 != -1) bindings.add(stateRenderer.new TextureEnvironmentBinding(location6, i));
        }

        int location7 = getLocation(gl, "u_Lights");
        if (location7 != -1) bindings.add(stateRenderer.new LightsBinding(location7));

        int location8 = getLocation(gl, "u_Material");
        if (location8 != -1) bindings.add(stateRenderer.new MaterialBinding(location8));

        int location9 = getLocation(gl, "u_AlphaThreshold");
        if (location9 != -1) bindings.add(stateRenderer.new AlphaThresholdBinding(location9));

        // Fog is bound only when u_FogMode exists; the u_FogData and u_FogColor locations are
        // passed as found, which can be -1.
        int location10 = getLocation(gl, "u_FogMode");
        if (location10 != -1)
            bindings.add(stateRenderer.new FogBinding(location10, getLocation(gl, "u_FogData"), getLocation(gl, "u_FogColor")));
    }

    private int getLocation(GlCommands gl, String name) {
        // The a_ prefix selects an attribute lookup and anything else a uniform lookup, so every
        // name passed in must follow that convention.
        return name.startsWith("a_") ? gl.getAttribLocation(this.programId, name) : gl.getUniformLocation(this.programId, name);
    }

    private int[] getLocations(GlCommands gl, String[] names) {
        int length = names.length;
        int[] locations = new int[length];
        int i = 0;
        // Stops at the first missing name: if names 0 and 1 are found but name 2 is not, a
        // two-element array comes back even if name 3 exists.
        while (i < length) {
            int location = getLocation(gl, names[i]);
            if (location == -1) break;
            locations[i] = location;
            i++;
        }
        // Returns null when even the first name is missing, which bindAttributes treats as no
        // texture coordinates.
        if (i == 0) return null;
        return ArrayUtils.copy(locations, new int[i]);
    }

    public void attach(StateRenderer stateRenderer) {
        stateRenderer.gl.useProgram(this.programId);
        stateRenderer.updateEnabledAttribs(this.attributeLocations.length);
        int size = this.bindings.length;
        for (int i = 0; i < size; i++)
            this.bindings[i].onBind();
        this.frameCount++;
    }

    /**
     * Unlike attach(), this makes no program call and leaves frameCount unchanged.
     */
    void applyBindings() {
        int i = this.bindings.length;
        for (int i2 = 0; i2 < i; i2++)
            this.bindings[i2].apply();
    }
}
