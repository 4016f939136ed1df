/*
 * Talks to the game server for logins, account creation, matches, saved games, user profiles,
 * abuse reports and problem reports. Form calls go through post, which drops null-valued pairs,
 * adds the session's login and credential when logged in, URL-encodes the body and passes it to
 * send. submitReport builds a multipart body and calls send directly. send opens one connection
 * per call and turns a status of 400 or above into an IOException carrying the server's text.
 * Login and create answers pass through principal, which also stores a pending URL that
 * getPendingUrl hands out once.
 */
package org.fenrenex.gamestore.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.fenrenex.android.ServerConfig;
import org.fenrenex.game.GameDescriptor;
import org.fenrenex.game.GameVariant;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.definition.GameDefinition;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.rating.RatingCalculator;
import org.fenrenex.game.rating.RatingRegistry;
import org.fenrenex.game.rating.RatingService;
import org.fenrenex.game.rating.UserInfo;
import org.fenrenex.json.JsonSerializer;
import org.fenrenex.json.jsonorg.JSONObject;
import org.fenrenex.match.Match;
import org.fenrenex.match.MatchResult;
import org.fenrenex.util.Base64;
import org.fenrenex.util.ObjectCodec;
import org.fenrenex.util.SoftwareVersion;

import security.principal.PrincipalImpl;

/**
 * Client of the game server. Each call is a form POST to the endpoint followed by the call's name;
 * a refused call answers with an error status and a plain-text message. While logged in, each call
 * names the account ("login", "credential"). Without a login, matches are made on this device.
 */
public class GameStoreClient implements StoreClient
{
	/**
	 * Supplies the endpoint that each call name is appended to.
	 */
	private final ServerConfig config;

	private final AccountManager accounts;

	/**
	 * Goes into the user agent and into matches made without a login.
	 */
	private final SoftwareVersion version;

	/**
	 * The first variant the descriptor lists; only offline matches use it.
	 */
	private final GameVariant variant;

	/**
	 * Game name and version joined by a slash, handed to each serializer.
	 */
	private final String userAgent;

	/**
	 * Base package name whose rating and move subpackages the serializer allows.
	 */
	private final String gamePackage;

	/**
	 * The rating types of the game, for showing the ratings of other players.
	 */
	private final RatingRegistry ratings = new MemoryRatingStore(true);

	/**
	 * A URL the server asked to open after the login, or null.
	 */
	private String pendingUrl;

	/**
	 * Logs in with the "login" call and creates accounts with the "create" call.
	 */
	private class AccountCall implements LoginHandler
	{
		/**
		 * Name of the server call, either login or create; both take the same fields.
		 */
		private final String call;

		AccountCall(String call)
		{
			this.call = call;
		}

		@Override
		public PrincipalImpl login(AccountType type, String name, String password, String token,
				String email) throws IOException
		{
			// A null token or email is left out of the request by post.
			return principal(post(call, "type", type.name(), "name", name, "password", password,
					"token", token, "email", email));
		}
	}

	private final LoginHandler loginHandler = new AccountCall("login");

	private final LoginHandler createAccountHandler = new AccountCall("create");

	public GameStoreClient(ServerConfig config, AccountManager accounts, SoftwareVersion version,
			GameDefinition game)
	{
		this.config = config;
		this.accounts = accounts;
		this.version = version;
		GameDescriptor descriptor = game.createInfo();
		// Throws NoSuchElementException if the descriptor lists no variants.
		this.variant = descriptor.getVariants().iterator().next();
		this.userAgent = descriptor.getName() + "/" + version;
		this.gamePackage = descriptor.getJavaPackage();
		// Registers the ratings of every variant, not only the one kept in variant.
		for (GameVariant gameVariant : descriptor.getVariants())
		{
			for (RatingCalculator calculator : game.getRatings(gameVariant, true))
			{
				ratings.addDescriptor(calculator.getDescriptor());
			}
		}
	}

