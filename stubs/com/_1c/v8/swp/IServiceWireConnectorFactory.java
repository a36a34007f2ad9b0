// Stand-in for 1C's library, not its code: see README.
package com._1c.v8.swp;

import java.util.Properties;
import java.util.Timer;
import java.util.concurrent.Executor;

public interface IServiceWireConnectorFactory
{
	IServiceWireConnector createConnector(Executor executor, Timer timer, Properties properties);
}
