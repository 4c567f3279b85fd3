package app.ui;

import app.common.Done;
import app.common.Pair;
import app.loader.XtreamClient;

import com.vtechhub.ott.MainActivity;

import java.io.File;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.Charsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the cached Movies and Series catalogs for a profile from disk and hands each hit to the UI
 * thread.
 */
public final class CategoryLoader implements Function0 {
   public final MainActivity activity;

   public final String catalogKey;

   public final int requestId;

   public final int activeRequests;

   public final XtreamClient api;

   public CategoryLoader(MainActivity activity, String catalogKey, int requestId, int activeRequests, XtreamClient api) {
      this.activity = activity;
      this.catalogKey = catalogKey;
      this.requestId = requestId;
      this.activeRequests = activeRequests;
      this.api = api;
   }

   @Override
   public final Object invoke() {
      String catalogKey = this.catalogKey;

      for (String section : CollectionsKt.listOf(new String[]{"Movies", "Series"})) {
         MainActivity activity = this.activity;
         Pair cached = null;

         try {
            File file = activity.catalogCacheFile(catalogKey, section);
            // Files over 12,000,000 bytes are skipped without being read.
            if (file.isFile() && file.length() <= 12000000L) {
               JSONObject json = new JSONObject(FilesKt.readText(file, Charsets.UTF_8));
               JSONArray items = json.optJSONArray("items");
               if (items != null) {
                  JSONArray categories = json.optJSONArray("categories");
                  // Both items and categories must be arrays. Otherwise the file counts as a miss,
                  // and the other section is still tried.
                  if (categories != null) {
                     cached = new Pair(items, categories);
                  }
               }
            }
         } catch (Exception e) {
            // An unreadable cache file is skipped.
         }

         if (cached != null) {
            // requestId and activeRequests become the same two fields that CacheStoreRunnable checks.
            // catalogKey is its guard key and the section is its map key.
            activity.runOnUiThread(new CacheStoreRunnable(this.requestId, activity, this.activeRequests, api, catalogKey, section, cached));
         }
      }

      return Done.INSTANCE;
   }
}
