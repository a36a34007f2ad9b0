// Stand-in for 1C's library, not its code: see README.
package com._1c.v8.swp;

import java.net.SocketAddress;

public interface IServiceWireServer
{
	/** @return a future that is done when the server closes. */
	IServiceWireFuture bind(SocketAddress address)
		throws ServiceWireException;

	void shutdown();
}
