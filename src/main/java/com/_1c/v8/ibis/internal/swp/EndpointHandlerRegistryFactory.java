/*
 * Builds handler registries for endpoints served by V8 server hosts. Each createRegistry call asks
 * the host provider factory for a provider, wraps it in an EndpointHandlerFactory, and lets the
 * generic ServiceWireHandlerRegistryFactory produce the registry.
 */
package com._1c.v8.ibis.internal.swp;

import com._1c.v8.ibis.host.IV8ServerHostProviderFactory;
import com._1c.v8.swp.endpoints.IServiceWireHandlerRegistry;
import com._1c.v8.swp.endpoints.IServiceWireHandlerRegistryFactory;
import com._1c.v8.swp.endpoints.ServiceWireHandlerRegistryFactory;

public class EndpointHandlerRegistryFactory implements IServiceWireHandlerRegistryFactory {

	private final IV8ServerHostProviderFactory hostProviderFactory;
	
	public EndpointHandlerRegistryFactory(final IV8ServerHostProviderFactory hostProviderFactory) {
		// Checked here because the provider factory is otherwise only used later, in
		// createRegistry.
		if (hostProviderFactory == null) {
			throw new IllegalArgumentException("hostProviderFactory");
		}
		this.hostProviderFactory = hostProviderFactory;
	}
	
	@Override
	public IServiceWireHandlerRegistry createRegistry() {
		EndpointHandlerFactory handlerFactory = new EndpointHandlerFactory(this.hostProviderFactory.createProvider()); 
		ServiceWireHandlerRegistryFactory registryFactory = new ServiceWireHandlerRegistryFactory(handlerFactory);
		return registryFactory.createRegistry();
	}
}
