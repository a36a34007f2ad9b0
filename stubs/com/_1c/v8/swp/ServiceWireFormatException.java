// Stand-in for 1C's library, not its code: see README.
package com._1c.v8.swp;

public class ServiceWireFormatException
	extends ServiceWireException
{
	public ServiceWireFormatException(String message)
	{
		super(message);
	}
}
