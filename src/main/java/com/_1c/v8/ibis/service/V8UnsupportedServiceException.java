/*
 * Service failure subtype, built from either a cause or a message.
 */
package com._1c.v8.ibis.service;

public class V8UnsupportedServiceException
	extends V8ServiceException
{
	public V8UnsupportedServiceException(Throwable cause)
	{
		super(cause);
	}

	public V8UnsupportedServiceException(String message)
	{
		super(message);
	}
}
