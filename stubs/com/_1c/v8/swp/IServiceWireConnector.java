// Stand-in for 1C's library, not its code: see README.
package com._1c.v8.swp;

import java.net.SocketAddress;

public interface IServiceWireConnector
{
	IServiceWireFuture connect(SocketAddress address);

	IServiceWireFuture shutdown();
}
