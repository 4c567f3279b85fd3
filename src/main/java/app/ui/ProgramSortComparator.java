/*
 * Compares JSON items in one of several orders chosen by mode. Mode 0 sorts ascending by programme
 * start time. Mode 2 sorts descending by MainActivity.getItemTimestamp. Mode 1 and every other
 * value sort descending by start time.
 */
package app.ui;

import com.vtechhub.ott.MainActivity;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

import org.json.JSONObject;

public final class ProgramSortComparator implements Comparator {
    public final int mode;
    public final MainActivity activity;

    public ProgramSortComparator(int mode, MainActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    public final int compare(Object obj1, Object obj2) {
        switch (mode) {
            case 0: {
                // Ascending by start time, programmes without a time last
                JSONObject p1 = (JSONObject) obj1;
                activity.getClass();
                long ts1 = MainActivity.parseProgrammeTime(p1, true);
                // A start of 0 or less counts as Long.MAX_VALUE. For example, starts 0 and 1700
                // put the item with 1700 first.
                Long v1 = ts1 <= 0 ? Long.MAX_VALUE : ts1;

                long ts2 = MainActivity.parseProgrammeTime((JSONObject) obj2, true);
                Long v2 = ts2 <= 0 ? Long.MAX_VALUE : ts2;

                return ComparisonsKt.compareValues(v1, v2);
            }
            case 1: {
                // Descending by start time
                JSONObject p2 = (JSONObject) obj2;
                activity.getClass();
                // Descending order comes from passing the arguments in swapped order.
                return ComparisonsKt.compareValues(MainActivity.parseProgrammeTime(p2, true), MainActivity.parseProgrammeTime((JSONObject) obj1, true));
            }
            case 2:
                // Also descending, because the arguments are swapped.
                return ComparisonsKt.compareValues(MainActivity.getItemTimestamp(activity, (JSONObject) obj2), MainActivity.getItemTimestamp(activity, (JSONObject) obj1));
            // Any mode other than 0, 1 and 2 behaves the same as mode 1.
            default: {
                JSONObject p2 = (JSONObject) obj2;
                activity.getClass();
                return ComparisonsKt.compareValues(MainActivity.parseProgrammeTime(p2, true), MainActivity.parseProgrammeTime((JSONObject) obj1, true));
            }
        }
    }
}
