/*
 * Implements the engine's GlCommands set for Android by forwarding every method to the matching
 * static GLES20 call. A few methods adapt the signature on the way. The uniform vector and matrix
 * helpers work out the element count from the array length, bufferData and bufferSubData drop
 * their extra size or offset argument, and depthRange maps to the float variant. Like any GLES20
 * call, these need an ES 2.0 context current on the calling thread. GL reports failures through
 * error flags rather than exceptions, so callers must poll getError.
 */
package com.nornetor.android.render.gles;

import android.opengl.GLES20;

import com.nornetor.gl.render.GlCommands;

import java.nio.Buffer;

/**
 * GL commands backed by the OpenGL ES 2.0 API (GLES20).
 */
public class Gles20Api extends GlCommands {

	/**
	 * Activate the given texture unit.
	 */
	@Override
	public final void activeTexture(int texture) {
		// texture is a GL_TEXTUREn enum, not a plain index: to select unit 3, pass GL_TEXTURE0 +
		// 3.
		GLES20.glActiveTexture(texture);
	}

	/**
	 * Attaches a shader to the program.
	 */
	@Override
	public final void attachShader(int program, int shader) {
		// The attachment only takes effect at the next linkProgram on this program.
		GLES20.glAttachShader(program, shader);
	}

	/**
	 * Bind the given buffer.
	 */
	@Override
	public final void bindBuffer(int target, int buffer) {
		// Buffer 0 unbinds the target; later bufferData, bufferSubData and offset-based pointer
		// calls act on whatever is bound here.
		GLES20.glBindBuffer(target, buffer);
	}

	@Override
	public final void bindFramebuffer(int target, int framebuffer) {
		// Framebuffer 0 selects the default window surface again.
		GLES20.glBindFramebuffer(target, framebuffer);
	}

	@Override
	public final void bindRenderbuffer(int target, int renderbuffer) {
		GLES20.glBindRenderbuffer(target, renderbuffer);
	}

	@Override
	public final void bindTexture(int target, int texture) {
		// Later texParameter, texImage2D and generateMipmap calls act on the texture bound to the
		// currently active unit.
		GLES20.glBindTexture(target, texture);
	}

	@Override
	public final void blendFunc(int sfactor, int dfactor) {
		GLES20.glBlendFunc(sfactor, dfactor);
	}

	/**
	 * The data offset is not used.
	 */
	@Override
	public final void bufferData(int target, int size, Buffer data, int usage, int dataOffset) {
		// size counts bytes, not elements, so 100 floats need a size of 400.
		GLES20.glBufferData(target, size, data, usage);
	}

	/**
	 * The data size is not used.
	 */
	@Override
	public final void bufferSubData(int target, int offset, int size, Buffer data, int dataSize) {
		// offset and size are bytes inside the store already allocated by bufferData, and the
		// range must fit within it.
		GLES20.glBufferSubData(target, offset, size, data);
	}

	@Override
	public final void clear(int mask) {
		// mask is an OR of buffer bits, such as GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT.
		GLES20.glClear(mask);
	}

	@Override
	public final void clearColor(float red, float green, float blue, float alpha) {
		GLES20.glClearColor(red, green, blue, alpha);
	}

	@Override
	public final void colorMask(boolean red, boolean green, boolean blue, boolean alpha) {
		// The write masks also limit what clear touches, not only what draws touch.
		GLES20.glColorMask(red, green, blue, alpha);
	}

	@Override
	public final void compileShader(int shader) {
		// Check the outcome afterwards with getShaderiv for GL_COMPILE_STATUS and read the reason
		// with getShaderInfoLog.
		GLES20.glCompileShader(shader);
	}

	@Override
	public int createProgram() {
		// GL returns 0 when a program object cannot be created.
		return GLES20.glCreateProgram();
	}

	@Override
	public int createShader(int type) {
		return GLES20.glCreateShader(type);
	}

	@Override
	public final void cullFace(int face) {
		GLES20.glCullFace(face);
	}

	@Override
	public final void deleteBuffers(int n, int[] buffers, int offset) {
		// Reads n names from buffers starting at offset; GL silently ignores 0 and unknown names.
		GLES20.glDeleteBuffers(n, buffers, offset);
	}

	@Override
	public final void deleteProgram(int program) {
		// If the program is current, GL defers the deletion until it is no longer in use.
		GLES20.glDeleteProgram(program);
	}

	@Override
	public final void deleteShader(int shader) {
		GLES20.glDeleteShader(shader);
	}

	@Override
	public final void deleteTextures(int n, int[] textures, int offset) {
		GLES20.glDeleteTextures(n, textures, offset);
	}

	@Override
	public final void setDepthMask(boolean flag) {
		GLES20.glDepthMask(flag);
	}

