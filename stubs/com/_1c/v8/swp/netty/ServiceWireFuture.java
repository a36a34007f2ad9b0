// Stand-in for 1C's library, not its code: see README.
package com._1c.v8.swp.netty;

import com._1c.v8.swp.IServiceWireConnection;
import com._1c.v8.swp.IServiceWireFutureListener;
import com._1c.v8.swp.ServiceWireConnectionException;
import com._1c.v8.swp.endpoints.IServiceWireEndpointFuture;
import com._1c.v8.swp.endpoints.IServiceWireEndpointMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;

/**
 * The one future of the replacement: done by an answer to its request, or by the Netty future it listens to.
 */
public class ServiceWireFuture
	implements IServiceWireEndpointFuture, ChannelFutureListener
{
	private static final Logger LOGGER = Logger.getLogger(ServiceWireFuture.class.getName());

	private final List<IServiceWireFutureListener> listeners = new ArrayList<IServiceWireFutureListener>();
	private IServiceWireConnection connection;
	private boolean done;
	private Object result;
	private Throwable cause;

	public ServiceWireFuture(IServiceWireConnection connection)
	{
		this.connection = connection;
	}

	/** Takes the OK answer to request {@code id}. */
	protected void onReply(int id, ChannelBuffer body)
		throws Exception
	{
		setSuccess(null);
	}

	public void operationComplete(ChannelFuture future)
	{
		synchronized (this)
		{
			if (this.connection == null)
				this.connection = future.getChannel().getPipeline().get(ServiceWireChannelHandler.class);
		}
		if (future.isSuccess())
			setSuccess(null);
		else
			setFailure(new ServiceWireConnectionException(future.getCause()));
	}

	void setSuccess(Object result)
	{
		complete(result, null);
	}

	void setFailure(Throwable cause)
	{
		complete(null, cause);
	}

	private void complete(Object result, Throwable cause)
	{
		synchronized (this)
		{
			if (this.done)
				return;
			this.done = true;
			this.result = result;
			this.cause = cause;
			notifyAll();
		}
		for (IServiceWireFutureListener listener : this.listeners)
			fire(listener);
	}

	public void addListener(IServiceWireFutureListener listener)
	{
		synchronized (this)
		{
			if (!this.done)
			{
				this.listeners.add(listener);
				return;
			}
		}
		fire(listener);
	}

	private void fire(IServiceWireFutureListener listener)
	{
		try
		{
			listener.operationComplete(this);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "future listener failed", e);
		}
	}

	public synchronized void awaitUninterruptibly()
	{
		boolean interrupted = false;
		while (!this.done)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				interrupted = true;
			}
		}
		if (interrupted)
			Thread.currentThread().interrupt();
	}

	public synchronized boolean isDone()
	{
		return this.done;
	}

	public synchronized boolean isFailed()
	{
		return this.cause != null;
	}

	public synchronized Throwable getCause()
	{
		return this.cause;
	}

	public synchronized IServiceWireConnection getConnection()
	{
		return this.connection;
	}

	public synchronized Object getResult()
	{
		return this.result;
	}

	public IServiceWireEndpointMessage getMessage()
	{
		return (IServiceWireEndpointMessage)getResult();
	}
}
