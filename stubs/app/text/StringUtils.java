// Stand-in for kotlin.text's substring(CharSequence, IntRange): the piece of a string a token spans.
package app.text;

public final class StringUtils {
    private StringUtils() {
    }

    public static String applyTo(String text, Token token) {
        return text.substring(token.start, token.endInclusive + 1);
    }
}
