// Stand-in for the list of media periods media3's analytics reads: a read-only copy, first entry
// the playing period.
package app.lists;

import app.loader.PeriodId;

import java.util.AbstractList;
import java.util.List;

public final class ItemList extends AbstractList<PeriodId> {
    private final PeriodId[] periods;

    public ItemList(List<PeriodId> periods) {
        this.periods = periods.toArray(new PeriodId[0]);
    }

    @Override
    public PeriodId get(int index) {
        return this.periods[index];
    }

    @Override
    public int size() {
        return this.periods.length;
    }
}
