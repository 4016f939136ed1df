/*
 * Sets up, once per process in onCreate, the Euchre game definition with its options and
 * descriptor, the interface preferences, the account manager, the server settings, the store
 * client, analytics and the on-device ratings, then hands them to activities through getters. The
 * play screen registers itself with setPlayActivity, and the match, model, player names and move
 * history are all read through that activity, so they are null or unusable while none is set.
 * Purchases live only in an in-memory set filled by addPurchase, which AdConfig and the hint and
 * time machine checks read. The ad manager is made lazily at its first request.
 */
package org.fenrenex.android;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.fenrenex.android.ad.AdFormat;
import org.fenrenex.android.ad.AdManager;
import org.fenrenex.android.ad.AdMobBannerNetwork;
import org.fenrenex.android.ad.AdMobInterstitial;
import org.fenrenex.android.analytics.Analytics;
import org.fenrenex.android.analytics.InstallReceiver;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.games.euchre.EuchreScorePanel;
import org.fenrenex.android.option.AndroidOptionsEditor;
import org.fenrenex.android.option.GamePreferences;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.util.PreferencesStore;
import org.fenrenex.android.util.TranslatorProxy;
import org.fenrenex.android.view.GameDialog;
import org.fenrenex.android.view.ViewProvider;
import org.fenrenex.game.GameDescriptor;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.definition.GameDefinition;
import org.fenrenex.game.match.GameMatch;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.MoveActuator;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.Option;
import org.fenrenex.game.option.OptionGroup;
import org.fenrenex.game.option.UnsupportedOptionCombination;
import org.fenrenex.game.option.ValueOption;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.game.rating.RatingCalculator;
import org.fenrenex.game.rating.RatingRegistry;
import org.fenrenex.games.card.euchre.EuchreGame;
import org.fenrenex.gamestore.client.AccountManager;
import org.fenrenex.gamestore.client.FileRatingStore;
import org.fenrenex.gamestore.client.GameStoreClient;
import org.fenrenex.logging.LogLevel;
import org.fenrenex.logging.Logger;
import org.fenrenex.util.SoftwareVersion;

import security.principal.Principal;

/**
 * The application: holds the game definition, preferences, account, store client and purchases,
 * and reaches the match of the play screen.
 */
public class GameApplication extends Application {

	/**
	 * Product ids as the store knows them; AdConfig checks the same "ad_removal" text.
	 */
	public static final String PRODUCT_AD_REMOVAL = "ad_removal";

	public static final String PRODUCT_TIME_MACHINE = "time_machine";

	public static final String PRODUCT_HINTS = "hints";

	/**
	 * Told when a dialog comes up or goes; the scenario runner watches dialogs through it.
	 */
	public interface DialogMonitor {
		void setCurrentDialog(GameDialog dialog);
	}

	/**
	 * Keeps the menu of the play screen in step with the login state.
	 */
	public class LoginMonitor {
		/**
		 * invalidateOptionsMenu makes Android rebuild the menu before it is next shown; with no
		 * play screen registered nothing happens.
		 */
		public void refresh() {
			if (playActivity != null) {
				playActivity.invalidateOptionsMenu();
			}
		}
	}

	/**
	 * Applies the chosen game options to the table of a model.
	 */
	public class GameSettings {
		/**
		 * Writes the application's current gameOptions, which stay null until setGameOptions is
		 * called, into the table model; options set later reach a model only through another call.
		 */
		public void applyTo(GameModel<?, ?, ?> model) {
			model.getPublicModel().getTableModel().setGameOptions(gameOptions);
		}
	}

	/**
	 * Times each stretch of play and reports it to analytics.
	 */
	public static class PlayTimer {
		/**
		 * -1 marks a timer that is not running, so stop without a start logs nothing.
		 */
		private long started = -1;

		public void start() {
			// A second start without a stop restarts the stretch from now and drops the earlier
			// time.
			started = System.currentTimeMillis();
		}

		public void stop() {
			if (started >= 0) {
				// Example: started at 1000 ms and stopped at 61000 ms logs a value of 60000 ms.
				Analytics.logEvent("game", "play_time", null, System.currentTimeMillis() - started);
				started = -1;
			}
		}
	}

