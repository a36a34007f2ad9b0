/*
 * Converts messages to Netty buffers and back, and reads a Throwable from a buffer; each of these
 * can fail with V8ServiceException.
 */
package com._1c.v8.ibis.transport;

import com._1c.v8.ibis.service.V8ServiceException;

import org.jboss.netty.buffer.ChannelBuffer;

public interface IV8MessageFormat
{
	ChannelBuffer formatMessage(IV8Message message)
		throws V8ServiceException;

	IV8Message parseMessage(ChannelBuffer buffer)
		throws V8ServiceException;

	Throwable parseThrowable(ChannelBuffer buffer)
		throws V8ServiceException;
}
