/*
 * Carries a message plus a separate details string that callers read through getDetails when a
 * game for replay cannot be loaded.
 */
package org.fenrenex.gamestore.client;

/**
 * A game to replay could not be loaded; the details say from where.
 */
public class LoadGameFailedException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final String details;

	public LoadGameFailedException(String message, String details)
	{
		super(message);
		this.details = details;
	}

	public String getDetails()
	{
		return details;
	}
}
