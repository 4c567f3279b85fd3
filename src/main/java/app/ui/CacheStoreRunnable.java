package app.ui;

import app.common.Pair;
import app.loader.XtreamClient;
import kotlin.jvm.internal.Intrinsics;

import com.vtechhub.ott.MainActivity;

/**
 * Stores a catalog read from disk, but only if the request it belongs to is still current.
 */
public final class CacheStoreRunnable implements Runnable {
   public final int generation;

   public final MainActivity activity;

   public final int sessionId;

   public final XtreamClient owner;

   public final String key;

   public final String cacheKey;

   public final Pair value;

   public CacheStoreRunnable(int generation, MainActivity activity, int sessionId, XtreamClient owner, String key, String cacheKey, Pair value) {
      this.generation = generation;
      this.activity = activity;
      this.sessionId = sessionId;
      this.owner = owner;
      this.key = key;
      this.cacheKey = cacheKey;
      this.value = value;
   }

   @Override
   public final void run() {
      int generation = this.generation;
      MainActivity activity = this.activity;
      int sessionId = this.sessionId;
      XtreamClient owner = this.owner;
      String key = this.key;
      String cacheKey = this.cacheKey;
      Pair value = this.value;
      // Any change since the read to selection, request count, data store or catalog key drops the
      // result. An entry already present is never replaced.
      if (generation == activity.signInAttempt
         && sessionId == activity.sessionGeneration
         && activity.dataStore == owner
         && Intrinsics.areEqual(activity.activeCatalogKey, key)
         && !activity.categoryMap.containsKey(cacheKey)) {
         activity.categoryMap.put(cacheKey, value);
         if (Intrinsics.areEqual(activity.screen, "media_update")) {
            activity.updateLoadingStatus();
         }
      }
   }
}
