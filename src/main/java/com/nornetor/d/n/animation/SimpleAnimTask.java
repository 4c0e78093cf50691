package com.nornetor.d.n.animation;

/**
	Animation task whose channel kind is derived from its mode.
	*/
public class SimpleAnimTask extends AnimTask
	{
	public SimpleAnimTask(int first, int last, int mode, String name, int[] indices)
		{
		super(first, last, mode, name, resolveKind(mode), indices);
		}

	public static int resolveKind(int mode)
		{
		int kind;
		// Modes 3 and 9 map to kinds 10 and 11, the only kinds for which createNode builds a
		// player. Any other mode gives -1.
		switch (mode)
			{
			case 3: kind = 10; break;
			case 9: kind = 11; break;
			default: kind = -1;
			}
		return kind;
		}
	}
