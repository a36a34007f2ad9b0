package com._1c.v8.ibis.host;

import com._1c.v8.ibis.V8Exception;

public interface IV8ServerHostProvider
{
	IV8ServerHost acquireHost(IV8ServerHostContext context)
		throws V8Exception;

	/** Gets {@code null} when {@link #acquireHost} failed. */
	void releaseHost(IV8ServerHost host);
}
