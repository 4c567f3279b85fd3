package app.ui;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vtechhub.ott.MainActivity;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Redraws the channel dialog at a later time. It gives way to any newer refresh, and it does
 * nothing if the dialog is already closed or the screen is no longer the player.
 */
public final class DialogRefreshRunnable implements Runnable {

	// region fields
	public final LinearLayout container;
	public final TextView titleView;
	public final Ref.ObjectRef selectionRef;
	public final Ref.ObjectRef streamRef;
	public final ArrayList channels;
	public final MainActivity activity;
	public final Ref.IntRef sequenceRef;
	public final Dialog dialog;
	public final Ref.IntRef counterRef;
	public final int expectedSeq;
	// endregion

	// CTOR
	public DialogRefreshRunnable(Dialog dialog, int expectedSeq, Ref.IntRef sequenceRef, MainActivity activity, Ref.ObjectRef streamRef, ArrayList channels, LinearLayout container, TextView titleView, Ref.IntRef counterRef, Ref.ObjectRef selectionRef) {
		this.dialog = dialog;
		this.expectedSeq = expectedSeq;
		this.sequenceRef = sequenceRef;
		this.activity = activity;
		this.streamRef = streamRef;
		this.channels = channels;
		this.container = container;
		this.titleView = titleView;
		this.counterRef = counterRef;
		this.selectionRef = selectionRef;
	}

	@Override public void run() {

		if (dialog.isShowing()) {
			// only the latest scheduled refresh applies
			if (expectedSeq == sequenceRef.element) {
				if (Intrinsics.areEqual(activity.screen, "player")) {
					// The channel list is published here so the refresh reads it through
					// streamRef.
					streamRef.element = channels;
					MainActivity.refreshChannelDialog(container, streamRef, titleView, activity, counterRef, selectionRef, dialog);
				}
			}
		}

	}
}
