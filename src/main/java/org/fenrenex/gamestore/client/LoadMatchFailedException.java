/*
 * Signals a failed match load with a message and, through the second constructor, the underlying
 * cause kept for chaining.
 */
package org.fenrenex.gamestore.client;

public class LoadMatchFailedException extends Exception
{
	private static final long serialVersionUID = 1L;

	public LoadMatchFailedException(String message)
	{
		super(message);
	}

	public LoadMatchFailedException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
