// Stand-in for kotlin.ranges.IntRange as the string-split mapping gets it: the start and the
// inclusive end index of one piece of a string.
package app.text;

public final class Token {
    public final int start;
    public final int endInclusive;

    public Token(int start, int endInclusive) {
        this.start = start;
        this.endInclusive = endInclusive;
    }
}
