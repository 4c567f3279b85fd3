/*
 * Keeps bitmaps by string key in an LruCache where each entry weighs its bitmap's allocated bytes,
 * so maxSize is a byte budget rather than an entry count.
 */
package app.ui;

import android.graphics.Bitmap;
import android.util.LruCache;

import kotlin.jvm.internal.Intrinsics;

/**
 * Bitmap cache sized in bytes from the runtime allocation count.
 */
public final class BitmapLruCache extends LruCache<String, Bitmap> {
   public BitmapLruCache(int maxSize) {
      super(maxSize);
   }

   @Override
   public final int sizeOf(String key, Bitmap value) {
      Intrinsics.checkNotNullParameter(key, "key");
      Intrinsics.checkNotNullParameter(value, "value");
      return value.getAllocationByteCount();
   }
}
