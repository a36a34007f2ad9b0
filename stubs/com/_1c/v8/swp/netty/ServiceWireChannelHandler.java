// Stand-in for 1C's library, not its code: see README.
package com._1c.v8.swp.netty;

import com._1c.v8.core.IThrowableResolver;
import com._1c.v8.core.security.ISslContextFactory;
import com._1c.v8.swp.IServiceWireConnection;
import com._1c.v8.swp.IServiceWireFuture;
import com._1c.v8.swp.ServiceWireConnectionException;
import com._1c.v8.swp.ServiceWireException;
import com._1c.v8.swp.codec.BinaryCodecFactory;
import com._1c.v8.swp.codec.IServiceWireCodec;
import com._1c.v8.swp.endpoints.IServiceWireEndpoint;
import com._1c.v8.swp.endpoints.IServiceWireEndpointFormat;
import com._1c.v8.swp.endpoints.IServiceWireEndpointFormatFactory;
import com._1c.v8.swp.endpoints.IServiceWireEndpointFuture;
import com._1c.v8.swp.endpoints.IServiceWireEndpointHandler;
import com._1c.v8.swp.endpoints.IServiceWireEndpointMessage;
import com._1c.v8.swp.endpoints.IServiceWireHandlerLifecycle;
import com._1c.v8.swp.endpoints.IServiceWireHandlerRegistry;
import com._1c.v8.swp.endpoints.ServiceId;
import com._1c.v8.swp.endpoints.ServiceWireEndpointException;

import java.net.SocketAddress;
import java.nio.channels.ClosedChannelException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLEngine;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.codec.frame.LengthFieldBasedFrameDecoder;
import org.jboss.netty.handler.codec.frame.LengthFieldPrepender;
import org.jboss.netty.handler.ssl.SslHandler;

/**
 * One connection, on either side. A frame is a kind byte, a request id and a body; the client sends
 * OPEN, MESSAGE and STARTTLS, the server answers OK or ERROR with the same id.
 */
