// Stand-in for the game's C++ side: it keeps each object handed to it by InitJniBrige()/InitJniBridge(),
// and records and prints every other native call, in order, as one line each.
package org.cocos2dx.cpp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeSide
{
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	private static final Map<Class<?>, Object> bridges = new HashMap<Class<?>, Object>();

	static void bridge(Class<?> type, Object object)
	{
		bridges.put(type, object);
		System.out.println("C++ <- " + type.getSimpleName() + ".InitJniBridge(" + object + ")");
	}

	public static <T> T bridge(Class<T> type)
	{
		return type.cast(bridges.get(type));
	}

	static void call(String name, Object... args)
	{
		StringBuilder line = new StringBuilder(name).append('(');
		for(int i = 0; i < args.length; i++)
			line.append(i > 0 ? ", " : "").append(args[i]);
		calls.add(line.append(')').toString());
		System.out.println("C++ <- " + line);
	}

	/** A new process of the game: a C++ side that has received nothing yet. */
	public static void reset()
	{
		calls.clear();
		bridges.clear();
	}
}
