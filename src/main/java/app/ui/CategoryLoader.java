package app.ui;

import app.common.Done;
import app.common.Pair;
import app.loader.XtreamClient;

import com.vtechhub.ott.MainActivity;

import java.io.File;
import java.util.List;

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

   public final String profileId;

   public final int mode;

   public final int index;

   public final XtreamClient listing;

   public CategoryLoader(MainActivity activity, String profileId, int mode, int index, XtreamClient listing) {
      this.activity = activity;
      this.profileId = profileId;
      this.mode = mode;
      this.index = index;
      this.listing = listing;
   }

   @Override
   public final Object invoke() {
      String profileId = this.profileId;

      for (String type : (List<String>)CollectionsKt.listOf(new String[]{"Movies", "Series"})) {
         MainActivity activity = this.activity;
         Pair cached = null;

         try {
            File file = activity.catalogCacheFile(profileId, type);
            // Files over 12,000,000 bytes are skipped without being read.
            if (file.isFile() && file.length() <= 12000000L) {
               JSONObject json = new JSONObject(FilesKt.readText(file, Charsets.UTF_8));
               JSONArray items = json.optJSONArray("items");
               if (items != null) {
                  JSONArray categories = json.optJSONArray("categories");
                  // Both items and categories must be arrays. Otherwise the file counts as a miss,
                  // and the other type is still tried.
                  if (categories != null) {
                     cached = new Pair(items, categories);
                  }
               }
            }
         } catch (Exception e) {
            // An unreadable cache file is skipped.
         }

         if (cached != null) {
            XtreamClient listing = this.listing;
            // mode and index become the generation and session that CacheStoreRunnable checks.
            // profileId is its guard key and the type is its map key.
            activity.runOnUiThread(new CacheStoreRunnable(this.mode, activity, this.index, listing, profileId, type, cached));
         }
      }

      return Done.INSTANCE;
   }
}
