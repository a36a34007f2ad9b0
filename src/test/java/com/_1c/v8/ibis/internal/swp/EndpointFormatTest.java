/*
 * Checks EndpointFormat with the stub binary codec: each of the three message kinds comes back as
 * the same kind after format then parse, with an equal payload, and a one-byte buffer holding 7
 * must be refused with ServiceWireFormatException.
 */
package com._1c.v8.ibis.internal.swp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com._1c.v8.swp.ServiceWireFormatException;
import com._1c.v8.swp.codec.BinaryCodecFactory;

import java.nio.charset.StandardCharsets;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.junit.Test;

public class EndpointFormatTest
{
	private final EndpointFormat format = new EndpointFormat(new BinaryCodecFactory().createCodec());

	private static ChannelBuffer text(String text)
	{
		return ChannelBuffers.copiedBuffer(text, StandardCharsets.UTF_8);
	}

	@Test
	public void eachKindSurvivesFormatThenParse()
		throws Exception
	{
		// VoidMessage carries no payload, so only its kind is checked.
		assertTrue(this.format.parseMessage(this.format.formatMessage(new VoidMessage())) instanceof VoidMessage);
		EndpointMessage message = (EndpointMessage)this.format.parseMessage(this.format.formatMessage(new EndpointMessage(text("body"))));
		// Netty compares ChannelBuffers by their readable bytes, so the parsed buffer only has to
		// hold the same text.
		assertEquals(text("body"), message.getMessage());
		ExceptionMessage exception = (ExceptionMessage)this.format.parseMessage(this.format.formatMessage(new ExceptionMessage(text("error"))));
		assertEquals(text("error"), exception.getCause());
	}

	@Test(expected = ServiceWireFormatException.class)
	public void unknownKindIsRefused()
		throws Exception
	{
		this.format.parseMessage(ChannelBuffers.wrappedBuffer(new byte[] { 7 }));
	}
}
