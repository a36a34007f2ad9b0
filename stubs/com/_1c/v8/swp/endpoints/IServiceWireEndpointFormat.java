// Stand-in for 1C's library, not its code: see README.
package com._1c.v8.swp.endpoints;

import com._1c.v8.swp.ServiceWireFormatException;
import com._1c.v8.swp.codec.ServiceWireCodecException;

import org.jboss.netty.buffer.ChannelBuffer;

public interface IServiceWireEndpointFormat
{
	ChannelBuffer formatMessage(IServiceWireEndpointMessage msg);

	IServiceWireEndpointMessage parseMessage(ChannelBuffer buffer)
		throws ServiceWireCodecException, ServiceWireFormatException;
}
