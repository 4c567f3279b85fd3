package app.ui;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.vtechhub.ott.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONObject;

import app.loader.XtreamClient;

/**
 * Mode 0 comes from the EditText constructor and submits the sign-in form. Mode 1 comes from the
 * Dialog constructor and plays an episode. What target, data, panel, portalOrEpisodeId and extra hold
 * depends on the mode.
 */
public final class ActionClickListener implements View.OnClickListener {

    public final int mode;

    public final KeyEvent.Callback target; // Dialog or EditText
    public final Object data; // JSONObject or EditText

    public final Object panel; // XtreamClient or TextView
    public final MainActivity activity;
    public final String portalOrEpisodeId;

    public final Object extra; // String or CheckBox

    public ActionClickListener(String episodeId, MainActivity activity, Dialog dialog, JSONObject episode,
                                   XtreamClient client, String seriesName) {
        this.mode = 1;
        this.portalOrEpisodeId = episodeId;
        this.activity = activity;
        this.target = dialog;
        this.data = episode;
        this.panel = client;
        this.extra = seriesName;
    }

    public ActionClickListener(EditText usernameField, EditText passwordField, TextView statusView,
                                   MainActivity activity, String portal, CheckBox rememberBox) {
        this.mode = 0;
        this.target = usernameField;
        this.data = passwordField;
        this.panel = statusView;
        this.activity = activity;
        this.portalOrEpisodeId = portal;
        this.extra = rememberBox;
    }

    @Override
    public final void onClick(View view) {
        Object extra = this.extra;
        Object panel = this.panel;
        Object data = this.data;
        KeyEvent.Callback target = this.target;
        switch (mode) {
            case 0: {
                // Only the username is trimmed. The password is taken exactly as typed.
                String username = StringsKt.trim(((EditText) target).getText().toString()).toString();
                String password = ((EditText) data).getText().toString();
                TextView signInStatus = (TextView) panel;

                // Both checks show the same message, and signIn runs only when neither applies.
                if (StringsKt.isBlank(username)) {
                    signInStatus.setText("Enter username and password");
                } else if (StringsKt.isBlank(password)) {
                    signInStatus.setText("Enter username and password");
                } else {
                    // portalOrEpisodeId is passed through as the first signIn argument.
                    activity.signIn(this.portalOrEpisodeId, username, password,
                            ((CheckBox) extra).isChecked(), false, signInStatus);
                }
                break;
            }

            default: {
                // In mode 1, portalOrEpisodeId carries the episode id.
                String episodeId = this.portalOrEpisodeId;
                Intrinsics.checkNotNull(episodeId);
                // Order matters here. An unusable id shows a toast. An id equal to
                // playingItem's "id" only closes the dialog, so the playing episode is not
                // restarted. Anything else plays.
                if (StringsKt.isBlank(episodeId)) {
                    activity.showToast("Episode unavailable");
                } else if (episodeId.equals(activity.playingItem != null ? activity.playingItem.optString("id") : null)) {
                    ((Dialog) target).dismiss();
                } else {
                    JSONObject episode = (JSONObject) data;
                    JSONObject episodeInfo = episode.optJSONObject("info");
                    // The extension comes from info.container_extension first. If info is missing
                    // or that value is blank, the top-level container_extension is used. "mp4"
                    // applies only when that key is absent; for example, with no info and no
                    // top-level key, "mp4" is used.
                    String extension = episodeInfo != null ? episodeInfo.optString("container_extension") : null;
                    if (extension != null) {
                        if (StringsKt.isBlank(extension)) {
                            extension = null;
                        }
                        if (extension == null) {
                            extension = episode.optString("container_extension", "mp4");
                        }
                    } else {
                        extension = episode.optString("container_extension", "mp4");
                    }

                    ((Dialog) target).dismiss();
                    Intrinsics.checkNotNull(extension);
                    String streamUrl = ((XtreamClient) panel).seriesUrl(episodeId, extension);
                    // extra holds the series name from the Dialog constructor. The section passed
                    // to play is always "Series".
                    String title = (String) extra;
                    Intrinsics.checkNotNull(title);
                    activity.play(streamUrl, title, "Series", episode);
                }
                break;
            }
        }
    }
}
