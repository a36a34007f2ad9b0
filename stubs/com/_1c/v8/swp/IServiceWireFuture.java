// Stand-in for 1C's library, not its code: see README.
package com._1c.v8.swp;

public interface IServiceWireFuture
{
	void awaitUninterruptibly();

	boolean isDone();

	boolean isFailed();

	Throwable getCause();

	IServiceWireConnection getConnection();

	Object getResult();

	void addListener(IServiceWireFutureListener listener);
}
