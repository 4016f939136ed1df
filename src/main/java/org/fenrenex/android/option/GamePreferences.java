/*
 * Holds the player's interface settings in memory, loads them from and writes them to the private
 * SharedPreferences file "preferences", and turns 0–9 slider levels into timings. load must run
 * before the getters mean anything. Changing animation speed, round delay or game delay notifies
 * the ChangeListeners registered through addListener, while the other setters only store the
 * value. Flags are kept only in memory and are not part of load or save.
 */
package org.fenrenex.android.option;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import observers.Cancelable;
import observers.ObserverList;

public class GamePreferences {

	public interface ChangeListener {
		public void onChanged();
	}

	/**
	 * Maps a 0–9 speed level linearly from slow (level 0) to fast (level 9) using integer
	 * arithmetic. For example, speed 5 with fast 100 and slow 1000 gives 100 + 900 * 4 / 9 = 500.
	 */
	public static int interpolate(int speed, int fast, int slow) {
		return fast + (slow - fast) * (9 - speed) / 9; 
	}

	private int animationSpeed;

	private int roundDelay;

	private int gameDelay;

	private boolean smallCards;

	private boolean fullScreen;

	private boolean reportingEnabled;

	private String robotName;

	private int soundVolume;

	private int musicVolume;

	private final ObserverList<ChangeListener> listeners = new ObserverList<ChangeListener>(ChangeListener.class);

	/**
	 * Names of optional settings enabled at run time; InterfaceSettingsDialog hides any control
	 * whose flag is absent.
	 */
	private final Set<String> flags = new HashSet<String>();

	/**
	 * Fallbacks used by load when a key has never been stored.
	 */
	private int defaultAnimationSpeed = 5;

	private int defaultRoundDelay = 4;

	private int defaultGameDelay = 0;

	private int defaultCardSize = 1;

	public int interpolateSpeed(int fast, int slow) {
		return interpolate(animationSpeed, fast, slow);
	}

	public int getAnimationSpeed() {
		return animationSpeed;
	}

	public int getGameDelay() {
		return gameDelay;
	}

	/**
	 * Level 9 means wait indefinitely and yields Integer.MAX_VALUE; other levels are half-second
	 * steps, so level 4 gives 2000 ms.
	 */
	public int getGameDelayMillis() {
		return (gameDelay == 9) ? Integer.MAX_VALUE : gameDelay * 500;
	}

	public int getMusicVolume() {
		return musicVolume;
	}

	public int getRoundDelay() {
		return roundDelay;
	}

	/**
	 * Uses the same scale as getGameDelayMillis: 9 maps to Integer.MAX_VALUE, otherwise 500 ms per
	 * level.
	 */
	public int getRoundDelayMillis() {
		return (roundDelay == 9) ? Integer.MAX_VALUE : roundDelay * 500;
	}

	public int getSoundVolume() {
		return soundVolume;
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	/**
	 * A robot name to seat instead of the game's default robot; null if none is stored.
	 */
	public String getRobotName() {
		return robotName;
	}

	public boolean hasFlag(String name) {
		return flags.contains(name);
	}

	public boolean isPremium() {
		return false;
	}

	public boolean isReportingEnabled() {
		return reportingEnabled;
	}

	public boolean isSmallCards() {
		return smallCards;
	}

	public void load(Context context) {
		SharedPreferences sp = context.getSharedPreferences("preferences",
				Context.MODE_PRIVATE);
		animationSpeed = sp.getInt("animationSpeed", defaultAnimationSpeed);
		roundDelay = sp.getInt("roundDelay", defaultRoundDelay);
		gameDelay = sp.getInt("gameDelay", defaultGameDelay);
		// Card size is stored as an int where 0 means small cards. Its fallback is
		// defaultCardSize, so setDefaultCardSize only has an effect if called before load.
		smallCards = (sp.getInt("cardSize", defaultCardSize) == 0);
		
		fullScreen = sp.getBoolean("fullScreen", false);
		reportingEnabled = sp.getBoolean("reportingEnabled", false);
		soundVolume = sp.getInt("soundVolume", 5);
		musicVolume = sp.getInt("musicVolume", 5);
		// robotName is read here, but save writes no robotName key, so a stored name is left as it
		// was by saves.
		robotName = sp.getString("robotName", null);
	}

	public void save(Context context) {
		SharedPreferences sp = context.getSharedPreferences("preferences",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("animationSpeed", animationSpeed);
		editor.putInt("roundDelay", roundDelay);
		editor.putInt("gameDelay", gameDelay);
		editor.putInt("cardSize", smallCards ? 0 : 1);
		editor.putBoolean("fullScreen", fullScreen);
		editor.putInt("soundVolume", soundVolume);
		editor.putBoolean("reportingEnabled", reportingEnabled);
		editor.putInt("musicVolume", musicVolume);
		// commit writes all the edits above synchronously before returning.
		editor.commit();
	}

	public void setAnimationSpeed(int animationSpeed) {
		this.animationSpeed = animationSpeed;
		// Notifies registered ChangeListeners through the observer list's proxy.
		listeners.getProxy().onChanged();
	}

	public void setDefaultCardSize(int defaultCardSize) {
		this.defaultCardSize = defaultCardSize;
	}

	public void setFlag(String name, boolean enabled) {
		if (enabled)
			flags.add(name);
		else
			flags.remove(name);
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public void setGameDelay(int gameDelay) {
		this.gameDelay = gameDelay;
		listeners.getProxy().onChanged();
	}

	public void setMusicVolume(int musicVolume) {
		this.musicVolume = musicVolume;
	}

	public void setReportingEnabled(boolean reportingEnabled) {
		this.reportingEnabled = reportingEnabled;
	}

	public void setRoundDelay(int roundDelay) {
		this.roundDelay = roundDelay;
		listeners.getProxy().onChanged();
	}

	public void setSmallCards(boolean smallCards) {
		this.smallCards = smallCards;
	}

	public void setSoundVolume(int soundVolume) {
		this.soundVolume = soundVolume;
	}

	public Cancelable addListener(ChangeListener listener) {
		return listeners.register(listener);
	}
}
