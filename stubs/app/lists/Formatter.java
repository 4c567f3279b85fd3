// Stand-in for the immutable copy of the media-period queue media3's analytics keeps.
package app.lists;

import app.loader.PeriodId;

import com.google.common.collect.ImmutableList;

public final class Formatter {
    public final ImmutableList<PeriodId> periods;

    private Formatter(ImmutableList<PeriodId> periods) {
        this.periods = periods;
    }

    public static Formatter of(ItemList items) {
        return new Formatter(ImmutableList.copyOf(items));
    }
}
