/*
 * Base for components started with a context of type C and stopped later, where either step may
 * fail with the exception type E.
 */
package com._1c.v8.ibis;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractV8Lifecycle<C, E extends V8Exception>
{
	private static final Logger LOGGER = Logger.getLogger(AbstractV8Lifecycle.class.getName());

	public abstract void start(C context)
		throws E;

	public abstract void stop()
		throws E;

	protected void notifyOnException(V8Exception exception)
	{
		// Failures are logged only at FINE level, with the subclass name, so with default logging
		// settings nothing is recorded.
		if (LOGGER.isLoggable(Level.FINE))
			LOGGER.log(Level.FINE, getClass().getName() + " - failed", exception);
	}
}
