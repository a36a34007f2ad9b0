/*
 * Holds the encoded error payload returned by a host. EndpointFormat writes it after the exception
 * tag and rebuilds it from the bytes that follow that tag.
 */
package com._1c.v8.ibis.internal.swp;

import com._1c.v8.swp.endpoints.IServiceWireEndpointMessage;

import org.jboss.netty.buffer.ChannelBuffer;

public class ExceptionMessage implements IServiceWireEndpointMessage {
	
	private final ChannelBuffer cause;

	public ExceptionMessage(ChannelBuffer cause) {
		// A null cause is refused because toString and formatting read from it.
		if (cause == null) {
			throw new IllegalArgumentException();
		}
		this.cause = cause;
	}

	@Override
	public String toString() {
		return new StringBuilder("ExceptionMessage [size=").append(this.cause.readableBytes()).append("]").toString();
	}
	
	public ChannelBuffer getCause() {
		return this.cause;
	}
}
