/*
 * Runs a delayed refresh of the channel dialog's programme list: it publishes the loaded
 * programmes into programmesRef and redraws. It does so only when the dialog is still showing, its
 * sequence number still equals sequenceRef, and the activity is on the player screen. In any other
 * case the dialog and programmesRef are left untouched.
 */
package app.ui;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vtechhub.ott.MainActivity;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class DialogRefreshRunnable implements Runnable {

	// region fields
	public final LinearLayout programmeList;
	public final TextView status;
	public final Ref.ObjectRef channelRef;
	public final Ref.ObjectRef programmesRef;
	public final ArrayList programmes;
	public final MainActivity activity;
	public final Ref.IntRef sequenceRef;
	public final Dialog dialog;
	public final Ref.IntRef dayRef;
	/**
	 * Captured when the refresh was scheduled; for example, expectedSeq 3 run while sequenceRef
	 * holds 4 does nothing.
	 */
	public final int expectedSeq;
	// endregion

	// CTOR
	public DialogRefreshRunnable(Dialog dialog, int expectedSeq, Ref.IntRef sequenceRef, MainActivity activity, Ref.ObjectRef programmesRef, ArrayList programmes, LinearLayout programmeList, TextView status, Ref.IntRef dayRef, Ref.ObjectRef channelRef) {
		this.dialog = dialog;
		this.expectedSeq = expectedSeq;
		this.sequenceRef = sequenceRef;
		this.activity = activity;
		this.programmesRef = programmesRef;
		this.programmes = programmes;
		this.programmeList = programmeList;
		this.status = status;
		this.dayRef = dayRef;
		this.channelRef = channelRef;
	}

	@Override public void run() {

		if (dialog.isShowing()) {
			// only the latest scheduled refresh applies
			if (expectedSeq == sequenceRef.element) {
				if (Intrinsics.areEqual(activity.screen, "player")) {
					// The programme list is published here so the refresh reads it through
					// programmesRef.
					programmesRef.element = programmes;
					MainActivity.refreshChannelDialog(programmeList, programmesRef, status, activity, dayRef, channelRef, dialog);
				}
			}
		}

	}
}
