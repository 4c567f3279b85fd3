package app.ui;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vtechhub.ott.MainActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.playback.LayoutFactory;
import app.playback.MediaPlayer;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/**
 * Runnable with two jobs chosen by kind. Kind 0 fills the programme guide list, and kind 1
 * restarts playback. The fields are shared, so each one's type depends on the constructor used,
 * and run casts accordingly.
 */
public final class EpgRefreshTask implements Runnable {
    public final int kind;
    public final Serializable payload;
    public final MainActivity activity;
    public final int serial;
    public final Object container;
    public final Object epgJson;
    public final boolean isArchive;
    public final Object channelJson;

    public EpgRefreshTask(int serial, Ref.IntRef counter, MediaPlayer player, boolean isCatchupMode, Ref.LongRef resumeTime, TextView retryButton, MainActivity activity) {
        this.kind = 1;
        this.serial = serial;
        this.payload = counter;
        this.container = player;
        this.isArchive = isCatchupMode;
        this.epgJson = resumeTime;
        this.channelJson = retryButton;
        this.activity = activity;
    }

    public EpgRefreshTask(int channelIndex, MainActivity activity, String streamId, LinearLayout container, JSONObject epgJson, boolean isArchiveMode, JSONObject channelJson) {
        this.kind = 0;
        this.serial = channelIndex;
        this.activity = activity;
        this.payload = streamId;
        this.container = container;
        this.epgJson = epgJson;
        this.isArchive = isArchiveMode;
        this.channelJson = channelJson;
    }

