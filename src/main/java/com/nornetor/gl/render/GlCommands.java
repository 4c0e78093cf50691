/*
 * Declares, as abstract methods, the GL calls the renderers make through their gl field, on top of
 * the GL interface; a concrete subclass must supply each one. StateRenderer and BufferRenderer
 * hold a GlCommands and call these directly, for example bindBuffer from setParam and
 * drawElementsOffset from drawIndexed. The names follow GL ES 2.0. The gen, delete and get calls
 * take an array plus a start offset, and client data is passed as a java.nio Buffer.
 */
package com.nornetor.gl.render;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL;

/**
 * Abstract set of GL calls used by the renderers.
 */
public abstract class GlCommands implements GL {
	public abstract int createProgram();
	public abstract int getUniformLocation(int program, String name);
	public abstract void depthRange(float near, float far);
	public abstract void clearColor(float red, float green, float blue, float alpha);
	public abstract void activeTexture(int texture);
	public abstract void uniform1f(int location, float value);
	public abstract void blendFunc(int sfactor, int dfactor);
	public abstract void texParameterf(int target, int pname, float param);
	public abstract void drawArrays(int mode, int first, int count);
	/**
	 * offset is a byte offset into the bound element buffer; BufferRenderer advances it by each
	 * range's count times the index size.
	 */
	public abstract void drawElementsOffset(int mode, int count, int type, int offset);
	public abstract void framebufferTexture2D(int target, int attachment, int textarget, int texture, int level);
	public abstract void texImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels);
	public abstract void readPixels(int x, int y, int width, int height, int format, int type, Buffer pixels);
	/**
	 * indices is client memory, so no element buffer should be bound when this is used.
	 * StateRenderer moves the buffer's position to start each range.
	 */
	public abstract void drawElements(int mode, int count, int type, Buffer indices);
	/**
	 * offset and size are in bytes. extra receives the usage argument that
	 * BufferRenderer.uploadBufferRange was given.
	 */
	public abstract void bufferSubData(int target, int offset, int size, Buffer data, int extra);
	/**
	 * Takes a byte offset into the bound array buffer, as used by
	 * BufferRenderer.bindAttributeOffsets.
	 */
	public abstract void vertexAttribPointerOffset(int index, int size, int type, boolean normalized, int stride, int offset);
	/**
	 * Takes the attribute data as a client Buffer. StateRenderer rewinds the Buffer before the
	 * call, so its data is passed from position 0.
	 */
	public abstract void vertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer data);
	/**
	 * BufferRenderer passes GL_STATIC_DRAW as usage and forwards its own usage argument as extra.
	 */
	public abstract void bufferData(int target, int size, Buffer data, int usage, int extra);
	public abstract void getShaderiv(int shader, int pname, int[] params, int offset);
	/**
	 * The vector and matrix uniform setters take a bare array, with no count or offset argument.
	 */
	public abstract void uniform1fv(int location, float[] values);
	public abstract void genTextures(int n, int[] textures, int offset);
	public abstract void setDepthMask(boolean flag);
	public abstract void colorMask(boolean red, boolean green, boolean blue, boolean alpha);
	public abstract int getError();
	public abstract int getAttribLocation(int program, String name);
	public abstract void clear(int mask);
	public abstract void bindBuffer(int target, int buffer);
	public abstract void texParameteri(int target, int pname, int param);
	public abstract void blendFuncSeparate(int srcRGB, int dstRGB, int srcAlpha, int dstAlpha);
	public abstract void getProgramiv(int program, int pname, int[] params, int offset);
	public abstract void uniform3fv(int location, float[] values);
	public abstract void deleteTextures(int n, int[] textures, int offset);
	public abstract void useProgram(int program);
	public abstract void attachShader(int program, int shader);
	public abstract void stencilFuncSeparate(int face, int func, int ref, int mask);
	public abstract void shaderSource(int shader, String source);
	public abstract void uniform4fv(int location, float[] values);
	public abstract void genBuffers(int n, int[] buffers, int offset);
	/**
	 * By GL rules a shader goes through createShader, shaderSource and compileShader, and can then
	 * be checked with getShaderiv and getShaderInfoLog before attachShader and linkProgram.
	 */
	public abstract int createShader(int type);
	public abstract void pixelStorei(int pname, int param);
	public abstract void scissor(int x, int y, int width, int height);
	public abstract void uniformMatrix4fv(int location, float[] values);
	public abstract void deleteBuffers(int n, int[] buffers, int offset);
	public abstract void compileShader(int shader);
	public abstract void bindTexture(int target, int texture);
	public abstract void viewport(int x, int y, int width, int height);
	public abstract void getIntegerv(int pname, int[] params, int offset);
	public abstract void linkProgram(int program);
	public abstract void hint(int target, int mode);
	public abstract void genFramebuffers(int n, int[] framebuffers, int offset);
	public abstract void deleteFramebuffers(int n, int[] framebuffers, int offset);
	public abstract void deleteShader(int shader);
	public abstract void uniform1i(int location, int value);
	public abstract void disable(int cap);
	/**
	 * StateRenderer.updateEnabledAttribs uses this pair to keep exactly indices 0 to count minus 1
	 * enabled.
	 */
	public abstract void disableVertexAttribArray(int index);
	public abstract void enable(int cap);
	public abstract void enableVertexAttribArray(int index);
	public abstract void deleteProgram(int program);
	public abstract void depthFunc(int func);
	public abstract String getShaderInfoLog(int shader);
	public abstract String getProgramInfoLog(int program);
	public abstract void cullFace(int mode);
	public abstract void frontFace(int mode);
	/**
	 * The framebuffer and renderbuffer calls follow the same gen, bind, delete pattern as textures
	 * and buffers.
	 */
	public abstract void bindFramebuffer(int target, int framebuffer);
	public abstract void bindRenderbuffer(int target, int renderbuffer);
	public abstract void genRenderbuffers(int n, int[] renderbuffers, int offset);
	public abstract void deleteRenderbuffers(int n, int[] renderbuffers, int offset);
	public abstract void renderbufferStorage(int target, int internalformat, int width, int height);
	public abstract void framebufferRenderbuffer(int target, int attachment, int renderbufferTarget, int renderbuffer);
	public abstract void generateMipmap(int target);
	public abstract void polygonOffset(float factor, float units);
}
