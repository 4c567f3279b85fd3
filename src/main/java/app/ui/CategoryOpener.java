/*
 * Turns a category name into a navigation call on the activity, with the mode choosing the branch.
 * In mode 1 it maps the name to the section whose catalog it borrows and takes that pair from
 * categoryMap, splitting the series catalog for the two series aliases. It then resets browsing
 * state and either shows the held lists directly or falls back to openCategory when nothing is
 * held.
 */
package app.ui;

import app.common.Done;
import app.common.Pair;

import com.vtechhub.ott.MainActivity;

import java.util.LinkedHashMap;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;

/**
 * Opens a navigation target. Mode 0 always goes through openSection. Mode 1 prefers a catalog
 * already held in categoryMap. Other modes send "Home" to the home screen.
 */
public final class CategoryOpener implements Function0 {
    public final int mode;
    public final String category;
    public final MainActivity activity;

    public CategoryOpener(MainActivity activity, String category) {
        // The two-argument constructor selects mode 2, which reaches the default branch.
        this.mode = 2;
        this.category = category;
        this.activity = activity;
    }

    public CategoryOpener(MainActivity activity, String category, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.category = category;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                this.activity.openSection(this.category);
                return Done.INSTANCE;
            case 1:
                if (Intrinsics.areEqual(this.category, "Home")) {
                    this.activity.buildHomeScreen();
                    return Done.INSTANCE;
                }
                // Catch-up reuses the live catalog, the series aliases reuse the series catalog.
                String section;
                // Example: Catch-up looks up Live TV, TV Shows looks up Series, and Movies looks
                // up itself.
                if (this.category.equals("Catch-up")) {
                    section = "Live TV";
                } else if (this.category.equals("Web Series") || this.category.equals("TV Shows")) {
                    section = "Series";
                } else {
                    section = this.category;
                }
                LinkedHashMap categoryMap = this.activity.categoryMap;
                Pair pair;
                if (!this.category.equals("Web Series") && !this.category.equals("TV Shows")) {
                    pair = (Pair) categoryMap.get(section);
                } else {
                    // For the aliases, splitSeriesCategories narrows the series pair using the
                    // alias name. A missing Series entry leaves pair null and forces openCategory.
                    Pair seriesPair = (Pair) categoryMap.get(section);
                    if (seriesPair != null) {
                        pair = MainActivity.splitSeriesCategories(this.category, seriesPair);
                    } else {
                        pair = null;
                    }
                }
                // Browsing state is reset before either branch. Both the cached view and
                // openCategory then start at category "All" with itemLimit 24.
                this.activity.searchQuery = "";
                this.activity.pendingDate = 0;
                this.activity.itemLimit = MainActivity.PAGE_SIZE;
                this.activity.category = "All";
                if (pair != null) {
                    // currentSection takes the requested name, not the borrowed section, so
                    // Catch-up stays Catch-up while showing the live lists.
                    this.activity.currentSection = this.category;
                    this.activity.items = (JSONArray) pair.first;
                    this.activity.categories = (JSONArray) pair.second;
                    this.activity.showHome();
                    return Done.INSTANCE;
                }
                // On a cache miss, openCategory gets the original name, for example Web Series
                // rather than Series.
                this.activity.openCategory(this.category);
                return Done.INSTANCE;
            default:
                if (Intrinsics.areEqual(this.category, "Home")) {
                    this.activity.buildHomeScreen();
                    return Done.INSTANCE;
                }
                this.activity.openSection(this.category);
                return Done.INSTANCE;
        }
    }
}
