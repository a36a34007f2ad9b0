// Stand-in for 1C's library, not its code: see README.
package com._1c.v8.swp.endpoints;

import com._1c.v8.swp.codec.IServiceWireCodec;

/** Makes registries that hand every service to one handler factory. */
public class ServiceWireHandlerRegistryFactory
	implements IServiceWireHandlerRegistryFactory
{
	private final IServiceWireHandlerFactory factory;

	public ServiceWireHandlerRegistryFactory(IServiceWireHandlerFactory factory)
	{
		this.factory = factory;
	}

	public IServiceWireHandlerRegistry createRegistry()
	{
		return new IServiceWireHandlerRegistry()
		{
			public IServiceWireEndpointHandler createHandler(ServiceId serviceId, IServiceWireCodec codec)
			{
				return factory.createHandler(serviceId, codec);
			}
		};
	}
}
