// Stand-in for 1C's library, not its code: see README.
package com._1c.v8.swp.codec;

import com._1c.v8.swp.ServiceWireException;

public class ServiceWireCodecException
	extends ServiceWireException
{
	public ServiceWireCodecException(String message)
	{
		super(message);
	}
}
