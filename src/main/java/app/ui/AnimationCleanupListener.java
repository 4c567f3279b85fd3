/*
 * Clears any running animation on the stored TextView once the view it listens to detaches from
 * its window; attaching only checks its argument for null.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class AnimationCleanupListener implements View.OnAttachStateChangeListener {

	// region fields
	public final TextView view;
	// endregion

	public AnimationCleanupListener(TextView view) {
		this.view = view;
	}

	@Override public void onViewAttachedToWindow(View v) {
		Intrinsics.checkNotNullParameter(v, "v");
	}

	@Override public void onViewDetachedFromWindow(View v) {
		Intrinsics.checkNotNullParameter(v, "v");
		view.clearAnimation();
	}
}
