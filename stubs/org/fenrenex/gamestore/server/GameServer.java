/*
 * Stand-in for the game's server, which can't be had here. A small HTTP server (the JDK's
 * com.sun.net.httpserver) keeping its own data in memory: accounts, matches dealt to several
 * players for duplicate play with the result of each player, ratings, abuse and problem reports.
 * It answers the calls GameStoreClient makes, each a POST to <endpoint>/<call>; a refused call
 * answers status 4xx with a plain-text message.
 */
package org.fenrenex.gamestore.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.fenrenex.game.GameVariant;
import org.fenrenex.game.IdMasks;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.definition.GameDefinition;
import org.fenrenex.game.match.GameMatch;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.rating.Rating;
import org.fenrenex.game.rating.RatingCalculator;
import org.fenrenex.game.rating.RatingDescriptor;
import org.fenrenex.game.rating.RatingInfo;
import org.fenrenex.game.rating.UserInfo;
import org.fenrenex.games.card.euchre.EuchreGame;
import org.fenrenex.gamestore.client.GameStoreClient;
import org.fenrenex.gamestore.client.MemoryRatingStore;
import org.fenrenex.json.JsonSerializer;
import org.fenrenex.json.ListSerializer;
import org.fenrenex.json.jsonorg.JsonArray;
import org.fenrenex.json.jsonorg.JsonObject;
import org.fenrenex.json.jsonorg.JsonParser;
import org.fenrenex.match.Match;
import org.fenrenex.match.MatchResult;
import org.fenrenex.util.Base64;
import org.fenrenex.util.ObjectCodec;
import org.fenrenex.util.SoftwareVersion;

import scheduling.MarkedExecutor;
import security.principal.PrincipalImpl;

public class GameServer {

	/** A match is dealt to at most this many players. */
	static final int PLAYERS_PER_MATCH = 8;

	/** A refused call: the status and the message for the player. */
	static class Refusal extends Exception {
		private static final long serialVersionUID = 1L;

		final int status;

		Refusal(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	static class Account {
		int id;
		String name;
		String password;
		String email;
		long created;
		long lastLogin;
		int logins;
		final Set<Long> days = new HashSet<Long>();

		PrincipalImpl principal() {
			return new PrincipalImpl(id, name, password, new Date(created));
		}
	}

	/** A match and what each player it was dealt to did with it. */
	static class Deal {
		Match match;
		long gameTypeId;
		final Set<Integer> players = new HashSet<Integer>();
		final Map<Integer, MatchResult> results = new LinkedHashMap<Integer, MatchResult>();
	}

	/** A problem report as uploaded. */
	public static class Report {
		public String text;
		public Map<String, byte[]> files = new HashMap<String, byte[]>();
	}

	private final GameDefinition game;

	private final SoftwareVersion version;

	private final Map<String, Account> accounts = new HashMap<String, Account>();

	private final List<Account> accountsById = new ArrayList<Account>();

	private final List<Deal> deals = new ArrayList<Deal>();

	private final MemoryRatingStore ratings = new MemoryRatingStore(true);

	/** Account id and seat to the deal and moves of the last game played there. */
	private final Map<String, Object[]> lastGames = new HashMap<String, Object[]>();

	private final List<Report> reports = new ArrayList<Report>();

	/** Reporter, reported player and game of each abuse report. */
	private final List<String[]> abuseReports = new ArrayList<String[]>();

	private final JsonSerializer serializer;

	private HttpServer server;

	public GameServer(GameDefinition game, SoftwareVersion version) {
		this.game = game;
		this.version = version;
		for (GameVariant variant : game.createInfo().getVariants()) {
			for (RatingCalculator calculator : game.getRatings(variant, true)) {
				ratings.register(calculator);
			}
		}
		// Building a game loads its result and move classes, which the serializer then admits.
		startModel(new Match(0, 0, version, new GameSeed(4)));
		serializer = GameStoreClient.createSerializer("server", game.createInfo().getJavaPackage());
	}

	/**
	 * Serves on 127.0.0.1 at the port (0 takes a free one).
	 *
	 * @return the endpoint of the calls
	 */
	public String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/store/api/", this::handle);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/store/api";
	}

	public void stop() {
		server.stop(0);
	}

	public Report getReport(int number) {
		return reports.get(number - 1);
	}

	public List<String[]> getAbuseReports() {
		return abuseReports;
	}

