/*
 * Sprite that renders into its own GL framebuffer and copies the result into a bitmap. The
 * framebuffer, colour texture and depth renderbuffer are made on the first draw and reused after
 * it. Each draw binds them, lets the sprite draw, reads the pixels back when a drawable bitmap
 * exists and then binds framebuffer 0.
 */
package com.nornetor.gl.render;

import com.nornetor.d.buffer.BufferUtil;
import com.nornetor.d.gfx.Gfx;
import com.nornetor.d.gfx.PixelUtil;
import com.nornetor.d.gfx.Sprite;
import com.nornetor.d.n.texture.Bitmap2;
import com.nornetor.d.log.Logger;
import com.nornetor.gfx.ogles.GlByteUtil;

import java.nio.ByteBuffer;

public class OffscreenTarget extends Sprite {

	private int pixelFormat = 2;
	private ByteBuffer pixelBuffer;
	
	private int colorTexture;
	private int fbo;
	
	private int renderbuffer;
	
	/**
	 * One-element out array shared by the gen and delete calls.
	 */
	private int[] nameBuf = new int[1];
	
	public OffscreenTarget(TextureRenderer r, int width, int height) {
		super(r, width, height);
	}

	@Override
	protected void onRelease() {
		super.onRelease();
		if (pixelBuffer != null)
			BufferUtil.free(pixelBuffer);
		// Once draw has made them, the framebuffer, texture and renderbuffer go with the target.
		if (fbo != 0) {
			GlCommands gl = ((TextureRenderer) owner).gl;
			nameBuf[0] = fbo;
			gl.deleteFramebuffers(1, nameBuf, 0);
			nameBuf[0] = colorTexture;
			gl.deleteTextures(1, nameBuf, 0);
			nameBuf[0] = renderbuffer;
			gl.deleteRenderbuffers(1, nameBuf, 0);
		}
	}

	@Override
	public void draw(Gfx g) {

		TextureRenderer r = (TextureRenderer) owner;
		GlCommands gl = ((StateRenderer)g).getGl();

		if (fbo == 0)
			createFramebuffer(gl);
		else {
			gl.bindFramebuffer(36160, fbo);
			gl.bindTexture(3553, colorTexture);
		}
		
		// checkError follows each stage: binding, drawing and read-back.
		r.checkError();
		
		super.draw(g);
		
		r.checkError();
		
		Bitmap2 b = getDrawable();
		if (b != null) {
			readPixels(gl, b);
			r.checkError();
		}

		gl.bindFramebuffer(36160, 0);
	}
	
	private void createFramebuffer(GlCommands gl) {

		int width = getWidth();
		int height = getHeight();
		
		// Framebuffer
		gl.genFramebuffers(1, nameBuf, 0);
		fbo = nameBuf[0];
        
		// Color texture
		gl.genTextures(1, nameBuf, 0);
		colorTexture = nameBuf[0];

		// Depth buffer
		gl.genRenderbuffers(1, nameBuf, 0);
		renderbuffer = nameBuf[0];

		// The framebuffer stays bound on return, so the first draw renders into it without the
		// rebinding done in draw's else branch.
		gl.bindFramebuffer(36160, fbo);
		
		// Color texture: RGBA, clamped, linear filtering
		{
			gl.bindTexture(3553, colorTexture);
			// Null pixel data gives width-by-height storage whose contents are undefined until
			// drawn.
			gl.texImage2D(3553, 0, 6408, width, height, 0, 6408, 5121, null);
			gl.texParameteri(3553, 10242, 33071);
			gl.texParameteri(3553, 10243, 33071);
			gl.texParameteri(3553, 10240, 9729);
			gl.texParameteri(3553, 10241, 9729);
		}
		
		// Depth buffer, then both attachments
		{
			gl.bindRenderbuffer(36161, renderbuffer);
			gl.renderbufferStorage(36161, 33189, width, height);
			gl.framebufferTexture2D(36160, 36064, 3553, colorTexture, 0);
			gl.framebufferRenderbuffer(36160, 36096, 36161, renderbuffer);
			
		}
	}
	
	protected void readPixels(GlCommands gl, Bitmap2 b) {

		int x = 0;
		int y = 0;
		int width = getWidth();
		int height = getHeight();
		int format2 = pixelFormat;
		int bytesPerPixel = PixelUtil.bytesPerPixel(format2);
		
		// pixelBuffer is allocated once, at the size of the first read; it is rewound before
		// readPixels fills it and again before the bytes are copied out.
		int bufsize = width * height * bytesPerPixel;
		if (pixelBuffer == null)
			pixelBuffer = BufferUtil.allocate(bufsize, null);
		pixelBuffer.rewind();

		gl.readPixels(x, y, width, height, 6408, 5121, pixelBuffer);
		pixelBuffer.rewind();

		byte[] pixels = b.getPixels();
		// Pixels are copied only when the bitmap has a pixel array and its id equals pixelFormat;
		// otherwise the read-back is logged as unimplemented.
		if (pixels != null && format2 == b.getId()) {
			pixelBuffer.get(pixels);
			GlByteUtil.copyBytes(pixels, width, height, bytesPerPixel);
		}
		else
			Logger.unimplemented("DrawSurfaceOffScreenOGLES20", "getPixels");
	}
}