	/**
	 * The settings a report carries: the interface preferences and the server settings, as text.
	 */
	public class Configuration {
		public byte[] toByteArray() {
			// Each line holds the map text of one preferences file, as preferences={...} then
			// server={...}, encoded as UTF-8.
			return ("preferences=" + getSharedPreferences("preferences", MODE_PRIVATE).getAll() + "\nserver="
					+ getSharedPreferences("server", MODE_PRIVATE).getAll() + "\n").getBytes(StandardCharsets.UTF_8);
		}
	}

	private final Logger logger = Logger.getLogger("euchre");

	/**
	 * Empty at each start of the process and never cleared; filled only by addPurchase, so every
	 * product counts as not bought until the store reports it.
	 */
	private final Set<String> purchases = new HashSet<String>();

	private final LoginMonitor loginMonitor = new LoginMonitor();

	private final GameSettings gameSettings = new GameSettings();

	private final PlayTimer playTimer = new PlayTimer();

	/**
	 * A do-nothing monitor, so callers can report dialogs without a null check until the scenario
	 * runner sets its own.
	 */
	private DialogMonitor dialogMonitor = new DialogMonitor() {
		@Override
		public void setCurrentDialog(GameDialog dialog) {
		}
	};

	/** Acts moves out on the table while a scenario runs; null otherwise. */
	private MoveActuator actuator;

	private GamePreferences preferences;

	private AccountManager accountManager;

	private GameDefinition gameDefinition;

	private OptionGroup optionGroup;

	private GameDescriptor gameDescriptor;

	private ServerConfig serverConfig;

	private GameStoreClient storeClient;

	private GameOptions gameOptions;

	/**
	 * Set by the play screen; null when none is registered, which getMatch and LoginMonitor check.
	 */
	private GamePlayActivity playActivity;

	private AdManager adManager;

	/** The player's ratings, kept on this device. */
	private FileRatingStore ratings;

