// Stand-in for the media-period queue the player hands to its analytics: the periods in play order.
package app.lists;

import app.loader.PeriodId;

import java.util.List;

public final class Source {
    public final List<PeriodId> periods;

    public Source(List<PeriodId> periods) {
        this.periods = periods;
    }

    /** A snapshot of the queue as it is now. */
    public ItemList toList() {
        return new ItemList(this.periods);
    }
}