	@Override
	public final void disable(int cap) {
		GLES20.glDisable(cap);
	}

	@Override
	public final void disableVertexAttribArray(int index) {
		GLES20.glDisableVertexAttribArray(index);
	}

	@Override
	public final void drawArrays(int mode, int first, int count) {
		GLES20.glDrawArrays(mode, first, count);
	}

	/**
	 * When the indices are in a bound element array buffer.
	 */
	@Override
	public final void drawElementsOffset(int mode, int count, int type, int indices) {
		// Here indices is a byte offset into the bound GL_ELEMENT_ARRAY_BUFFER: with
		// GL_UNSIGNED_SHORT, an offset of 12 skips the first 6 indices.
		GLES20.glDrawElements(mode, count, type, indices);
	}

	/**
	 * Used when the indices are not in a buffer object - i.e,
	 * a client-side array.
	 */
	@Override
	public final void drawElements(int mode, int count, int type, Buffer indices) {
		GLES20.glDrawElements(mode, count, type, indices);
	}

	@Override
	public final void enable(int cap) {
		GLES20.glEnable(cap);
	}

	@Override
	public final void enableVertexAttribArray(int index) {
		GLES20.glEnableVertexAttribArray(index);
	}

	@Override
	public final void framebufferRenderbuffer(int target, int attachment, int renderbufferTarget,
		int renderbuffer) {
		GLES20.glFramebufferRenderbuffer(target, attachment, renderbufferTarget,
			renderbuffer);
	}

	@Override
	public final void framebufferTexture2D(int target, int attachment, int textarget,
		int texture, int level) {
		GLES20.glFramebufferTexture2D(target, attachment, textarget,
			texture, level);
	}

	@Override
	public final void frontFace(int mode) {
		GLES20.glFrontFace(mode);
	}

	@Override
	public final void genBuffers(int n, int[] buffers, int offset) {
		// The generated names are written to buffers[offset] through buffers[offset + n - 1].
		GLES20.glGenBuffers(n, buffers, offset);
	}

	@Override
	public final void generateMipmap(int target) {
		// Level 0 of the bound texture must already be uploaded, because the smaller levels are
		// built from it.
		GLES20.glGenerateMipmap(target);
	}

	@Override
	public final void genFramebuffers(int n, int[] framebuffers, int offset) {
		GLES20.glGenFramebuffers(n, framebuffers, offset);
	}

	@Override
	public final void deleteFramebuffers(int n, int[] framebuffers, int offset) {
		GLES20.glDeleteFramebuffers(n, framebuffers, offset);
	}

	@Override
	public final void genRenderbuffers(int n, int[] renderbuffers, int offset) {
		GLES20.glGenRenderbuffers(n, renderbuffers, offset);
	}

	@Override
	public final void deleteRenderbuffers(int n, int[] renderbuffers, int offset) {
		GLES20.glDeleteRenderbuffers(n, renderbuffers, offset);
	}

	@Override
	public final void genTextures(int n, int[] textures, int offset) {
		GLES20.glGenTextures(n, textures, offset);
	}

	@Override
	public int getAttribLocation(int program, String name) {
		// Returns -1 when the name is not an active attribute of the linked program.
		return GLES20.glGetAttribLocation(program, name);
	}

	@Override
	public int getError() {
		// Returns and clears one error flag per call, so a loop until GL_NO_ERROR is needed to
		// drain every pending error.
		return GLES20.glGetError();
	}

	@Override
	public final void getProgramiv(int program, int pname, int[] params, int offset) {
		// The single result, for example GL_LINK_STATUS, lands in params[offset].
		GLES20.glGetProgramiv(program, pname, params, offset);
	}

	@Override
	public String getProgramInfoLog(int program) {
		return GLES20.glGetProgramInfoLog(program);
	}

	@Override
	public final void getShaderiv(int shader, int pname, int[] params, int offset) {
		GLES20.glGetShaderiv(shader, pname, params, offset);
	}

	@Override
	public String getShaderInfoLog(int shader) {
		return GLES20.glGetShaderInfoLog(shader);
	}

	@Override
	public int getUniformLocation(int program, String name) {
		// Returns -1 for a uniform that is unknown or not active; GL ignores uniform calls made
		// with location -1.
		return GLES20.glGetUniformLocation(program, name);
	}

	@Override
	public final void linkProgram(int program) {
		// Read success with getProgramiv for GL_LINK_STATUS, and the reason with
		// getProgramInfoLog.
		GLES20.glLinkProgram(program);
	}

	@Override
	public final void polygonOffset(float factor, float units) {
		GLES20.glPolygonOffset(factor, units);
	}

	@Override
	public final void readPixels(int x, int y, int width, int height, int format,
		int type, Buffer pixels) {
		// Reads from the bound framebuffer, and pixels must have room for the whole rectangle:
		// 64x64 in GL_RGBA with GL_UNSIGNED_BYTE needs 16384 bytes.
		GLES20.glReadPixels(x, y, width, height, format, type, pixels);
	}

