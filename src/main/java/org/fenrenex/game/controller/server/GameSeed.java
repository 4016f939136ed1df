/*
 * Holds the seeds for a game's random generators. Index 0 seeds the hidden model's root generator
 * and index i+1 seeds seat i's private generator, the layout that
 * BaseServerController.seedRandomness reads and fromModel writes. A seed set can be drawn from a
 * shared static Random, captured from a model, or parsed from comma-separated decimal or
 * 0x-prefixed hex values. toString writes decimals joined by commas, which the string constructor
 * reads back.
 */
package org.fenrenex.game.controller.server;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.HiddenModel;
import org.fenrenex.game.model.PrivateModel;
import org.fenrenex.json.types.LongConverter;

/**
 * A seed for randomness for all players and rules of a game.
 */
public class GameSeed implements Serializable {

    /**
     * Shared by every seed built from a player count; it is created on first use unless setRandom
     * supplied one.
     */
    private static Random random;

    private static final long serialVersionUID = -6514848349463672894L;

    /**
     * Root seed at index 0, followed by one seed per seat.
     */
    private long[] seeds;

    public GameSeed(long[] seeds) {
        // Copies the array so later changes to the caller's array do not reach this seed.
        this.seeds = new long[seeds.length];
        for (int i = 0; i < seeds.length; i++) {
            this.seeds[i] = seeds[i];
        }
    }

    public static final void setRandom(Random rnd) {
        random = rnd;
    }

    private long parseHexSeed(String string) {
        // Padding with zeros lets the last 16 characters split into two 8-digit halves, each
        // within parseLong's range even when the top bit is set. For example, "ff" gives a low
        // half of "000000ff" and a high half of "00000000", which yields 255.
        String appended = "000000000000000" + string;
        int len = appended.length();
        String lowStr = appended.substring(len - 8);
        String highStr = appended.substring(len - 16, len - 8);
        long low = Long.parseLong(lowStr, 16);
        long high = Long.parseLong(highStr, 16);
        // The shift puts the high half in the top 32 bits; the low half is below 2^32, so the
        // addition cannot carry into it.
        return low + (high << 32);
    }

    private long parseSeed(String string) {
        if (string.startsWith("0x")) {
            return parseHexSeed(string.substring(2));
        } else {
            return Long.parseLong(string);
        }
    }
    
    /**
     * Builds a game seed from the initial seeds of the model's random generators.
     * 
     * @return game seed
     * @param model the model to take the random generators from
     */
    public static GameSeed fromModel(GameModel<?, ?, ?> model) {
        HiddenModel hm = model.getHiddenModel();
        int players = model.getPlayerCount();
        long[] initSeeds = new long[players + 1];
        int cnt = 0;
        initSeeds[cnt++] = hm.getRandomGenerator().getInitialSeed();
        for (int i = 0; i < players; i++) {
            PrivateModel pm = model.getPrivateModel(i);
            initSeeds[cnt++] = pm.getRandomGenerator().getInitialSeed();
        }
        return new GameSeed(initSeeds);
    }

    public long getRootSeed() {
        return seeds[0];
    }

    public long getSeed(int seat) {
        // Seat seeds start after the root, so seat 0 reads index 1.
        return seeds[seat + 1];
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        GameSeed other = (GameSeed) obj;
        if (!Arrays.equals(seeds, other.seeds))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Arrays.hashCode(seeds);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        boolean first = true;
        // A seed built with the no-argument constructor has no array and prints as an empty
        // string.
        if (seeds == null) {
            return "";
        }
        for (long l : seeds) {
            if (first) {
                first = false;
            } else {
                s.append(',');
            }
            s.append(l);
        }

        return s.toString();
    }

    public GameSeed(String seeds) {
        String[] stringSeeds = seeds.split(",");
        this.seeds = new long[stringSeeds.length];
        for (int i = 0; i < this.seeds.length; i++) {
            // A 0x-prefixed entry is parsed by LongConverter.parseHexLong; any other entry goes to
            // parseSeed as decimal.
            if (stringSeeds[i].startsWith("0x")) {
                String s = stringSeeds[i].substring(2);
                this.seeds[i] = LongConverter.parseHexLong(s);
            } else {
                this.seeds[i] = parseSeed(stringSeeds[i]);
            }
        }
    }

    public GameSeed(int players) {
        if (random == null) {
            try {
                // Left to seed itself from the system's entropy source.
                random = SecureRandom.getInstance("SHA1PRNG");
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            }
        }
        seeds = new long[players + 1];
        for (int i = 0; i <= players; i++) {
            seeds[i] = random.nextLong();
        }
    }

    public GameSeed() {
    }
}
