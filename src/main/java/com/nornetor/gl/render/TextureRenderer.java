/*
 * Drives texture creation and GL resource lifetime for a GlGraphicsSystem. The read and write
 * hooks generate or delete textures for id 0, delete shaders for ids 2 and 3 and programs for id 4
 * one handle at a time, and forward other ids to the parent. acquireImage binds a handle taken
 * from vertexBinding, sets filter and wrap parameters through GlConstants, uploads the pixels and
 * builds mipmaps when requested. The shader cache is refreshed before state is detached, and the
 * renderer is prepared before attaching.
 */
package com.nornetor.gl.render;

import com.nornetor.engine.core.GameEngine;
import com.nornetor.d.buffer.BufferUtil;
import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.gfx.Sprite;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.n.texture.ImageLoader;
import com.nornetor.scene.mesh.Material;
import com.nornetor.scene.mesh.RenderFactory;
import com.nornetor.gfx.ogles.GlGraphicsSystem;
import com.nornetor.gfx.ogles.GlStateHandle;
import com.nornetor.gfx.ogles.GlTargetHandle;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Owns the GlCommands instance and the ShaderCache. initShader creates both lazily, so gl is null
 * until prepareRenderer or onBeforeAttach has run.
 */
public abstract class TextureRenderer extends GlGraphicsSystem {
    /**
     * Rows of component-type codes handed to the parent; each code is one that
     * GlConstants.toGlType maps.
     */
    private static final int[][] SUPPORTED_FORMATS = {
            { 4, 0, 1, 128, 129 },
            { 4, 0, 1 },
            { 4, 0, 1 },
            { 4, 128 },
            { 129, 128 },
            { 4, 0, 1 },
            { 0 },
            { 4, 0, 1 }
    };

    protected GlCommands gl;
    private ShaderCache shaderCache;


    protected TextureRenderer(GameEngine ge, ImageLoader loader, RenderFactory renderFactory, int[] vbLayout, int[] texArrayLayout) {
        super(ge, loader, renderFactory, SUPPORTED_FORMATS, vbLayout, texArrayLayout);
    }

    @Override
    public void detachState(GlTargetHandle target, GlStateHandle state) {
        // The cache exists only after initShader, so a detach before any prepare skips the
        // refresh.
        if (this.shaderCache != null) this.shaderCache.refresh();
        super.detachState(target, state);
    }

    @Override
    protected void onBeforeAttach() {
        // Runs before the parent hook so that gl and the shader cache exist and the renderer has
        // been handed gl through updateStack before attaching.
        prepareRenderer();
        super.onBeforeAttach();
    }

    protected void initShader() {
        // Only the first call creates gl and the cache; later calls keep both, so cached shaders
        // survive repeated prepares.
        if (this.gl == null) {
            this.gl = createShader();
            this.shaderCache = new ShaderCache(this);
        }
    }

    public Gfx prepareRenderer() {
        // The cast requires getRenderer to return a StateRenderer.
        StateRenderer stateRenderer = (StateRenderer) getRenderer();
        initShader();
        stateRenderer.updateStack(this.gl);
        return stateRenderer;
    }

    @Override
    public final int mapIndex(int format) {
        return GlConstants.toGlType(format);
    }

    @Override
    public final int queryInt(int id) {
        return GlConstants.lookupMode(id);
    }

    @Override
    public void logTrace(String s_0, String s_1, String s_2) {
        int code = this.gl.getError();
        if (code != 0 && code != 0 && code != 1285) {
            switch (code) {
                default:
                    break;
            }
        }
    }

    @Override
    public Sprite createHandle(int width, int height, int texNum) {
        return new OffscreenTarget(this, width, height);
    }


    @Override
    public void read(int id, int[] buffer, int offset, int length) {
        switch (id) {
            case 0 -> this.gl.genTextures(length, buffer, offset);
            default -> super.read(id, buffer, offset, length);
        }
    }

    @Override
    public void write(int id, int[] buffer, int offset, int length) {
        switch (id) {
            case 0 -> this.gl.deleteTextures(length, buffer, offset);
            case 2, 3 -> {
                // Deletes buffer[offset] through buffer[offset + length - 1]; length 0 deletes
                // nothing.
                int i = (offset + length);
                while (offset < i) {
                    this.gl.deleteShader(buffer[offset]);
                    offset += 1;
                }
            }
            case 4 -> {
                int i = (offset + length);
                while (offset < i) {
                    this.gl.deleteProgram(buffer[offset]);
                    offset += 1;
                }
            }
            default -> super.write(id, buffer, offset, length);
        }
    }

    @Override
    protected int acquireImage(Bitmap2 texture, int clampU, int clampV, int mipmapMode, int minFilter, int magFilter, boolean bind) {
        // The texture name is read from vertexBinding and returned as the native handle after the
        // upload.
        int nativeHandle = this.vertexBinding.readSlot();
        this.gl.bindTexture(3553, nativeHandle);
        // mipmapMode picks the minification pair and minFilter picks the entry within it; for
        // example mipmapMode 1 with minFilter 1 gives 9984.
        int glFilter = GlConstants.toMinFilter(mipmapMode, minFilter);
        int glFilter2 = GlConstants.toMagFilter(magFilter);
        this.gl.texParameterf(3553, 10241, (float) glFilter);
        this.gl.texParameterf(3553, 10240, (float) glFilter2);
        this.gl.texParameterf(3553, 10242, (float) GlConstants.toWrap(clampU));
        this.gl.texParameterf(3553, 10243, (float) GlConstants.toWrap(clampV));
        uploadTextureImage(texture, bind);
        // Mipmaps are generated after the level-0 upload so that they are built from the new
        // pixels.
        if (Material.isNonZero(mipmapMode)) this.gl.generateMipmap(3553);
        return nativeHandle;
    }

    @Override
    protected void uploadTextureImage(Bitmap2 bitmapObj, boolean isMipmap) {
        byte[] pixels;
        // Format 1 takes converted byte pixels; other formats upload getPixels as they are.
        int bitmapFormat = bitmapObj.getId();
        if (bitmapFormat == 1)
            pixels = bitmapObj.getBytePixels(2, isMipmap);
        else
            pixels = bitmapObj.getPixels();
        ByteBuffer texBuffer = BufferUtil.allocate(pixels.length, null);
        // put leaves the position at the end, so the buffer is rewound before texImage2D reads it
        // from the first byte.
        texBuffer.put(pixels);
        ((Buffer) texBuffer).rewind();
        int glFormat = GlConstants.toGlFormat(bitmapFormat);
        this.gl.texImage2D(3553, 0, glFormat, bitmapObj.getWidth(), bitmapObj.getHeight(), 0, glFormat, 5121, texBuffer);
        // The temporary buffer is freed once texImage2D has returned.
        BufferUtil.free(texBuffer);
    }

    final public ShaderCache getShaderCache() {
        return this.shaderCache;
    }

    protected abstract GlCommands createShader();
}
