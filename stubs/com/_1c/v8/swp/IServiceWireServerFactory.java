// Stand-in for 1C's library, not its code: see README.
package com._1c.v8.swp;

import com._1c.v8.core.security.ISslContextFactory;

import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.concurrent.Executor;

public interface IServiceWireServerFactory
{
	IServiceWireServer createServer(Executor executor, Timer timer, Map<String, ?> saslProperties, ISslContextFactory sslContextFactory, Properties properties)
		throws ServiceWireException;
}
