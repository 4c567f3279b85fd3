// Stand-in for media3's MediaPeriodId: names one media period by its period uid and the sequence
// number of the window it plays in. Two ids naming the same period are equal.
package app.loader;

import java.util.Objects;

public final class PeriodId {
    public final Object periodUid;
    public final long windowSequenceNumber;

    public PeriodId(Object periodUid, long windowSequenceNumber) {
        this.periodUid = periodUid;
        this.windowSequenceNumber = windowSequenceNumber;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PeriodId
                && Objects.equals(this.periodUid, ((PeriodId) other).periodUid)
                && this.windowSequenceNumber == ((PeriodId) other).windowSequenceNumber;
    }

    @Override
    public int hashCode() {
        return 31 * Objects.hashCode(this.periodUid) + Long.hashCode(this.windowSequenceNumber);
    }
}
