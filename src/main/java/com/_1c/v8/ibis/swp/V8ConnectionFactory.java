/*
 * Holds a single service-wire connector, built from the given factory, executor and timer, and
 * hands out V8Connection objects that all share it. shutdown stops that shared connector, waits
 * for it to finish, and turns a failure into V8Exception.
 */
package com._1c.v8.ibis.swp;

import com._1c.v8.ibis.V8Exception;
import com._1c.v8.ibis.client.IV8Connection;
import com._1c.v8.ibis.client.IV8ConnectionFactory;
import com._1c.v8.swp.IServiceWireConnector;
import com._1c.v8.swp.IServiceWireConnectorFactory;
import com._1c.v8.swp.IServiceWireFuture;
import com._1c.v8.swp.ProtocolConstants;

import java.util.Properties;
import java.util.Timer;
import java.util.concurrent.Executor;

public class V8ConnectionFactory implements IV8ConnectionFactory {
	
	private final IServiceWireConnector connector;
	
	public V8ConnectionFactory(IServiceWireConnectorFactory connectorFactory, Timer timer, Executor executor, final long connectTimeout) {
		if (connectorFactory == null) {
			throw new IllegalArgumentException("connectorFactory");
		}
		final Properties properties = new Properties();
		// The timeout goes in under the protocol-qualified parameter name. put stores it as a Long
		// object rather than a string. Properties.getProperty returns null for non-string values,
		// so it has to be read back with get.
		properties.put(ProtocolConstants.getProtocolParameterName("connect.timeout"), connectTimeout);
		this.connector = connectorFactory.createConnector(executor, timer, properties);
	}

	@Override
	public void shutdown() throws V8Exception {
		if (this.connector == null) {
			throw new IllegalStateException("connector");
		}
		IServiceWireFuture f = this.connector.shutdown();
		f.awaitUninterruptibly();
		if (f.isFailed()) {
			throw new V8Exception(f.getCause());
		}
	}

	@Override
	public IV8Connection createConnection() throws V8Exception {
		if (this.connector == null) {
			throw new IllegalStateException("connector");
		}
		// Each call returns a new, unstarted connection. start must be called on it before
		// startService.
		return new V8Connection(this.connector);
	}
}
