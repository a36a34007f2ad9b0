// Stand-in for 1C's library, not its code: see README.
package com._1c.v8.swp.netty;

import com._1c.v8.core.IThrowableResolver;
import com._1c.v8.swp.IServiceWireConnector;
import com._1c.v8.swp.IServiceWireConnectorFactory;
import com._1c.v8.swp.IServiceWireFuture;
import com._1c.v8.swp.ProtocolConstants;
import com._1c.v8.swp.codec.BinaryCodecFactory;

import java.net.SocketAddress;
import java.util.Properties;
import java.util.Timer;
import java.util.concurrent.Executor;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.ChannelFactory;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;

public class ConnectorFactory
	implements IServiceWireConnectorFactory
{
	private final BinaryCodecFactory codecFactory;
	private final IThrowableResolver resolver;

	public ConnectorFactory(BinaryCodecFactory codecFactory, IThrowableResolver resolver)
	{
		this.codecFactory = codecFactory;
		this.resolver = resolver;
	}

	public IServiceWireConnector createConnector(Executor executor, Timer timer, Properties properties)
	{
		final ChannelFactory factory = new NioClientSocketChannelFactory(executor, executor);
		final ClientBootstrap bootstrap = new ClientBootstrap(factory);
		bootstrap.setPipelineFactory(new ChannelPipelineFactory()
		{
			public ChannelPipeline getPipeline()
			{
				return new ServiceWireChannelHandler(codecFactory, resolver, null, null).pipeline();
			}
		});
		Object timeout = properties.get(ProtocolConstants.getProtocolParameterName("connect.timeout"));
		if (timeout != null)
			bootstrap.setOption("connectTimeoutMillis", timeout);
		return new IServiceWireConnector()
		{
			public IServiceWireFuture connect(SocketAddress address)
			{
				ServiceWireFuture f = new ServiceWireFuture(null);
				bootstrap.connect(address).addListener(f);
				return f;
			}

			public IServiceWireFuture shutdown()
			{
				factory.shutdown();
				ServiceWireFuture f = new ServiceWireFuture(null);
				f.setSuccess(null);
				return f;
			}
		};
	}
}
