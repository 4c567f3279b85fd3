/*
 * Refreshes the time label and progress bar for the live programme on the player screen. It first
 * checks that the player is still showing Live TV for the same stream id it was built for, so a
 * run left over from another channel does nothing. With a current programme it shows the times,
 * decoded title and aired percentage. Without one it shows the next programme from nextRef, or a
 * note that the guide is unavailable.
 */
package app.ui;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.vtechhub.ott.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class LiveProgressUpdater implements Runnable {

	// region fields
	public final TextView timeLabel;
	public final MainActivity activity;
	public final String streamId;
	public final Ref.LongRef nextStart;
	public final Ref.ObjectRef programmeRef;
	public final ProgressBar progressBar;
	public final Ref.ObjectRef nextRef;
	/**
	 * Fixed at construction, so progress is measured against this moment and not the time the run
	 * happens.
	 */
	public final long now;
	// endregion

	// CTOR
	public LiveProgressUpdater(MainActivity activity, String streamId, Ref.ObjectRef programmeRef, TextView timeLabel, ProgressBar progressBar, long now, Ref.ObjectRef nextRef, Ref.LongRef nextStart) {
		this.activity = activity;
		this.streamId = streamId;
		this.programmeRef = programmeRef;
		this.timeLabel = timeLabel;
		this.progressBar = progressBar;
		this.now = now;
		this.nextRef = nextRef;
		this.nextStart = nextStart;
	}

	@Override public void run() {

		if (!Intrinsics.areEqual(activity.screen, "player")) {
			return;
		}
		if (!Intrinsics.areEqual(activity.playerSection, "Live TV")) {
			return;
		}
		JSONObject channel = activity.playingItem;
		// A missing playing item gives null, which never equals the stream id, so nothing is
		// updated.
		if (Intrinsics.areEqual(channel != null ? channel.optString("stream_id") : null, streamId)) {

			Object programme = programmeRef.element;
			if (programme != null) {
				long start = MainActivity.parseProgrammeTime((JSONObject) programme, true);
				long end = MainActivity.parseProgrammeTime((JSONObject) programme, false);
				String title = ((JSONObject) programme).optString("title");
				Intrinsics.checkNotNullExpressionValue(title, "optString(...)");
				String displayTitle = MainActivity.decodeBase64Text(title);
				if (StringsKt.isBlank(displayTitle)) {
					// A title that decodes to blank is shown as "On air".
					displayTitle = "On air";
				}
				timeLabel.setText(MainActivity.formatTime(start) + " – " + MainActivity.formatTime(end) + "   •   " + displayTitle);

				// Skipped when the end is not after the start, which also avoids dividing by zero.
				// For example, start 0, end 3,600,000 s and now 900,000 s give 100 * 900,000 /
				// 3,600,000 = 25. Multiplying before dividing keeps the whole percent from
				// truncating to 0.
				if (end > start) {
					// percentage of the programme already aired, kept within 0..100
					int progress = RangesKt.coerceIn((int) ((100L * (now - start)) / (end - start)), 0, 100);
					progressBar.setProgress(progress);
				}
			} else {
				// Without a current programme, the label shows the next one, using nextStart as
				// its time.
				if (nextRef.element != null) {
					String time = MainActivity.formatTime(nextStart.element);
					Object next = nextRef.element;
					Intrinsics.checkNotNull(next);
					String title = ((JSONObject) next).optString("title");
					Intrinsics.checkNotNullExpressionValue(title, "optString(...)");
					timeLabel.setText("NEXT • " + time + " " + MainActivity.decodeBase64Text(title));
				} else {
					timeLabel.setText("LIVE  •  Programme guide unavailable");
				}
			}
		}
	}
}
