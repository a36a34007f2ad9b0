/*
 * Interface that makes an IV8MessageFormat, which turns messages into wire buffers and back.
 */
package com._1c.v8.ibis.transport;

import com._1c.v8.ibis.service.V8ServiceException;

public interface IV8MessageFormatFactory
{
	IV8MessageFormat createFormat()
		throws V8ServiceException;
}
