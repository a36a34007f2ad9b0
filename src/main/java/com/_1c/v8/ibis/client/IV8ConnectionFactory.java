/*
 * Interface for making client connections and for shutting down; both calls may fail with
 * V8Exception.
 */
package com._1c.v8.ibis.client;

import com._1c.v8.ibis.V8Exception;

public interface IV8ConnectionFactory
{
	IV8Connection createConnection()
		throws V8Exception;

	void shutdown()
		throws V8Exception;
}
