package app.sort;

import java.util.Comparator;

import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;
import kotlin.text.StringsKt;

import org.json.JSONObject;

/**
 * Comparator chosen by mode. Mode 0 orders JSONObject channels by name, ignoring case; mode 1
 * orders Pairs by their second value; modes 2 and 7 (the default) order season keys by their
 * number. Elements must match the mode, or the casts throw.
 */
public final class ChannelSorter implements Comparator {
    public final int mode;

    public ChannelSorter(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object value0, Object value1) {
        switch (this.mode) {
            case 0: {
                String name0 = ((JSONObject) value0).optString("name");
                String name1 = ((JSONObject) value1).optString("name");
                return StringsKt.compareTo(name0, name1, true);
            }
            case 1:
                return ComparisonsKt.compareValues((Comparable) ((Pair) value0).getSecond(), (Comparable) ((Pair) value1).getSecond());
            default:
                // Season keys such as "1", "2", "10" sort as numbers, not as text; a key that is
                // not a number sorts after every numbered one.
                return ComparisonsKt.compareValues(seasonNumber((String) value0), seasonNumber((String) value1));
        }
    }

    private static Integer seasonNumber(String key) {
        Integer number = StringsKt.toIntOrNull(StringsKt.trim((CharSequence) key).toString());
        return number != null ? number : Integer.valueOf(Integer.MAX_VALUE);
    }
}