	@Override
	public final void renderbufferStorage(int target, int internalformat, int width,
		int height) {
		GLES20.glRenderbufferStorage(target, internalformat, width, height);
	}

	@Override
	public final void scissor(int x, int y, int width, int height) {
		// The rectangle only clips drawing while GL_SCISSOR_TEST is enabled.
		GLES20.glScissor(x, y, width, height);
	}

	@Override
	public final void shaderSource(int shader, String source) {
		GLES20.glShaderSource(shader, source);
	}

	@Override
	public final void texImage2D(int target, int level, int internalformat, int width,
		int height, int border, int format, int type,
		Buffer pixels) {
		// ES 2.0 requires border to be 0 and internalformat to equal format.
		GLES20.glTexImage2D(target, level, internalformat, width,
			height, border, format, type, pixels);
	}

	@Override
	public final void texParameterf(int target, int pname, float param) {
		GLES20.glTexParameterf(target, pname, param);
	}

	/**
	 * The integer value is passed through glTexParameterf.
	 */
	@Override
	public final void texParameteri(int target, int pname, int param) {
		GLES20.glTexParameterf(target, pname, param);
	}

	@Override
	public final void uniform1f(int location, float value) {
		GLES20.glUniform1f(location, value);
	}

	@Override
	public final void uniform1fv(int location, float[] values) {
		// The count is the full array length, one float per element, so a float[5] sets five array
		// elements.
		GLES20.glUniform1fv(location, values.length, values, 0);
	}

	@Override
	public final void uniform1i(int location, int value) {
		GLES20.glUniform1i(location, value);
	}

	@Override
	public final void uniform3fv(int location, float[] values) {
		// Integer division sets the vec3 count: 9 floats give 3 vectors, and a leftover 1 or 2
		// floats is not sent.
		GLES20.glUniform3fv(location, values.length / 3, values, 0);
	}

	@Override
	public final void uniform4fv(int location, float[] values) {
		// The count is length / 4: 8 floats upload two vec4 values.
		GLES20.glUniform4fv(location, values.length / 4, values, 0);
	}

	@Override
	public final void uniformMatrix4fv(int location, float[] values) {
		// 16 floats make one matrix, so 32 floats upload two; transpose stays false, as ES 2.0
		// requires, so the data must already be column-major.
		GLES20.glUniformMatrix4fv(location, values.length / 16, false, values, 0);
	}

	@Override
	public final void useProgram(int program) {
		GLES20.glUseProgram(program);
	}

	@Override
	public final void vertexAttribPointerOffset(int index, int size, int type, boolean normalized,
		int stride, int offset) {
		// offset is a byte offset into the GL_ARRAY_BUFFER bound at the time of this call, and
		// that binding is captured with the attribute.
		GLES20.glVertexAttribPointer(index, size, type, normalized, stride, offset);
	}

	@Override
	public final void vertexAttribPointer(int index, int size, int type,
		boolean normalized, int stride, Buffer pointer) {
		// Used when no array buffer is bound; GL reads the client data when a draw happens, not at
		// this call.
		GLES20.glVertexAttribPointer(index, size, type, normalized, stride, pointer);
	}

	@Override
	public final void viewport(int x, int y, int width, int height) {
		// Sets how normalized device coordinates map to window pixels.
		GLES20.glViewport(x, y, width, height);
	}

	@Override
	public final void depthFunc(int func) {
		GLES20.glDepthFunc(func);
	}

	@Override
	public final void depthRange(float near, float far) {
		// ES 2.0 only has the float variant; GL clamps near and far to the range [0, 1].
		GLES20.glDepthRangef(near, far);
	}

	@Override
	public final void blendFuncSeparate(int srcRGB, int dstRGB, int srcAlpha, int dstAlpha) {
		GLES20.glBlendFuncSeparate(srcRGB, dstRGB, srcAlpha, dstAlpha);
	}

	@Override
	public final void stencilFuncSeparate(int face, int func, int ref, int mask) {
		// face picks the front, back or both stencil states.
		GLES20.glStencilFuncSeparate(face, func, ref, mask);
	}

	@Override
	public final void getIntegerv(int pname, int[] params, int offset) {
		GLES20.glGetIntegerv(pname, params, offset);
	}

	@Override
	public final void hint(int target, int mode) {
		GLES20.glHint(target, mode);
	}

	@Override
	public final void pixelStorei(int pname, int param) {
		// For example, setting GL_UNPACK_ALIGNMENT to 1 lets texImage2D read tightly packed rows
		// whose byte width is not a multiple of 4.
		GLES20.glPixelStorei(pname, param);
	}

}
