/*
 * Supplies two LoginHandler instances, one for logging in and one for creating an account.
 */
package org.fenrenex.gamestore.client;

/**
 * The account calls of the game server that the login dialogs use.
 */
public interface StoreClient
{
	LoginHandler getLoginHandler();

	LoginHandler getCreateAccountHandler();
}
