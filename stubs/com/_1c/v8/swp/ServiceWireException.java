// Stand-in for 1C's library, not its code: see README.
package com._1c.v8.swp;

public class ServiceWireException
	extends Exception
{
	public ServiceWireException(String message)
	{
		super(message);
	}

	public ServiceWireException(Throwable cause)
	{
		super(cause);
	}
}
