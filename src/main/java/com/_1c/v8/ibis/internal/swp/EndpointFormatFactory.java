/*
 * Creates a new EndpointFormat on each call, bound to the given codec, so every caller gets its
 * own tag-prefixing format.
 */
package com._1c.v8.ibis.internal.swp;

import com._1c.v8.swp.codec.IServiceWireCodec;
import com._1c.v8.swp.endpoints.IServiceWireEndpointFormat;
import com._1c.v8.swp.endpoints.IServiceWireEndpointFormatFactory;

public class EndpointFormatFactory implements IServiceWireEndpointFormatFactory {

	@Override
	public IServiceWireEndpointFormat createFormat(IServiceWireCodec codec) {
		return new EndpointFormat(codec);
	}
}
