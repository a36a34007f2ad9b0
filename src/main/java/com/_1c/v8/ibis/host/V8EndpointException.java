package com._1c.v8.ibis.host;

import com._1c.v8.ibis.V8Exception;

import org.jboss.netty.buffer.ChannelBuffer;

/**
 * An answer of the host that is an error, carried back to the client as it is.
 */
public class V8EndpointException
	extends V8Exception
{
	private final transient ChannelBuffer buffer;

	public V8EndpointException(ChannelBuffer buffer)
	{
		super((String)null);
		this.buffer = buffer;
	}

	public ChannelBuffer getBuffer()
	{
		return this.buffer;
	}
}
