/*
 * Runnable that does one of two jobs, chosen by kind. Kind 0 rebuilds the programme guide cards
 * for the previewed channel inside a LinearLayout. Kind 1 restarts a MediaPlayer and can seek back
 * to a saved position. The two constructors store different types in the same fields, so each
 * branch of run casts payload, container, epgJson and channelJson to match the constructor that
 * built the task. Both branches first check a serial against a counter held elsewhere, and return
 * early if it no longer matches.
 */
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

public final class EpgRefreshTask implements Runnable {
    /**
     * Set to 1 by the playback constructor and to 0 by the guide constructor; run uses it to pick
     * its branch.
     */
    public final int kind;
    public final Serializable payload;
    public final MainActivity activity;
    public final int serial;
    public final Object container;
    public final Object epgJson;
    public final boolean isArchive;
    public final Object channelJson;

    /**
     * Playback restart task. The reconnect flag is stored in isArchive, and when it is true the
     * seek to resumeTime is skipped.
     */
    public EpgRefreshTask(int serial, Ref.IntRef replayCounter, MediaPlayer player, boolean reconnect, Ref.LongRef resumeTime, TextView statusView, MainActivity activity) {
        this.kind = 1;
        this.serial = serial;
        this.payload = replayCounter;
        this.container = player;
        this.isArchive = reconnect;
        this.epgJson = resumeTime;
        this.channelJson = statusView;
        this.activity = activity;
    }