	/**
	 * Starts the server for the game on 127.0.0.1 at the port given (8080 without one).
	 */
	public static void main(String[] args) throws Exception {
		SoftwareVersion version = new SoftwareVersion("1.0.0");
		GameServer server = new GameServer(new EuchreGame(version), version);
		System.out.println("Game server at " + server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String answer;
		try {
			String path = exchange.getRequestURI().getPath();
			String call = path.substring(path.lastIndexOf('/') + 1);
			byte[] body = readAll(exchange.getRequestBody());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			answer = call.equals("report") ? String.valueOf(report(type, body)) : answer(call, form(body));
		} catch (Refusal e) {
			status = e.status;
			answer = e.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			answer = "The server failed: " + e;
		}
		byte[] bytes = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private String answer(String call, Map<String, String> form) throws Exception {
		switch (call) {
		case "create":
			return create(form.get("name"), form.get("password"), form.get("email"));
		case "login":
			return record(login(form.get("name"), form.get("password")));
		case "match":
			return match(login(form.get("login"), form.get("credential")), form);
		case "game":
			return lastGame(login(form.get("login"), form.get("credential")), form.get("seat"));
		case "userinfo":
			return userInfo(Integer.parseInt(form.get("game")), Long.parseLong(form.get("user")));
		case "abuse":
			return abuse(login(form.get("login"), form.get("credential")), form.get("name"), form.get("game"));
		default:
			throw new Refusal(404, "Unknown call: " + call);
		}
	}

	private String create(String name, String password, String email) throws Refusal {
		if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
			throw new Refusal(400, "A name and a password are needed to create an account.");
		}
		if (email == null || email.isEmpty()) {
			throw new Refusal(400, "An e-mail address is needed to create an account.");
		}
		if (accounts.containsKey(name.toLowerCase())) {
			throw new Refusal(409, "The name " + name + " is taken. Please choose another one.");
		}
		Account account = new Account();
		account.id = accountsById.size() + 1;
		account.name = name;
		account.password = password;
		account.email = email;
		account.created = System.currentTimeMillis();
		accounts.put(name.toLowerCase(), account);
		accountsById.add(account);
		return record(login(name, password));
	}

	/**
	 * Every call of a player names the account and its password.
	 */
	private Account login(String name, String password) throws Refusal {
		Account account = name == null ? null : accounts.get(name.toLowerCase());
		if (account == null || !account.password.equals(password)) {
			throw new Refusal(401, "Wrong name or password.");
		}
		account.lastLogin = System.currentTimeMillis();
		account.logins++;
		account.days.add(account.lastLogin / (24 * 3600 * 1000L));
		return account;
	}

	/**
	 * The record PrincipalImpl.parsePrincipal reads; the password goes back as the credential to
	 * keep.
	 */
	private String record(Account account) {
		return account.id + "," + account.name + "," + account.password + ",," + account.logins + ",0,"
				+ account.created + "," + account.lastLogin + "," + account.email.replace(',', '*') + ",Player";
	}

	/**
	 * Takes the finished result of a match dealt to the player, then deals the next match: the
	 * one asked for, one dealt before and not played yet, one of other players, or a new one.
	 */
	private String match(Account account, Map<String, String> form) throws Exception {
		if (form.get("result") != null) {
			takeResult(account, Integer.parseInt(form.get("seat")), form.get("result"));
		}
		int id = Integer.parseInt(form.get("id"));
		Deal deal = null;
		if (id > 0) {
			if (id > deals.size()) {
				throw new Refusal(404, "There is no match " + id + ".");
			}
			deal = deals.get(id - 1);
		}
		for (int i = 0; deal == null && i < deals.size(); i++) {
			Deal open = deals.get(i);
			if (open.players.contains(account.id) && !open.results.containsKey(account.id)) {
				deal = open;
			}
		}
		for (int i = 0; deal == null && i < deals.size(); i++) {
			Deal open = deals.get(i);
			if (!open.players.contains(account.id) && open.players.size() < PLAYERS_PER_MATCH) {
				deal = open;
			}
		}
		if (deal == null) {
			GameVariant variant = game.createInfo().getVariants().iterator().next();
			deal = new Deal();
			deal.match = new Match(deals.size() + 1, variant.getVariantId(), version,
					new GameSeed(variant.getSeatCount()));
			deal.gameTypeId = IdMasks.clearLowWord(variant.getVariantId());
			deals.add(deal);
		}
		deal.players.add(account.id);
		JsonObject json = serializer.toJsonObject(deal.match, null);
		JsonArray others = new JsonArray();
		for (MatchResult result : deal.results.values()) {
			if (result.getUserId() != account.id) {
				JsonObject shared = serializer.toJsonObject(result, MatchResult.class);
				// The moves of other players stay here.
				shared.remove("gameMoves");
				others.put(shared);
			}
		}
		json.put("results", others);
		return json.toString();
	}

	/**
	 * Keeps the first result a player sends for a match dealt to them and rates it against the
	 * results of the others; anything else (a match played offline, a result sent again) is left.
	 */
	private void takeResult(Account account, int seat, String text) throws Exception {
		JsonObject json = (JsonObject) new JsonParser(new StringReader(text)).nextValue();
		int id = json.getInt("matchId");
		Deal deal = id > 0 && id <= deals.size() ? deals.get(id - 1) : null;
		if (deal == null || !deal.players.contains(account.id) || deal.results.containsKey(account.id)) {
			return;
		}
		json.put("userId", String.valueOf(account.id));
		json.put("userName", account.name);
		MatchResult result = (MatchResult) serializer.readObject(json, MatchResult.class);
		ratings.rate(deal.gameTypeId, account.principal(), result,
				new ArrayList<MatchResult>(deal.results.values()));
		deal.results.put(account.id, result);
		Object moves = new ListSerializer(serializer).read(json, "gameMoves", List.class, null);
		lastGames.put(account.id + "/" + seat, new Object[] { deal, moves });
	}

	/**
	 * The model at the start of the match of the player's last game at the seat, and the moves of
	 * each game of it.
	 */
	private String lastGame(Account account, String seat) throws Exception {
		Object[] last = lastGames.get(account.id + "/" + seat);
		if (last == null) {
			throw new Refusal(404, "There is no game to replay yet.");
		}
		Object model = startModel(((Deal) last[0]).match);
		return Base64.encode(ObjectCodec.serialize(new Object[] { model, last[1] }, true));
	}

	/**
	 * The model a match starts from, made as the app makes it.
	 */
	private Object startModel(Match match) {
		MarkedExecutor now = new MarkedExecutor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}

			@Override
			public void executeMarked(Runnable command, String mark) {
				command.run();
			}

			@Override
			public void addBracket(String mark, Runnable startBracket, Runnable stopBracket) {
			}
		};
		GameMatch table = new GameMatch(game.getModelFactory(), null, now);
		table.start((GameOptions) game.createOptions().createOptions(), match.getMatchId(), match.getSeed());
		return table.getModel();
	}

