// Stand-in for 1C's library, not its code: see README.
package com._1c.v8.core.security;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

public interface ISslContextFactory
{
	SSLContext createContext()
		throws GeneralSecurityException;
}
