/*
 * Runs a whole round trip in one process: a server on a free local port whose only host echoes
 * text in upper case, and a client that connects to it, opens the echo service and sends each
 * argument. Text travels as UTF-8 through TextFormatFactory on the client, while the host reads
 * and writes raw buffers. EchoHosts acts as factory, provider and host at once, so one object sees
 * every call and records some of them in its events queue, which V8IntegrationTest reads. Shutdown
 * runs in reverse order: connection, factory, server, then the shared executor.
 */
package com._1c.v8.ibis.example;

import com._1c.v8.core.security.ISslContextFactory;
import com._1c.v8.ibis.V8Exception;
import com._1c.v8.ibis.client.IV8Connection;
import com._1c.v8.ibis.client.IV8ConnectionContext;
import com._1c.v8.ibis.client.IV8ConnectionFactory;
import com._1c.v8.ibis.host.IV8ServerHost;
import com._1c.v8.ibis.host.IV8ServerHostContext;
import com._1c.v8.ibis.host.IV8ServerHostProvider;
import com._1c.v8.ibis.host.IV8ServerHostProviderFactory;
import com._1c.v8.ibis.host.V8EndpointException;
import com._1c.v8.ibis.server.IV8Server;
import com._1c.v8.ibis.server.IV8ServerContext;
import com._1c.v8.ibis.service.V8ServiceException;
import com._1c.v8.ibis.service.V8UnsupportedServiceException;
import com._1c.v8.ibis.swp.V8Integration;
import com._1c.v8.ibis.transport.IV8Message;
import com._1c.v8.ibis.transport.IV8MessageFormat;
import com._1c.v8.ibis.transport.IV8MessageFormatFactory;
import com._1c.v8.ibis.transport.IV8Transport;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.SSLContext;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;

/**
 * The caller's part: an "echo" host behind a V8Integration server, and a client that talks to it on localhost.
 */
public class EchoExample
{
	public static void main(String[] args)
		throws Exception
	{
		ExecutorService executor = Executors.newCachedThreadPool();
		// freePort closes its probe socket before returning, so the server can bind the port next.
		int port = freePort();
		// Server and client share one cached pool; the null TLS factory in ServerContext means no
		// TLS.
		IV8Server server = new V8Integration(new EchoHosts(), null).createServer(new ServerContext(port, null, executor));
		// Timer(true) runs on a daemon thread, so it does not keep the JVM alive after main
		// returns.
		IV8ConnectionFactory factory = new V8Integration(null).createConnectionFactory(new Timer(true), executor, V8Integration.DEFAULT_CONNECT_TIMEOUT);
		IV8Connection connection = factory.createConnection();
		// With a null SSLContext, isTlsRequired is false and the connection stays plain.
		connection.start(new ClientContext(port, null));
		IV8Transport echo = connection.startService("echo", "1.0", null, new TextFormatFactory());
		for (String text : args)
		{
			try
			{
				// "void" gets a null reply because the host returns no buffer; "fail" makes the
				// host throw V8EndpointException, whose text comes back through parseThrowable as
				// a V8ServiceException; anything else comes back upper-cased, e.g. "hi" prints "hi
				// -> HI".
				IV8Message reply = echo.sendMessage(new TextMessage(text));
				System.out.println(text + " -> " + (reply == null ? "(no reply)" : reply));
			}
			catch (V8ServiceException e)
			{
				System.out.println(text + " -> error: " + e.getMessage());
			}
		}
		// No reply is awaited here, but the host still records the text in events.
		echo.sendOneWayMessage(new TextMessage("one-way"));
		System.out.println("one-way message sent");
		try
		{
			// The host refuses any name but echo with V8UnsupportedServiceException.
			connection.startService("ledger", "1.0", null, new TextFormatFactory());
		}
		catch (V8ServiceException e)
		{
			System.out.println("ledger -> " + e);
		}
		// The executor goes last because the server and the client factory were both given its
		// threads.
		connection.stop();
		factory.shutdown();
		server.stop();
		executor.shutdown();
	}

