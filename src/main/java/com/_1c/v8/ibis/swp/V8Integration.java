/*
 * Wires the service-wire codec, connector and server factories into V8 client and server objects.
 * The one-argument constructor builds only the client side, so createServer then throws
 * IllegalStateException. The two-argument constructor also builds a server factory whose endpoint
 * handlers run on hosts from the given provider factory. Both constructors route Netty's internal
 * logging to java.util.logging and share one BinaryCodecFactory between their factories.
 */
package com._1c.v8.ibis.swp;

import com._1c.v8.core.IThrowableResolver;
import com._1c.v8.core.ThrowableResolverChain;
import com._1c.v8.ibis.IV8Intergration;
import com._1c.v8.ibis.V8Exception;
import com._1c.v8.ibis.V8ThrowableResolver;
import com._1c.v8.ibis.client.IV8ConnectionFactory;
import com._1c.v8.ibis.host.IV8ServerHostProviderFactory;
import com._1c.v8.ibis.internal.swp.EndpointHandlerRegistryFactory;
import com._1c.v8.ibis.server.IV8Server;
import com._1c.v8.ibis.server.IV8ServerContext;
import com._1c.v8.swp.codec.BinaryCodecFactory;
import com._1c.v8.swp.netty.ConnectorFactory;
import com._1c.v8.swp.netty.ServerFactory;

import java.util.Timer;
import java.util.concurrent.Executor;

import org.jboss.netty.logging.InternalLoggerFactory;
import org.jboss.netty.logging.JdkLoggerFactory;

public class V8Integration implements IV8Intergration {
	
	public static final IThrowableResolver DEFAULT_THROWABLE_RESOLVER = new V8ThrowableResolver();
	
	public static final int DEFAULT_CONNECT_TIMEOUT = 2000;
	
	private ConnectorFactory connectorFactory;
	private ServerFactory serverFactory;

	public V8Integration(final IThrowableResolver throwableResolver) {
		InternalLoggerFactory.setDefaultFactory(new JdkLoggerFactory());
		
		BinaryCodecFactory factory = new BinaryCodecFactory();
		IThrowableResolver clientThrowableResolver = null;
		// A custom resolver is chained together with the default one. A null resolver is replaced
		// by the default alone, as is one whose class equals the default's class. Because classes
		// are compared rather than instances, a second V8ThrowableResolver instance also counts as
		// the default.
		if (throwableResolver != null && !throwableResolver.getClass().equals(DEFAULT_THROWABLE_RESOLVER.getClass())) {
			clientThrowableResolver = new ThrowableResolverChain(DEFAULT_THROWABLE_RESOLVER, throwableResolver);
		} else {
			clientThrowableResolver = DEFAULT_THROWABLE_RESOLVER;
		}
		this.connectorFactory = new ConnectorFactory(factory, clientThrowableResolver);
	}

	public V8Integration(final IV8ServerHostProviderFactory hostProviderFactory, final IThrowableResolver throwableResolver) {
		InternalLoggerFactory.setDefaultFactory(new JdkLoggerFactory());
		
		BinaryCodecFactory factory = new BinaryCodecFactory();
		IThrowableResolver clientThrowableResolver = null;
		IThrowableResolver serverThrowableResolver = null;
		if (throwableResolver != null && !throwableResolver.getClass().equals(DEFAULT_THROWABLE_RESOLVER.getClass())) {
			clientThrowableResolver = new ThrowableResolverChain(DEFAULT_THROWABLE_RESOLVER, throwableResolver);
			// The two chains list the resolvers in opposite order: default then custom for the
			// client, custom then default for the server.
			serverThrowableResolver = new ThrowableResolverChain(throwableResolver, DEFAULT_THROWABLE_RESOLVER);
		} else {
			clientThrowableResolver = DEFAULT_THROWABLE_RESOLVER;
			serverThrowableResolver = DEFAULT_THROWABLE_RESOLVER;
		}
		this.connectorFactory = new ConnectorFactory(factory, clientThrowableResolver);
		EndpointHandlerRegistryFactory registryFactory = new EndpointHandlerRegistryFactory(hostProviderFactory);
		this.serverFactory = new ServerFactory(factory, serverThrowableResolver, registryFactory);
	}
	
	@Override
	public IV8Server createServer(IV8ServerContext context) throws V8Exception {
		if (this.serverFactory == null) {
			throw new IllegalStateException("serverFactory");
		}
		// The server is started before it is returned. If start throws, the caller receives no
		// server.
		final V8Server server = new V8Server(this.serverFactory);
		server.start(context);
		return server;
	}

	@Override
	public IV8ConnectionFactory createConnectionFactory(Timer timer, Executor executor, final long connectTimeout) {
		// The client side is built by both constructors, so this check only matters for a subclass
		// or a changed constructor.
		if (this.connectorFactory == null) {
			throw new IllegalStateException("connectorFactory");
		}
		return new V8ConnectionFactory(this.connectorFactory, timer, executor, connectTimeout);
	}
}
