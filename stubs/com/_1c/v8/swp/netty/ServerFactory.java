// Stand-in for 1C's library, not its code: see README.
package com._1c.v8.swp.netty;

import com._1c.v8.core.IThrowableResolver;
import com._1c.v8.core.security.ISslContextFactory;
import com._1c.v8.swp.IServiceWireFuture;
import com._1c.v8.swp.IServiceWireServer;
import com._1c.v8.swp.IServiceWireServerFactory;
import com._1c.v8.swp.ServiceWireException;
import com._1c.v8.swp.codec.BinaryCodecFactory;
import com._1c.v8.swp.endpoints.IServiceWireHandlerRegistryFactory;

import java.net.SocketAddress;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.concurrent.Executor;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelException;
import org.jboss.netty.channel.ChannelFactory;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;

/** Makes servers that give each accepted connection a registry of its own; SASL is not used. */
public class ServerFactory
	implements IServiceWireServerFactory
{
	private final BinaryCodecFactory codecFactory;
	private final IThrowableResolver resolver;
	private final IServiceWireHandlerRegistryFactory registryFactory;

	public ServerFactory(BinaryCodecFactory codecFactory, IThrowableResolver resolver, IServiceWireHandlerRegistryFactory registryFactory)
	{
		this.codecFactory = codecFactory;
		this.resolver = resolver;
		this.registryFactory = registryFactory;
	}

	public IServiceWireServer createServer(Executor executor, Timer timer, Map<String, ?> saslProperties, final ISslContextFactory sslContextFactory, Properties properties)
	{
		final ChannelFactory factory = new NioServerSocketChannelFactory(executor, executor);
		final ServerBootstrap bootstrap = new ServerBootstrap(factory);
		bootstrap.setPipelineFactory(new ChannelPipelineFactory()
		{
			public ChannelPipeline getPipeline()
			{
				return new ServiceWireChannelHandler(codecFactory, resolver, registryFactory.createRegistry(), sslContextFactory).pipeline();
			}
		});
		return new IServiceWireServer()
		{
			private Channel channel;

			public IServiceWireFuture bind(SocketAddress address)
				throws ServiceWireException
			{
				try
				{
					this.channel = bootstrap.bind(address);
				}
				catch (ChannelException e)
				{
					factory.shutdown();
					throw new ServiceWireException(e);
				}
				ServiceWireFuture f = new ServiceWireFuture(null);
				this.channel.getCloseFuture().addListener(f);
				return f;
			}

			public void shutdown()
			{
				this.channel.close().awaitUninterruptibly();
				factory.shutdown();
			}
		};
	}
}
