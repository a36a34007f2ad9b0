// Stand-in for 1C's library, not its code: see README.
package com._1c.v8.core;

public interface IThrowableResolver
{
	/** @return the throwable rebuilt from its class name and message, or {@code null} when the name is unknown. */
	Throwable resolve(String className, String message);
}
