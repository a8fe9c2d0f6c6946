/*
 * Parses a declarative design string into a component tree and installs it as a UI's content. The
 * static initializer registers createComponent as the design factory before read can run, so
 * components are built through their no-argument constructor even when it is private, or allocated
 * without one.
 */
package com.quavetia.vaadin.editor.server;

import com.vaadin.ui.Component;
import com.vaadin.ui.UI;
import com.vaadin.ui.declarative.Design;
import com.vaadin.ui.declarative.DesignContext;
import com.vaadin.ui.declarative.DesignException;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;

public final class DesignReader
{
	static
	{
		// Vaadin's own factory can't call a private constructor.
		Design.setComponentFactory(DesignReader::createComponent);
	}
	
	public static void read(final String design,final UI ui) throws Exception
	{
		ui.setContent(Design.read(new ByteArrayInputStream(design.getBytes(StandardCharsets.UTF_8))));
	}
	
	private static Component createComponent(final String className,final DesignContext context)
	{
		try
		{
			final Class<?> type = Class.forName(className);
			final Constructor<?> constructor = Utils.getDefaultConstructor(type);
			if(constructor == null)
			{
				return (Component)Utils.unsafeAllocateInstance(type);
			}
			constructor.setAccessible(true);
			return (Component)constructor.newInstance();
		}
		catch(final Exception e)
		{
			// A missing class, a failing constructor or a class that is not a Component all end
			// here, reported under the class name.
			throw new DesignException("Cannot create " + className,e);
		}
	}
}
