/*
 * Keeps saved account credentials and the current login in a Preferences store, each credential
 * under an "account." key beside a few fixed keys. The constructor runs load(), which counts a new
 * day, carries the last account over into the legacy name and then deletes "last-account", so only
 * a login in the current run sets it again. login() saves the principal's name and credential, and
 * logout() and clearSession() install the shared NONE principal.
 */
package org.fenrenex.gamestore.client;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.fenrenex.util.Preferences;

import security.principal.Principal;
import security.principal.PrincipalImpl;

public class AccountManager
	{
	/**
	 * Shared placeholder session installed by clearSession(), which also writes the login count
	 * into this one static instance.
	 */
	public static final PrincipalImpl NONE = new PrincipalImpl(0, "", "", new Date());

	private String lastAccount;

	private boolean dirty;

	private String legacyName;

	private String legacyPassword;

	private boolean loggedIn;

	private PrincipalImpl session;

	private int loginCount;

	private final String key;

	private final Preferences store;

	public AccountManager(String key, Preferences store)
		{
		this.key = key;
		this.store = store;
		load();
		}

	public void removeAccount(String name)
		{
		store.edit();
		store.remove("account." + name);
		store.commit();
		if (name.equals(lastAccount))
			{
			logout();
			}
		}

	public String getKey()
		{
		return key;
		}

	public String getSessionId()
		{
		// Null only before the first login or clearSession(); after clearSession() this returns
		// the display name of NONE instead.
		return session == null ? null : session.getDisplayName();
		}

	public String getLastAccount()
		{
		return lastAccount;
		}

	/**
	 * With no last account, the type defaults to FENRENEX.
	 */
	public AccountType getAccountType()
		{
		return lastAccount == null ? AccountType.FENRENEX : AccountType.fromUserId(lastAccount);
		}

	public String getSessionName()
		{
		return session == null ? null : session.getName();
		}

	public List<String> listAccounts()
		{
		List<String> result = new ArrayList<String>();
		Map<String, ?> accounts = store.getAll();
		for (String key : accounts.keySet())
			{
			// substring(8) strips the eight-character "account." prefix, so "account.player1"
			// lists as "player1", while "account.#guest" is skipped.
			if (key.startsWith("account."))
				{
				String name = key.substring(8);
				if (!name.startsWith("#"))
					{
					result.add(name);
					}
				}
			}
		return result;
		}

	public String loadPassword(String name)
		{
		return store.getString("account." + name, null);
		}

	public int getLoginCount()
		{
		return loginCount;
		}

	public PrincipalImpl getSession()
		{
		return session;
		}

	public PrincipalImpl getPrincipal()
		{
		return getSession();
		}

	/**
	 * The name stored for the last login, kept after a logout; null if there was none.
	 */
	public String getLoginName()
		{
		return legacyName;
		}

	public List<String> getAccountNames()
		{
		return listAccounts();
		}

	public boolean isLoggedIn()
		{
		return loggedIn;
		}

	public boolean isDirty()
		{
		return dirty;
		}

	public void load()
		{
		this.legacyName = store.getString("legacy-name", null);
		this.legacyPassword = store.getString("legacy-password", null);
		this.lastAccount = store.getString("last-account", null);
		this.loginCount = store.getInt("login-count", 0);
		// Whole days since the epoch: 172,800,000 ms gives 2, so loginCount rises at most once per
		// day however often load() runs.
		int today = (int) (System.currentTimeMillis() / (1000 * 24 * 3600));
		int lastDay = store.getInt("last-day", 0);
		if (lastDay < today)
			{
			this.loginCount++;
			}
		if (lastAccount != null)
			{
			// The last account becomes the legacy name, with its saved password, unless a legacy
			// name exists and the last account starts with '#'.
			if (legacyName == null || lastAccount.charAt(0) != '#')
				{
				legacyName = lastAccount;
				legacyPassword = loadPassword(legacyName);
				}
			}
		store.edit();
		store.remove("last-account");
		store.putInt("login-count", loginCount);
		store.putInt("last-day", today);
		store.putString("legacy-name", legacyName);
		store.putString("legacy-password", legacyPassword);
		store.commit();
		}

	public void login(Principal principal)
		{
		// A Principal that is not a PrincipalImpl fails here with ClassCastException before
		// anything is stored.
		session = (PrincipalImpl) principal;
		loggedIn = true;
		String name = lastAccount = session.getName();
		store.edit();
		store.putString("account." + name, session.getCredential());
		store.putString("last-account", name);
		store.commit();
		dirty = true;
		}

	public void logout()
		{
		clearSession();
		// clearSession() sets dirty to true, so a plain logout ends with dirty false while a
		// direct clearSession() leaves it true.
		dirty = false;
		loggedIn = false;
		}

	public void clearSession()
		{
		session = NONE;
		loggedIn = false;
		lastAccount = null;
		dirty = true;
		store.edit();
		store.putString("last-account", null); //$NON-NLS-1$
		store.commit();
		session.setLoginCount(loginCount);
		session.onLogin(loginCount);
		}
	}
