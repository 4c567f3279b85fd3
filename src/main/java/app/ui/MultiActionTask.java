/*
 * Function0 that runs one of five actions picked by kind, using two untyped slots whose casts
 * depend on kind. Kind 0 fetches renewal prices and posts either ChannelListRunnable with the
 * parsed fields or a RenewalPanelRunnable failure message. Kind 1 toggles or restarts playback,
 * kind 2 cycles the video resize mode, kind 3 dismisses a dialog and runs a task, and any other
 * kind asks to confirm sign-out. Slot objects of the wrong type for a kind throw
 * ClassCastException when invoked.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.LinearLayout;

import app.common.Done;
import kotlin.jvm.functions.Function0;
import kotlin.io.CloseableKt;
import okhttp3.Response;
import okhttp3.Request;
import okhttp3.ResponseBody;
import app.loader.XtreamClient;
import app.playback.ChannelListRunnable;
import app.playback.MediaPlayer;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
import app.view.VideoPlayerView;

import com.vtechhub.ott.MainActivity;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MultiActionTask implements Function0 {
   public final int kind;

   public final Object first;

   public final Object second;

   /**
    * Arguments run second, first, kind; for kind 0, first is the panel and second the activity.
    */
   public MultiActionTask(Object second, Object first, int kind) {
      this.kind = kind;
      this.second = second;
      this.first = first;
   }

   /**
    * Always kind 2: cycles the resize mode of playerView and shows the new mode as a toast through
    * activity.
    */
   public MultiActionTask(VideoPlayerView playerView, MainActivity activity) {
      this.kind = 2;
      this.first = playerView;
      this.second = activity;
   }

   @Override
   public final Object invoke() {
      int zoomMode = 0;
      switch (this.kind) {
         case 0: {
            MainActivity activity = (MainActivity)this.second;
            LinearLayout panel = (LinearLayout)this.first;

            try {
               // XtreamClient(3) serves here as a request builder: url, header and method are set,
               // then toRequest yields the OkHttp request.
               XtreamClient builder = new XtreamClient(3);
               // Trailing slashes of pricesBaseUrl are trimmed so exactly one slash joins it to
               // the path.
               builder.url(StringsKt.trimEnd(activity.pricesBaseUrl, '/') + "/api/proxy/renewal/nova/prices");
               builder.header("Cache-Control", "no-store");
               builder.method("GET", null);
               Request request = builder.toRequest();
               // execute blocks for the network round trip; results reach the views only through
               // runOnUiThread.
               Response response = activity.apiClient.newCall(request).execute();

               String body;
               try {
                  if (!response.isSuccessful()) {
                     throw new IOException("Pricing unavailable");
                  }

                  ResponseBody responseBody = response.body();
                  if (responseBody == null) {
                     throw new IOException("Empty pricing response");
                  }

                  body = responseBody.string();
               } catch (Throwable error) {
                  // On any failure the response is closed with the error attached and the error is
                  // rethrown to the outer catch, which posts the failure panel.
                  CloseableKt.closeFinally(response, error);
                  throw error;
               }

               // The body is already read into a string, so the response is closed before parsing.
               CloseableKt.closeFinally(response, null);
               JSONObject json = new JSONObject(body);
               // Missing fields default to false, empty strings and an empty package array, so
               // partial JSON still reaches ChannelListRunnable.
               boolean countryDetected = json.optBoolean("countryDetected", false);
               String country = json.optString("countryName", "");
               String currency = json.optString("currency", "");
               JSONArray packages = json.optJSONArray("packages");
               if (packages == null) {
                  packages = new JSONArray();
               }

               activity.runOnUiThread(
                  new ChannelListRunnable(activity, panel, countryDetected, packages, country, currency)
               );
            } catch (Exception e) {
               // Network, HTTP status, empty-body and JSON errors all end here with mode 0, the
               // unable-to-load message.
               activity.runOnUiThread(new RenewalPanelRunnable(0, panel, activity));
            }

            return Done.INSTANCE;
         }
         case 1: {
            // retryCounter is an IntRef shared with whoever built this task, so the reset to 0 is
            // visible there.
            Ref.IntRef retryCounter = (Ref.IntRef)this.first;
            MediaPlayer player = (MediaPlayer)this.second;
            // State 1 resets the retryCounter to 0 and prepares before playing. State 4 seeks before
            // playing. Any other state toggles between pause and play.
            if (player.getPlaybackState() == 1) {
               retryCounter.element = 0;
               player.prepare();
               player.play();
            } else if (player.getPlaybackState() == 4) {
               player.seekTo(0L);
               player.play();
            } else if (player.isPlaying()) {
               player.setPlayWhenReady(false);
            } else {
               player.play();
            }

            return Done.INSTANCE;
         }
         case 2: {
            VideoPlayerView playerView = (VideoPlayerView)this.first;
            // Cycles the resize mode: 0 -> 4 (Zoom) -> 3 (Fill) -> 0 (Original)
            int resizeMode = playerView.getResizeMode();
            // zoomMode starts at 0, so any mode other than 0 and 4, such as 3, goes back to 0.
            if (resizeMode != 0) {
               if (resizeMode == 4) {
                  zoomMode = 3;
               }
            } else {
               zoomMode = 4;
            }

            playerView.setResizeMode(zoomMode);
            // The label is read back from the view, so the toast names the mode the view reports
            // after setting it.
            int newMode = playerView.getResizeMode();
            String label;
            if (newMode != 3) {
               if (newMode == 4) {
                  label = "Zoom";
               } else {
                  label = "Original";
               }
            } else {
               label = "Fill";
            }

            ((MainActivity)this.second).showToast(label);
            return Done.INSTANCE;
         }
         case 3: {
            ((Dialog)this.second).dismiss();
            ((Function0)this.first).invoke();
            return Done.INSTANCE;
         }
         default: {
            MainActivity activity = (MainActivity)this.second;
            // The positive button gets the dialog held in first and the activity; Cancel has no
            // listener and only closes the prompt.
            new AlertDialog.Builder(activity)
               .setTitle("Sign out of NOVA?")
               .setMessage("This removes the saved login from this device.")
               .setNegativeButton("Cancel", null)
               .setPositiveButton("Sign Out", new ClearCacheListener((Dialog)this.first, activity))
               .show();
            return Done.INSTANCE;
         }
      }
   }
}
