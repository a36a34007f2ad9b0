/*
 * Client connection that is started with a connection context and later stopped. In between,
 * startService opens a service by name, version and encoding, using the given message format
 * factory, and returns a transport for it.
 */
package com._1c.v8.ibis.client;

import com._1c.v8.ibis.service.V8ServiceException;
import com._1c.v8.ibis.transport.IV8MessageFormatFactory;
import com._1c.v8.ibis.transport.IV8Transport;

public interface IV8Connection
{
	void start(IV8ConnectionContext context)
		throws V8ConnectionException;

	void stop()
		throws V8ConnectionException;

	IV8Transport startService(String name, String version, String encoding, IV8MessageFormatFactory formatFactory)
		throws V8ServiceException;

	boolean isSame(IV8Connection other);
}
