/*
 * Builds one EndpointHandler per requested service. It binds the service name and version from the
 * ServiceId, the shared host provider, a fresh EndpointFormat over the given codec, and the
 * codec's version, which the handler later passes to the host context when the endpoint opens.
 */
package com._1c.v8.ibis.internal.swp;

import com._1c.v8.ibis.host.IV8ServerHostProvider;
import com._1c.v8.swp.codec.IServiceWireCodec;
import com._1c.v8.swp.endpoints.IServiceWireEndpointHandler;
import com._1c.v8.swp.endpoints.IServiceWireHandlerFactory;
import com._1c.v8.swp.endpoints.ServiceId;

public class EndpointHandlerFactory implements IServiceWireHandlerFactory {
	
	private final IV8ServerHostProvider hostProvider;

	public EndpointHandlerFactory(final IV8ServerHostProvider hostProvider) {
		if (hostProvider == null) {
			throw new IllegalArgumentException("hostProvider");
		}
		this.hostProvider = hostProvider;
	}

	@Override
	public IServiceWireEndpointHandler createHandler(ServiceId serviceId, IServiceWireCodec codec) {
		if (codec == null) {
			throw new IllegalArgumentException("codec");
		}
		return new EndpointHandler(serviceId.getName(), serviceId.getVersion(), this.hostProvider, new EndpointFormat(codec), codec.getVersion());
	}
}