    public final void run() {
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                // The guide is fetched asynchronously, so results are dropped if the channel,
                // screen or selected stream has changed meanwhile.
                if (this.serial != activity.previewRequest || !Intrinsics.areEqual(activity.screen, "home")) {
                    return;
                }
                JSONObject selected = activity.selectedChannel;
                String str = selected != null ? selected.optString("stream_id") : null;
                if (!Intrinsics.areEqual(str, (String) this.payload)) {
                    return;
                }
                LinearLayout box = (LinearLayout) this.container;
                box.removeAllViews();
                JSONArray programmes = ((JSONObject) this.epgJson).optJSONArray("epg_listings");
                if (programmes == null) {
                    programmes = new JSONArray();
                }
                ArrayList programmeList = new ArrayList();
                int count = programmes.length();
                for (int index = 0; index < count; index++) {
                    JSONObject entry = programmes.optJSONObject(index);
                    if (entry != null) {
                        programmeList.add(entry);
                    }
                }
                if (programmeList.size() > 1) {
                    CollectionsKt.sortWith(programmeList, new ProgramSortComparator(0, activity));
                }
                // Programme times from parseProgrammeTime are compared with this second-based
                // value, so both must be in seconds.
                long nowSeconds = System.currentTimeMillis() / 1000L;
                boolean arc = this.isArchive;

                List head;
                if (arc) {
                    // Archive: programmes of the chosen day that have already started
                    Calendar cal = Calendar.getInstance();
                    // This gives local midnight lastIndex days back.
                    cal.add(Calendar.DAY_OF_YEAR, -activity.lastIndex);
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    long dayStart = (cal.getTimeInMillis() / 1000L);
                    // Adding a day through Calendar rather than 86400 seconds keeps the range
                    // correct across daylight-saving changes.
                    cal.add(Calendar.DAY_OF_YEAR, 1);
                    long dayEnd = (cal.getTimeInMillis() / 1000L);
                    ArrayList archived = new ArrayList();
                    for (Object element : programmeList) {
                        long startTime = MainActivity.parseProgrammeTime((JSONObject) element, true);
                        if (startTime >= dayStart && startTime < dayEnd && startTime < nowSeconds) {
                            archived.add(element);
                        }
                    }
                    head = CollectionsKt.take(CollectionsKt.sortedWith(archived, new ProgramSortComparator(1, activity)), 200);
                } else {
                    // Live: drop programmes that have already ended
                    ArrayList keep = new ArrayList();
                    for (Object element : programmeList) {
                        JSONObject item = (JSONObject) element;
                        long end = MainActivity.parseProgrammeTime(item, false);
                        long start = MainActivity.parseProgrammeTime(item, true);
                        // A missing end time reads as 0, which is always in the past. Such entries
                        // are kept only when their start is not yet past.
                        if (end < nowSeconds && (end != 0L || start < nowSeconds)) {
                            continue;
                        }
                        keep.add(element);
                    }
                    // If every programme has ended, the whole unfiltered list is used, so the
                    // guide isn't left blank.
                    head = CollectionsKt.take(!keep.isEmpty() ? keep : programmeList, 8);
                }

                Iterator iterator = head.iterator();
                int mutedColor = activity.mutedTextColor;
                while (iterator.hasNext()) {
                    JSONObject node = (JSONObject) iterator.next();
                    long start = MainActivity.parseProgrammeTime(node, true);
                    long end = MainActivity.parseProgrammeTime(node, false);
                    String title = MainActivity.decodeBase64Text(node.optString("title"));
                    if (StringsKt.isBlank(title)) {
                        title = "Programme";
                    }

                    // end > start makes the division below nonzero. For example, start 1000, end
                    // 4600 and now 2800 give 100 * 1800 / 3600 = 50%.
                    boolean now = start > 0 && end > start && start <= nowSeconds && nowSeconds < end;

                    boolean soon = start > nowSeconds;
                    String timeLabel = arc
                            ? "REPLAY  •  " + MainActivity.formatDateTime(start)
                            : (now
                               ? "● ON NOW    " + MainActivity.formatTime(start) + " – " + MainActivity.formatTime(end)
                               : (soon ? "NEXT    " + MainActivity.formatDateTime(start) + " – " + MainActivity.formatTime(end)
                                       : MainActivity.formatDateTime(start) + " – " + MainActivity.formatTime(end)));
                    LinearLayout ll = LayoutFactory.createLayout(activity, LinearLayout.VERTICAL, 0);
                    ll.setPadding(activity.dp(11), activity.dp(8), activity.dp(11), activity.dp(8));
                    TextView label = activity.createLabel(timeLabel, 11f, true);
                    label.setTextColor(now ? activity.secondaryAccentColor : mutedColor);
                    ll.addView(label);
                    label = activity.createLabel(title, 15f, true);
                    label.setMaxLines(2);
                    label.setEllipsize(TextUtils.TruncateAt.END);
                    ll.addView(label);

                    if (now) {
                        int byPos = (int)((100) * ((nowSeconds - start)) / (((end - start))));
                        ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                        bar.setMax(100);
                        bar.setProgress(RangesKt.coerceIn(byPos, 0,
                                100));
                        bar.setProgressTintList(ColorStateList.valueOf(activity.secondaryAccentColor));
                        bar.setProgressBackgroundTintList(ColorStateList.valueOf(activity.hintColor));
                        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.dp(4));
                        barParams.topMargin = activity.dp(6);
                        ll.addView(bar, barParams);
                    }

                    activity.styleCard(ll, activity.buttonWidth);
                    // Each row captures its own programme and the archive flag for its click.
                    ll.setOnClickListener(new DetailsClickListener(arc, activity, (JSONObject) this.channelJson, node));
                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    rowParams.bottomMargin = activity.dp(6);
                    box.addView(ll, rowParams);
                }
                // Shown only when no rows were added, with wording that depends on archive mode.
                if (head.isEmpty()) {
                    String string = arc
                            ? "No archived programmes found for this date."
                            : "No programme guide data available.";

                    TextView card = MainActivity.createLabel(activity, string, 13f, 4);
                    card.setTextColor(mutedColor);
                    box.addView(card);
                }
                return;
            }

            default: {
                Ref.IntRef counter = (Ref.IntRef) this.payload;
                MediaPlayer player = (MediaPlayer) this.container;
                Ref.LongRef resumeTime = (Ref.LongRef) this.epgJson;
                TextView retryButton = (TextView) this.channelJson;

                // Restart playback, resuming at the saved position unless in archive mode
                if (MainActivity.isPlayerActive(activity, player) && this.serial == counter.element) {
                    try {
                        player.stop();
                        player.prepare();
                        // The saved position is applied only outside archive mode, and only when
                        // it is positive.
                        if (!this.isArchive) {
                            long resume = resumeTime.element;
                            if (resume > 0) {
                                player.seekTo(resume);
                            }
                        }
                        player.setPlayWhenReady(true);
                    } catch (Exception e) {
                        // The error UI is shown only if this player is still the active one.
                        if (MainActivity.isPlayerActive(activity, player)) {
                            retryButton.setText("▶ RETRY");
                            activity.showNavOverlay(false);
                        }
                    }
                }
                return;
            }
        }
    }

}
