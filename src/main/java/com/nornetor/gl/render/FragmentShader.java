/*
 * Builds GLSL fragment shader source from packed feature flags. buildFlags turns a request and
 * per-slot texture states into a usage word and fills uniformSlots, and buildSource later reads
 * that list two entries per slot to choose each combine formula. The generated code starts from
 * vertex colour, applies each enabled texture slot in order, then fog, then the alpha test.
 */
package com.nornetor.gl.render;

import com.nornetor.arrays.ArrayUtils;
import com.nornetor.arrays.IntArray;
import com.nornetor.bitpack.BitUtil;
import com.nornetor.scene.mesh.Material;
import com.nornetor.scene.mesh.ViewportUtil;
import com.nornetor.d.listeners.ComparisonUtil;

public class FragmentShader extends Shader {

	private static final int uniformLimit = BitUtil.exactLog2(1024);
	private static final int unitBits = BitUtil.nextPowerOfTwo(6);

	private final int[] uniformKeys;
	private final int variant;
	
	public FragmentShader(String name, int code, int[] uniformKeys, int variant) {
		super(35632, name, code ); // GL_FRAGMENT_SHADER
		this.uniformKeys = uniformKeys;
		this.variant = variant;
	}

	public static int buildFlags(int packedFlags, Material[] slots, IntArray uniformSlots) {

		int usage = 0;
		
		if (slots != null)
			for (int i=0;i<slots.length;i++) {
				TextureMatrixState m = (TextureMatrixState)slots[i];
				if (m != null) {
					// Slot i uses bit 64<<i and counts only when it is non-null and its bit is
					// set: with bits 64 and 128 set but slots[1] null, only bit 64 is kept.
					int mask = 64 << i;
					if ((packedFlags & mask) != 0) {
						usage |= mask;
						usage |= encodeUnit(i, m);
						m.writeAttributes(uniformSlots);
					}
				}
			}
		
		// 0x200 is always set, and bit 0x100, which buildSource treats as fog, is passed through.
		usage |= 0x200;
		
		if ((packedFlags & 0x100) != 0)
			usage |= 0x100;
		
		return usage;
	}
	
	private static int encodeUnit(int i, Material slot) {
		// Each slot's layer gets its own field unitBits wide, above the low uniformLimit bits, so
		// slot i starts at bit i*unitBits+uniformLimit.
		return slot.getLayer() << (i*unitBits) << uniformLimit;
	}
	
	public boolean matchesKey(int packedFlags2, int[] keys, int variant1) {
		return getFlags() == packedFlags2 && variant == variant1 && ArrayUtils.isEqual(uniformKeys, keys);
	}

	public static String buildSource(int packedFlags, int packedSlots, int[] uniformSlots, int alphaTest) {
		
		String vshader = "";
		
		boolean tex = (packedFlags & ViewportUtil.packedFlags) != 0;
		
		vshader +=
		"#ifdef GL_ES\n"+
		"precision mediump float;\n"+
		"#endif\n"+
		"varying vec4 v_VtxColor;\n";
		
        if (tex) {
        	vshader +=
        		"varying "+texCoordDeclaration(packedSlots)+";\n";
        	for (int i=0;i<packedSlots;i++) {
        		int mask = 64 << i;
        		if ((packedFlags & mask) != 0) {
        			vshader +=
        				"uniform sampler2D "+samplerUniformNames[i]+";\n"+
        				"uniform vec4 "+envUniformNames[i]+";\n";
        		}
        	}
        }

        
        if (alphaTest != 7 && alphaTest != 0)
        	vshader +=
        		"uniform float u_AlphaThreshold;\n";
        
 		if ((packedFlags & 0x100) != 0)
			vshader +=
				"uniform vec3 u_FogColor;\n"+
				"varying float v_FogIntensity;\n";


		vshader +=
		"void main() {\n"+
        "  vec4 fragColor = v_VtxColor;\n";
        
        if ((ViewportUtil.packedFlags & packedFlags) != 0) {
        	vshader +=	
        		"  vec4 texColor;\n";
        		
        	// With slots 0 and 2 enabled, slot 0 takes its function from uniformSlots[1] and slot
        	// 2 from uniformSlots[3]; k moves only for enabled slots.
        	int k=0;
        	for (int i=0;i<packedSlots;i++) {
        		if ((packedFlags & (64 << i)) != 0) {
        			// Each used slot takes two entries; the combine mode is the second
        			k++;
        			int function = uniformSlots[k++];
        			vshader +=
        			"  texColor = texture2D("+samplerUniformNames[i]+", v_TexCoord["+i+"]);\n";
        			// 3 modulates, 4 replaces, 2 mixes RGB by texture alpha times env alpha, 1
        			// blends each channel toward the env colour, 0 adds RGB and multiplies alpha,
        			// 5 modulates with RGB doubled; any other value samples the texture but leaves
        			// fragColor unchanged.
        			switch (function ) {
        				case 3:
        					vshader +=
        					"  fragColor *= texColor;\n";
        					break;
        				case 4:
        					vshader +=
        					"  fragColor = texColor;\n";
        					break;
        				case 2:
        					vshader +=
        					"  fragColor.rgb = mix(fragColor.rgb, texColor.rgb, texColor.a*"+envUniformNames[i]+".a);\n";
        					break;
        				case 1:
        					vshader +=
        					"  fragColor.r = (1.0-texColor.r)*fragColor.r + texColor.r*"+envUniformNames[i]+".r;\n"+
        					"  fragColor.g = (1.0-texColor.g)*fragColor.g + texColor.g*"+envUniformNames[i]+".g;\n"+
        					"  fragColor.b = (1.0-texColor.b)*fragColor.b + texColor.b*"+envUniformNames[i]+".b;\n" +
        					"  fragColor.a *= texColor.a;\n";
        					break;
        				case 0:
        					vshader +=
        					"  fragColor.rgb += texColor.rgb;\n" +
        					"  fragColor.a *= texColor.a;\n";
        					break;
           				case 5:
           					vshader += 
           					"  fragColor *= vec4(texColor.r*2.0, texColor.g*2.0, texColor.b*2.0, texColor.a);\n";
           				break;
        			}
        		}
        	}
        }
        
 		// Fog comes after texturing: a v_FogIntensity of 1 keeps the textured colour and 0 gives
 		// u_FogColor.
 		if ((packedFlags & 0x100) != 0)
			vshader +=
				"  fragColor.rgb = mix(u_FogColor, fragColor.rgb, v_FogIntensity);\n";

		vshader += alphaTestCode(alphaTest);
			
		vshader += 
		"}\n";
		return vshader;
	}

	private static String alphaTestCode(int alphaTest) {
		// 7 writes the colour with no test; other values compare alpha using the symbol from
		// ComparisonUtil and discard the fragment when the comparison fails.
		if (alphaTest == 7)
			return "  gl_FragColor = fragColor;\n";
		return 
			"  if (fragColor.a "+ComparisonUtil.testSymbol(alphaTest)+" u_AlphaThreshold)\n"+
			"    gl_FragColor = fragColor;\n"+
			"  else\n"+
			"    discard;\n";
	}

	public static String sourceName(int packedFlags) {
		return (ViewportUtil.packedFlags & packedFlags) != 0 ?
			"FS_VtxColor_Tex" + BitUtil.countMaskedBits(packedFlags, 64, 2) : 
			"FS_VtxColor";
	}
	
}
