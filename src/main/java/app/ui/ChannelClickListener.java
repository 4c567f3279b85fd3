/*
 * Handles a tap on one channel row in steps: the first tap on a channel selects it and shows its
 * guide, a second tap plays it, and a tap on the channel already playing closes the dialog. The
 * choice compares the row's stream id with selectedIdRef and playingIdRef, Ref cells shared with
 * the other rows and renderers of the same dialog, so each tap sees what earlier taps wrote.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.loader.XtreamClient;

import com.vtechhub.ott.MainActivity;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class ChannelClickListener implements View.OnClickListener {

	// region fields
	public final MainActivity activity;
	public final Dialog dialog;
	public final Ref.IntRef dayRef;
	public final XtreamClient loader;
	public final Ref.ObjectRef channelRef;
	public final Ref.ObjectRef programmesRef;
	public final LinearLayout channelList;
	public final ArrayList channels;
	public final Ref.ObjectRef selectedIdRef;
	public final TextView titleView;
	public final TextView statusView;
	public final Ref.IntRef rowRef;
	public final LinearLayout programmeList;
	public final Ref.ObjectRef categoryRef;
	public final Ref.IntRef loadRef;
	public final JSONObject channel;
	public final HorizontalScrollView dayScroll;
	public final LinearLayout dayTabs;
	public final Ref.ObjectRef playingIdRef;
	// endregion

	public ChannelClickListener(JSONObject channel, Ref.ObjectRef selectedIdRef, Ref.ObjectRef playingIdRef, Dialog dialog, MainActivity activity, Ref.ObjectRef channelRef, XtreamClient loader, Ref.IntRef dayRef, LinearLayout channelList, ArrayList channels, Ref.ObjectRef categoryRef, Ref.IntRef loadRef, Ref.ObjectRef programmesRef, Ref.IntRef rowRef, TextView titleView, TextView statusView, LinearLayout programmeList, LinearLayout dayTabs, HorizontalScrollView dayScroll) {
		this.channel = channel;
		// selectedIdRef holds the selected stream id, and playingIdRef holds the id this dialog last
		// started playing.
		this.selectedIdRef = selectedIdRef;
		this.playingIdRef = playingIdRef;
		this.dialog = dialog;
		this.activity = activity;
		this.channelRef = channelRef;
		this.loader = loader;
		this.dayRef = dayRef;
		this.channelList = channelList;
		this.channels = channels;
		this.categoryRef = categoryRef;
		this.loadRef = loadRef;
		this.programmesRef = programmesRef;
		this.rowRef = rowRef;
		this.titleView = titleView;
		this.statusView = statusView;
		this.programmeList = programmeList;
		this.dayTabs = dayTabs;
		this.dayScroll = dayScroll;
	}

	@Override public void onClick(View view) {

		String streamId = channel.optString("stream_id");
		// Traced: with B selected, tapping A selects A and clears playingIdRef; tapping A again
		// plays it and sets playingIdRef to A; a third tap on A dismisses the dialog.
		boolean isSameChannel = Intrinsics.areEqual(streamId, selectedIdRef.element);
		if (isSameChannel) {
			boolean isPlaying = Intrinsics.areEqual(playingIdRef.element, streamId);
			if (isPlaying) {
				dialog.dismiss();
				// The navigation overlay comes back only when the activity is still on the player
				// screen.
				if (Intrinsics.areEqual(activity.screen, "player")) activity.showNavOverlay(true);
			} else {
				// Plays the channel held in channelRef, which the selecting tap stored, rather
				// than this row's own JSON object.
				JSONObject current = (JSONObject) channelRef.element;
				String currentId = current.optString("stream_id");
				Intrinsics.checkNotNull(currentId);
				// A blank stream id plays nothing and leaves playingIdRef as it was, so the next
				// click tries again.
				if (!StringsKt.isBlank(currentId)) {
					activity.playingChannel = current;
					activity.saveRecent(current);
					activity.currentSection = "Live TV";
					String streamUrl = loader.liveUrl(currentId, "ts");
					String channelName = current.optString("name", "Live TV");
					Intrinsics.checkNotNullExpressionValue(channelName, "optString(...)");
					activity.play(streamUrl, channelName, "Live TV", current);
					playingIdRef.element = currentId;
				}
			}
		}else {
			// Clearing the playing id means the next tap on this newly selected channel plays it
			// instead of closing the dialog.
			playingIdRef.element = "";

			// The selection refs and day are set before redrawing, so the list and guide render
			// the new channel from its start.
			selectedIdRef.element = streamId;
			channelRef.element = channel;
			dayRef.element = 0;
			// The channel list is redrawn first so the new selection shows, then the archive guide
			// for the channel is loaded.
			MainActivity.populateChannelList(channelList, channels, channelRef, activity, categoryRef, selectedIdRef, playingIdRef, dialog, loader, dayRef, loadRef, programmesRef, rowRef, titleView, statusView, programmeList, dayTabs, dayScroll);
			MainActivity.showChannelArchive(channelRef, loadRef, programmesRef, rowRef, titleView, statusView, programmeList, dayTabs, dayRef, activity, dayScroll, dialog, loader);
		}

	}
}
