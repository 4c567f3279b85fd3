package app.ui;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.loader.XtreamClient;

import com.vtechhub.ott.MainActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import org.json.JSONObject;

/**
 * Opens a season in the player's episode panel, starting from its first page.
 */
public final class ShowChannelsTask implements Function0 {

	// region fields
	public final MainActivity activity;
	public final TextView label;
	public final Dialog dialog;
	public final Ref.IntRef offsetRef;
	public final LinearLayout container;
	public final String title;
	public final XtreamClient loader;
	public final Ref.ObjectRef categoryRef;
	public final LinearLayout listContainer;
	public final JSONObject channel;
	public final List items;
	public final String categoryId;
	// endregion

	// CTOR
	public ShowChannelsTask(Ref.ObjectRef categoryRef, String categoryId, Ref.IntRef offsetRef, LinearLayout container, LinearLayout listContainer, List items, MainActivity activity, JSONObject channel, TextView label, String title, Dialog dialog, XtreamClient loader) {
		this.categoryRef = categoryRef;
		this.categoryId = categoryId;
		this.offsetRef = offsetRef;
		this.container = container;
		this.listContainer = listContainer;
		this.items = items;
		this.activity = activity;
		this.channel = channel;
		this.label = label;
		this.title = title;
		this.dialog = dialog;
		this.loader = loader;
	}

	@Override public Object invoke() {

		// The category is stored and the offset reset to 50 before loading, so paging from a
		// previously opened category does not carry over.
		categoryRef.element = categoryId;
		offsetRef.element = 50;

		MainActivity.populateEpisodes(loader, dialog, container, listContainer, label, activity, offsetRef, categoryRef, title, items, channel);
		return Unit.INSTANCE;
	}
}
