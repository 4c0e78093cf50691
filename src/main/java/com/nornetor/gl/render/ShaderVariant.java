/*
 * Builds GLSL vertex shader source in two passes: uniform, attribute and varying declarations
 * first, then main-body statements, each chosen by flag bits. Bit 4 adds a per-vertex color,
 * LIGHTS_FLAG bits add per-light ambient and diffuse terms, ViewportUtil.packedFlags bits add
 * texture coordinates, and 0x100 adds fog. The tests in main mirror the declaration tests, so each
 * statement names only variables declared above it. buildVariantName derives a short name from the
 * same bits.
 */
package com.nornetor.gl.render;

import com.nornetor.bitpack.BitUtil;
import com.nornetor.d.text.StringUtils;
import com.nornetor.scene.mesh.ViewportUtil;

/**
 * Generates vertex shader source code strings and metadata for them.
 */
public class ShaderVariant extends Shader
{
	/**
	 * A nonzero flags&LIGHTS_FLAG decides whether normals, lighting uniforms and the per-light
	 * loop are emitted. The loop then checks 1024<<i for each light on its own.
	 */
	public final static int LIGHTS_FLAG=BitUtil.replicateBits(1024, 8);
	/**
	 * Attribute names indexed by texture map number, used both in the declarations and in the
	 * assignments in main.
	 */
	public final static String[] TEX_COORD_ATTRIBS=StringUtils.numbered("a_TexCoord", 0, 2);
	
	public ShaderVariant(String src, int flags)
	{
		super(35633, src, flags);	// GL_VERTEX_SHADER
	}
	
	protected static int getMaxVectors(int n)
	{	return BitUtil.replicateBits(1024, n);
	}
	
