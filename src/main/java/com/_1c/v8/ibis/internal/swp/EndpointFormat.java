/*
 * Turns endpoint messages into wire buffers and back. Each buffer starts with a one-byte kind tag
 * written through the codec: 0 for a void message, 1 for a message with a payload, -1 for an
 * exception. formatMessage writes that tag and, for the two kinds with a payload, joins the tag
 * buffer and the payload into one composite buffer. parseMessage reads the tag and gives the rest
 * of the buffer to the matching message type.
 */
package com._1c.v8.ibis.internal.swp;

import com._1c.v8.swp.ServiceWireFormatException;
import com._1c.v8.swp.codec.IServiceWireCodec;
import com._1c.v8.swp.codec.ServiceWireCodecException;
import com._1c.v8.swp.endpoints.IServiceWireEndpointFormat;
import com._1c.v8.swp.endpoints.IServiceWireEndpointMessage;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;

public final class EndpointFormat implements IServiceWireEndpointFormat {

	private static final byte VOID_MESSAGE = 0;
	private static final byte MESSAGE = 1;
	private static final byte EXCEPTION = -1;

	private final IServiceWireCodec codec;

	public EndpointFormat(IServiceWireCodec codec) {
		this.codec = codec;
	}
	
	@Override
	public ChannelBuffer formatMessage(IServiceWireEndpointMessage msg) {
		if (msg instanceof VoidMessage) {
			ChannelBuffer header = ChannelBuffers.buffer(1);
			codec.encodeByte(header, VOID_MESSAGE);
			return header;
		}
		if (msg instanceof EndpointMessage) {
			ChannelBuffer header = ChannelBuffers.buffer(1);
			codec.encodeByte(header, MESSAGE);
			EndpointMessage message = (EndpointMessage) msg;
			// wrappedBuffer combines the one-byte header and the payload. For a 10-byte payload,
			// the result holds 11 readable bytes with the tag first.
			return ChannelBuffers.wrappedBuffer(header, message.getMessage());
		}
		if (msg instanceof ExceptionMessage) {
			ChannelBuffer header = ChannelBuffers.buffer(1);
			codec.encodeByte(header, EXCEPTION);
			ExceptionMessage message = (ExceptionMessage) msg;
			return ChannelBuffers.wrappedBuffer(header, message.getCause());
		}
		// Any other message type, including null (instanceof fails on null), ends up here.
		throw new IllegalArgumentException("unsupported message");
	}

	@Override
	public IServiceWireEndpointMessage parseMessage(ChannelBuffer buffer) throws ServiceWireCodecException, ServiceWireFormatException {
		byte kind = this.codec.decodeByte(buffer);
		switch (kind) {
		case EXCEPTION:
			// slice() covers the bytes from the current reader index onward, so the payload starts
			// after whatever decodeByte consumed. An unknown tag such as 2 falls to the default
			// case.
			return new ExceptionMessage(buffer.slice());
		case VOID_MESSAGE:
			return new VoidMessage();
		case MESSAGE:
			return new EndpointMessage(buffer.slice());
		default:
			throw new ServiceWireFormatException("unsupported message");
		}
	}
}
