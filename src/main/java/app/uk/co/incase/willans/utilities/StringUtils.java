/*
 * Builds initials by taking the upper-cased first character of each whitespace-separated word, so
 * "  big  red dog " gives "BRD"; null or blank input gives an empty string.
 */
package app.uk.co.incase.willans.utilities;

public class StringUtils {

    public static String getStringFirstLetters(String fullString) {

        StringBuilder firstLetters = new StringBuilder();

        if (fullString == null || fullString.trim().equals("")) {
            return "";
        }

        String[] split = fullString.trim().split("\\s+");
        for (String s : split) {
            firstLetters.append(s.substring(0, 1).toUpperCase());
        }
        return firstLetters.toString();
    }
}
