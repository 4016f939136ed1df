package org.fenrenex.gamestore.client;

import java.io.IOException;

import security.principal.PrincipalImpl;

/**
 * Logs in to an account, or creates it, on the game server.
 */
public interface LoginHandler
{
	/**
	 * @return the principal of the account
	 * @throws IOException with the server's message when the server refuses
	 */
	PrincipalImpl login(AccountType type, String name, String password, String token, String email)
			throws IOException;
}
