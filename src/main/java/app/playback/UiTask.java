/*
 * Single Runnable that performs one of nine deferred actions, selected by kind, and reads target,
 * arg1 and arg2 by casting them to whatever that case expects. Callers must pass objects of those
 * types, or run throws ClassCastException. Kind 0 loads a source into the session's playback state
 * and kind 1 attaches a root surface to a new sync group. Kind 2 scrolls a strip and kind 3
 * delivers or recycles a bitmap. Kind 4 builds the guide screen, while kinds 5 to 8 and the
 * default first recheck MainActivity's screen, section or player and do nothing if these no longer
 * match the posted arguments.
 */
package app.playback;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;
import android.view.AttachedSurfaceControl;
import android.view.SurfaceControl;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vtechhub.ott.MainActivity;

import app.lists.Formatter;
import app.lists.ItemList;
import app.lists.Source;
import app.loader.PeriodId;
import app.media.PlaybackState;
import app.media.RenderCallback;
import app.media.SurfaceHelper;
import app.common.Pair;
import kotlin.jvm.internal.Ref;
import app.surface.ReadyCallback;
import app.surface.SyncGroupFactory;
import app.surface.SyncHolder;
import app.surface.TransactionFactory;
import app.ui.MainActionTask;
import com.google.common.base.Preconditions;
import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/** Runs one of several deferred playback and screen actions, chosen by {@code kind}. */
public final class UiTask implements Runnable {

    /**
     * Kind values 0 to 8 select a case. Any other value reaches the default branch, which casts
     * target to MainActivity.
     */
    public final int kind;
    public final Object target, arg1, arg2;

