/*
 * Focus listener for a home tile. Focus enlarges the view slightly and lifts it by 11 dp, and loss
 * of focus resets both. In each case the layout gets a new left-to-right gradient from the tile
 * colours, outlined in white only while focused.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.vtechhub.ott.MainActivity;

/**
 * tile must hold at least five entries. Indices 3 and 4 are parsed as the gradient ends, and a
 * string that cannot be parsed throws.
 */
public final class FocusHighlightListener implements View.OnFocusChangeListener {
   public final MainActivity activity;

   public final LinearLayout layout;

   public final String[] tile;

   public FocusHighlightListener(MainActivity activity, LinearLayout layout, String[] tile) {
      this.activity = activity;
      this.layout = layout;
      this.tile = tile;
   }

   @Override
   public final void onFocusChange(View view, boolean hasFocus) {
      view.setScaleX(hasFocus ? 1.035F : 1.0F);
      view.setScaleY(hasFocus ? 1.05F : 1.0F);
      view.setElevation(hasFocus ? this.activity.dp(11) : 0.0F);
      // A new drawable on every change means the white stroke is gone on blur without being
      // removed.
      GradientDrawable background = new GradientDrawable(
         GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor(this.tile[3]), Color.parseColor(this.tile[4])}
      );
      background.setCornerRadius(this.activity.dp(14));
      if (hasFocus) {
         background.setStroke(this.activity.dp(3), Color.WHITE);
      }

      // The background goes to layout, while scale and elevation apply to the view passed in.
      this.layout.setBackground(background);
   }
}
