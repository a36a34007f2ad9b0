// Stand-in for 1C's library, not its code: see README.
package com._1c.v8.swp;

public final class ProtocolConstants
{
	private ProtocolConstants()
	{
	}

	public static String getProtocolParameterName(String name)
	{
		return "swp." + name;
	}
}
