/*
 * Immutable value describing one period: its id, its start, requested, end and duration positions
 * in microseconds, and four flags. The constructor rejects invalid flag combinations. Both
 * with-methods return the same instance when the value is unchanged, and otherwise build a new one
 * through the constructor, which checks the flags again. equals compares all nine fields, and
 * hashCode combines the same fields, so equal instances hash alike.
 */
package app.playback;

import app.loader.PeriodId;
import java.util.Objects;
import com.google.common.base.Preconditions;

public final class MediaPeriodInfo {

  public final PeriodId periodId;
  public final long startPositionUs;
  public final long requestedPositionUs;
  public final long endPositionUs;
  public final long durationUs;
  public final boolean isLastInTimeline;
  public final boolean isFinal;
  public final boolean hasPreviousAd;
  public final boolean hasNextAd;

  public MediaPeriodInfo(
      PeriodId periodId,
      long startPositionUs,
      long requestedPositionUs,
      long endPositionUs,
      long durationUs,
      boolean isLastInTimeline,
      boolean isFinal,
      boolean hasPreviousAd,
      boolean hasNextAd) {
    // Both ad flags require isFinal; isLastInTimeline excludes the other three flags.
    Preconditions.checkArgument(!hasNextAd || isFinal);
    Preconditions.checkArgument(!hasPreviousAd || isFinal);
    // For example, isLastInTimeline true with isFinal true fails here with
    // IllegalArgumentException, as does hasNextAd true with isFinal false at the first check.
    Preconditions.checkArgument(!isLastInTimeline || (!isFinal && !hasPreviousAd && !hasNextAd));

    this.periodId = periodId;
    this.startPositionUs = startPositionUs;
    this.requestedPositionUs = requestedPositionUs;
    this.endPositionUs = endPositionUs;
    this.durationUs = durationUs;
    this.isLastInTimeline = isLastInTimeline;
    this.isFinal = isFinal;
    this.hasPreviousAd = hasPreviousAd;
    this.hasNextAd = hasNextAd;
  }

  /** Returns a copy with the requested start position set to the given value. */
  public MediaPeriodInfo withRequestedPositionUs(long requestedPositionUs) {
    // When the value matches, no object is allocated, so callers can compare by reference to see
    // whether anything changed. The copy keeps every other field, so it passes the constructor's
    // flag checks exactly as the original did.
    return requestedPositionUs == this.requestedPositionUs
        ? this
        : new MediaPeriodInfo(
            periodId,
            startPositionUs,
            requestedPositionUs,
            endPositionUs,
            durationUs,
            isLastInTimeline,
            isFinal,
            hasPreviousAd,
            hasNextAd);
  }

  /** Returns a copy with the start position set to the given value. */
  public MediaPeriodInfo withStartPositionUs(long startPositionUs) {
    return startPositionUs == this.startPositionUs
        ? this
        : new MediaPeriodInfo(
            periodId,
            startPositionUs,
            requestedPositionUs,
            endPositionUs,
            durationUs,
            isLastInTimeline,
            isFinal,
            hasPreviousAd,
            hasNextAd);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null || getClass() != other.getClass()) {
      return false;
    }

    MediaPeriodInfo that = (MediaPeriodInfo) other;
    // The primitive fields are compared first, and periodId is compared last through
    // Objects.equals, which treats two null ids as equal.
    return startPositionUs == that.startPositionUs
        && requestedPositionUs == that.requestedPositionUs
        && endPositionUs == that.endPositionUs
        && durationUs == that.durationUs
        && isLastInTimeline == that.isLastInTimeline
        && isFinal == that.isFinal
        && hasPreviousAd == that.hasPreviousAd
        && hasNextAd == that.hasNextAd
        && Objects.equals(periodId, that.periodId);
  }

  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + periodId.hashCode();
    // The cast keeps only the low 32 bits of each long. For example, 0x100000005 and 5 contribute
    // the same value, which can cause collisions but never breaks equal-means-same-hash.
    result = 31 * result + (int) startPositionUs;
    result = 31 * result + (int) requestedPositionUs;
    result = 31 * result + (int) endPositionUs;
    result = 31 * result + (int) durationUs;
    result = 31 * result + (isLastInTimeline ? 1 : 0);
    result = 31 * result + (isFinal ? 1 : 0);
    result = 31 * result + (hasPreviousAd ? 1 : 0);
    result = 31 * result + (hasNextAd ? 1 : 0);
    return result;
  }
}
