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

/**
 * Click on a channel row. A first click on a different channel only selects it and shows its
 * guide. A click on the selected channel plays it, and a click on the channel already playing
 * closes the dialog.
 */
public final class ChannelClickListener implements View.OnClickListener {

	// region fields
	public final MainActivity activity;
	public final Dialog dialog;
	public final Ref.IntRef indexRef;
	public final XtreamClient loader;
	public final Ref.ObjectRef channelRef;
	public final Ref.ObjectRef selectionRef;
	public final LinearLayout container;
	public final ArrayList channels;
	public final Ref.ObjectRef stateRef;
	public final TextView titleView;
	public final TextView subtitleView;
	public final Ref.IntRef sizeRef;
	public final LinearLayout listContainer;
	public final Ref.ObjectRef categoryRef;
	public final Ref.IntRef offsetRef;
	public final JSONObject channel;
	public final HorizontalScrollView scrollView;
	public final LinearLayout rowContainer;
	public final Ref.ObjectRef playingRef;
	// endregion

	// CTOR
	public ChannelClickListener(JSONObject channel, Ref.ObjectRef streamIdRef, Ref.ObjectRef playingRef, Dialog dialog, MainActivity activity, Ref.ObjectRef channelRef, XtreamClient loader, Ref.IntRef indexRef, LinearLayout container, ArrayList channels, Ref.ObjectRef categoryRef, Ref.IntRef offsetRef, Ref.ObjectRef selectionRef, Ref.IntRef sizeRef, TextView titleView, TextView subtitleView, LinearLayout listContainer, LinearLayout rowContainer, HorizontalScrollView scrollView) {
		this.channel = channel;
		// stateRef holds the selected stream id, and playingRef holds the id this dialog last
		// started playing.
		this.stateRef = streamIdRef;
		this.playingRef = playingRef;
		this.dialog = dialog;
		this.activity = activity;
		this.channelRef = channelRef;
		this.loader = loader;
		this.indexRef = indexRef;
		this.container = container;
		this.channels = channels;
		this.categoryRef = categoryRef;
		this.offsetRef = offsetRef;
		this.selectionRef = selectionRef;
		this.sizeRef = sizeRef;
		this.titleView = titleView;
		this.subtitleView = subtitleView;
		this.listContainer = listContainer;
		this.rowContainer = rowContainer;
		this.scrollView = scrollView;
	}

	@Override public void onClick(View it) {

		String streamId = channel.optString("stream_id");
		boolean isSameChannel = Intrinsics.areEqual(streamId, stateRef.element);
		if (isSameChannel) {
			boolean isPlaying = Intrinsics.areEqual(playingRef.element, streamId);
			if (isPlaying) {
				dialog.dismiss();
				if (Intrinsics.areEqual(activity.screen, "player")) activity.showNavOverlay(true);
			} else {
				JSONObject current = (JSONObject) channelRef.element;
				String currentId = current.optString("stream_id");
				Intrinsics.checkNotNull(currentId);
				// A blank stream id plays nothing and leaves playingRef as it was, so the next
				// click tries again.
				if (!StringsKt.isBlank(currentId)) {
					activity.playingChannel = current;
					activity.saveRecent(current);
					activity.currentSection = "Live TV";
					String streamUrl = loader.liveUrl(currentId, "ts");
					String channelName = current.optString("name", "Live TV");
					Intrinsics.checkNotNullExpressionValue(channelName, "optString(...)");
					activity.play(streamUrl, channelName, "Live TV", current);
					// Recorded after play so a further click on this channel takes the dismiss
					// branch.
					playingRef.element = currentId;
				}
			}
		}else {
			// Clearing the playing id makes the next click on the new selection play it rather
			// than close the dialog.
			playingRef.element = "";

			// The selection refs and index are set before redrawing, so the list and guide render
			// the new channel from its start.
			stateRef.element = streamId;
			channelRef.element = channel;
			indexRef.element = 0;
			MainActivity.populateChannelList(container, channels, channelRef, activity, categoryRef, stateRef, playingRef, dialog, loader, indexRef, offsetRef, selectionRef, sizeRef, titleView, subtitleView, listContainer, rowContainer, scrollView);
			MainActivity.showChannelArchive(channelRef, offsetRef, selectionRef, sizeRef, titleView, subtitleView, listContainer, rowContainer, indexRef, activity, scrollView, dialog, loader);
		}

	}
}
