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

/**
 * One class serves two callbacks chosen by phase: phase 0 selects a category, phase 1 rebuilds the
 * category tab row. What payload holds depends on which constructor built the instance.
 */
public final class CategoryRenderer implements Function0 {

    /**
     * Set only by the constructors, to 0 or 1; invoke treats any value other than 0 like 1.
     */
    public final int phase;

    public final TextView titleView;
    public final ArrayList channels;
    public final LinearLayout container;
    public final Ref.ObjectRef firstRef;
    public final Ref.ObjectRef categoryRef;
    public final Dialog dialog;
    public final LinearLayout categoryContainer;
    public final Ref.IntRef countRef;
    public final TextView subtitleView;
    public final Ref.IntRef indexRef;
    public final HorizontalScrollView scrollView;
    public final LinearLayout rowContainer;
    public final MainActivity activity;
    public final Ref.ObjectRef stateRef;
    public final Ref.IntRef offsetRef;
    public final Ref.ObjectRef secondRef;
    public final Ref.IntRef sizeRef;
    public final Ref.ObjectRef selectedRef;
    public final Ref.ObjectRef thirdRef;
    public final XtreamClient loader;
    // category id in phase 0, the list container in phase 1
    public final Object payload;

    // region Phase 0 constructor
    public CategoryRenderer(Ref.ObjectRef categoryRef, String categoryId, Ref.IntRef indexRef, Ref.ObjectRef selectedRef, LinearLayout container, ArrayList channels, Ref.ObjectRef firstRef, MainActivity activity, Ref.ObjectRef secondRef, Ref.ObjectRef thirdRef, Dialog dialog, XtreamClient loader, Ref.IntRef offsetRef, Ref.IntRef sizeRef, Ref.ObjectRef stateRef, Ref.IntRef countRef, TextView titleView, TextView subtitleView, LinearLayout categoryContainer, LinearLayout listContainer, HorizontalScrollView scrollView) {
        this.phase = 0;
        this.stateRef = stateRef; this.loader = loader; this.countRef = countRef; this.secondRef = secondRef; this.subtitleView = subtitleView; this.container = container; this.rowContainer = listContainer; this.offsetRef = offsetRef; this.dialog = dialog; this.selectedRef = selectedRef; this.activity = activity; this.scrollView = scrollView; this.payload = categoryId; this.firstRef = firstRef; this.titleView = titleView; this.indexRef = indexRef; this.categoryContainer = categoryContainer; this.thirdRef = thirdRef; this.categoryRef = categoryRef; this.channels = channels; this.sizeRef = sizeRef;
    }
    // endregion

    // region Phase 1 constructor
    public CategoryRenderer(LinearLayout container, MainActivity activity, Ref.ObjectRef categoryRef, Ref.IntRef indexRef, Ref.ObjectRef selectedRef, LinearLayout categoryContainer, ArrayList channels, Ref.ObjectRef firstRef, Ref.ObjectRef secondRef, Ref.ObjectRef thirdRef, Dialog dialog, XtreamClient loader, Ref.IntRef offsetRef, Ref.IntRef sizeRef, Ref.ObjectRef stateRef, Ref.IntRef countRef, TextView titleView, TextView subtitleView, LinearLayout rowContainer, LinearLayout listContainer, HorizontalScrollView scrollView) {
        this.phase = 1;
        this.rowContainer = rowContainer; this.container = container; this.activity = activity; this.payload = listContainer; this.categoryRef = categoryRef; this.stateRef = stateRef; this.countRef = countRef; this.secondRef = secondRef; this.subtitleView = subtitleView; this.channels = channels; this.indexRef = indexRef; this.titleView = titleView; this.sizeRef = sizeRef; this.thirdRef = thirdRef; this.offsetRef = offsetRef; this.scrollView = scrollView; this.loader = loader; this.firstRef = firstRef; this.dialog = dialog; this.categoryContainer = categoryContainer; this.selectedRef = selectedRef;
    }
    // endregion

    @Override
    public Object invoke() {
        Object payload = this.payload;
        switch (phase) {
            case 0: {
                // The category is stored and the index reset to the first entry before the redraw,
                // so the list renders from the new choice.
                categoryRef.element = (String) payload;
                indexRef.element = 0;
                MainActivity.populateChannelList(container, channels, firstRef, activity, categoryRef, secondRef, thirdRef, dialog, loader, offsetRef, sizeRef, stateRef, countRef, titleView, subtitleView, categoryContainer, rowContainer, scrollView);
                // Runs only after the list redraw so the tabs repaint against the new selection.
                // It throws if this callback was never assigned.
                Object object = selectedRef.element;
                if (object == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("v40RedrawCategories");
                    throw null;
                }
                ((Function0) object).invoke();
                return Unit.INSTANCE;
            }
            default: {
                int j = 0;
                // Clearing first keeps repeated runs from stacking duplicate tabs.
                container.removeAllViews();
                LinearLayout tmp = (LinearLayout) payload;
                // The "ALL" tab, with id "All", always comes first, ahead of every category from
                // the list.
                MainActivity.addCategoryTab(categoryRef, container, activity, indexRef, selectedRef, categoryContainer, channels, firstRef, secondRef, thirdRef, dialog, loader, offsetRef, sizeRef, stateRef, countRef, titleView, subtitleView, rowContainer, tmp, scrollView, "ALL", "All");
                int i = activity.categories.length();
                while (j < i) {
                    // Entries that are not JSON objects come back as null and get no tab.
                    JSONObject obj = activity.categories.optJSONObject(j);
                    if (obj != null) {
                        String finalName;
                        String string = obj.optString("category_id");
                        Intrinsics.checkNotNull(string);
                        // optString yields "" for a missing id, so an entry without an id gets no
                        // tab. A missing name falls back to "Other".
                        if (!StringsKt.isBlank(string)) {
                            Intrinsics.checkNotNullExpressionValue(finalName = obj.optString("category_name", "Other"), "optString(...)");
                            MainActivity.addCategoryTab(categoryRef, container, activity, indexRef, selectedRef, categoryContainer, channels, firstRef, secondRef, thirdRef, dialog, loader, offsetRef, sizeRef, stateRef, countRef, titleView, subtitleView, rowContainer, tmp, scrollView, finalName, string);
                        }
                    }
                    j++;
                }
                return Unit.INSTANCE;
            }
        }
    }
}
