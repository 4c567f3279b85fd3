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
	public final TextView loading;
	public final Dialog dialog;
	public final Ref.IntRef counter;
	public final LinearLayout strip;
	public final String playingId;
	public final XtreamClient client;
	public final Ref.ObjectRef selectedSeason;
	public final LinearLayout list;
	public final JSONObject episodesBySeason;
	public final List seasons;
	public final String season;
	// endregion

	// CTOR
	public ShowChannelsTask(Ref.ObjectRef selectedSeason, String season, Ref.IntRef counter, LinearLayout strip, LinearLayout list, List seasons, MainActivity activity, JSONObject episodesBySeason, TextView loading, String playingId, Dialog dialog, XtreamClient client) {
		this.selectedSeason = selectedSeason;
		this.season = season;
		this.counter = counter;
		this.strip = strip;
		this.list = list;
		this.seasons = seasons;
		this.activity = activity;
		this.episodesBySeason = episodesBySeason;
		this.loading = loading;
		this.playingId = playingId;
		this.dialog = dialog;
		this.client = client;
	}

	@Override public Object invoke() {

		// The season is stored and the counter reset to 50 before loading, so paging from a
		// previously opened season does not carry over.
		selectedSeason.element = season;
		counter.element = 50;

		MainActivity.populateEpisodes(client, dialog, strip, list, loading, activity, counter, selectedSeason, playingId, seasons, episodesBySeason);
		return Unit.INSTANCE;
	}
}