	/**
	 * The serializer of match results and the other answers. Besides what RatingRegistry allows it
	 * allows matches, user infos, and the results and moves of the game (its "rating" and "move"
	 * packages; as RatingRegistry notes, a package is known once one of its classes is loaded).
	 */
	public static JsonSerializer createSerializer(String userAgent, String gamePackage)
	{
		// A new serializer is built on each call, so none is shared between requests.
		JsonSerializer serializer = RatingRegistry.createSerializer(userAgent);
		serializer.allowClass(Match.class);
		serializer.allowClass(UserInfo.class);
		for (String name : new String[] { ".rating", ".move" })
		{
			Package gamePart = Package.getPackage(gamePackage + name);
			// A package that is not found is skipped without error.
			if (gamePart != null)
			{
				serializer.allowPackage(gamePart);
			}
		}
		return serializer;
	}

	/**
	 * The first line of the answer is the principal's record; a second line, if any, is a URL to
	 * open.
	 */
	private PrincipalImpl principal(String answer)
	{
		String[] lines = answer.split("\n");
		// Every login or create answer overwrites the pending URL. An answer with only the record
		// line, or with an empty second line, clears it.
		pendingUrl = lines.length > 1 && lines[1].length() > 0 ? lines[1] : null;
		return (PrincipalImpl) PrincipalImpl.parsePrincipal(lines[0]);
	}

	/**
	 * Posts the name-value pairs to the call and returns the answer's text. Pairs with a null value
	 * are left out.
	 */
	String post(String name, String... params) throws IOException
	{
		// LinkedHashMap keeps the fields in the order given. A repeated name keeps its first
		// position and takes its last value.
		Map<String, String> form = new LinkedHashMap<String, String>();
		// params alternate name and value, so their count must be even.
		for (int i = 0; i < params.length; i += 2)
		{
			if (params[i + 1] != null)
			{
				form.put(params[i], params[i + 1]);
			}
		}
		// Session fields are put after the caller's, so they replace any caller pair with the same
		// name.
		if (accounts.isLoggedIn())
		{
			form.put("login", accounts.getSessionName());
			form.put("credential", accounts.getSession().getCredential());
		}
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : form.entrySet())
		{
			if (body.length() > 0)
			{
				body.append('&');
			}
			// Only values are URL-encoded; names are written as given.
			body.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return send(name, "application/x-www-form-urlencoded; charset=UTF-8",
				body.toString().getBytes("UTF-8"));
	}