	/**
	 * The player's profile and their ratings in the game (numbered by the high int of its id),
	 * each with its place among all players.
	 */
	private String userInfo(int gameId, long userId) throws Exception {
		if (userId < 1 || userId > accountsById.size()) {
			throw new Refusal(404, "There is no player " + userId + ".");
		}
		Account account = accountsById.get((int) userId - 1);
		long gameTypeId = (long) gameId << 32;
		List<RatingInfo> infos = new ArrayList<RatingInfo>();
		for (Rating rating : ratings.getRatingMap(gameTypeId, account.principal(), false).values()) {
			RatingDescriptor descriptor = ratings.findDescriptor(rating.getRatingTypeId());
			if (descriptor == null || descriptor.getGameTypeId() != gameTypeId) {
				continue;
			}
			int place = 1;
			for (Account other : accountsById) {
				Rating theirs = ratings.getRatingMap(gameTypeId, other.principal(), false)
						.get(rating.getRatingTypeId());
				if (theirs != null && (descriptor.hasFlag(RatingDescriptor.Flag.RATING_ASCENDING)
						? theirs.getRating() < rating.getRating() : theirs.getRating() > rating.getRating())) {
					place++;
				}
			}
			infos.add(new RatingInfo(rating.getRatingTypeId(), rating.getRating(), rating.getValue(), place));
		}
		return serializer.toJson(new UserInfo(account.id, account.name, new Date(account.created),
				account.days.size(), infos));
	}

	private String abuse(Account reporter, String name, String gameId) throws Refusal {
		if (name == null || !accounts.containsKey(name.toLowerCase())) {
			throw new Refusal(404, "There is no player " + name + ".");
		}
		abuseReports.add(new String[] { reporter.name, name, gameId });
		return "OK";
	}

	/**
	 * Keeps the text and files of a multipart problem report.
	 *
	 * @return the report's number
	 */
	private int report(String type, byte[] body) throws Exception {
		if (type == null || !type.contains("boundary=")) {
			throw new Refusal(400, "A report is sent as multipart/form-data.");
		}
		byte[] boundary = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0])
				.getBytes("ISO-8859-1");
		Report report = new Report();
		// The body starts with the boundary without its line break.
		int at = indexOf(body, Arrays.copyOfRange(boundary, 2, boundary.length), 0) + boundary.length - 2;
		while (at >= 0 && body[at] != '-') {
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), at);
			String headers = new String(body, at, headersEnd - at, "UTF-8");
			int end = indexOf(body, boundary, headersEnd);
			byte[] content = Arrays.copyOfRange(body, headersEnd + 4, end);
			int name = headers.indexOf("name=\"") + 6;
			String partName = headers.substring(name, headers.indexOf('"', name));
			if (partName.equals("report")) {
				report.text = new String(content, "UTF-8");
			} else {
				report.files.put(partName, content);
			}
			at = end + boundary.length;
		}
		if (report.text == null) {
			throw new Refusal(400, "The report has no text.");
		}
		reports.add(report);
		return reports.size();
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = from; i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;
	}

	private static Map<String, String> form(byte[] body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(body, "UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
