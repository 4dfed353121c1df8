package dev.util;

/**
 * <p>
 * StringUtils - string helpers
 * </p>
 */
public class StringUtils {

    /**
     * @return true when the string is null or holds only white space
     */
    public static boolean noValue(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * @return true when both strings are null or equal
     */
    public static boolean equals(String str1, String str2) {
        return (str1 == null) ? str2 == null : str1.equals(str2);
    }
}
