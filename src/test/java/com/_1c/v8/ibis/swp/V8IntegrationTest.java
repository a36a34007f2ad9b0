/*
 * Runs the EchoExample pieces against a real server on a free local port in every test: setUp
 * builds a client factory and a plain server around one shared EchoHosts, and tearDown shuts down
 * the factory, the server and the executor in that order. The tests cover replies, empty replies,
 * errors and one-way sends; refusal of an unknown service; the host being told to stop and release
 * when a connection ends; TLS on both sides, plus a TLS request to a plain server; and refused
 * connects and isSame. The Timeout rule limits each test to 30 seconds.
 */
package com._1c.v8.ibis.swp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com._1c.v8.core.security.ISslContextFactory;
import com._1c.v8.ibis.client.IV8Connection;
import com._1c.v8.ibis.client.IV8ConnectionFactory;
import com._1c.v8.ibis.client.V8ConnectionException;
import com._1c.v8.ibis.example.EchoExample.ClientContext;
import com._1c.v8.ibis.example.EchoExample.EchoHosts;
import com._1c.v8.ibis.example.EchoExample.ServerContext;
import com._1c.v8.ibis.example.EchoExample.TextFormatFactory;
import com._1c.v8.ibis.example.EchoExample.TextMessage;
import com._1c.v8.ibis.server.IV8Server;
import com._1c.v8.ibis.service.V8ServiceException;
import com._1c.v8.ibis.service.V8UnsupportedServiceException;
import com._1c.v8.ibis.transport.IV8Transport;

import java.io.File;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import static com._1c.v8.ibis.example.EchoExample.freePort;

public class V8IntegrationTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Rule
	public Timeout timeout = Timeout.seconds(30);

	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final EchoHosts hosts = new EchoHosts();
	private IV8ConnectionFactory factory;
	private IV8Server server;
	private int port;

	@Before
	public void setUp()
		throws Exception
	{
		// Unlike EchoExample, no Timer is passed here.
		this.factory = new V8Integration(null).createConnectionFactory(null, this.executor, V8Integration.DEFAULT_CONNECT_TIMEOUT);
		this.port = freePort();
		this.server = startServer(this.port, null);
	}

	@After
	public void tearDown()
		throws Exception
	{
		this.factory.shutdown();
		this.server.stop();
		this.executor.shutdown();
	}

	private IV8Server startServer(int port, ISslContextFactory tls)
		throws Exception
	{
		// Every server shares the one EchoHosts, so events gathers calls from all of them.
		return new V8Integration(this.hosts, null).createServer(new ServerContext(port, tls, this.executor));
	}

	private IV8Connection connect(int port, SSLContext tls)
		throws Exception
	{
		IV8Connection connection = this.factory.createConnection();
		connection.start(new ClientContext(port, tls));
		return connection;
	}

	/**
	 * Opens echo and checks name, version and one round trip ("hello" comes back as "HELLO"), then
	 * returns the transport for more sends.
	 */
	private static IV8Transport assertEcho(IV8Connection connection)
		throws Exception
	{
		IV8Transport echo = connection.startService("echo", "1.0", null, new TextFormatFactory());
		assertEquals("echo", echo.getName());
		assertEquals("1.0", echo.getVersion());
		assertEquals("HELLO", echo.sendMessage(new TextMessage("hello")).toString());
		return echo;
	}

	@Test
	public void messagesGoToTheHostAndComeBack()
		throws Exception
	{
		IV8Connection connection = connect(this.port, null);
		IV8Transport echo = assertEcho(connection);
		assertNull(echo.sendMessage(new TextMessage("void")));
		try
		{
			echo.sendMessage(new TextMessage("fail"));
			fail();
		}
		catch (V8ServiceException e)
		{
			assertEquals("echo refuses fail", e.getMessage());
		}
		// The earlier sends recorded "hello", "void" and "fail", so the queue is cleared first and
		// the next event must be the one-way text.
		this.hosts.events.clear();
		echo.sendOneWayMessage(new TextMessage("one-way"));
		// poll waits up to five seconds because a one-way send returns without waiting for the
		// host.
		assertEquals("one-way", this.hosts.events.poll(5, TimeUnit.SECONDS));
		connection.stop();
	}

	@Test(expected = V8UnsupportedServiceException.class)
	public void serviceTheHostRefusesIsUnsupported()
		throws Exception
	{
		connect(this.port, null).startService("ledger", "1.0", null, new TextFormatFactory());
	}

	@Test
	public void closedConnectionStopsServiceAndReleasesHost()
		throws Exception
	{
		IV8Connection connection = connect(this.port, null);
		connection.startService("echo", "1.0", null, new TextFormatFactory());
		connection.stop();
		// Closing the connection must reach the host as stop, then release, and each poll allows
		// five seconds.
		assertEquals("stop", this.hosts.events.poll(5, TimeUnit.SECONDS));
		assertEquals("release", this.hosts.events.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void tlsServerAndClient()
		throws Exception
	{
		File keystore = new File(this.folder.getRoot(), "test.p12");
		// keytool from the running JDK writes a self-signed RSA key into the temporary folder; a
		// nonzero exit fails the test at the next line.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keystore.getPath(),
			"-storepass", "secret", "-alias", "test", "-keyalg", "RSA", "-dname", "CN=localhost").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore store = KeyStore.getInstance(keystore, "secret".toCharArray());
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, "secret".toCharArray());
		// The same store serves as key store and trust store, so each side trusts the other's
		// self-signed certificate.
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(store);
		final SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

		int tlsPort = freePort();
		// The factory hands out the one prepared context, which the client also uses.
		IV8Server tlsServer = startServer(tlsPort, new ISslContextFactory()
		{
			public SSLContext createContext()
			{
				return tls;
			}
		});
		assertEcho(connect(tlsPort, tls));
		tlsServer.stop();
		IV8Connection connection = this.factory.createConnection();
		try
		{
			// this.port is the plain server from setUp, so a start that asks for TLS there must
			// fail with V8ConnectionException.
			connection.start(new ClientContext(this.port, tls));
			fail("the server without TLS accepted STARTTLS");
		}
		catch (V8ConnectionException expected)
		{
		}
		// The same connection object is started again, plain this time, after its failed TLS
		// start.
		connection.start(new ClientContext(this.port, null));
		assertEcho(connection);
	}

	@Test
	public void refusedConnectSameServerAndShutdown()
		throws Exception
	{
		try
		{
			// Nothing listens on a freshly probed port, so the connect is refused.
			connect(freePort(), null);
			fail();
		}
		catch (V8ConnectionException expected)
		{
		}
		int otherPort = freePort();
		IV8Server other = startServer(otherPort, null);
		IV8Connection connection = connect(this.port, null);
		// isSame holds for two connections to the same port and fails for connections to different
		// servers.
		assertTrue(connection.isSame(connect(this.port, null)));
		assertFalse(connection.isSame(connect(otherPort, null)));
		other.stop();
		// awaitShutdown is called after stop, so it must return within the 30-second Timeout.
		other.awaitShutdown();
	}
}
