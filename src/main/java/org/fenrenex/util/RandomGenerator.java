/*
 * A serializable linear congruential generator whose state can be reset to derived values:
 * syncMajor and syncMinor move the seed deterministically, so two instances with the same initial
 * seed and the same sequence of calls produce the same numbers.
 */
package org.fenrenex.util;

import java.io.Serializable;

public class RandomGenerator implements Serializable {
	
	private static final long serialVersionUID = 602900105030457338L;

	private long lastMinorSync;

	private long lastMajorSync;

	private long seed;

	private long initialSeed;

	public long getInitialSeed() {
		return initialSeed;
	}

	public long getSeed() {
		return seed;
	}

	public RandomGenerator() {
		this(System.currentTimeMillis());
	}

	public RandomGenerator(long initialSeed) {
		setInitialSeed(initialSeed);
	}

	/**
	 * Mark main branch of computation.
	 */
	public synchronized void syncMajor() {
		// From initial seed 1, syncMajor gives 17, syncMinor then gives 221 and 2873, and the next
		// syncMajor gives 289, dropping the minor chain.
		lastMinorSync = lastMajorSync = lastMajorSync * 17;
		seed = lastMinorSync;
	}

	/**
	 * Mark minor branch of computation.
	 */
	public synchronized void syncMinor() {
		lastMinorSync = lastMinorSync * 13;
		seed = lastMinorSync;
	}

	/**
	 * Get next pseudo random int and alter internal state.
	 */
	protected synchronized int next(int bits) {
		// Keeps 48 bits of state and returns the requested number of top bits.
		seed = (seed * 0x5DEECE66DL + 0xBL) & ((1L << 48) - 1);
		return (int) (seed >>> (48 - bits));
	}

	/**
	 * Get next pseudo random int.
	 */
	public int nextInt(int n) {
		if (n <= 0)
			throw new IllegalArgumentException("n must be positive");

		if ((n & -n) == n)
			// i.e., n is a power of 2
			return (int) ((n * (long) next(31)) >> 31);

		int bits, val;
		do {
			bits = next(31);
			val = bits % n;
		} while (bits - val + (n - 1) < 0);

		return val;
	}

	public void setInitialSeed(long seed) {
		this.initialSeed = seed;
		lastMinorSync = lastMajorSync = this.seed = seed;
	}

	@Override
	public String toString() {
		return "RandomGenerator[initial=" + Long.toHexString(initialSeed) + ",minor=" + Long.toHexString(lastMinorSync) + ",major="
				+ Long.toHexString(lastMajorSync) + ",seed=" + Long.toHexString(seed) + "]";
	}

}
