// Stand-in for 1C's library, not its code: see README.
package com._1c.v8.swp.endpoints;

public class ServiceId
{
	private final String name;
	private final String version;

	public ServiceId(String name, String version)
	{
		this.name = name;
		this.version = version;
	}

	public String getName()
	{
		return this.name;
	}

	public String getVersion()
	{
		return this.version;
	}
}
