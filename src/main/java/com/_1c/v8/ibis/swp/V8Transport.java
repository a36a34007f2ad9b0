/*
 * Sends IV8Message objects over a ServiceWire endpoint, converting them to and from channel
 * buffers through the message format. Both send methods format the message, wrap it in an
 * EndpointMessage, block on the endpoint future while ignoring interrupts, and turn a failed
 * future into a thrown V8ServiceException via processThrowable. sendMessage also reads the reply
 * by its type: a void reply yields null, an endpoint reply is parsed back into a message, and an
 * exception reply becomes a thrown exception. The name and version are read from the endpoint's
 * service id.
 */
package com._1c.v8.ibis.swp;

import com._1c.v8.ibis.internal.swp.EndpointMessage;
import com._1c.v8.ibis.internal.swp.ExceptionMessage;
import com._1c.v8.ibis.internal.swp.VoidMessage;
import com._1c.v8.ibis.service.V8ServiceException;
import com._1c.v8.ibis.service.V8UnexpectedMessageException;
import com._1c.v8.ibis.transport.IV8Message;
import com._1c.v8.ibis.transport.IV8MessageFormat;
import com._1c.v8.ibis.transport.IV8Transport;
import com._1c.v8.swp.endpoints.IServiceWireEndpoint;
import com._1c.v8.swp.endpoints.IServiceWireEndpointFuture;
import com._1c.v8.swp.endpoints.IServiceWireEndpointMessage;
import com._1c.v8.swp.endpoints.ServiceWireEndpointException;

import org.jboss.netty.buffer.ChannelBuffer;

/**
 * Реализация транспорта на базе ServiceWire Protocol.  
 */
public class V8Transport
	implements IV8Transport
{
	/**
	 * Converts messages to request buffers, and reply or error buffers back into messages and
	 * throwables.
	 */
	private final IV8MessageFormat format;
	private final IServiceWireEndpoint endpoint;

	/**
	 * Создает экземпляр транспорта.
	 * @param format Формат сообщений.
	 * @param endpoint Конечная точка.
	 * @throws IllegalArgumentException Если один из аргументов нулевой. 
	 */
	public V8Transport(IV8MessageFormat format, IServiceWireEndpoint endpoint)
	{
		if (format == null)
			throw new IllegalArgumentException("format");
		if (endpoint == null)
			throw new IllegalArgumentException("endpoint");

		this.format = format;
		this.endpoint = endpoint;
	}

	/*
	 * (non-Javadoc)
	 * @see com._1c.v8.ibis.transport.IV8Transport#getName()
	 */
	public String getName()
	{
		return endpoint.getServiceId().getName();
	}

	/*
	 * (non-Javadoc)
	 * @see com._1c.v8.ibis.transport.IV8Transport#getVersion()
	 */
	public String getVersion()
	{
		return endpoint.getServiceId().getVersion();
	}

    /*
     * (non-Javadoc)
     * @see com._1c.v8.ibis.transport.IV8Transport#sendMessage(com._1c.v8.ibis.transport.IV8Message)
     */
    public IV8Message sendMessage(IV8Message message)
    	throws V8ServiceException
    {
    	ChannelBuffer request = format.formatMessage(message);
    	IServiceWireEndpointFuture f = endpoint.sendMessage(new EndpointMessage(request)); 
    	// Blocks the caller until the reply or failure arrives, so the call is synchronous.
    	f.awaitUninterruptibly();
        if (f.isFailed())
        {
        	// processThrowable returns the exception, and it is thrown here.
        	throw processThrowable(f.getCause());
        }

        IServiceWireEndpointMessage msg = f.getMessage();
        // The reply's runtime type decides the outcome; any type not matched below ends as
        // V8UnexpectedMessageException.
        if (msg instanceof VoidMessage)
        {
        	return null;
        }
        else if (msg instanceof EndpointMessage)
        {
        	EndpointMessage result = (EndpointMessage)msg;
        	return format.parseMessage(result.getMessage());
        }
        else if (msg instanceof ExceptionMessage)
        {
        	ExceptionMessage result = (ExceptionMessage)msg;
        	// The remote error arrives inside the reply and is rebuilt into a service exception; a
        	// null result is reported as an illegal state instead of being thrown.
        	V8ServiceException cause = processThrowable(result.getCause());
        	if (cause == null)
        		throw new IllegalStateException();
        	throw cause;
        }

        throw new V8UnexpectedMessageException();
    }

    /*
     * (non-Javadoc)
     * @see com._1c.v8.ibis.transport.IV8Transport#sendOneWayMessage(com._1c.v8.ibis.transport.IV8Message)
     */
    public void sendOneWayMessage(IV8Message message)
    	throws V8ServiceException
    {
    	ChannelBuffer request = format.formatMessage(message);
    	// One-way sends inspect no reply, only whether the send itself failed.
    	IServiceWireEndpointFuture f = endpoint.sendOneWayMessage(new EndpointMessage(request)); 
    	f.awaitUninterruptibly();
        if (f.isFailed())
        {
        	throw processThrowable(f.getCause());
        }
    }

	/**
	 * Обрабатывает исключение, связанное с данным транспортом.
	 * @param message Сообщение.
	 * @return исключение сервиса.
	 * @throws IllegalArgumentException Если {@code message == null}.
	 */
    private V8ServiceException processThrowable(ChannelBuffer message)
    	throws V8ServiceException
    {
        // A null buffer is rejected before it reaches the format's parser.
        if (message == null)
            throw new IllegalArgumentException();

        // The format turns the buffer into a Throwable, which is then wrapped or unwrapped like
        // any other failure.
        return processThrowable(format.parseThrowable(message));
    }

	/**
	 * Обрабатывает исключение, связанное с данным транспортом.
	 * @param throwable Исключение.
	 * @return исключение сервиса.
	 */
    public static V8ServiceException processThrowable(Throwable throwable)
    {
    	// Endpoint exceptions are unwrapped one level: a ServiceWireEndpointException whose cause
    	// is a V8ServiceException yields that same exception, while one caused by an IOException
    	// yields a new V8ServiceException wrapping the IOException.
    	Throwable cause = throwable;
    	if (throwable instanceof ServiceWireEndpointException)
    		cause = throwable.getCause();

    	V8ServiceException result = null;
        // A null cause fails this test and is wrapped too, so the method never returns null.
        if (cause instanceof V8ServiceException)
            result = (V8ServiceException)cause;
        else
            result = new V8ServiceException(cause);

        return result;
    }
}