	public static int freePort()
		throws IOException
	{
		// Binding port 0 lets the OS pick a free port; try-with-resources closes the socket on
		// return, releasing the port for the caller.
		try (ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}

	/**
	 * A message is only its text; formatMessage writes toString, and main prints it the same way.
	 */
	public static class TextMessage
		implements IV8Message
	{
		private final String text;

		public TextMessage(String text)
		{
			this.text = text;
		}

		@Override
		public String toString()
		{
			return this.text;
		}
	}

	/** UTF-8 text both ways; an error is its text. */
	public static class TextFormatFactory
		implements IV8MessageFormatFactory
	{
		/**
		 * Each call returns a new stateless format; both directions use UTF-8, so any string
		 * round-trips unchanged.
		 */
		public IV8MessageFormat createFormat()
		{
			return new IV8MessageFormat()
			{
				public ChannelBuffer formatMessage(IV8Message message)
				{
					return ChannelBuffers.copiedBuffer(message.toString(), StandardCharsets.UTF_8);
				}

				public IV8Message parseMessage(ChannelBuffer buffer)
				{
					return new TextMessage(buffer.toString(StandardCharsets.UTF_8));
				}

				public Throwable parseThrowable(ChannelBuffer buffer)
				{
					// An error buffer becomes a V8ServiceException whose message is the buffer's
					// text, which is how "echo refuses fail" reaches the caller.
					return new V8ServiceException(buffer.toString(StandardCharsets.UTF_8));
				}
			};
		}
	}

	/** Hosts of the one "echo" service; {@link #events} records what reached them. */
	public static class EchoHosts
		implements IV8ServerHostProviderFactory, IV8ServerHostProvider, IV8ServerHost
	{
		/**
		 * A thread-safe queue, because host calls arrive on server threads while a test thread
		 * polls it; it holds message texts, "stop" and "release" in arrival order.
		 */
		public final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

		public IV8ServerHostProvider createProvider()
		{
			// Returns this, as acquireHost does, so every provider and host is this one object and
			// all connections share events.
			return this;
		}

		public IV8ServerHost acquireHost(IV8ServerHostContext context)
		{
			return this;
		}

		public void releaseHost(IV8ServerHost host)
		{
			// The host argument is ignored; only the fact of the release is recorded.
			this.events.add("release");
		}

		public UUID startService(String name, String version)
			throws V8Exception
		{
			// Only the name is checked, not the version; each accepted start gets a fresh random
			// id, which processMessage and stopService ignore.
			if (!"echo".equals(name))
				throw new V8UnsupportedServiceException("no service " + name);
			return UUID.randomUUID();
		}

		public ChannelBuffer processMessage(UUID serviceId, ChannelBuffer message)
			throws V8Exception
		{
			String text = message.toString(StandardCharsets.UTF_8);
			// The text is recorded before the checks, so "fail" and "void" also appear in events.
			this.events.add(text);
			if (text.equals("fail"))
				throw new V8EndpointException(ChannelBuffers.copiedBuffer("echo refuses " + text, StandardCharsets.UTF_8));
			// A null result means no reply; otherwise the reply is the upper-case text, e.g. "abc"
			// gives "ABC".
			return text.equals("void") ? null : ChannelBuffers.copiedBuffer(text.toUpperCase(), StandardCharsets.UTF_8);
		}

		public void stopService(UUID serviceId)
		{
			// The service id is ignored; only "stop" is recorded.
			this.events.add("stop");
		}
	}

	public static class ServerContext
		implements IV8ServerContext
	{
		private final int port;
		private final ISslContextFactory sslContextFactory;
		private final Executor executor;

		public ServerContext(int port, ISslContextFactory sslContextFactory, Executor executor)
		{
			this.port = port;
			this.sslContextFactory = sslContextFactory;
			this.executor = executor;
		}

		public Executor getExecutor()
		{
			return this.executor;
		}

		public Timer getTimer()
		{
			// No timer, no SASL properties and no extra properties are supplied; only port, TLS
			// factory and executor come from the caller.
			return null;
		}

		public Map<String, ?> getSaslProperties()
		{
			return Collections.emptyMap();
		}

		public ISslContextFactory getSslContextFactory()
		{
			return this.sslContextFactory;
		}

		public Properties getProperties()
		{
			// A new empty Properties object on each call.
			return new Properties();
		}

		public int getPort()
		{
			return this.port;
		}
	}

	/** Connects to localhost, with TLS when it has an SSL context. */
	public static class ClientContext
		implements IV8ConnectionContext
	{
		private final int port;
		private final SSLContext tls;

		public ClientContext(int port, SSLContext tls)
		{
			this.port = port;
			this.tls = tls;
		}

		public String getHostName()
		{
			return "localhost";
		}

		public int getPort()
		{
			return this.port;
		}

		public boolean isTlsRequired()
		{
			// TLS is required exactly when an SSLContext was given, and createContext hands back
			// that same context, so one context can serve both server and client.
			return this.tls != null;
		}

		public SSLContext createContext()
		{
			return this.tls;
		}
	}
}
