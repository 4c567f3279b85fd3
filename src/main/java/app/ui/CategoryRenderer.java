/*
 * Serves two callbacks through one invoke, picked by phase: phase 0 selects a category, and phase
 * 1 rebuilds the strip of category tabs. Both pass the same shared Ref cells and views on to
 * MainActivity helpers, so a selection changes state that every other holder of those cells reads.
 * Phase 0 redraws the channel list and then runs the Function0 stored in redrawRef. The two
 * constructors store some arguments in different fields, so several field names carry both roles.
 */
package app.ui;

import android.app.Dialog;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.loader.XtreamClient;

import com.vtechhub.ott.MainActivity;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class CategoryRenderer implements Function0 {

    /**
     * 0 or 1, fixed by whichever constructor ran; any value other than 0 takes the second branch
     * of invoke.
     */
    public final int phase;

    public final TextView titleView;
    public final ArrayList channels;
    // The list invoke redraws: the channel list in phase 0, the category list in phase 1.
    public final LinearLayout channelOrCategoryList;
    /**
     * The Ref fields are Kotlin's mutable boxes, shared with the other listeners built from the
     * same arguments, so writes made here are seen by all of them.
     */
    public final Ref.ObjectRef channelRef;
    public final Ref.ObjectRef categoryRef;
    public final Dialog dialog;
    // the programme list in phase 0, the channel list in phase 1
    public final LinearLayout programmeOrChannelList;
    public final Ref.IntRef rowRef;
    public final TextView statusView;
    public final Ref.IntRef indexRef;
    public final HorizontalScrollView dayScroll;
    // the day tabs in phase 0, the programme list in phase 1
    public final LinearLayout dayTabsOrProgrammeList;
    public final MainActivity activity;
    public final Ref.ObjectRef programmesRef;
    public final Ref.IntRef dayRef;
    public final Ref.ObjectRef selectedIdRef;
    public final Ref.IntRef loadRef;
    /**
     * Must hold a Function0 by the time phase 0 runs, since invoke casts it and throws when it is
     * null.
     */
    public final Ref.ObjectRef redrawRef;
    public final Ref.ObjectRef playingIdRef;
    public final XtreamClient loader;
    // category id in phase 0, the day tabs in phase 1
    public final Object payload;

    // region Phase 0 constructor
    public CategoryRenderer(Ref.ObjectRef categoryRef, String categoryId, Ref.IntRef indexRef, Ref.ObjectRef redrawRef, LinearLayout channelList, ArrayList channels, Ref.ObjectRef channelRef, MainActivity activity, Ref.ObjectRef selectedIdRef, Ref.ObjectRef playingIdRef, Dialog dialog, XtreamClient loader, Ref.IntRef dayRef, Ref.IntRef loadRef, Ref.ObjectRef programmesRef, Ref.IntRef rowRef, TextView titleView, TextView statusView, LinearLayout programmeList, LinearLayout dayTabs, HorizontalScrollView dayScroll) {
        this.phase = 0;
        this.programmesRef = programmesRef; this.loader = loader; this.rowRef = rowRef; this.selectedIdRef = selectedIdRef; this.statusView = statusView; this.channelOrCategoryList = channelList; this.dayTabsOrProgrammeList = dayTabs; this.dayRef = dayRef; this.dialog = dialog; this.redrawRef = redrawRef; this.activity = activity; this.dayScroll = dayScroll; this.payload = categoryId; this.channelRef = channelRef; this.titleView = titleView; this.indexRef = indexRef; this.programmeOrChannelList = programmeList; this.playingIdRef = playingIdRef; this.categoryRef = categoryRef; this.channels = channels; this.loadRef = loadRef;
    }
    // endregion

    // region Phase 1 constructor
    public CategoryRenderer(LinearLayout categoryList, MainActivity activity, Ref.ObjectRef categoryRef, Ref.IntRef indexRef, Ref.ObjectRef redrawRef, LinearLayout channelList, ArrayList channels, Ref.ObjectRef channelRef, Ref.ObjectRef selectedIdRef, Ref.ObjectRef playingIdRef, Dialog dialog, XtreamClient loader, Ref.IntRef dayRef, Ref.IntRef loadRef, Ref.ObjectRef programmesRef, Ref.IntRef rowRef, TextView titleView, TextView statusView, LinearLayout programmeList, LinearLayout dayTabs, HorizontalScrollView dayScroll) {
        // Phase 1 shifts the lists by one role: the channel list goes into programmeOrChannelList
        // and the programme list into dayTabsOrProgrammeList, while the day tabs travel in
        // payload.
        this.phase = 1;
        this.dayTabsOrProgrammeList = programmeList; this.channelOrCategoryList = categoryList; this.activity = activity; this.payload = dayTabs; this.categoryRef = categoryRef; this.programmesRef = programmesRef; this.rowRef = rowRef; this.selectedIdRef = selectedIdRef; this.statusView = statusView; this.channels = channels; this.indexRef = indexRef; this.titleView = titleView; this.loadRef = loadRef; this.playingIdRef = playingIdRef; this.dayRef = dayRef; this.dayScroll = dayScroll; this.loader = loader; this.channelRef = channelRef; this.dialog = dialog; this.programmeOrChannelList = channelList; this.redrawRef = redrawRef;
    }
    // endregion

    @Override
    public Object invoke() {
        switch (phase) {
            case 0: {
                // Phase 0 needs payload to be the category id string, which the phase 0
                // constructor stores there.
                categoryRef.element = (String) payload;
                // The index restarts at 0 whenever a category is chosen, before the channel list
                // is drawn for it.
                indexRef.element = 0;
                MainActivity.populateChannelList(channelOrCategoryList, channels, channelRef, activity, categoryRef, selectedIdRef, playingIdRef, dialog, loader, dayRef, loadRef, programmesRef, rowRef, titleView, statusView, programmeOrChannelList, dayTabsOrProgrammeList, dayScroll);
                // The redraw callback runs after the channel list is drawn, so the tabs are
                // redrawn against the category just stored.
                Object redraw = redrawRef.element;
                // With no callback stored yet, invoke throws instead of silently skipping the tab
                // redraw.
                if (redraw == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("v40RedrawCategories");
                    throw null;
                }
                ((Function0) redraw).invoke();
                return Unit.INSTANCE;
            }
            default: {
                int index = 0;
                // Clearing first keeps repeated redraws from stacking duplicate tabs.
                channelOrCategoryList.removeAllViews();
                LinearLayout dayTabs = (LinearLayout) payload;
                // The "ALL" tab, with id "All", always comes first, ahead of every category from
                // the list.
                MainActivity.addCategoryTab(categoryRef, channelOrCategoryList, activity, indexRef, redrawRef, programmeOrChannelList, channels, channelRef, selectedIdRef, playingIdRef, dialog, loader, dayRef, loadRef, programmesRef, rowRef, titleView, statusView, dayTabsOrProgrammeList, dayTabs, dayScroll, "ALL", "All");
                int categoryCount = activity.categories.length();
                while (index < categoryCount) {
                    // optJSONObject gives null for entries that are not objects, and those entries
                    // are skipped.
                    JSONObject category = activity.categories.optJSONObject(index);
                    if (category != null) {
                        String categoryName;
                        String categoryId = category.optString("category_id");
                        Intrinsics.checkNotNull(categoryId);
                        // Categories with a missing or blank id get no tab, as optString gives an
                        // empty string for an absent key. For example, the entries {category_id
                        // "5", category_name "News"}, {category_id ""} and a bare string produce
                        // only the tabs ALL and News.
                        if (!StringsKt.isBlank(categoryId)) {
                            // A category without a name is labelled "Other".
                            Intrinsics.checkNotNullExpressionValue(categoryName = category.optString("category_name", "Other"), "optString(...)");
                            MainActivity.addCategoryTab(categoryRef, channelOrCategoryList, activity, indexRef, redrawRef, programmeOrChannelList, channels, channelRef, selectedIdRef, playingIdRef, dialog, loader, dayRef, loadRef, programmesRef, rowRef, titleView, statusView, dayTabsOrProgrammeList, dayTabs, dayScroll, categoryName, categoryId);
                        }
                    }
                    index++;
                }
                return Unit.INSTANCE;
            }
        }
    }
}