	/**
	 * Holds the game type of the last calculator registered in onCreate; 0 before that.
	 */
	private long gameTypeId;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that AdConfig.getBuild and isDevelopmentMode answer correctly for
		// everything made below.
		AdConfig.debugBuild = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		logger.setLevel(LogLevel.INFO);
		preferences = new GamePreferences();
		// The interface settings offer what this game uses; it has no sound.
		for (String setting : new String[] { "animationSpeed", "roundDelay", "gameDelay", "cardSize" }) {
			preferences.setFlag(setting, true);
		}
		preferences.load(this);
		accountManager = new AccountManager(getPackageName(),
				new PreferencesStore(getSharedPreferences("accounts", Context.MODE_PRIVATE)));
		// Read once here and shared by the game definition and the store client.
		SoftwareVersion version = getVersion();
		gameDefinition = new EuchreGame(version);
		optionGroup = gameDefinition.createOptions();
		gameDescriptor = gameDefinition.createInfo();
		// The server settings come before the store client, which is built on them together with
		// the account manager.
		serverConfig = new ServerConfig(this);
		storeClient = new GameStoreClient(serverConfig, accountManager, version, gameDefinition);
		InstallReceiver.recordInstallVersion(this);
		Analytics.initialize(this);
		ratings = new FileRatingStore(new File(getFilesDir(), "ratings"), false);
		// Only the first variant of the descriptor is rated, and at least one must exist or
		// iterator().next() throws NoSuchElementException. gameTypeId ends up as the type of the
		// last calculator, and every calculator is registered before ratings.load runs.
		for (RatingCalculator calculator : gameDefinition.getRatings(
				gameDescriptor.getVariants().iterator().next(), false)) {
			ratings.register(calculator);
			gameTypeId = calculator.getDescriptor().getGameTypeId();
		}
		ratings.load();
	}

	public RatingRegistry getRatings() {
		return ratings;
	}

	/**
	 * The game type the ratings are kept under.
	 */
	public long getGameTypeId() {
		return gameTypeId;
	}

	/**
	 * The account rated on this device: the logged-in one, or nobody in particular.
	 */
	public Principal getPrincipal() {
		return accountManager.isLoggedIn() ? accountManager.getSession() : AccountManager.NONE;
	}

	/**
	 * Names the value of each option, or null if the game has no options to choose.
	 */
	public String getOptionDescription(GameOptions options) {
		try {
			// readFrom fills the shared option group with these options, so the group keeps their
			// values after the call; an unsupported combination gives null instead of a partial
			// list.
			optionGroup.readFrom(options);
		} catch (UnsupportedOptionCombination e) {
			return null;
		}
		StringBuilder description = new StringBuilder();
		for (Option option : optionGroup.getOptions()) {
			// The separator goes before every entry but the first. Example: a value option A at 3
			// followed by a plain option B gives "A: 3, B".
			description.append(description.length() == 0 ? "" : ", ").append(option.getName());
			if (option instanceof ValueOption) {
				description.append(": ").append(((ValueOption<?>) option).getValue());
			}
		}
		return description.length() == 0 ? null : description.toString();
	}

	public String formatMatchResult(Resources resources, ContestResult result) {
		return String.valueOf(result);
	}

	/**
	 * The panel of the end-of-game dialog: the score chart of the game.
	 */
	public ViewProvider createEndGamePanel(FenreNexActivity activity) {
		return new EuchreScorePanel(activity);
	}

	/**
	 * The names of the players at the table, by seat.
	 */
	public String[] getPlayerNames() {
		// Needs a match on the play screen, since getModel returns null without one. Empty seats
		// get an empty string, so the array holds no nulls.
		GameModel<?, ?, ?> model = getModel();
		String[] names = new String[model.getPlayerCount()];
		for (int seat = 0; seat < names.length; seat++) {
			PlayerInfo player = model.getPublicModel().getTableModel().getPlayerInfo(seat);
			names[seat] = player == null ? "" : player.getName();
		}
		return names;
	}

	public void onEndGameClosed() {
		// Both end-dialog callbacks pass straight to the play screen and need one to be
		// registered.
		playActivity.onEndGameClosed();
	}

	public void onEndMatchClosed() {
		playActivity.onEndMatchClosed();
	}

	public GamePreferences getPreferences() {
		return preferences;
	}

	public AccountManager getAccountManager() {
		return accountManager;
	}

	/**
	 * The account manager also counts the days the player logged in.
	 */
	public AccountManager getUserStats() {
		return accountManager;
	}

	public GameDefinition getGameDefinition() {
		return gameDefinition;
	}

	public OptionGroup getOptionGroup() {
		return optionGroup;
	}

	public GameDescriptor getGameDescriptor() {
		return gameDescriptor;
	}

	public long getGameId() {
		return gameDescriptor.getId();
	}

	public String getGameName() {
		return gameDescriptor.getName();
	}

	public AndroidOptionsEditor.Translator getOptionsTranslator() {
		// A new proxy is made on each call.
		return TranslatorProxy.create(AndroidOptionsEditor.Translator.class, this);
	}

	public GameOptions getGameOptions() {
		return gameOptions;
	}

	public void setGameOptions(GameOptions gameOptions) {
		this.gameOptions = gameOptions;
	}

	public ServerConfig getServerConfig() {
		return serverConfig;
	}

	public GameStoreClient getStoreClient() {
		return storeClient;
	}

	public boolean isOnlineEnabled() {
		return serverConfig.isOnlineEnabled();
	}

	public boolean isSocialLoginEnabled() {
		return serverConfig.isSocialLoginEnabled();
	}

	/**
	 * A restart always begins a new match.
	 */
	public boolean isAutoRestartEnabled() {
		return true;
	}

	public boolean isDevelopmentMode() {
		return AdConfig.isDebugBuild();
	}

	/**
	 * Dialogs offer the menu of the play screen.
	 */
	public boolean isDialogMenuEnabled() {
		return true;
	}

	public boolean isDialogMenuForced() {
		return false;
	}

	/**
	 * A long click on a dialog keeps a screenshot, for players who send reports.
	 */
	public boolean isLongClickEnabled() {
		return preferences.isReportingEnabled();
	}

	/**
	 * Hints not bought yet can be bought.
	 */
	public boolean isHintInCart() {
		// Also true before the store has reported purchases, since the set starts empty.
		return !isPurchased(PRODUCT_HINTS);
	}

	/**
	 * This is the free version of the game.
	 */
	public boolean isPaidVersion() {
		return false;
	}

	public boolean canBuyTimeMachine() {
		return !isPurchased(PRODUCT_TIME_MACHINE);
	}

	public boolean isPurchased(String productId) {
		return purchases.contains(productId);
	}

	/**
	 * Called with each product the store reports bought.
	 */
	public void addPurchase(String productId) {
		purchases.add(productId);
	}

	/**
	 * Made at first use, so the ad control is read from the server endpoint set at that time.
	 */
	public AdManager getAdManager() {
		if (adManager == null) {
			// Built once and kept. Example: endpoint E and game id 7 give the ad control address
			// E/ads?game=7. The interstitial network is registered right after creation, before
			// any caller can use the manager.
			adManager = new AdManager(serverConfig.getEndpoint() + "/ads?game=" + getGameId(),
					getSharedPreferences("ads", Context.MODE_PRIVATE), AdConfig.getPlatform(),
					AdConfig.getBuild(), AdFormat.SMALL, new AdMobBannerNetwork("admob"),
					getString(R.string.g4a_adPublisherId));
			adManager.registerInterstitialNetwork(new AdMobInterstitial("admob"));
		}
		return adManager;
	}

	/**
	 * Ad placements are named after the package.
	 */
	public String getAdUnitPrefix() {
		return getPackageName();
	}

	/**
	 * While ads are shown, the end-of-game dialog lets the player go on only after this many ms;
	 * until then its button offers the ad removal.
	 */
	public long getAdRemovalDelay() {
		return 5000;
	}

	public LoginMonitor getLoginMonitor() {
		return loginMonitor;
	}

	public GameSettings getGameSettings() {
		return gameSettings;
	}

	public PlayTimer getPlayTimer() {
		return playTimer;
	}

	/**
	 * The display follows the interface preferences.
	 */
	public GamePreferences getDisplaySettings() {
		return preferences;
	}

	public DialogMonitor getDialogMonitor() {
		return dialogMonitor;
	}

	public void setDialogMonitor(DialogMonitor dialogMonitor) {
		this.dialogMonitor = dialogMonitor;
	}

	public MoveActuator getActuator() {
		return actuator;
	}

	public void setActuator(MoveActuator actuator) {
		this.actuator = actuator;
	}

	/**
	 * Euchre has no dialog of its own at start; the tip or help is shown instead.
	 */
	public Dialog showStartupDialog(GamePlayActivity activity) {
		return null;
	}

	/**
	 * Dialogs use the platform's font.
	 */
	public Typeface getTypeface() {
		return null;
	}

	public Logger getLogger() {
		return logger;
	}

	public void setPlayActivity(GamePlayActivity playActivity) {
		this.playActivity = playActivity;
	}

	public GamePlayActivity getPlayActivity() {
		return playActivity;
	}

	public Configuration getConfiguration() {
		return new Configuration();
	}

	public GameMatch getMatch() {
		// Null while no play screen is registered, and getModel passes that null on.
		return playActivity == null ? null : playActivity.getGameMatch();
	}

	public GameModel<?, ?, ?> getModel() {
		GameMatch match = getMatch();
		return match == null ? null : match.getModel();
	}

	public List<List<PlayerMove>> getMoveHistory() {
		// Unlike getMatch, this needs a play screen with a match, because getMatch's null is not
		// checked here.
		return getMatch().getHistory();
	}

	private PackageInfo getPackageInfo() {
		try {
			// The checked NameNotFoundException is rewrapped as unchecked, so callers need no
			// handler.
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public SoftwareVersion getVersion() {
		String name = getPackageInfo().versionName;
		try {
			// A missing version name becomes 0.0.0. A name that does not parse ends in a
			// RuntimeException, which in onCreate stops the app from starting.
			return name == null ? new SoftwareVersion(0, 0, 0, null) : new SoftwareVersion(name);
		} catch (java.text.ParseException e) {
			throw new RuntimeException(e);
		}
	}

	public int getVersionNumber() {
		// versionCode is the integer build number, unlike the dotted name read by getVersion.
		return getPackageInfo().versionCode;
	}
}
