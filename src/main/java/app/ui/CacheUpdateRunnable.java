package app.ui;

import app.common.Pair;
import app.loader.XtreamClient;
import kotlin.jvm.internal.Intrinsics;

import com.vtechhub.ott.MainActivity;

import org.json.JSONArray;

/**
 * Stores freshly loaded catalog data if the request generation and data store still match.
 */
public final class CacheUpdateRunnable implements Runnable {
   public final int generation;

   public final MainActivity activity;

   public final XtreamClient owner;

   public final String key;

   public final JSONArray items;

   public final JSONArray categories;

   public CacheUpdateRunnable(int generation, MainActivity activity, XtreamClient owner, String key, JSONArray items, JSONArray categories) {
      this.generation = generation;
      this.activity = activity;
      this.owner = owner;
      this.key = key;
      this.items = items;
      this.categories = categories;
   }

   @Override
   public final void run() {
      int generation = this.generation;
      MainActivity activity = this.activity;
      XtreamClient owner = this.owner;
      String key = this.key;
      JSONArray items = this.items;
      JSONArray categories = this.categories;
      // Unlike CacheStoreRunnable, this ignores selection and catalog key and overwrites any
      // existing entry for key.
      if (generation == activity.sessionGeneration && activity.dataStore == owner) {
         activity.categoryMap.put(key, new Pair(items, categories));
         activity.categoryMap.size();
         if (Intrinsics.areEqual(activity.screen, "media_update")) {
            activity.updateLoadingStatus();
         }
      }
   }
}
