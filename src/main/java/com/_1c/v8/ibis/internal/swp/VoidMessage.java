/*
 * Marks a reply with no payload. EndpointFormat writes it as the single tag byte.
 */
package com._1c.v8.ibis.internal.swp;

import com._1c.v8.swp.endpoints.IServiceWireEndpointMessage;

public class VoidMessage implements IServiceWireEndpointMessage {

	@Override
	public String toString() {
		return "VoidMessage";
	}
}
