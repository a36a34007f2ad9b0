/*
 * Message type with no members; IV8MessageFormat turns messages into buffers and back.
 */
package com._1c.v8.ibis.transport;

public interface IV8Message
{
}
