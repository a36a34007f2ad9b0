/*
 * Runs a ServiceWire server bound to the port from the context: start creates and binds it, while
 * stop and awaitShutdown drive and wait for its close. The close future returned by bind marks
 * whether the instance is started. start refuses to run while it is set, stop refuses to run while
 * it is null, and a listener added in stop clears it once the channel closes. The server reference
 * is kept only so stop can call shutdown on it.
 */
package com._1c.v8.ibis.swp;

import com._1c.v8.ibis.AbstractV8Lifecycle;
import com._1c.v8.ibis.V8Exception;
import com._1c.v8.ibis.server.IV8Server;
import com._1c.v8.ibis.server.IV8ServerContext;
import com._1c.v8.swp.IServiceWireFuture;
import com._1c.v8.swp.IServiceWireFutureListener;
import com._1c.v8.swp.IServiceWireServer;
import com._1c.v8.swp.IServiceWireServerFactory;
import com._1c.v8.swp.ServiceWireException;

import java.net.InetSocketAddress;

/**
 * Реализация транспортного сервера на базе ServiceWire Protocol.
 */
public class V8Server
	extends AbstractV8Lifecycle<IV8ServerContext, V8Exception>
	implements IV8Server
{
    /**
     * Builds a fresh server on each start from the context's executor, timer, SASL, SSL and
     * property settings.
     */
    private final IServiceWireServerFactory factory;
    private IServiceWireServer server;
    /**
     * Volatile because the close listener clears it from whatever thread completes the future,
     * while start, stop and awaitShutdown read it.
     */
    private volatile IServiceWireFuture closeFuture;

	/**
	 * Создает экземпляр сервера.
	 * @param factory Фабрика серверов.
	 * @throws IllegalArgumentException Если {@code factory == null}. 
	 */
	public V8Server(IServiceWireServerFactory factory)
	{
		if (factory == null)
			throw new IllegalArgumentException("server");
		this.factory = factory;
	}

	@Override
	public void start(IV8ServerContext context)
			throws V8Exception
	{
        // A non-null close future means an earlier start has not yet closed, so a second start is
        // refused.
        IServiceWireFuture closeFuture = this.closeFuture;
        if (closeFuture != null)
            throw new IllegalStateException();
		
		IServiceWireServer server; 
        try
        {
        	server = factory.createServer(
                context.getExecutor(),
                context.getTimer(),
                context.getSaslProperties(),
                context.getSslContextFactory(),
                context.getProperties());

            // The future returned by bind completes when the server channel closes and becomes the
            // lifecycle marker.
            closeFuture = server.bind(new InetSocketAddress(context.getPort()));
        }
        catch (ServiceWireException e)
        {
        	// Creation or bind failures leave both fields untouched, so start may be retried.
        	throw new V8Exception(e);
        }

        // Fields are set only after a successful bind, so a failed start never looks started.
        this.closeFuture = closeFuture;
        this.server = server;
	}

    public void stop()
    	throws V8Exception
    {
        IServiceWireFuture closeFuture = this.closeFuture;
        if (closeFuture == null)
            throw new IllegalStateException("out of lifecycle");

        // Once the server channel is closed, the server is out of lifecycle again
        closeFuture.addListener(new IServiceWireFutureListener()
        {
            public void operationComplete(IServiceWireFuture future)
                    throws Exception
            {
                V8Server.this.closeFuture = null;
            }
        });

        // If the channel already closed on its own there is nothing to shut down; otherwise
        // shutdown closes it, completing the future and firing the listener above.
        if (!closeFuture.isDone())
        {
            IServiceWireServer server = this.server;
            if (server != null)
            	server.shutdown();

            this.server = null;
        }
        // Waits, ignoring interrupts, so stop returns only once the channel is closed.
        closeFuture.awaitUninterruptibly();
    }

	/*
	 * (non-Javadoc)
	 * @see com._1c.v8.ibis.server.IV8Server#awaitShutdown()
	 */
    public void awaitShutdown()
    {
        // Null means not started or already closed, so the call returns at once.
        IServiceWireFuture closeFuture = this.closeFuture;
        if (closeFuture != null)
            closeFuture.awaitUninterruptibly();
    }
}
