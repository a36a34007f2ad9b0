/*
 * Marker type with no members, so it adds no methods of its own.
 */
package com._1c.v8.ibis.host;

public interface IV8ServerHostContext
{
}
