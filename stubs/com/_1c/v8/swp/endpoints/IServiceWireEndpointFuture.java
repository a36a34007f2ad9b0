// Stand-in for 1C's library, not its code: see README.
package com._1c.v8.swp.endpoints;

import com._1c.v8.swp.IServiceWireFuture;

public interface IServiceWireEndpointFuture
	extends IServiceWireFuture
{
	IServiceWireEndpointMessage getMessage();
}