    public UiTask(Object target, Object arg1, Object arg2, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public void run() {
        switch (kind) {

            // The formatter is stored before state.period is created because create reads
            // state.formatter. The period ids are replaced only when the list has items, so an
            // empty source keeps the previous ids.
            case 0: {
                LoadTask task = ((LoadTask) target);
                ItemList items = ((Source) arg1).toList();
                MediaPlayer player = task.session.target;
                // If the session has no player, this throws NullPointerException before any state
                // is changed.
                Objects.requireNonNull(player);

                PlaybackState state = task.session.state;

                Formatter formatter = Formatter.of(items);
                state.formatter = formatter;

                if (!items.isEmpty()) {
                    state.firstPeriod = items.get(0);
                    // arg2 must be a non-null PeriodId whenever the list is non-empty.
                    state.secondPeriod = Objects.requireNonNull((PeriodId) arg2);
                }

                // The period is created only on the first run. Later runs keep it and only refresh
                // the formatter, the ids and the applied tracks.
                if (state.period == null) {
                    state.period = PlaybackState.create(player, state.formatter, state.firstPeriod, state.policy);
                }
                state.apply(player.getTracks());
                break;
            }

            case 1: {
                SyncHolder holder = ((SyncHolder) target);
                AttachedSurfaceControl rootSurface = ((SurfaceView) arg1).getRootSurfaceControl();
                // Without a root surface control, the task returns before the holder's sync group
                // is replaced and before the callback runs.
                if (rootSurface == null) {
                    return;
                }
                // A fresh group replaces any earlier one in the holder. If add returns false,
                // checkState throws IllegalStateException, and the callback and transaction are
                // then skipped.
                holder.syncGroup = SyncGroupFactory.create();
                boolean added = holder.syncGroup.add(rootSurface, new ReadyCallback());
                Preconditions.checkState(added);
                RenderCallback afterDraw = (RenderCallback) arg2;
                afterDraw.run();

                SurfaceControl.Transaction transaction = TransactionFactory.newTransaction();
                SurfaceHelper.applySync(rootSurface, transaction);
                break;
            }

            case 2: {
                // For example, an element of 2 with a dp(123) result of 300 scrolls to x = 600. A
                // negative element makes the product negative, and it is then clamped to 0.
                int targetX = ((Ref.IntRef) arg1).element * ((MainActivity) arg2).dp(123);
                if (targetX < 0) {
                    targetX = 0;
                }
                ((HorizontalScrollView) target).smoothScrollTo(targetX, 0);
                break;
            }

            // Every path either hands the bitmap to the view or recycles it. A finishing or
            // destroyed activity, or a detached view, gets no image.
            case 3: {
                if (((Activity) target).isFinishing() || ((Activity) target).isDestroyed()) {
                    ((Bitmap) arg2).recycle();
                    return;
                }
                ImageView imageView = ((ImageView) arg1);
                if (imageView.isAttachedToWindow()) {
                    imageView.setImageBitmap((Bitmap) arg2);
                    return;
                } else {
                    ((Bitmap) arg2).recycle();
                    return;
                }
            }

            // Builds the guide screen for channel arg1 from the listing object arg2. It sets
            // screen to "epg" first and replaces the whole content view at the end.
            case 4: {
                ((MainActivity) target).screen = "epg";
                int pad = ((MainActivity) target).dp(22);
                LinearLayout root = LayoutFactory.createLayout(((MainActivity) target), LinearLayout.VERTICAL, 0);
                root.setPadding(pad, pad, pad, pad);
                root.setBackgroundColor(((MainActivity) target).backgroundColor);
                View back = ((MainActivity) target).createButton("\u2190  Back to channels", new MainActionTask(10, ((MainActivity) target)));
                root.addView(back);
                TextView title = ((MainActivity) target).createLabel(((JSONObject) arg1).optString("name", "Channel"), 28.0f, true);
                root.addView(title);
                // A missing or non-array listing is treated as empty, so the no-data message is
                // shown.
                JSONArray epg = ((JSONObject) arg2).optJSONArray("epg_listings");
                if (epg == null) {
                    epg = new JSONArray();
                }
                ScrollView scroller = new ScrollView(((MainActivity) target));
                LinearLayout list = LayoutFactory.createLayout(((MainActivity) target), LinearLayout.VERTICAL, 0);
                for (int i = 0; i < epg.length(); i++) {
                    JSONObject programme = epg.optJSONObject(i);
                    // Null entries are skipped but still count toward epg.length(). An array
                    // holding only nulls therefore shows neither rows nor the no-data message.
                    if (programme != null) {
                        String start = programme.optString("start");
                        String end = programme.optString("end");
                        String programmeTitle = programme.optString("title");
                        try {
                            // Titles are decoded as Base64 into UTF-8 text. If decoding throws,
                            // the raw title is kept unchanged.
                            programmeTitle = new String(Base64.decode(programmeTitle, Base64.DEFAULT), Charsets.UTF_8);
                        } catch (Exception ignored) {
                        }
                        LinearLayout row = LayoutFactory.createLayout(((MainActivity) target), LinearLayout.VERTICAL, 0);
                        row.setPadding(((MainActivity) target).dp(15), ((MainActivity) target).dp(8), ((MainActivity) target).dp(15), ((MainActivity) target).dp(8));
                        row.setBackground(((MainActivity) target).createRoundedBackground(((MainActivity) target).cardColor, 12, 0));
                        row.addView(((MainActivity) target).createLabel(programmeTitle, 17.0f, true));
                        TextView time = MainActivity.createLabel(((MainActivity) target), start + "  \u2014  " + end, 13.0f, 4);
                        time.setTextColor(((MainActivity) target).mutedTextColor);
                        row.addView(time);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.bottomMargin = ((MainActivity) target).dp(8);
                        list.addView((View) row, (ViewGroup.LayoutParams) params);
                    }
                }
                if (epg.length() == 0) {
                    TextView empty = MainActivity.createLabel(((MainActivity) target), "No EPG data is available for this channel.", 0.0f, 6);
                    list.addView((View) empty);
                }
                // optInt returns 0 when the key is absent, so the catch-up note appears only when
                // tv_archive is exactly 1.
                if (((JSONObject) arg1).optInt("tv_archive") == 1) {
                    TextView catchup = MainActivity.createLabel(((MainActivity) target), "Catch-up is advertised by this channel; replay integration requires archive endpoint verification.", 13.0f, 4);
                    list.addView((View) catchup);
                }
                scroller.addView(list);
                // Zero height with weight 1 makes the scroller take all vertical space left below
                // the back button and the title.
                root.addView(scroller, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
                ((MainActivity) target).setContentView(root);
                return;
            }

            case 5: {
                // The player comparison is by reference, so a task posted for an earlier player is
                // dropped once a new player replaces it.
                if (!"player".equals(((MainActivity) target).screen) || ((MainActivity) target).player != arg1) {
                    return;
                }
                ((TextView) arg2).requestFocus();
                ((MainActivity) target).showPlayerControls();
                return;
            }

            // focusMemory holds Pairs whose first value is cast to a View and whose second is
            // compared with arg2. The task only proceeds while the home screen still shows section
            // arg1.
            case 6: {
                if (!"home".equals(((MainActivity) target).screen) || !Objects.equals(((MainActivity) target).currentSection, arg1)) {
                    return;
                }
                ArrayList focusMemory = ((MainActivity) target).focusMemory;
                Pair focused = null;
                for (Object entry : focusMemory) {
                    // The first entry whose second equals arg2 wins.
                    if (!Objects.equals(((Pair) entry).second, arg2)) {
                        continue;
                    }
                    focused = (Pair) entry;
                    break;
                }
                View view = focused != null ? (View) focused.first : null;
                if (view == null) {
                    // With no match, or a match without a view, the entry from
                    // the start of focusMemory is used.
                    focused = (Pair) CollectionsKt.firstOrNull(focusMemory);
                    view = focused != null ? (View) focused.first : null;
                }
                // A detached or missing view ends the task quietly, without logging.
                if (view == null || !view.isAttachedToWindow()) {
                    return;
                }
                boolean requested = view.requestFocus();
                ViewParent parent = view.getParent();
                ViewParent grandparent = parent != null ? parent.getParent() : null;
                // Scrolling happens only when the view's grandparent is a ScrollView. getTop is
                // measured relative to the view's own parent, which serves as the scroll offset.
                ScrollView scrollView = grandparent instanceof ScrollView ? (ScrollView) grandparent : null;
                if (scrollView != null) {
                    scrollView.smoothScrollTo(0, view.getTop());
                }
                Log.i("VBOX_FOCUS", "Channel focus requested=" + requested + " hasFocus=" + view.hasFocus());
                return;
            }

            case 7: {
                // When the exception has no message, the text names the item passed in arg2. The
                // home screen is shown after the toast in either case.
                String message = ((Exception) arg1).getMessage();
                if (message == null) {
                    message = "Unable to load " + ((String) arg2);
                }
                ((MainActivity) target).showToast(message);
                ((MainActivity) target).showHome();
                return;
            }

            case 8: {
                // All three conditions must hold. Otherwise the task ends without changing focus.
                if ("home".equals(((MainActivity) target).screen) && Objects.equals(((MainActivity) target).currentSection, arg1) && ((View) arg2).isAttachedToWindow()) {
                    ((View) arg2).requestFocus();
                    return;
                }
                return;
            }

            default: {
                // Outside the player screen, nothing happens regardless of arg1.
                if ("player".equals(((MainActivity) target).screen)) {
                    JSONObject channel = ((MainActivity) target).playingItem;
                    String streamId = channel != null ? channel.optString("stream_id") : null;
                    // With no current channel, streamId is null, so only a null arg1 matches.
                    if (Objects.equals(streamId, arg1)) {
                        ((TextView) arg2).setText("LIVE  \u2022  No programme guide available");
                    }
                    return;
                }
                return;
            }
        }
    }
}