    /**
     * Guide rendering task for one channel, tagged with requestId so that a later preview request
     * makes it a no-op.
     */
    public EpgRefreshTask(int requestId, MainActivity activity, String streamId, LinearLayout container, JSONObject epgJson, boolean isArchiveMode, JSONObject channelJson) {
        this.kind = 0;
        this.serial = requestId;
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
                // A task whose id no longer equals activity.previewRequest, or that runs after the
                // screen has left "home", draws nothing.
                if (this.serial != activity.previewRequest || !Intrinsics.areEqual(activity.screen, "home")) {
                    return;
                }
                JSONObject selected = activity.selectedChannel;
                String selectedId = selected != null ? selected.optString("stream_id") : null;
                // The channel selected now must still have this task's stream id, otherwise the
                // guide would show under the wrong channel.
                if (!Intrinsics.areEqual(selectedId, (String) this.payload)) {
                    return;
                }
                LinearLayout box = (LinearLayout) this.container;
                // Cleared first so that rows from an earlier render are not kept alongside the new
                // ones.
                box.removeAllViews();
                JSONArray programmes = ((JSONObject) this.epgJson).optJSONArray("epg_listings");
                // Missing listings are treated as an empty list, which leads to the "no data"
                // message below.
                if (programmes == null) {
                    programmes = new JSONArray();
                }
                ArrayList programmeList = new ArrayList();
                int count = programmes.length();
                for (int index = 0; index < count; index++) {
                    JSONObject entry = programmes.optJSONObject(index);
                    // Entries that are not JSON objects are skipped.
                    if (entry != null) {
                        programmeList.add(entry);
                    }
                }
                if (programmeList.size() > 1) {
                    // Mode 0 gives ascending start time, with untimed programmes last; the live
                    // fallback below relies on this order.
                    CollectionsKt.sortWith(programmeList, new ProgramSortComparator(0, activity));
                }
                // Epoch seconds, the unit every programme time is compared against below.
                long nowSeconds = System.currentTimeMillis() / 1000L;
                boolean archive = this.isArchive;

                List shown;
                if (archive) {
                    // Archive: programmes of the chosen day that have already started
                    Calendar cal = Calendar.getInstance();
                    // This gives local midnight lastIndex days back.
                    cal.add(Calendar.DAY_OF_YEAR, -activity.lastIndex);
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    // Local midnight of the chosen day. With lastIndex 0 this is midnight today,
                    // and dayEnd becomes midnight tomorrow.
                    long dayStart = (cal.getTimeInMillis() / 1000L);
                    cal.add(Calendar.DAY_OF_YEAR, 1);
                    long dayEnd = (cal.getTimeInMillis() / 1000L);
                    ArrayList archived = new ArrayList();
                    for (Object element : programmeList) {
                        long startTime = MainActivity.parseProgrammeTime((JSONObject) element, true);
                        // Half-open window [dayStart, dayEnd), limited to programmes that have
                        // already started, so on today's date future programmes are left out.
                        if (startTime >= dayStart && startTime < dayEnd && startTime < nowSeconds) {
                            archived.add(element);
                        }
                    }
                    // Newest first (mode 1), capped at 200 rows.
                    shown = CollectionsKt.take(CollectionsKt.sortedWith(archived, new ProgramSortComparator(1, activity)), 200);
                } else {
                    // Live: drop programmes that have already ended
                    ArrayList remaining = new ArrayList();
                    for (Object element : programmeList) {
                        JSONObject item = (JSONObject) element;
                        long end = MainActivity.parseProgrammeTime(item, false);
                        long start = MainActivity.parseProgrammeTime(item, true);
                        // A programme is dropped when it ended before now, except when its end is
                        // 0 and its start is not yet past. For example, end 0 with start at now+60
                        // is kept, while end 0 with start at now-60 is dropped.
                        if (end < nowSeconds && (end != 0L || start < nowSeconds)) {
                            continue;
                        }
                        remaining.add(element);
                    }
                    // If every programme was dropped, the full sorted list is used instead; either
                    // way at most 8 are shown.
                    shown = CollectionsKt.take(!remaining.isEmpty() ? remaining : programmeList, 8);
                }

                Iterator iterator = shown.iterator();
                int mutedColor = activity.mutedTextColor;
                while (iterator.hasNext()) {
                    JSONObject programme = (JSONObject) iterator.next();
                    long start = MainActivity.parseProgrammeTime(programme, true);
                    long end = MainActivity.parseProgrammeTime(programme, false);
                    String title = MainActivity.decodeBase64Text(programme.optString("title"));
                    if (StringsKt.isBlank(title)) {
                        title = "Programme";
                    }

                    // Needs a valid interval (start > 0 and end > start), which also keeps the
                    // percentage division below from dividing by zero.
                    boolean airing = start > 0 && end > start && start <= nowSeconds && nowSeconds < end;

                    boolean soon = start > nowSeconds;
                    // Archive rows show "REPLAY" and the date. Live rows show "ON NOW" with times
                    // only, "NEXT" with the date for future programmes, or a plain range for past
                    // ones.
                    String timeLabel = archive
                            ? "REPLAY  •  " + MainActivity.formatDateTime(start)
                            : (airing
                               ? "● ON NOW    " + MainActivity.formatTime(start) + " – " + MainActivity.formatTime(end)
                               : (soon ? "NEXT    " + MainActivity.formatDateTime(start) + " – " + MainActivity.formatTime(end)
                                       : MainActivity.formatDateTime(start) + " – " + MainActivity.formatTime(end)));
                    LinearLayout row = LayoutFactory.createLayout(activity, LinearLayout.VERTICAL, 0);
                    row.setPadding(activity.dp(11), activity.dp(8), activity.dp(11), activity.dp(8));
                    TextView label = activity.createLabel(timeLabel, 11f, true);
                    // Only the airing programme gets the accent colour; all other rows use the
                    // muted colour.
                    label.setTextColor(airing ? activity.secondaryAccentColor : mutedColor);
                    row.addView(label);
                    label = activity.createLabel(title, 15f, true);
                    label.setMaxLines(2);
                    label.setEllipsize(TextUtils.TruncateAt.END);
                    row.addView(label);

                    if (airing) {
                        // Elapsed share of the programme. For example, start 1000, end 2000 and
                        // now 1250 give 100*250/1000 = 25; the value is clamped to 0..100 below.
                        int percent = (int) (100 * (nowSeconds - start) / (end - start));
                        ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                        bar.setMax(100);
                        bar.setProgress(RangesKt.coerceIn(percent, 0,
                                100));
                        bar.setProgressTintList(ColorStateList.valueOf(activity.secondaryAccentColor));
                        bar.setProgressBackgroundTintList(ColorStateList.valueOf(activity.hintColor));
                        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.dp(4));
                        barParams.topMargin = activity.dp(6);
                        row.addView(bar, barParams);
                    }

                    activity.styleCard(row, activity.buttonWidth);
                    // Each row's listener captures the archive flag, channel and programme at
                    // build time.
                    row.setOnClickListener(new DetailsClickListener(archive, activity, (JSONObject) this.channelJson, programme));
                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    rowParams.bottomMargin = activity.dp(6);
                    box.addView(row, rowParams);
                }
                // Shown only when no rows were added; the wording depends on the archive mode.
                if (shown.isEmpty()) {
                    String message = archive
                            ? "No archived programmes found for this date."
                            : "No programme guide data available.";

                    TextView card = MainActivity.createLabel(activity, message, 13f, 4);
                    card.setTextColor(mutedColor);
                    box.addView(card);
                }
                return;
            }

            default: {
                Ref.IntRef replayCounter = (Ref.IntRef) this.payload;
                MediaPlayer player = (MediaPlayer) this.container;
                Ref.LongRef resumeTime = (Ref.LongRef) this.epgJson;
                TextView statusView = (TextView) this.channelJson;

                // Restart playback, resuming at the saved position unless reconnecting to live
                if (MainActivity.isPlayerActive(activity, player) && this.serial == replayCounter.element) {
                    try {
                        // Stop and then prepare re-open the current media from scratch before
                        // resuming.
                        player.stop();
                        player.prepare();
                        // The saved position is applied only outside live reconnects, and only when
                        // it is positive.
                        if (!this.isArchive) {
                            long resume = resumeTime.element;
                            if (resume > 0) {
                                player.seekTo(resume);
                            }
                        }
                        // Playback starts only after the optional seek, so it resumes at the
                        // restored position.
                        player.setPlayWhenReady(true);
                    } catch (Exception e) {
                        // On failure the RETRY prompt appears only if this player is still active,
                        // and the navigation overlay is hidden.
                        if (MainActivity.isPlayerActive(activity, player)) {
                            statusView.setText("▶ RETRY");
                            activity.showNavOverlay(false);
                        }
                    }
                }
                return;
            }
        }
    }

}
