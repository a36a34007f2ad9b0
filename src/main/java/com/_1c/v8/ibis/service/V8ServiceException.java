/*
 * Failure within a service. The no-argument form passes a null message, which subclasses without
 * details use.
 */
package com._1c.v8.ibis.service;

import com._1c.v8.ibis.V8Exception;

public class V8ServiceException
	extends V8Exception
{
	public V8ServiceException()
	{
		super((String)null);
	}

	public V8ServiceException(Throwable cause)
	{
		super(cause);
	}

	public V8ServiceException(String message)
	{
		super(message);
	}
}
