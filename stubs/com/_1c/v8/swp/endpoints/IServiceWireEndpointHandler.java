// Stand-in for 1C's library, not its code: see README.
package com._1c.v8.swp.endpoints;

public interface IServiceWireEndpointHandler
{
	IServiceWireEndpointFormat getFormat();

	IServiceWireEndpointMessage handleMessage(IServiceWireEndpointMessage msg)
		throws Exception;
}
