/*
 * Task with three behaviours chosen by mode. Mode 0 downloads a small image and shows a downscaled
 * thumbnail in an ImageView. Mode 1 restarts a given player session from position 0. Any other
 * mode toggles an item's favourite state and reopens its movie details. The target field is cast
 * according to the mode (ImageView, MediaPlayer or JSONObject), so a target of the wrong type
 * throws ClassCastException. The three-argument constructor always sets mode 0.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import app.loader.XtreamClient;
import app.playback.MediaPlayer;
import app.playback.UiTask;

import com.vtechhub.ott.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public final class ImageTask implements Function0 {
    public final int mode;
    public final MainActivity activity;
    public final Object target;
    public final String url;

    public ImageTask(MainActivity activity, Object target, String url, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.target = target;
        this.url = url;
    }

    @Override
    public final Object invoke() {
        String url = this.url;
        Object target = this.target;
        MainActivity activity = this.activity;

        switch (this.mode) {
            case 0: {
                // Downloads a small image (at most 512000 bytes) and shows it scaled down to about 96px
                ImageView imageView = (ImageView) target;
                try {
                    XtreamClient requestBuilder = new XtreamClient(3);
                    requestBuilder.url(url);
                    Request request = requestBuilder.toRequest();
                    OkHttpClient httpClient = activity.apiClient;
                    // execute() blocks; only the bitmap hand-off below goes through runOnUiThread.
                    Response response = httpClient.newCall(request).execute();
                    try {
                        if (response.isSuccessful()) {
                            ResponseBody body = response.body();
                            // A declared length over 512000 skips the image entirely.
                            // contentLength() returns -1 when the length is unknown, which passes
                            // this check, so the byte loop below enforces the same cap.
                            if (body != null && body.contentLength() <= 512000L) {
                                InputStream inputStream = body.byteStream();
                                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                byte[] buffer = new byte[8192];
                                int total = 0;
                                while (true) {
                                    int bytesRead = inputStream.read(buffer);
                                    if (bytesRead < 0) {
                                        break;
                                    }
                                    total += bytesRead;
                                    // The chunk that crosses the cap is not written, leaving a
                                    // truncated prefix that may fail to decode; in that case the
                                    // bitmap is null and nothing is shown.
                                    if (total > 512000) {
                                        break;
                                    }
                                    byteArrayOutputStream.write(buffer, 0, bytesRead);
                                }
                                byte[] byteArray = byteArrayOutputStream.toByteArray();

                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
                                int width = options.outWidth;
                                int height = options.outHeight;
                                int sampleSize = 1;
                                // Bytes that are not an image give dimensions of -1, which skips
                                // decoding and leaves the view unchanged.
                                if (width > 0 && height > 0) {
                                    int maxSize = 96;
                                    while (true) {
                                        // The target here is the size itself, not twice it.
                                        // Example: 400x300 fails at sample size 4 because the
                                        // width is 100, then passes at 8 with 50x37, so sampleSize
                                        // is 8.
                                        if (width / sampleSize <= maxSize) {
                                            if (height / sampleSize <= maxSize) {

                                                break;
                                            }
                                        }
                                        sampleSize *= 2;
                                    }
                                    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                                    decodeOptions.inSampleSize = sampleSize;
                                    decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, decodeOptions);
                                    if (bitmap != null) {
                                        activity.runOnUiThread(new UiTask(activity, imageView, bitmap, 3));
                                    }
                                }
                            }
                        }
                    } catch (Throwable th) {
                        // closeFinally closes the response and rethrows the original error; the
                        // outer catch then swallows it.
                        CloseableKt.closeFinally(response, th);
                        throw th;
                    }
                    CloseableKt.closeFinally(response, null);
                } catch (Exception e) {
                    // ignored
                }
                return Unit.INSTANCE;
            }
            case 1: {
                // The restart happens only while the player screen is shown and the activity's
                // current player is the same instance held in target. A task left over from a
                // replaced session does nothing.
                if (Intrinsics.areEqual(activity.screen, "player")) {
                    MediaPlayer currentPlayer = activity.player;
                    MediaPlayer session = (MediaPlayer) target;

                    if (currentPlayer == session) {
                        if (url != null) {
                            // Saved progress under the url key is cleared before the seek. A null
                            // url skips the clearing, but the restart still runs.
                            activity.clearWatchProgress(url);
                        }
                        session.seekTo(0L);
                        session.play();
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                // In this mode url holds the section the movie details were opened from.
                JSONObject item = (JSONObject) target;
                // The favourite is toggled first, and the details screen is rebuilt afterwards
                // with the same item and section.
                activity.toggleFavorite(item);
                activity.showMovieDetails(url, item);
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * This constructor takes its arguments in a different order and always sets mode 0, the
     * image-loading branch.
     */
    public ImageTask(String url, MainActivity activity, ImageView target) {
        this.mode = 0;
        this.url = url;
        this.activity = activity;
        this.target = target;
    }
}
