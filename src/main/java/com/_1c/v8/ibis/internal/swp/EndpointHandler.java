/*
 * Serves one endpoint on the host side. Opening it acquires a server host from the provider and
 * starts the named, versioned service there. Each incoming message goes to that host, and its
 * answer is wrapped as a reply. Closing stops the service and releases the host. The host and
 * service id are the shared state. onOpenEndpoint must run before handleMessage and
 * onCloseEndpoint, and a second open without a close is refused.
 */
package com._1c.v8.ibis.internal.swp;

import com._1c.v8.ibis.host.IV8ServerHost;
import com._1c.v8.ibis.host.IV8ServerHostContext;
import com._1c.v8.ibis.host.IV8ServerHostProvider;
import com._1c.v8.ibis.host.V8EndpointException;
import com._1c.v8.swp.endpoints.IServiceWireEndpointFormat;
import com._1c.v8.swp.endpoints.IServiceWireEndpointMessage;
import com._1c.v8.swp.endpoints.IServiceWireHandlerLifecycle;
import com._1c.v8.swp.endpoints.ServiceWireEndpointException;

import java.text.MessageFormat;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jboss.netty.buffer.ChannelBuffer;

public class EndpointHandler implements IServiceWireHandlerLifecycle {
	
	private static final Logger LOGGER = Logger.getLogger(EndpointHandler.class.getName());

	private final IV8ServerHostProvider hostProvider;
	
	private final String name;
	private final String version;
	private final IServiceWireEndpointFormat format;
	private final short codecVersion;

	/**
	 * Both fields are null while closed. They are set together only after a successful open and
	 * cleared again by onCloseEndpoint.
	 */
	private IV8ServerHost host;
	private UUID serviceId;
	
	public EndpointHandler(String name, String version, final IV8ServerHostProvider hostProvider, final IServiceWireEndpointFormat format, short codecVersion) {
		this.name = name;
		this.version = version;
		this.hostProvider = hostProvider;
		this.format = format;
		this.codecVersion = codecVersion;
	}

	@Override
	public IServiceWireEndpointFormat getFormat() {
		return this.format;
	}

	@Override
	public IServiceWireEndpointMessage handleMessage(IServiceWireEndpointMessage msg) throws Exception {
		if (this.host == null) {
			throw new IllegalStateException();
		}
		if (!(msg instanceof EndpointMessage)) {
			throw new IllegalArgumentException();
		}
		EndpointMessage message = (EndpointMessage) msg;
		IServiceWireEndpointMessage result = null;
		try {
			// A null response becomes a VoidMessage. A V8EndpointException carries an encoded
			// error buffer, which is returned as an ExceptionMessage instead of being thrown.
			// Other exceptions propagate to the caller.
			ChannelBuffer response = this.host.processMessage(this.serviceId, message.getMessage());
			if (response != null) {
				result = new EndpointMessage(response);
			} else {
				result = new VoidMessage();
			}
		} catch (V8EndpointException e) {
			result = new ExceptionMessage(e.getBuffer());
		}
		return result;
	}

	@Override
	public void onOpenEndpoint() throws ServiceWireEndpointException {
		if (this.host != null) {
			throw new IllegalStateException();
		}
		UUID serviceId = null;
		IV8ServerHost host = null;
		try {
			IV8ServerHostContext hostCtx = new ServerHostContext(this.codecVersion);
			host = this.hostProvider.acquireHost(hostCtx);
			if (host == null) {
				throw new IllegalStateException();
			}
			serviceId = host.startService(this.name, this.version);
		}
		catch (Exception e) {
			// Releases whatever host was acquired before the failure, which is null if acquisition
			// itself failed. The fields stay unset, so the handler remains closed and open can be
			// tried again.
			this.hostProvider.releaseHost(host);
			throw new ServiceWireEndpointException(e);
		}
		this.host = host;
		this.serviceId = serviceId;
	}

	@Override
	public void onCloseEndpoint() {
		if (this.host == null) {
			throw new IllegalStateException();
		}
		try {
			// A failure to stop the service is only logged, at FINE. The finally block still
			// releases the host, and the fields are then cleared, so the endpoint counts as closed
			// either way.
			this.host.stopService(this.serviceId);
		} catch (Exception e) {
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.log(Level.FINE, MessageFormat.format("close endpoint {0} of service {1}:{2} - failed", this.serviceId, this.name, this.version), e);
			}
		} finally {
			this.hostProvider.releaseHost(this.host);
		}
		this.host = null;
		this.serviceId = null;
	}
}
