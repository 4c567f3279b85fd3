/*
 * Stores a given items and categories pair for one section in categoryMap on the UI thread, then
 * refreshes the loading status while the media update screen is showing. The write happens only if
 * the session generation and dataStore instance still match the values captured in the fields;
 * otherwise the result is dropped.
 */
package app.ui;

import app.common.Pair;
import app.loader.XtreamClient;
import kotlin.jvm.internal.Intrinsics;

import com.vtechhub.ott.MainActivity;

import org.json.JSONArray;

public final class CacheUpdateRunnable implements Runnable {
   public final int generation;

   public final MainActivity activity;

   public final XtreamClient api;

   public final String section;

   public final JSONArray items;

   public final JSONArray categories;

   public CacheUpdateRunnable(int generation, MainActivity activity, XtreamClient api, String section, JSONArray items, JSONArray categories) {
      this.generation = generation;
      this.activity = activity;
      this.api = api;
      this.section = section;
      this.items = items;
      this.categories = categories;
   }

   @Override
   public final void run() {
      int generation = this.generation;
      MainActivity activity = this.activity;
      XtreamClient api = this.api;
      String section = this.section;
      JSONArray items = this.items;
      JSONArray categories = this.categories;
      // Unlike CacheStoreRunnable, this ignores selection and catalog key and overwrites any
      // existing entry for section.
      if (generation == activity.sessionGeneration && activity.dataStore == api) {
         // Pair order matches the cached pairs built by CategoryLoader: items first, categories
         // second.
         activity.categoryMap.put(section, new Pair(items, categories));
         if (Intrinsics.areEqual(activity.screen, "media_update")) {
            activity.updateLoadingStatus();
         }
      }
   }
}
