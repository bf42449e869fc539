package club.gardatec.autochat.eliza;

// String helpers for the script parser and the pattern matcher.

public class EString {

    private EString() {
    }

    /**
     * The string without leading and trailing blanks.
     */
    public static String trim(String aStr) {
        return aStr.trim();
    }

    /**
     * Matches the string against a pattern in which '*' stands for any run of characters, also
     * an empty one, the shortest first. Each '*''s text goes into aMatches in order. Every other
     * pattern character must match itself.
     */
    public static boolean match(String aStr, String aPattern, String[] aMatches) {
        return match(aStr, 0, aPattern, 0, aMatches, 0);
    }

    private static boolean match(String aStr, int aStrPos, String aPattern, int aPatternPos, String[] aMatches, int aMatchPos) {
        if (aPatternPos == aPattern.length()) return aStrPos == aStr.length();
        char c = aPattern.charAt(aPatternPos);
        if (c != '*') {
            return aStrPos < aStr.length() && aStr.charAt(aStrPos) == c
                && match(aStr, aStrPos + 1, aPattern, aPatternPos + 1, aMatches, aMatchPos);
        }
        for (int end = aStrPos; end <= aStr.length(); end++) {
            aMatches[aMatchPos] = aStr.substring(aStrPos, end);
            if (match(aStr, end, aPattern, aPatternPos + 1, aMatches, aMatchPos + 1)) return true;
        } // for
        return false;

    } // match

} // EString
