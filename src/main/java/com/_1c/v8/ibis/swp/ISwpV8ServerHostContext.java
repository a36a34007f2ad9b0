/*
 * A host context that also carries the codec version of the endpoint's connection.
 */
package com._1c.v8.ibis.swp;

import com._1c.v8.ibis.host.IV8ServerHostContext;

public interface ISwpV8ServerHostContext extends IV8ServerHostContext {

	short getCodecVersion();
}
