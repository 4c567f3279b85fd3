/*
 * Deferred action bound to one JSON item and a mode, run through invoke. Most modes set
 * activity.currentSection and then start playback, catch-up, the programme guide or a favourite
 * toggle. Two of them fall back to opening the Live TV category when the item is null. Mode 5
 * builds a large catch-up dialog over the live player, with category, channel and programme
 * columns filled from the activity's loaded items that offer an archive. The widgets in that
 * dialog share state through Ref holders given to CategoryRenderer and to MainActivity helpers.
 * Any other mode toggles the favourite and redraws the grid.
 */
package app.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.loader.XtreamClient;
import app.playback.LayoutFactory;
import app.view.ScrollToItemRunnable;

import com.vtechhub.ott.MainActivity;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public final class MenuTask implements Function0 {
    public final int mode;
    public final MainActivity activity;
    public final JSONObject item;

    public MenuTask(MainActivity activity, JSONObject item, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final Object invoke() {
        MainActivity activity = this.activity;
        JSONObject item = this.item;

        switch (this.mode) {
            case 0: {
                // The section is assigned before saveRecent and playStream, so both run with Live
                // TV as the current section.
                activity.currentSection = "Live TV";
                activity.saveRecent(item);
                activity.playStream(item);
                return Unit.INSTANCE;
            }
            case 1: {
                activity.currentSection = "Catch-up";
                // The catch-up view is opened with lastIndex reset to 0.
                activity.lastIndex = 0;
                activity.openCatchup(item);
                return Unit.INSTANCE;
            }
            case 2: {
                activity.openProgrammeGuide(item);
                return Unit.INSTANCE;
            }
            case 3: {
                // A null item cannot be played, so the action falls back to the Live TV category.
                if (item != null) {
                    activity.currentSection = "Movies";
                    activity.playStream(item);
                } else {
                    activity.openCategory("Live TV");
                }
                return Unit.INSTANCE;
            }
            case 4: {
                if (item != null) {
                    // Movies is made the current section only for the toggleFavorite call, so that
                    // call sees Movies. The previous value is then put back for the rest of the
                    // UI.
                    String previousSection = activity.currentSection;
                    activity.currentSection = "Movies";
                    activity.toggleFavorite(item);
                    activity.currentSection = previousSection;
                } else {
                    activity.openCategory("Live TV");
                }
                return Unit.INSTANCE;
            }
            case 5: {
                // Catch-up dialog over the live player
                if (item != null) {
                    XtreamClient xtreamClient = activity.dataStore;
                    // The dialog is built only when there is a data store, the player screen is
                    // shown and the playing section is Live TV. Otherwise, as with a null item,
                    // invoke does nothing.
                    if (xtreamClient != null && Intrinsics.areEqual(activity.screen, "player") && Intrinsics.areEqual(activity.playerSection, "Live TV")) {
                        Dialog dialog = new Dialog(activity);
                        LinearLayout root = LayoutFactory.createLayout(activity, LinearLayout.VERTICAL, 0);
                        root.setPadding(activity.dp(12), activity.dp(10), activity.dp(12), activity.dp(12));
                        root.setBackgroundColor(Color.argb(185, 9, 7, 22));
                        ViewGroup header = LayoutFactory.createLayout(activity, LinearLayout.HORIZONTAL, Gravity.CENTER_VERTICAL);
                        // Width 0 with weight 1 gives the title all the header width the close
                        // button does not take.
                        header.addView(activity.createLabel("ORBIT  |  CATCH-UP TV", 20, true), new LinearLayout.LayoutParams(0, activity.dp(48), 1));
                        header.addView(activity.createSmallButton("X  CLOSE", false, new DialogDismisser(dialog, 1)), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, activity.dp(46)));
                        root.addView(header);
                        ViewGroup columns = LayoutFactory.createLayout(activity, LinearLayout.HORIZONTAL, 0);
                        // Height 0 with weight 1 fills what is left below the
                        // header.
                        root.addView(columns, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                        ViewGroup categoryPanel = MainActivity.createPanel(activity);
                        ViewGroup channelPanel = MainActivity.createPanel(activity);
                        ViewGroup programmePanel = MainActivity.createPanel(activity);
                        // The weights 19, 29 and 52 add up to 100, so the columns get about 19%,
                        // 29% and 52% of the width after the 8dp right margins of the first two.
                        LinearLayout.LayoutParams categoryParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 19);
                        categoryParams.rightMargin = activity.dp(8);
                        columns.addView(categoryPanel, categoryParams);
                        LinearLayout.LayoutParams channelParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 29);
                        channelParams.rightMargin = activity.dp(8);
                        columns.addView(channelPanel, channelParams);
                        columns.addView(programmePanel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 52));
                        TextView categoriesTitle = activity.createLabel("CATEGORIES", 15, true);
                        int accentColor = activity.secondaryAccentColor;
                        categoriesTitle.setTextColor(accentColor);
                        categoryPanel.addView(categoriesTitle);
                        TextView channelsTitle = activity.createLabel("CHANNELS", 15, true);
                        channelsTitle.setTextColor(accentColor);
                        channelPanel.addView(channelsTitle);
                        ScrollView categoryScroll = new ScrollView(activity);
                        categoryScroll.setVerticalScrollBarEnabled(false);
                        LinearLayout categoryList = new LinearLayout(activity);
                        categoryList.setOrientation(LinearLayout.VERTICAL);
                        categoryScroll.addView(categoryList);
                        // As with columns, height 0 and weight 1 let each list scroll fill what
                        // remains of its panel below the title.
                        categoryPanel.addView(categoryScroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                        ScrollView channelScroll = new ScrollView(activity);
                        channelScroll.setVerticalScrollBarEnabled(false);
                        LinearLayout channelList = new LinearLayout(activity);
                        channelList.setOrientation(LinearLayout.VERTICAL);
                        channelScroll.addView(channelList);
                        channelPanel.addView(channelScroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                        // The title falls back to CHANNEL when the item has no name.
                        String channelName = item.optString("name", "CHANNEL");
                        TextView titleLabel = activity.createLabel(channelName, 20, true);
                        programmePanel.addView(titleLabel);
                        HorizontalScrollView tabScroll = new HorizontalScrollView(activity);
                        tabScroll.setHorizontalScrollBarEnabled(false);
                        LinearLayout tabStrip = new LinearLayout(activity);
                        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
                        tabScroll.addView(tabStrip);
                        programmePanel.addView(tabScroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.dp(65)));
                        TextView statusLabel = MainActivity.createLabel(activity, "Loading programme history...", 12, 4);
                        statusLabel.setTextColor(activity.mutedTextColor);
                        programmePanel.addView(statusLabel);
                        ScrollView programmeScroll = new ScrollView(activity);
                        programmeScroll.setVerticalScrollBarEnabled(false);
                        LinearLayout programmeList = new LinearLayout(activity);
                        programmeList.setOrientation(LinearLayout.VERTICAL);
                        programmeScroll.addView(programmeList);
                        programmePanel.addView(programmeScroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                        // Channels that offer an archive
                        ArrayList<JSONObject> archiveChannels = new ArrayList<JSONObject>();
                        // Only the channels already loaded in activity.items are scanned, so the
                        // catch-up list holds nothing else.
                        int itemCount = activity.items.length();
                        for (int index = 0; index < itemCount; index++) {
                            JSONObject channel = activity.items.optJSONObject(index);
                            if (channel != null) {
                                String streamId = channel.optString("stream_id");
                                // Channels with a blank stream_id are left out, since stream_id is
                                // what channels are matched by below.
                                if (!StringsKt.isBlank(streamId)) {
                                    int archiveFlag = channel.optInt("tv_archive", 0);
                                    int archiveDuration = channel.optInt("tv_archive_duration", 0);
                                    // Either flag is enough. For example, tv_archive 0 with
                                    // tv_archive_duration 3 still qualifies, and a channel with
                                    // both at 0 is left out.
                                    if (archiveFlag == 1 || archiveDuration > 0) {
                                        archiveChannels.add(channel);
                                    }
                                }
                            }
                        }
                        // These holders are shared by reference between the renderer and the
                        // helper calls below, so a change made by one is seen by the others. Start
                        // state: the opened channel, empty selectedId and playingId, category "All".
                        Ref.ObjectRef channelRef = new Ref.ObjectRef();
                        channelRef.element = item;
                        Ref.ObjectRef selectedIdRef = new Ref.ObjectRef();
                        selectedIdRef.element = "";
                        Ref.ObjectRef playingIdRef = new Ref.ObjectRef();
                        playingIdRef.element = "";
                        Ref.ObjectRef categoryRef = new Ref.ObjectRef();
                        categoryRef.element = "All";
                        // dayRef, loadRef, categoryIndexRef and rowRef start at 0, and
                        // programmesRef starts as an empty list until programmes are loaded.
                        Ref.IntRef dayRef = new Ref.IntRef();
                        Ref.ObjectRef programmesRef = new Ref.ObjectRef();
                        programmesRef.element = CollectionsKt.emptyList();
                        Ref.IntRef loadRef = new Ref.IntRef();
                        Ref.IntRef categoryIndexRef = new Ref.IntRef();
                        Ref.IntRef rowRef = new Ref.IntRef();
                        Ref.ObjectRef rendererRef = new Ref.ObjectRef();

                        CategoryRenderer categoryRenderer = new CategoryRenderer(categoryList, activity, categoryRef, categoryIndexRef, rendererRef, channelList, archiveChannels, channelRef, selectedIdRef, playingIdRef, dialog, xtreamClient, dayRef, loadRef, programmesRef, rowRef, titleLabel, statusLabel, programmeList, tabStrip, tabScroll);
                        // The renderer is stored in rendererRef, which it also received, so code
                        // it calls can reach and rerun this same renderer later.
                        rendererRef.element = categoryRenderer;

                        // The first render runs before setContentView, so the category column is
                        // filled when the dialog first appears.
                        categoryRenderer.invoke();
                        dialog.setContentView(root);
                        Window dialogWindow = dialog.getWindow();
                        if (dialogWindow != null) {
                            // A transparent window background lets root's semi-transparent colour
                            // show the player through the dialog.
                            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
                            // Clearing the dim flag keeps the player behind the
                            // dialog undimmed.
                            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        }
                        // The dismiss listener gets the same loadRef holder given to the renderer
                        // and the archive helpers.
                        dialog.setOnDismissListener(new CatchupDismissListener(loadRef, activity));
                        // The pending auto-hide callback is removed and cleared and the controls
                        // overlay is hidden before the dialog shows, so the hide callback cannot
                        // fire while the dialog is open.
                        RenewalPanelRunnable hideRunnable = activity.controlsHideRunnable;
                        if (hideRunnable != null) {
                            activity.mainHandler.removeCallbacks(hideRunnable);
                        }
                        activity.controlsHideRunnable = null;
                        View overlayLayout = activity.controlsLayout;
                        if (overlayLayout != null) {
                            overlayLayout.setVisibility(View.GONE);
                        }
                        dialog.show();
                        Window window = dialog.getWindow();
                        if (window != null) {
                            // The size is set after show() to 94% of the screen width and 92% of
                            // its height. For example, 1920x1080 gives 1804x993 after truncation
                            // to int.
                            window.setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.94), (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.92));
                        }
                        // Position of the current channel in the archive list, or -1
                        int initialIndex = 0;
                        Iterator<JSONObject> iterator = archiveChannels.iterator();
                        // Channels are matched by stream_id. Example: archive ids 5, 9 and 12 with
                        // an item id of 9 give index 1. An item that is not in the archive list
                        // gives -1, and then no scroll is posted.
                        while (true) {
                            if (iterator.hasNext()) {
                                JSONObject archiveChannel = iterator.next();
                                if (Intrinsics.areEqual(archiveChannel.optString("stream_id"), item.optString("stream_id"))) {
                                    break;
                                }
                                initialIndex++;
                            } else {
                                initialIndex = -1;
                                break;
                            }
                        }
                        // The channel column is filled from archiveChannels with the same holders
                        // the renderer received, so both work on one shared selection state.
                        MainActivity.populateChannelList(channelList, archiveChannels, channelRef, activity, categoryRef, selectedIdRef, playingIdRef, dialog, xtreamClient, dayRef, loadRef, programmesRef, rowRef, titleLabel, statusLabel, programmeList, tabStrip, tabScroll);
                        if (initialIndex >= 0) {
                            // The scroll is posted to the ScrollView so it runs after layout, when
                            // the rows have positions to scroll to.
                            channelScroll.post(new ScrollToItemRunnable(channelList, initialIndex, channelScroll, 1));
                        }
                        // The opened channel's archive is loaded into the programme column; at
                        // this point channelRef still holds the item the task was created with.
                        MainActivity.showChannelArchive(channelRef, loadRef, programmesRef, rowRef, titleLabel, statusLabel, programmeList, tabStrip, dayRef, activity, tabScroll, dialog, xtreamClient);
                    }
                } else {
                }
                return Unit.INSTANCE;
            }
            default: {
                // The default mode redraws the grid right after the toggle so the change shows at
                // once.
                activity.toggleFavorite(item);
                activity.renderGrid();
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * This constructor differs from the first only in argument order; it sets the same three
     * fields.
     */
    public MenuTask(JSONObject item, MainActivity activity, int mode) {
        this.mode = mode;
        this.item = item;
        this.activity = activity;
    }
}
