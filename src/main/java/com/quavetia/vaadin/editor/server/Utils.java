/*
 * Reflection helpers that look up a class's declared no-argument constructor, returning null when
 * it is missing or access is denied, and create objects through Unsafe without running any
 * constructor.
 */
package com.quavetia.vaadin.editor.server;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import sun.misc.Unsafe;

public final class Utils
{
	private Utils()
	{
		// prevent instantiation
	}
	
	
	public static final Class<?>[] NO_CLASS = new Class<?>[0];
	
	public static boolean hasDefaultConstructor(final Class<?> c)
	{
		return getDefaultConstructor(c) != null;
	}
	
	public static <T> Constructor<T> getDefaultConstructor(final Class<T> c)
	{
		try
		{
			return c.getDeclaredConstructor(NO_CLASS);
		}
		catch(final SecurityException e)
		{
			return null;
		}
		catch(final NoSuchMethodException e)
		{
			return null;
		}
	}
	
	private static Unsafe getUnsafe() throws Exception
	{
		try
		{
			// Throws for callers outside the boot class path, so the fallback reads the private
			// theUnsafe field.
			return Unsafe.getUnsafe();
		}
		catch(final Exception e)
		{
			final Field field = Unsafe.class.getDeclaredField("theUnsafe");
			field.setAccessible(true);
			return (Unsafe)field.get(null);
		}
	}
	
	public static Object unsafeAllocateInstance(final Class<?> type) throws Exception
	{
		return getUnsafe().allocateInstance(type);
	}
}
