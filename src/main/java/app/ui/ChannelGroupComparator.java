/*
 * Sorts JSON items by a rank looked up in groupOrder under each item's id, which comes from
 * MainActivity.getItemId. An id with no entry gets rank 999, so it lands after ranked items only
 * while the ranks in the map stay below 999.
 */
package app.ui;

import com.vtechhub.ott.MainActivity;

import java.util.Comparator;
import java.util.LinkedHashMap;

import kotlin.comparisons.ComparisonsKt;

import org.json.JSONObject;

public final class ChannelGroupComparator implements Comparator {
    public final LinkedHashMap groupOrder;
    public final MainActivity activity;

    public ChannelGroupComparator(LinkedHashMap groupOrder, MainActivity activity) {
        this.groupOrder = groupOrder;
        this.activity = activity;
    }

    public final int compare(Object obj1, Object obj2) {
        JSONObject channel1 = (JSONObject) obj1;

        int i1;
        int i2;

        activity.getClass();
        String id1 = MainActivity.getItemId(channel1);
        // Items missing from the order map sort last
        Object rank1 = groupOrder.get(id1);
        if (rank1 == null) {
            i1 = 999;
        } else {
            // Map values must be Integer, and any other value type throws ClassCastException here.
            i1 = ((Integer) rank1).intValue();
        }

        String id2 = MainActivity.getItemId((JSONObject) obj2);
        Object rank2 = groupOrder.get(id2);
        if (rank2 == null) {
            i2 = 999;
        } else {
            i2 = ((Integer) rank2).intValue();
        }

        // Ascending by rank, so equal ranks, including two unranked items, compare as 0.
        return ComparisonsKt.compareValues(i1, i2);
    }
}
