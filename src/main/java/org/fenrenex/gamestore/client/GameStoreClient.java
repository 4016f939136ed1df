package org.fenrenex.gamestore.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.fenrenex.android.ServerConfig;
import org.fenrenex.game.GameDescriptor;
import org.fenrenex.game.GameVariant;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.match.Match;
import org.fenrenex.match.MatchResult;
import org.fenrenex.util.ObjectCodec;
import org.fenrenex.util.SoftwareVersion;

import security.principal.PrincipalImpl;

/**
 * Client of the game server. Each call is a form POST to the endpoint followed by the call's name;
 * a refused call answers with an error status and a plain-text message. Without a login, matches
 * are made on this device.
 */
public class GameStoreClient implements StoreClient
{
	private final ServerConfig config;

	private final AccountManager accounts;

	private final SoftwareVersion version;

	private final GameVariant variant;

	/**
	 * A URL the server asked to open after the login, or null.
	 */
	private String pendingUrl;

	/**
	 * Logs in with the "login" call and creates accounts with the "create" call.
	 */
	private class AccountCall implements LoginHandler
	{
		private final String call;

		AccountCall(String call)
		{
			this.call = call;
		}

		@Override
		public PrincipalImpl login(AccountType type, String name, String password, String token,
				String email) throws IOException
		{
			return principal(call(call, "type", type.name(), "name", name, "password", password,
					"token", token, "email", email));
		}
	}

	private final LoginHandler loginHandler = new AccountCall("login");

	private final LoginHandler createAccountHandler = new AccountCall("create");

	public GameStoreClient(ServerConfig config, AccountManager accounts, SoftwareVersion version,
			GameDescriptor game)
	{
		this.config = config;
		this.accounts = accounts;
		this.version = version;
		this.variant = game.getVariants().iterator().next();
	}

	/**
	 * The first line of the answer is the principal's record; a second line, if any, is a URL to
	 * open.
	 */
	private PrincipalImpl principal(String answer)
	{
		String[] lines = answer.split("\n");
		pendingUrl = lines.length > 1 && lines[1].length() > 0 ? lines[1] : null;
		return (PrincipalImpl) PrincipalImpl.parsePrincipal(lines[0]);
	}

	/**
	 * Posts the name-value pairs to the call and returns the answer's text.
	 */
	String call(String name, String... params) throws IOException
	{
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (int i = 0; i < params.length; i += 2)
		{
			if (params[i + 1] != null)
			{
				form.put(params[i], params[i + 1]);
			}
		}
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : form.entrySet())
		{
			if (body.length() > 0)
			{
				body.append('&');
			}
			body.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(config.getEndpoint() + "/" + name)
				.openConnection();
		try
		{
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			String answer = in == null ? "" : ObjectCodec.readText(in).trim();
			if (status >= 400)
			{
				throw new IOException(answer.length() > 0 ? answer : "HTTP " + status);
			}
			return answer;
		}
		finally
		{
			connection.disconnect();
		}
	}

	@Override
	public LoginHandler getLoginHandler()
	{
		return loginHandler;
	}

	@Override
	public LoginHandler getCreateAccountHandler()
	{
		return createAccountHandler;
	}

	public String getPendingUrl()
	{
		String url = pendingUrl;
		pendingUrl = null;
		return url;
	}

	/**
	 * Gets the next match. Without a login the match is made here with new seeds, or the given
	 * seed.
	 */
	public Match loadMatch(long matchId, int seatIndex, MatchResult result, GameSeed seed, boolean replay)
			throws LoadMatchFailedException
	{
		return new Match((int) matchId, variant.getVariantId(), version,
				seed != null ? seed : new GameSeed(variant.getSeatCount()));
	}
}
