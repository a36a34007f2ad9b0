package com._1c.v8.ibis.host;

import com._1c.v8.ibis.V8Exception;

import java.util.UUID;

import org.jboss.netty.buffer.ChannelBuffer;

public interface IV8ServerHost
{
	UUID startService(String name, String version)
		throws V8Exception;

	/**
	 * @return the answer, or {@code null} for none; a {@link V8EndpointException} answers with an error.
	 */
	ChannelBuffer processMessage(UUID serviceId, ChannelBuffer message)
		throws V8Exception;

	void stopService(UUID serviceId)
		throws V8Exception;
}