	/**
	 * Sends the body to the call; a refused call throws with the server's message.
	 */
	private String send(String name, String contentType, byte[] body) throws IOException
	{
		// The call name becomes a path segment after the endpoint.
		HttpURLConnection connection = (HttpURLConnection) new URL(config.getEndpoint() + "/" + name)
				.openConnection();
		try
		{
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", contentType);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			int status = connection.getResponseCode();
			// Error statuses are read from the error stream; if that stream is null, the answer is
			// empty.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			String answer = in == null ? "" : ObjectCodec.readText(in).trim();
			if (status >= 400)
			{
				// Empty error text falls back to the status, for example "HTTP 503".
				throw new IOException(answer.length() > 0 ? answer : "HTTP " + status);
			}
			return answer;
		}
		finally
		{
			// disconnect runs whether the call returned or threw.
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
		// Read and clear: a second call returns null until the next login or create answer.
		String url = pendingUrl;
		pendingUrl = null;
		return url;
	}

	/**
	 * Gets the next match. Without a login the match is made here with new seeds, or the given
	 * seed. Logged in, the "match" call uploads the result if the match is finished (the server
	 * keeps it if it dealt the match to the account) and answers the next match with the results
	 * other players had in it.
	 */
	public Match loadMatch(long matchId, int seatIndex, MatchResult result, GameSeed seed, boolean replay)
			throws LoadMatchFailedException
	{
		if (!accounts.isLoggedIn())
		{
			// Offline, matchId is narrowed to int, and a new GameSeed for the variant's seat count
			// is used when no seed is given.
			return new Match((int) matchId, variant.getVariantId(), version,
					seed != null ? seed : new GameSeed(variant.getSeatCount()));
		}
		try
		{
			JsonSerializer serializer = createSerializer(userAgent, gamePackage);
			// A result counts as finished only when its match result is set; otherwise no result
			// field is sent.
			boolean finished = result != null && result.getMatchResult() != null;
			// The answer is JSON for a Match, read with the same serializer that wrote the result.
			return (Match) serializer.fromJson(post("match", "id", String.valueOf(matchId), "seat",
					String.valueOf(seatIndex), "result", finished ? serializer.toJson(result) : null));
		}
		catch (IOException e)
		{
			// Server refusals and network failures both surface as LoadMatchFailedException with
			// their message.
			throw new LoadMatchFailedException(e.getMessage(), e);
		}
	}

	/**
	 * The last game the account played at the seat, as the model at the start of its match and
	 * the moves of each game up to it.
	 */
	@SuppressWarnings("unchecked")
	public GameRecord loadGame(int playerIndex) throws LoadGameFailedException
	{
		try
		{
			// The answer is Base64 text of a serialized two-element array: the model first, then
			// the moves of each game.
			Object[] game = (Object[]) ObjectCodec.deserialize(
					Base64.decode(post("game", "seat", String.valueOf(playerIndex))), true);
			return new GameRecord(0, 0, null, (List<List<PlayerMove>>) game[1],
					(GameModel<?, ?, ?>) game[0]);
		}
		catch (IOException e)
		{
			// The failure carries the message and the full URL of the game call.
			throw new LoadGameFailedException(e.getMessage(), config.getEndpoint() + "/game");
		}
	}

	/**
	 * Another player's profile and ratings; null if it can't be had.
	 */
	public UserInfo getUserInfo(int gameId, long userId)
	{
		try
		{
			return (UserInfo) createSerializer(userAgent, gamePackage).fromJson(
					post("userinfo", "game", String.valueOf(gameId), "user", String.valueOf(userId)));
		}
		catch (IOException e)
		{
			// Any failure, refused or unreachable, gives null, so callers cannot tell the two
			// apart.
			return null;
		}
	}

	/**
	 * Reports the player of the name for abuse; false if the server refused or can't be reached.
	 */
	public boolean call(int gameId, String name, String password)
	{
		try
		{
			// The answer text is ignored; only whether the call threw matters.
			post("abuse", "game", String.valueOf(gameId), "name", name, "password", password);
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Uploads a problem report as a multipart form: the report's text and, where given, the
	 * screenshot, seed, model, moves and configuration.
	 *
	 * @return the number the server gave the report
	 */
	public int submitReport(JSONObject report, byte[] screenshot, GameSeed seed, GameModel<?, ?, ?> model,
			List<List<PlayerMove>> replayMoves, byte[] config) throws IOException
	{
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.addTextBody("report", report.toString(), ContentType.APPLICATION_JSON);
		// Name and value pairs; null values are skipped, so only the report text is required.
		Object[] parts = { "screenshot", screenshot, "seed", seed, "model", model, "moves", replayMoves,
				"config", config };
		for (int i = 0; i < parts.length; i += 2)
		{
			Object part = parts[i + 1];
			if (part != null)
			{
				// Byte arrays are sent as they are; other objects are serialized with ObjectCodec.
				byte[] bytes = part instanceof byte[] ? (byte[]) part : ObjectCodec.serialize(part, true);
				// Compared by reference, so only the screenshot array is sent as image/png.
				builder.addPart((String) parts[i], new ByteArrayContentBody(part == screenshot ? "image/png"
						: "application/octet-stream", (String) parts[i], bytes));
			}
		}
		HttpEntity entity = builder.build();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The whole body is buffered in memory so that send can post it as bytes.
		entity.writeTo(body);
		// The answer must be a decimal integer; any other text throws NumberFormatException.
		return Integer.parseInt(send("report", entity.getContentType().getValue(), body.toByteArray()));
	}

	/**
	 * The rating types of the game.
	 */
	public RatingService getRatingService()
	{
		// Returns the same registry each time, holding the rating descriptors of every variant.
		return ratings;
	}
}
