package org.fenrenex.gamestore.client;

import security.principal.PrincipalImpl;

/**
 * Enum to identify the 4 types of account we support.
 * 
 */
public enum AccountType
{
    NONE, FENRENEX, GOOGLEPLUS, FACEBOOK;

    /**
     * Throws NullPointerException on null; "#G" is checked before "#F", and any other id, even
     * empty, gives FENRENEX, never NONE.
     */
    public static AccountType fromUserId(String userId)
    {
	if (userId.startsWith("#G"))
	{
	    return GOOGLEPLUS;
	}
	else if (userId.startsWith("#F"))
	{
	    return FACEBOOK;
	}
	else
	{
	    return FENRENEX;
	}
    }

    public static AccountType fromAuthRequest(PrincipalImpl authRequest)
    {
	return fromUserId(authRequest.getName());
    }
}
