package dev.lang;

/**
 * <p>
 * BitTools - tests and sets bits of an int.
 * </p>
 */
public final class BitTools {

    private BitTools() {
    }

    /**
     * Returns true if any bit of the mask is set in the value.
     */
    public static boolean checkBit(int value, int mask) {
        return (value & mask) != 0;
    }

    /**
     * Returns the value with the bits of the mask set if flag is true, cleared otherwise.
     */
    public static int toggleBit(int value, int mask, boolean flag) {
        return flag ? (value | mask) : (value & ~mask);
    }
}
