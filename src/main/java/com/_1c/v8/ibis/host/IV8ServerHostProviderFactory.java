/*
 * Interface with one method that makes an IV8ServerHostProvider.
 */
package com._1c.v8.ibis.host;

public interface IV8ServerHostProviderFactory
{
	IV8ServerHostProvider createProvider();
}