	/**
	 * Generate the vertex shader.
	 */
	public static String buildVertexShader(int flags, int n_maps, int n_lights)
	{
		// Bit 4 adds the a_Color attribute. Without lighting, it makes the vertex color a_Color *
		// u_DrawColor instead of u_DrawColor alone.
		final boolean alpha=0!=(flags&4);
		String s="attribute vec4 a_Position;\n"+
				"uniform mat4 u_MVPMatrix;\n"+
				"varying vec4 v_VtxColor;\n";
		if (alpha)
		{	s+="attribute vec4 a_Color;\n";
		}
		if (0!=(flags&LIGHTS_FLAG))								
		{	s+="attribute vec3 a_Normal;\n"+
						"uniform mat4 u_MVMatrix;\n"+
						"uniform "+lightsDeclaration(n_lights)+";\n"+
						"uniform vec4 u_Material[5];\n";
		}

		s+="uniform vec4 u_DrawColor;\n";

		if (0!=(ViewportUtil.packedFlags&flags))
		{	
			// When matrixUniformNames is non-null, its first name is declared as a matrix and
			// applied to every texture coordinate in main.
			if (matrixUniformNames!=null)
			{	s+="uniform mat4 "+matrixUniformNames[0]+";\n";
			}
			// Example: with n_maps 2 and flag bits 64 and 128 set, attributes are declared for
			// maps 0 and 1. With only 128 set, just map 1 is declared, while the varying
			// declaration still receives n_maps.
			s+="varying "+texCoordDeclaration(n_maps)+";\n";
			
			// One texture coordinate attribute per map bit, starting at 64.
			for (int i=0;i<n_maps;++i)
			{	if (0!=((64<<i)&flags))
				{	s+=("attribute vec2 "+TEX_COORD_ATTRIBS[i]+";\n");
				}
			}
		}
		
		// Fog needs u_MVMatrix for the eye distance. It is declared here only when the lighting
		// block has not already declared it, because GLSL rejects a duplicate uniform.
		if (0!=(flags&0x100))
		{	if (0==(flags&LIGHTS_FLAG))
			{	s+="uniform mat4 u_MVMatrix;\n";
			}
			s+="uniform int u_FogMode;\n"+
					"uniform float u_FogData[3];\n"+
					"varying float v_FogIntensity;\n";
		}
		
		s+=("void main() {\n"+
				"  vec4 vertexColor;\n");
		
		if (0!=((ViewportUtil.packedFlags)&flags))
		{	for (int i=0;i<n_maps;++i)
			{	if ((64<<i&flags)!=0)
				{	if (matrixUniformNames!=null)
					{	s+=("  v_TexCoord["+i+"] = vec2("+matrixUniformNames[0]+" * vec4("+TEX_COORD_ATTRIBS[i]+", 0, 1));\n");
					}
					else
					{	s+=("  v_TexCoord["+i+"] = "+TEX_COORD_ATTRIBS[i]+";\n");
					}
				}
			}
		}
				
		if (0!=(flags&LIGHTS_FLAG))
		{	
			// Bit 0x200 takes the ambient and diffuse material colors from the vertex or draw
			// color instead of u_Material[0] and [1]. In both cases u_Material[3] is the starting
			// vertex color.
			if (0!=(0x200&flags))
			{	if (alpha)
				{	s+=("  vec4 materialColorAmbient = a_Color;\n"+
							"  vec4 materialColorDiffuse = a_Color;\n");
				}
				else
				{	s+=("  vec4 materialColorAmbient = u_DrawColor;\n"+
							"  vec4 materialColorDiffuse = u_DrawColor;\n");
				}
			}
			else
			{	s+=("  vec4 materialColorAmbient = u_Material[0];\n"+
						"  vec4 materialColorDiffuse = u_Material[1];\n");	
			}
			s+=("  vec3 modelViewNormal = normalize(vec3(u_MVMatrix * vec4(a_Normal, 0.0)));\n"+
					"  float diffuseIntensity;\n"+
					"  vertexColor = u_Material[3];\n");
							
			// Each light uses four vectors in u_Lights; light bits start at 1024.
			for (int i=0;i<n_lights;++i)
			{	if ((1024<<i&flags)!=0)
				{	final int idx=i*4;
					s+=	"  vertexColor += materialColorAmbient * u_Lights["+(idx+0)+"];\n"+
					"  diffuseIntensity = dot(modelViewNormal, vec3(u_Lights["+(idx+3)+"]));\n"+
					"  diffuseIntensity = max(diffuseIntensity, 0.0);\n"+
					"  vertexColor += materialColorDiffuse * u_Lights["+(idx+1)+"] * diffuseIntensity;\n";
				}
			}
		}
		else if (alpha)
		{	s+="  vertexColor = a_Color * u_DrawColor;\n";
		}
		else
		{	s+="  vertexColor = u_DrawColor;\n";
		}
		// Mode 0 is linear; for example, FogData[0]=10, FogData[1]=0.1 and a distance of 4 give
		// 0.6. Mode 1 is exp2 of the negative scaled distance, mode 2 squares the scaled distance
		// first, and any other mode leaves the intensity at 1 before clamping to 0..1.
		if (0!=(flags&0x100))
		{	s+=("  vec3 viewPos = vec3(u_MVMatrix * a_Position);\n"+
					"  float eyeDist = length(viewPos);\n"+
					"  float fogIntensity = 1.0;\n"+
					"  if (u_FogMode == 0)\n"+
					"  {\n"+
					"    fogIntensity = (u_FogData[0] - eyeDist) * u_FogData[1];\n"+
					"  }\n"+
					"  else if (u_FogMode >= 1)\n"+
					"  {\n"+
					"    float scaledDist = eyeDist * u_FogData[2];\n"+
					"    if (u_FogMode == 2)\n"+
					"    {\n"+
					"      scaledDist *= scaledDist;\n"+
					"    }\n"+
					"    fogIntensity = exp2(-scaledDist);\n"+
					"  }\n"+
					"  v_FogIntensity = clamp(fogIntensity, 0.0, 1.0);\n");
		}
		s+=("  v_VtxColor = vertexColor;\n"+
				"  gl_Position = u_MVPMatrix * a_Position;\n"+
				"}\n");
		return s;
	}		

	
	/**
	 * The name starts with VS_VtxColor or VS_DrawColor depending on bit 4. The _Tex and _Lights
	 * suffixes carry BitUtil.countMaskedBits results over the map bits starting at 64 and the
	 * light bits starting at 1024.
	 */
	public static String buildVariantName(int flags, @SuppressWarnings("hiding") int n_maps, int n_lights)
	{	String s;
		if (0!=(4&flags))
		{	s="VS"+"_VtxColor";
		}
		else
		{	s="VS"+"_DrawColor";
		}
		if (0!=(ViewportUtil.packedFlags&flags))
		{	s+=("_Tex"+BitUtil.countMaskedBits(flags, 64, n_maps));
		}
		if (0!=(LIGHTS_FLAG&flags))
		{	s+=("_Lights"+BitUtil.countMaskedBits(flags, 1024, n_lights));
		}
		return s;
	}
}
