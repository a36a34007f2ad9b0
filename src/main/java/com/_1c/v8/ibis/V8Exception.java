/*
 * Root checked exception, built from either a cause or a message; the other exceptions here extend
 * it.
 */
package com._1c.v8.ibis;

public class V8Exception
	extends Exception
{
	public V8Exception(Throwable cause)
	{
		super(cause);
	}

	public V8Exception(String message)
	{
		super(message);
	}
}
