// Stand-in for 1C's library, not its code: see README.
package com._1c.v8.core;

/** Gives the first answer of its resolvers that is not {@code null}. */
public class ThrowableResolverChain
	implements IThrowableResolver
{
	private final IThrowableResolver[] resolvers;

	public ThrowableResolverChain(IThrowableResolver... resolvers)
	{
		this.resolvers = resolvers;
	}

	public Throwable resolve(String className, String message)
	{
		for (IThrowableResolver resolver : this.resolvers)
		{
			Throwable result = resolver.resolve(className, message);
			if (result != null)
				return result;
		}
		return null;
	}
}
