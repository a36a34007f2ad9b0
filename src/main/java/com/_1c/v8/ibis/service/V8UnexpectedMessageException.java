/*
 * Service failure with no message or cause, made only through the implicit constructor.
 */
package com._1c.v8.ibis.service;

public class V8UnexpectedMessageException
	extends V8ServiceException
{
}