public class ServiceWireChannelHandler
	extends SimpleChannelUpstreamHandler
	implements IServiceWireConnection
{
	private static final byte OPEN = 1;
	private static final byte MESSAGE = 2;
	private static final byte STARTTLS = 3;
	private static final byte OK = 4;
	private static final byte ERROR = 5;

	private final BinaryCodecFactory codecFactory;
	private final IThrowableResolver resolver;
	private final IServiceWireHandlerRegistry registry;
	private final ISslContextFactory sslContextFactory;

	private final AtomicInteger ids = new AtomicInteger();
	private final Map<Integer, ServiceWireFuture> pending = new ConcurrentHashMap<Integer, ServiceWireFuture>();
	private final Map<Integer, IServiceWireEndpointHandler> endpoints = new ConcurrentHashMap<Integer, IServiceWireEndpointHandler>();
	private volatile Channel channel;

	/** The client side has no registry and no SSL context factory. */
	public ServiceWireChannelHandler(BinaryCodecFactory codecFactory, IThrowableResolver resolver, IServiceWireHandlerRegistry registry, ISslContextFactory sslContextFactory)
	{
		this.codecFactory = codecFactory;
		this.resolver = resolver;
		this.registry = registry;
		this.sslContextFactory = sslContextFactory;
	}

	/** @return the pipeline of a connection: frames with a 4-byte length, then this handler. */
	public ChannelPipeline pipeline()
	{
		return Channels.pipeline(new LengthFieldBasedFrameDecoder(1 << 24, 0, 4, 0, 4), new LengthFieldPrepender(4), this);
	}

	public IServiceWireFuture startTls(final ISslContextFactory factory)
	{
		return request(STARTTLS, ChannelBuffers.EMPTY_BUFFER, true, new ServiceWireFuture(this)
		{
			protected void onReply(int id, ChannelBuffer body)
				throws Exception
			{
				SslHandler ssl = new SslHandler(createEngine(factory, true));
				channel.getPipeline().addFirst("ssl", ssl);
				ssl.handshake().addListener(this);
			}
		});
	}

	public IServiceWireFuture close()
	{
		ServiceWireFuture f = new ServiceWireFuture(this);
		this.channel.close().addListener(f);
		return f;
	}

	public IServiceWireFuture openEndpoint(final ServiceId serviceId, Map<String, Object> parameters, IServiceWireEndpointFormatFactory formatFactory)
	{
		final IServiceWireEndpointFormat format = formatFactory.createFormat(createCodec());
		ChannelBuffer body = ChannelBuffers.dynamicBuffer();
		writeString(body, serviceId.getName());
		writeString(body, serviceId.getVersion());
		return request(OPEN, body, true, new ServiceWireFuture(this)
		{
			protected void onReply(final int endpointId, ChannelBuffer body)
			{
				setSuccess(new IServiceWireEndpoint()
				{
					public ServiceId getServiceId()
					{
						return serviceId;
					}

					public IServiceWireEndpointFuture sendMessage(IServiceWireEndpointMessage msg)
					{
						return send(endpointId, format, msg, false);
					}

					public IServiceWireEndpointFuture sendOneWayMessage(IServiceWireEndpointMessage msg)
					{
						return send(endpointId, format, msg, true);
					}
				});
			}
		});
	}

	private IServiceWireEndpointFuture send(int endpointId, final IServiceWireEndpointFormat format, IServiceWireEndpointMessage msg, boolean oneWay)
	{
		ChannelBuffer header = ChannelBuffers.buffer(5);
		header.writeInt(endpointId);
		header.writeByte(oneWay ? 1 : 0);
		return request(MESSAGE, ChannelBuffers.wrappedBuffer(header, format.formatMessage(msg)), !oneWay, new ServiceWireFuture(this)
		{
			protected void onReply(int id, ChannelBuffer body)
				throws Exception
			{
				setSuccess(format.parseMessage(body));
			}
		});
	}

	public IServiceWireCodec createCodec()
	{
		return this.codecFactory.createCodec();
	}

	public SocketAddress getAddress()
	{
		return this.channel.getRemoteAddress();
	}

	private ServiceWireFuture request(byte kind, ChannelBuffer body, final boolean awaitReply, final ServiceWireFuture f)
	{
		int id = this.ids.incrementAndGet();
		if (awaitReply)
			this.pending.put(id, f);
		write(kind, id, body).addListener(new ChannelFutureListener()
		{
			public void operationComplete(ChannelFuture written)
			{
				if (!awaitReply || !written.isSuccess())
					f.operationComplete(written);
			}
		});
		return f;
	}

	private ChannelFuture write(byte kind, int id, ChannelBuffer body)
	{
		ChannelBuffer header = ChannelBuffers.buffer(5);
		header.writeByte(kind);
		header.writeInt(id);
		return this.channel.write(ChannelBuffers.wrappedBuffer(header, body));
	}

	@Override
	public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e)
	{
		this.channel = e.getChannel();
	}

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e)
	{
		ChannelBuffer frame = (ChannelBuffer)e.getMessage();
		byte kind = frame.readByte();
		int id = frame.readInt();
		if (kind == OK || kind == ERROR)
		{
			answer(kind, id, frame);
			return;
		}
		try
		{
			switch (kind)
			{
			case OPEN:
				IServiceWireEndpointHandler handler = this.registry.createHandler(new ServiceId(readString(frame), readString(frame)), createCodec());
				if (handler instanceof IServiceWireHandlerLifecycle)
					((IServiceWireHandlerLifecycle)handler).onOpenEndpoint();
				this.endpoints.put(id, handler);
				write(OK, id, ChannelBuffers.EMPTY_BUFFER);
				break;
			case MESSAGE:
				handler = this.endpoints.get(frame.readInt());
				boolean oneWay = frame.readByte() != 0;
				if (handler == null)
					throw new ServiceWireException("no such endpoint");
				IServiceWireEndpointMessage reply = handler.handleMessage(handler.getFormat().parseMessage(frame));
				if (!oneWay)
					write(OK, id, handler.getFormat().formatMessage(reply));
				break;
			case STARTTLS:
				if (this.sslContextFactory == null)
					throw new ServiceWireException("TLS is not configured");
				ctx.getPipeline().addFirst("ssl", new SslHandler(createEngine(this.sslContextFactory, false), true));
				write(OK, id, ChannelBuffers.EMPTY_BUFFER);
				break;
			default:
				throw new ServiceWireException("unknown frame kind " + kind);
			}
		}
		catch (Exception exc)
		{
			Throwable cause = exc instanceof ServiceWireEndpointException ? exc.getCause() : exc;
			ChannelBuffer body = ChannelBuffers.dynamicBuffer();
			writeString(body, cause.getClass().getName());
			writeString(body, cause.getMessage());
			write(ERROR, id, body);
		}
	}

	private void answer(byte kind, int id, ChannelBuffer body)
	{
		ServiceWireFuture f = this.pending.remove(id);
		if (f == null)
			return;
		try
		{
			if (kind == OK)
			{
				f.onReply(id, body);
				return;
			}
			String className = readString(body);
			String message = readString(body);
			Throwable cause = this.resolver.resolve(className, message);
			f.setFailure(new ServiceWireEndpointException(cause != null ? cause : new ServiceWireException(className + ": " + message)));
		}
		catch (Exception e)
		{
			f.setFailure(e);
		}
	}

	@Override
	public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e)
	{
		for (ServiceWireFuture f : this.pending.values())
			f.setFailure(new ServiceWireConnectionException(new ClosedChannelException()));
		this.pending.clear();
		for (IServiceWireEndpointHandler handler : this.endpoints.values())
		{
			if (handler instanceof IServiceWireHandlerLifecycle)
				((IServiceWireHandlerLifecycle)handler).onCloseEndpoint();
		}
		this.endpoints.clear();
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e)
	{
		e.getChannel().close();
	}

	private static SSLEngine createEngine(ISslContextFactory factory, boolean client)
		throws Exception
	{
		SSLEngine engine = factory.createContext().createSSLEngine();
		engine.setUseClientMode(client);
		return engine;
	}

	private static void writeString(ChannelBuffer buffer, String value)
	{
		if (value == null)
		{
			buffer.writeInt(-1);
			return;
		}
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		buffer.writeInt(bytes.length);
		buffer.writeBytes(bytes);
	}

	private static String readString(ChannelBuffer buffer)
	{
		int length = buffer.readInt();
		if (length < 0)
			return null;
		String value = buffer.toString(buffer.readerIndex(), length, StandardCharsets.UTF_8);
		buffer.skipBytes(length);
		return value;
	}
}
