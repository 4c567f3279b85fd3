/*
 * Sets a finished bitmap on an ImageView, but only if the view still expects that image. Both mode
 * branches run the same check and do the same work.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.vtechhub.ott.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ImageSetTask implements Runnable {

    public final int mode;

    // shared fields used by both modes
    public final MainActivity activity;
    public final ImageView imageView;
    public final String tag;
    public final Bitmap bitmap;

    public ImageSetTask(MainActivity activity, ImageView imageView, String tag, Bitmap bitmap, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.imageView = imageView;
        this.tag = tag;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        Bitmap bitmap = this.bitmap;
        String tag = this.tag;
        ImageView imageView = this.imageView;
        Activity activity = this.activity;
        switch (mode) {
            case 0: {
                // The update is skipped if the activity is finishing or destroyed, or if the
                // view's tag no longer equals tag, for example because the view was given a new
                // tag after this load began. Only a matching tag receives the bitmap.
                if (!activity.isFinishing() && !activity.isDestroyed() && Intrinsics.areEqual(imageView.getTag(), tag)) {
                    imageView.setImageBitmap(bitmap);
                }
                break;
            }

            default: {
                if (!activity.isFinishing() && !activity.isDestroyed() && Intrinsics.areEqual(imageView.getTag(), tag)) {
                    imageView.setImageBitmap(bitmap);
                }
                break;
            }
        }
    }
}
