/*
 * Manages the client-side connection lifecycle over the service wire. start connects to the
 * context's host and port, waits for the attempt to finish, and upgrades to TLS when the context
 * requires it. stop closes the connection. Between the two, startService builds a message format,
 * opens an endpoint for a named, versioned service, and wraps both in a V8Transport. The
 * connection field is the only mutable state and also acts as the started flag. Failures become V8
 * exceptions, which are reported through notifyOnException before being rethrown.
 */
package com._1c.v8.ibis.swp;

import com._1c.v8.core.security.ISslContextFactory;
import com._1c.v8.ibis.AbstractV8Lifecycle;
import com._1c.v8.ibis.client.IV8Connection;
import com._1c.v8.ibis.client.IV8ConnectionContext;
import com._1c.v8.ibis.client.V8ConnectionException;
import com._1c.v8.ibis.internal.swp.EndpointFormatFactory;
import com._1c.v8.ibis.service.V8ServiceException;
import com._1c.v8.ibis.service.V8UnsupportedServiceException;
import com._1c.v8.ibis.transport.IV8MessageFormat;
import com._1c.v8.ibis.transport.IV8MessageFormatFactory;
import com._1c.v8.ibis.transport.IV8Transport;
import com._1c.v8.swp.IServiceWireConnection;
import com._1c.v8.swp.IServiceWireConnector;
import com._1c.v8.swp.IServiceWireFuture;
import com._1c.v8.swp.ServiceWireConnectionException;
import com._1c.v8.swp.codec.ServiceWireCodecException;
import com._1c.v8.swp.endpoints.IServiceWireEndpoint;
import com._1c.v8.swp.endpoints.IServiceWireEndpointFormatFactory;
import com._1c.v8.swp.endpoints.ServiceId;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

public class V8Connection extends AbstractV8Lifecycle<IV8ConnectionContext, V8ConnectionException> implements IV8Connection {

	private static final Logger LOGGER = Logger.getLogger(V8Connection.class.getName());
	
	private static final IServiceWireEndpointFormatFactory ENDPOINT_FORMAT_FACTORY = new EndpointFormatFactory();
	
	private final IServiceWireConnector connector;
	
	/**
	 * Null while stopped. It is set once connect succeeds and cleared by stop or by a failed TLS
	 * upgrade.
	 */
	private IServiceWireConnection connection;
	
	public V8Connection(IServiceWireConnector connector) {
		if (connector == null) {
			throw new IllegalArgumentException("connector");
		}
		this.connector = connector;
	}
	
	@Override
	public void start(final IV8ConnectionContext context) throws V8ConnectionException {
		if (this.connection != null) {
			throw new IllegalStateException("already in started state");
		}
		final InetSocketAddress address = new InetSocketAddress(context.getHostName(), context.getPort());
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.log(Level.FINE, new StringBuilder("connect to: ")
				.append(address.toString())
				.toString()
			);
		}
		try {
			final IServiceWireFuture f = this.connector.connect(address);
			// Waits without reacting to interrupts, so start blocks until the connector reports
			// success or failure.
			f.awaitUninterruptibly();
			if (f.isFailed()) {
				throw processThrowable(f.getCause());
			}
			
			this.connection = f.getConnection();
			if (context.isTlsRequired()) {
				// The anonymous factory forwards to the connection context, which supplies the
				// SSLContext.
				IServiceWireFuture tlsFuture = this.connection.startTls(new ISslContextFactory() {
					
					@Override
					public SSLContext createContext() throws GeneralSecurityException {
						return context.createContext();
					}
				});
				tlsFuture.awaitUninterruptibly();
				if (tlsFuture.isFailed()) {
					final V8ConnectionException cause = processThrowable(tlsFuture.getCause());
					// On TLS failure the plain connection is closed and cleared before throwing.
					// The instance then counts as stopped, and start can be called again.
					this.connection.close().awaitUninterruptibly();
					this.connection = null;
					throw cause;
				}
			}
		}
		catch (V8ConnectionException exc) {
			notifyOnException(exc);
			throw exc;
		}
	}

	@Override
	public void stop() throws V8ConnectionException {
		if (this.connection == null) {
			throw new IllegalStateException("out of lifecycle");
		}
		final IServiceWireFuture f = this.connection.close();
		// Cleared before waiting, so even a failed close leaves the instance stopped.
		this.connection = null;
		f.awaitUninterruptibly();
		if (f.isFailed()) {
			final V8ConnectionException cause = processThrowable(f.getCause());
			notifyOnException(cause);
			throw cause;
		}
	}

	@Override
	public IV8Transport startService(String name, String version, final String encoding, final IV8MessageFormatFactory formatFactory) throws V8ServiceException {
		if (formatFactory == null) {
			throw new IllegalArgumentException("formatFactory");
		}
		if (this.connection == null) {
			throw new IllegalStateException("out of lifecycle");
		}
		try {
			IV8MessageFormat messageFormat;
			try {
				// A factory that understands the service wire gets a codec from the live
				// connection. A ServiceWireCodecException from either branch is reported as
				// V8UnsupportedServiceException.
				if (formatFactory instanceof ISwpV8MessageFormatFactory) {
					final ISwpV8MessageFormatFactory swpFormatFactory = (ISwpV8MessageFormatFactory) formatFactory;
					messageFormat = swpFormatFactory.createFormat(this.connection.createCodec());
				} else {
					messageFormat = formatFactory.createFormat();
				}
			} catch (ServiceWireCodecException e) {
				throw new V8UnsupportedServiceException(e);
			}
			
			Map<String, Object> parameters = null;
			// The encoding is sent as endpoint.encoding only when it is non-empty. Otherwise the
			// parameters stay null.
			if (encoding != null && !encoding.isEmpty()) {
				parameters = new HashMap<String, Object>();
				parameters.put("endpoint.encoding", encoding);
			}
			
			// The endpoint is opened with the tag-prefixing EndpointFormatFactory, whatever
			// message format the caller supplied. That message format is paired with the endpoint
			// only in the returned V8Transport.
			final IServiceWireFuture f = this.connection.openEndpoint(new ServiceId(name, version), parameters, ENDPOINT_FORMAT_FACTORY);
			f.awaitUninterruptibly();
			if (f.isFailed()) {
				throw V8Transport.processThrowable(f.getCause());
			}
			IServiceWireEndpoint endpoint = (IServiceWireEndpoint) f.getResult();
			return new V8Transport(messageFormat, endpoint);
		} catch (V8ServiceException exc) {
			notifyOnException(exc);
			throw exc;
		}
	}
	
	@Override
	public boolean isSame(IV8Connection other) {
		if (this == other) {
			return true;
		}
		if (other == null) {
			return false;
		}
		// Two connections count as the same when the other is also a V8Connection and both report
		// equal socket addresses. A null address on this side gives false.
		if (other instanceof V8Connection) {
			boolean result = false;
			
			IServiceWireConnection otherConnection = ((V8Connection) other).connection;
			SocketAddress address = this.connection.getAddress();
			if (address != null) {
				result = address.equals(otherConnection.getAddress());
			}
			return result;
		}
		return false;
	}
	
	/**
	 * Unwraps one level of ServiceWireConnectionException, so the V8ConnectionException carries
	 * the underlying cause. Any other throwable is wrapped as it is.
	 */
	private V8ConnectionException processThrowable(Throwable cause) {
		if (cause == null){
			throw new IllegalArgumentException();
		}
		Throwable exc = cause;
		if (exc instanceof ServiceWireConnectionException) {
			exc = exc.getCause();
		}
		return new V8ConnectionException(exc);
	}
}
