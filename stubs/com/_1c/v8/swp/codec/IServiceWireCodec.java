// Stand-in for 1C's library, not its code: see README.
package com._1c.v8.swp.codec;

import org.jboss.netty.buffer.ChannelBuffer;

public interface IServiceWireCodec
{
	void encodeByte(ChannelBuffer buffer, byte value);

	byte decodeByte(ChannelBuffer buffer)
		throws ServiceWireCodecException;

	short getVersion();
}
