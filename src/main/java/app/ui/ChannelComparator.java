/*
 * Wraps a ChannelSorter and breaks its ties by mode: mode 0 compares JSON channel objects by
 * whether their icon is an http url, and any other mode compares Pairs by their first value in
 * descending order. The wrapped comparator must be a ChannelSorter, since every branch casts to
 * it.
 */
package app.ui;

import java.util.Comparator;

import app.sort.ChannelSorter;

import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class ChannelComparator implements Comparator {

    public final int mode;

    public final Comparator comparator;

    public ChannelComparator(Comparator comparator, int mode) {
        this.mode = mode;
        this.comparator = comparator;
    }

    @Override
    public int compare(Object value0, Object value1) {
        switch (mode) {
            case 0: {
                // Each branch returns the sorter's result unless it is 0.
                int i = ((ChannelSorter) comparator).compare(value0, value1);
                if (i == 0) {
                    // on ties, channels whose icon is an http url come first
                    String icon1 = ((JSONObject) value1).optString("stream_icon");
                    Intrinsics.checkNotNullExpressionValue(icon1, "optString(...)");
                    Integer isHttp1 = StringsKt.startsWith(icon1, "http", false) ? Integer.valueOf(1) : Integer.valueOf(0);
                    String icon0 = ((JSONObject) value0).optString("stream_icon");
                    Intrinsics.checkNotNullExpressionValue(icon0, "optString(...)");
                    // Traced: if value0's icon starts with http and value1's does not,
                    // compareValues(0, 1) is negative, so value0 sorts first. The prefix check is
                    // case-sensitive.
                    i = ComparisonsKt.compareValues(isHttp1, StringsKt.startsWith(icon0, "http", false) ? Integer.valueOf(1) : Integer.valueOf(0));
                }
                return i;
            }
            case 1: {
                int i = ((ChannelSorter) comparator).compare(value0, value1);
                // on ties, descending by the pair's first value
                return i == 0 ? ComparisonsKt.compareValues((Comparable) ((Pair) value1).getFirst(), (Comparable) ((Pair) value0).getFirst()) : i;
            }
            default: {
                int i = ((ChannelSorter) comparator).compare(value0, value1);
                return i == 0 ? ComparisonsKt.compareValues((Comparable) ((Pair) value1).getFirst(), (Comparable) ((Pair) value0).getFirst()) : i;
            }
        }
    }
}
