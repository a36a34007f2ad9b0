/*
 * Entry point that builds a server from a server context, or a client connection factory that uses
 * the given timer, executor and connect timeout.
 */
package com._1c.v8.ibis;

import com._1c.v8.ibis.client.IV8ConnectionFactory;
import com._1c.v8.ibis.server.IV8Server;
import com._1c.v8.ibis.server.IV8ServerContext;

import java.util.Timer;
import java.util.concurrent.Executor;

public interface IV8Intergration
{
	IV8Server createServer(IV8ServerContext context)
		throws V8Exception;

	IV8ConnectionFactory createConnectionFactory(Timer timer, Executor executor, long connectTimeout);
}
