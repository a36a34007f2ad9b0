/*
 * Wraps a Netty buffer as a service-wire endpoint message.
 */
package com._1c.v8.ibis.internal.swp;

import com._1c.v8.swp.endpoints.IServiceWireEndpointMessage;

import org.jboss.netty.buffer.ChannelBuffer;

public class EndpointMessage implements IServiceWireEndpointMessage {

	private final ChannelBuffer message;

	public EndpointMessage(ChannelBuffer message) {
		// Null is rejected here, so getMessage and toString never see a null buffer.
		if (message == null) {
			throw new IllegalArgumentException();
		}
		this.message = message;
	}

	@Override
	public String toString() {
		// Reports only the readable byte count, which neither dumps the payload nor moves the
		// reader index.
		return new StringBuilder("EndpointMessage [size=").append(this.message.readableBytes()).append("]").toString();
	}

	public ChannelBuffer getMessage() {
		return this.message;
	}
}
