/*
 * Click listener with two behaviours fixed by the constructor used: kind 0 opens the category
 * named by the third entry of the display array, which must hold at least three entries, and kind
 * 1 runs the given task and then shows the nav overlay.
 */
package app.ui;

import android.view.View;

import kotlin.jvm.functions.Function0;

import com.vtechhub.ott.MainActivity;

public final class ClickAction implements View.OnClickListener {
   public final int kind;

   public final MainActivity activity;

   public final Object payload;

   public ClickAction(MainActivity activity, String[] display) {
      this.kind = 0;
      this.activity = activity;
      this.payload = display;
   }

   public ClickAction(Function0 task, MainActivity activity) {
      this.kind = 1;
      this.payload = task;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      switch (this.kind) {
         case 0: {
            String[] display = (String[])this.payload;
            this.activity.openCategory(display[2]);
            break;
         }
         default: {
            ((Function0)this.payload).invoke();
            this.activity.showNavOverlay(true);
         }
      }
   }
}
