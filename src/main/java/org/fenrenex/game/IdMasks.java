package org.fenrenex.game;

/**
 * Bit-mask helpers for identifiers.
 */
public class IdMasks {

	/**
	 * Keeps only the high 32 bits, since the shift binds tighter than the mask. For example,
	 * 0x123456789abcdef0 becomes 0x1234567800000000.
	 */
	public static long clearLowInt(long l){
		l = l & 0xffffffffl << 32;
		return l;
	}
	
	public static long addInt(long l, int i){
		// An int shifted by 32 is unchanged, so this adds i itself.
		l += i << 32;
		return l;
	}
	
	/**
	 * Zeroes the low 16 bits; clearLowShort uses the same mask.
	 */
	public static long clearLowWord(long l) {
		l = l & 0xffffffffffff0000l;
		return l;
	}

    public static long clearLowShort(long l) {
        l = l & 0xffffffffffff0000l;
        return l;
    }

}
