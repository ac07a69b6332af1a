/*
 * Compares a region of one character sequence with a region of another, optionally ignoring case,
 * and hands the work to String.regionMatches when both are Strings.
 */
package elberex.whitedaymobile.sdk.apache.codec.binary;

public class CharSequenceUtils {
    static boolean regionMatches(CharSequence cs, boolean ignoreCase, int thisStart, CharSequence substring, int start, int length) {
        if (cs instanceof String && substring instanceof String) {
            return ((String)cs).regionMatches(ignoreCase, thisStart, (String)substring, start, length);
        } else {
            int index1 = thisStart;
            int index2 = start;

            // Runs length times, moving both indices together. A length of zero or less skips the
            // loop and returns true.
            for(int tmpLen = length; tmpLen-- > 0; ++index2) {
                char c1 = cs.charAt(index1++);
                char c2 = substring.charAt(index2);
                if (c1 != c2) {
                    if (!ignoreCase) {
                        return false;
                    }

                    // Both the upper-case and lower-case forms are compared because case mapping
                    // is not symmetric for every character.
                    if (Character.toUpperCase(c1) != Character.toUpperCase(c2) && Character.toLowerCase(c1) != Character.toLowerCase(c2)) {
                        return false;
                    }
                }
            }

            return true;
        }
    }
}
