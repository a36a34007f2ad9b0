// Stand-in for 1C's library, not its code: see README.
package com._1c.v8.swp;

/** A failed connect or TLS handshake, or a closed connection; the cause says why. */
public class ServiceWireConnectionException
	extends ServiceWireException
{
	public ServiceWireConnectionException(Throwable cause)
	{
		super(cause);
	}
}
