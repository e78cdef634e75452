/*
 * Cleans phone and name text. digitsOnly keeps digits, and lettersOnly keeps ASCII letters and
 * spaces. Both then trim leading and trailing spaces through trimLeading and trimTrailing, which
 * return null when only the trimmed character is left.
 */
package com.taltato.tools.mobilenumberlocator.colorpicker;

public final class PhoneTextUtils {
    public static String digitsOnly(String value) {
        // Example: "+1 (555) 01" gives "155501". Input with no digits gives "", which the trims
        // return unchanged because they skip empty strings.
        return PhoneTextUtils.trimTrailing(PhoneTextUtils.trimLeading(value != null ? value.replaceAll("[\\D]", "") : null, ' '), ' ');
    }

    /**
     * Removes leading occurrences of the given character; returns null if nothing is left.
     */
    public static String trimLeading(String value, Character character2Trim) {
        if (value != null && !value.isEmpty() && character2Trim != null) {
            int index = 0;
            int length = value.length();
            // Example: "  ab" with ' ' stops at index 2 and yields "ab"; "   " runs to the length
            // and yields null.
            while (index < length && value.charAt(index) == character2Trim) {
                index++;
            }
            if (index == 0) {
                // no leading
            } else if (index == length) {
                value = null;
            } else {
                value = value.substring(index);
            }
        }
        return value;
    }

    public static String lettersOnly(String value) {
        // Example: " Jo-e 2 " becomes " Joe  " after filtering and "Joe" after both trims.
        return PhoneTextUtils.trimTrailing(PhoneTextUtils.trimLeading(value != null ? value.replaceAll("[^A-Za-z ]", "") : null, ' '), ' ');
    }

    /**
     * Removes trailing occurrences of the given character; returns null if nothing is left.
     */
    public static String trimTrailing(String value, Character character2Trim) {
        if (value != null && !value.isEmpty() && character2Trim != null) {
            int index;
            int length = value.length();
            // Example: "ab  " stops at index 1 and keeps substring(0, 2), which is "ab"; a string
            // of only spaces ends at -1 and yields null.
            for (index = length - 1; index >= 0; index--) {
                if (value.charAt(index) != character2Trim) {
                    break;
                }
            }
            if (index == length - 1) {
                // no trailing
            } else if (index < 0) {
                value = null;
            } else {
                value = value.substring(0, index + 1);
            }
        }
        return value;
    }
}
