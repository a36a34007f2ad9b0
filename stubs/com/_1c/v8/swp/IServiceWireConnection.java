// Stand-in for 1C's library, not its code: see README.
package com._1c.v8.swp;

import com._1c.v8.core.security.ISslContextFactory;
import com._1c.v8.swp.codec.IServiceWireCodec;
import com._1c.v8.swp.codec.ServiceWireCodecException;
import com._1c.v8.swp.endpoints.IServiceWireEndpointFormatFactory;
import com._1c.v8.swp.endpoints.ServiceId;

import java.net.SocketAddress;
import java.util.Map;

public interface IServiceWireConnection
{
	IServiceWireFuture startTls(ISslContextFactory factory);

	IServiceWireFuture close();

	/** The future's result is the {@link com._1c.v8.swp.endpoints.IServiceWireEndpoint}. */
	IServiceWireFuture openEndpoint(ServiceId serviceId, Map<String, Object> parameters, IServiceWireEndpointFormatFactory formatFactory);

	IServiceWireCodec createCodec()
		throws ServiceWireCodecException;

	/** @return the peer's address. */
	SocketAddress getAddress();
}
