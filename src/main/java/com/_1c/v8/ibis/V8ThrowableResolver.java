package com._1c.v8.ibis;

import com._1c.v8.core.IThrowableResolver;

/**
 * Rebuilds the V8 exceptions named on the wire through their (String) constructor.
 */
public class V8ThrowableResolver
	implements IThrowableResolver
{
	public Throwable resolve(String className, String message)
	{
		try
		{
			Class<?> type = Class.forName(className, false, V8Exception.class.getClassLoader());
			if (!V8Exception.class.isAssignableFrom(type))
				return null;
			return (Throwable)type.getConstructor(String.class).newInstance(message);
		}
		catch (ReflectiveOperationException e)
		{
			return null;
		}
	}
}
