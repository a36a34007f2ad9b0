/*
 * Immutable holder of a codec version, set once in the constructor and returned unchanged by
 * getCodecVersion.
 */
package com._1c.v8.ibis.internal.swp;

import com._1c.v8.ibis.swp.ISwpV8ServerHostContext;

public class ServerHostContext implements ISwpV8ServerHostContext {

	private final short codecVersion;

	public ServerHostContext(short codecVersion) {
		this.codecVersion = codecVersion;
	}

	@Override
	public short getCodecVersion() {
		return this.codecVersion;
	}
}
