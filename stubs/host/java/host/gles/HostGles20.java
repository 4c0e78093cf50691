package host.gles;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Stand-in for the device's shader compiler under Robolectric, the host here (registered in
 * robolectric.properties): Robolectric's own GLES20 shadow answers every location lookup with 0, as if
 * every attribute and uniform existed. This one keeps each shader's source and each program's shaders,
 * and answers a lookup with the declaration's place among the program's active attributes or uniforms,
 * -1 for a name that no attached shader declares or that is declared and never used (a compiler drops
 * those, as a device's does). Nothing is compiled or drawn.
 */
@Implements(GLES20.class)
public class HostGles20 extends ShadowGLES20
{
	private static final Pattern DECLARATION = Pattern.compile("\\b(attribute|uniform)\\s+\\w+\\s+\\w+\\s+(\\w+)|\\b(attribute|uniform)\\s+\\w+\\s+(\\w+)");
	private static final Map<Integer, String> sources = new HashMap<>();
	private static final Map<Integer, List<Integer>> attached = new HashMap<>();

	@Implementation
	protected static void glShaderSource(int shader, String source)
	{
		sources.put(shader, source);
	}

	@Implementation
	protected static void glAttachShader(int program, int shader)
	{
		attached.computeIfAbsent(program, p -> new ArrayList<>()).add(shader);
	}

	@Implementation
	protected static int glGetAttribLocation(int program, String name)
	{
		return locate(program, "attribute", name);
	}

	@Implementation
	protected static int glGetUniformLocation(int program, String name)
	{
		return locate(program, "uniform", name);
	}

	/** Whether the name stands in the sources beyond its declaration (a varying shares its name across both). */
	private static boolean used(String sources, String name)
	{
		Matcher m = Pattern.compile("\\b" + name + "\\b").matcher(sources);
		int count = 0;
		while (m.find())
			count++;
		return count > 1;
	}

	/** The name's place among the program's declarations of that kind, in source order; -1 if none. */
	private static int locate(int program, String kind, String name)
	{
		List<String> names = new ArrayList<>();
		StringBuilder all = new StringBuilder();
		for (int shader : attached.getOrDefault(program, new ArrayList<>()))
			all.append(sources.getOrDefault(shader, "")).append('\n');
		for (int shader : attached.getOrDefault(program, new ArrayList<>()))
		{
			Matcher m = DECLARATION.matcher(sources.getOrDefault(shader, ""));
			while (m.find())
			{
				String k = m.group(1) != null ? m.group(1) : m.group(3);
				String n = m.group(2) != null ? m.group(2) : m.group(4);
				if (k.equals(kind) && !names.contains(n) && used(all.toString(), n))
					names.add(n);
			}
		}
		return names.indexOf(name);
	}
}
