/*
 * Worker that loads one image into an ImageView through the activity's shared imageCache. It first
 * checks that the view's tag still equals the key. It then serves a cached bitmap, or else
 * downloads the URL with the activity's OkHttp client, reads up to a byte cap, decodes at a
 * reduced sample size and caches the result. Both success paths end by posting an ImageSetTask to
 * the UI thread, with last argument 0 for a cached bitmap and 1 for a fresh one. Every failure is
 * swallowed and leaves the view as it was.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import app.loader.XtreamClient;

import com.vtechhub.ott.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ImageLoadRunnable implements Runnable {
    public final ImageView view;
    public final String key;
    public final MainActivity activity;
    public final String url;
    public final int maxWidth;
    public final int maxHeight;

    public ImageLoadRunnable(ImageView view, String key, MainActivity activity, String url, int maxWidth, int maxHeight) {
        this.view = view;
        this.key = key;
        this.activity = activity;
        this.url = url;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public final void run() {
        ImageView view = this.view;
        String key = this.key;
        MainActivity activity = this.activity;
        String url = this.url;

        try {
            // The view was reused for another image meanwhile
            if (!Intrinsics.areEqual(view.getTag(), key)) {
                return;
            }
            // The cache is looked up and filled by key, not by url, so loads that share a key
            // share one bitmap.
            Bitmap cachedBitmap = (Bitmap) activity.imageCache.get(key);
            if (cachedBitmap != null) {
                activity.runOnUiThread(new ImageSetTask(activity, view, key, cachedBitmap, 0));
                return;
            }
            XtreamClient requestBuilder = new XtreamClient(3);
            requestBuilder.url(url);
            Request request = requestBuilder.toRequest();
            OkHttpClient httpClient = activity.apiClient;
            // execute() is a blocking call, so run must not be on the main thread, where Android
            // rejects network access.
            Response response = httpClient.newCall(request).execute();
            byte[] bytes = null;
            try {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        InputStream inputStream = body.byteStream();
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        int total = 0;
                        try {
                            while (true) {
                                int bytesRead = inputStream.read(buffer);
                                if (bytesRead < 0) {
                                    break;
                                }
                                total += bytesRead;
                                // Once the running total passes 4000000 bytes, the loop stops
                                // without writing the chunk that crossed the cap. What remains is
                                // a truncated prefix, and if that fails to decode, decoded is null
                                // and the method returns.
                                if (total > 4000000) {
                                    break;
                                }
                                byteArrayOutputStream.write(buffer, 0, bytesRead);
                            }
                        } catch (Throwable th) {
                            // closeFinally closes the stream, adds any close failure to the
                            // original error and rethrows it, so the stream is closed on every
                            // path.
                            CloseableKt.closeFinally(inputStream, th);
                            throw th;
                        }
                        CloseableKt.closeFinally(inputStream, null);
                        bytes = byteArrayOutputStream.toByteArray();
                    }
                }
            } catch (Throwable th) {
                CloseableKt.closeFinally(response, th);
                throw th;
            }
            CloseableKt.closeFinally(response, null);
            // An unsuccessful response or a null body leaves bytes null, so nothing is decoded,
            // cached or shown.
            if (bytes == null) {
                return;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This is a bounds-only pass: it fills outWidth and outHeight without allocating
            // pixels, and both are -1 when the bytes are not an image.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            int sampleSize = 1;
            // Halve until the image is at most twice the target size
            while (true) {
                // Both sides must fit within twice the target. Example: 1920x1080 with a 200x150
                // target must reach at most 400x300. At sample size 4 the width is 480, which
                // fails; at 8 the size is 240x135, which passes, so sampleSize is 8. Dimensions of
                // -1 pass at once, leaving the size at 1.
                if (options.outWidth / sampleSize <= maxWidth * 2) {
                    if (options.outHeight / sampleSize <= maxHeight * 2) {
                        break;
                    }
                }
                sampleSize *= 2;
            }
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = sampleSize;
            // RGB_565 stores two bytes per pixel and no alpha, half the memory of ARGB_8888.
            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, decodeOptions);
            if (decoded == null) {
                return;
            }
            activity.imageCache.put(key, decoded);
            activity.runOnUiThread(new ImageSetTask(activity, view, key, decoded, 1));
        } catch (Exception e) {
            // ignored
        }
    }
}
