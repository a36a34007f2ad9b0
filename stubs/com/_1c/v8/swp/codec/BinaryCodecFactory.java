// Stand-in for 1C's library, not its code: see README.
package com._1c.v8.swp.codec;

import org.jboss.netty.buffer.ChannelBuffer;

public class BinaryCodecFactory
{
	private static final short VERSION = 1;

	public IServiceWireCodec createCodec()
	{
		return new IServiceWireCodec()
		{
			public void encodeByte(ChannelBuffer buffer, byte value)
			{
				buffer.writeByte(value);
			}

			public byte decodeByte(ChannelBuffer buffer)
				throws ServiceWireCodecException
			{
				if (!buffer.readable())
					throw new ServiceWireCodecException("nothing left to read");
				return buffer.readByte();
			}

			public short getVersion()
			{
				return VERSION;
			}
		};
	}
}
