/*
 * Lets a message format factory build its format from the live connection's codec. V8Connection
 * prefers this over plain createFormat.
 */
package com._1c.v8.ibis.swp;

import com._1c.v8.ibis.transport.IV8MessageFormat;
import com._1c.v8.ibis.transport.IV8MessageFormatFactory;
import com._1c.v8.swp.codec.IServiceWireCodec;

public interface ISwpV8MessageFormatFactory extends IV8MessageFormatFactory {

	IV8MessageFormat createFormat(IServiceWireCodec codec);
}
