/*
 * Supplies what V8Integration.createServer needs: threads, timing, security settings, extra
 * properties and the port clients connect to.
 */
package com._1c.v8.ibis.server;

import com._1c.v8.core.security.ISslContextFactory;

import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.concurrent.Executor;

public interface IV8ServerContext
{
	Executor getExecutor();

	Timer getTimer();

	Map<String, ?> getSaslProperties();

	/** @return {@code null} for no TLS. */
	ISslContextFactory getSslContextFactory();

	Properties getProperties();

	int getPort();
}
