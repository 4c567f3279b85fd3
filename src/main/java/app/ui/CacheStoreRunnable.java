/*
 * Delivers one catalog section loaded by CategoryLoader to the activity on the UI thread. It
 * stores the pair in categoryMap only while the result still belongs to the current request: the
 * same sign-in attempt, session generation, dataStore instance and catalog key. It also stores it
 * only if the section has no entry yet, so it never overwrites an existing one. Afterwards the
 * loading status is refreshed if the media update screen is showing.
 */
package app.ui;

import app.common.Pair;
import app.loader.XtreamClient;
import kotlin.jvm.internal.Intrinsics;

import com.vtechhub.ott.MainActivity;

public final class CacheStoreRunnable implements Runnable {
   public final int requestId;

   public final MainActivity activity;

   public final int activeRequests;

   public final XtreamClient api;

   public final String catalogKey;

   public final String section;

   public final Pair catalog;

   public CacheStoreRunnable(int requestId, MainActivity activity, int activeRequests, XtreamClient api, String catalogKey, String section, Pair catalog) {
      this.requestId = requestId;
      this.activity = activity;
      this.activeRequests = activeRequests;
      this.api = api;
      this.catalogKey = catalogKey;
      this.section = section;
      this.catalog = catalog;
   }

   @Override
   public final void run() {
      int requestId = this.requestId;
      MainActivity activity = this.activity;
      int activeRequests = this.activeRequests;
      XtreamClient api = this.api;
      String catalogKey = this.catalogKey;
      String section = this.section;
      Pair catalog = this.catalog;
      if (requestId == activity.signInAttempt
         && activeRequests == activity.sessionGeneration
         && activity.dataStore == api
         && Intrinsics.areEqual(activity.activeCatalogKey, catalogKey)
         && !activity.categoryMap.containsKey(section)) {
         activity.categoryMap.put(section, catalog);
         if (Intrinsics.areEqual(activity.screen, "media_update")) {
            activity.updateLoadingStatus();
         }
      }
   }
}
