// Stand-in for 1C's library, not its code: see README.
package com._1c.v8.swp.endpoints;

public interface IServiceWireEndpoint
{
	ServiceId getServiceId();

	IServiceWireEndpointFuture sendMessage(IServiceWireEndpointMessage msg);

	IServiceWireEndpointFuture sendOneWayMessage(IServiceWireEndpointMessage msg);
}
