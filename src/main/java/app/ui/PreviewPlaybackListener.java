package app.ui;

import android.net.Uri;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.loader.XtreamClient;
import app.playback.MediaPlayer;

import com.vtechhub.ott.MainActivity;

import java.util.Collections;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Playback listener for the home-screen preview. Events are ignored once another player or channel
 * has taken over the preview.
 */
public final class PreviewPlaybackListener implements t.K_2 {
    public final MainActivity activity;
    public final int channelIndex;
    public final Ref.BooleanRef retryState;
    public final MediaPlayer player;
    public final TextView statusText;
    public final ProgressBar spinner;
    public final LinearLayout controls;
    public final XtreamClient urlBuilder;
    public final String channelId;

    public PreviewPlaybackListener(LinearLayout controls, ProgressBar spinner, TextView statusText, MainActivity activity,
                                   MediaPlayer player, int channelIndex, Ref.BooleanRef retryState,
                                   XtreamClient urlBuilder, String channelId) {
        this.controls = controls;
        this.spinner = spinner;
        this.statusText = statusText;
        this.activity = activity;
        this.player = player;
        this.channelIndex = channelIndex;
        this.retryState = retryState;
        this.urlBuilder = urlBuilder;
        this.channelId = channelId;
    }

    @Override
    public final void b(int playbackState) {
        // Stale callbacks from a replaced player would otherwise overwrite the current channel's
        // status text.
        if (!MainActivity.isCurrentPlayer(activity, player, channelIndex)) return;

        switch (playbackState) {
            case 2:
                // 0 is View.VISIBLE and 8 is View.GONE.
                controls.setVisibility(0);
                spinner.setVisibility(0);
                statusText.setText("Buffering live channel...");
                break;

            // Controls are hidden only in this state; every other state shows them.
            case 3:
                controls.setVisibility(8);
                break;

            case 4:
                controls.setVisibility(0);
                spinner.setVisibility(8);
                statusText.setText("Live stream ended. Press RETRY.");
                break;

            default:
                controls.setVisibility(0);
                break;
        }
    }

    @Override
    public final void x(t.G_2 error) {
        Intrinsics.checkNotNullParameter(error, "error");
        if (!MainActivity.isCurrentPlayer(activity, player, channelIndex)) return;
        boolean online;

        // First failure: retry once with the HLS variant of the stream
        if (!retryState.element) {
            retryState.element = true;
            statusText.setText("Trying alternative stream format...");
            try {
                // The fallback requests the "m3u8" form and plays it with the HLS MIME type
                // application/x-mpegURL.
                String fallbackUrl = urlBuilder.liveUrl(channelId, "m3u8");
                t.y_2 holder = new t.y_2(fallbackUrl, "application/x-mpegURL");
                player.setMediaItem(holder);
                player.prepare();
                player.setPlayWhenReady(true);
            } catch (Exception e) {
                spinner.setVisibility(8);
                Log.w("VBOX_PLAYER", "Preview exception", e);
                statusText.setText(activity.hasInternetConnection()
                        ? "Channel temporarily unavailable. Press RETRY or choose another channel."
                        : "No Internet Connection. Check Wi-Fi or Ethernet.");
            }
            // The controls stay as they are during the fallback attempt; later errors show them.
            return;
        }
        spinner.setVisibility(8);
        controls.setVisibility(0);
        Log.w("VBOX_PLAYER", "Preview error: " + error.a() + "; " + MainActivity.describeError(activity, error));
        // The message depends on whether the device is online, not on the kind of error.
        online = activity.hasInternetConnection();
        statusText.setText(online
                ? "Channel temporarily unavailable. Press RETRY or choose another channel."
                : "No Internet Connection. Check Wi-Fi or Ethernet.");
    }

    @Override
    public final void a(int i) {
    }

    @Override
    public final void w(v.c_2 cues) {
    }

    @Override
    public final void n(List list) {
    }

    @Override
    public final void r(int i, boolean z) {
    }

    @Override
    public final void f(boolean z) {
    }

    @Override
    public final void j(boolean z) {
    }

    @Override
    public final void o(t.Z deviceInfo) {
    }

    @Override
    public final void z(t.B_2 mediaItem) {
    }

    @Override
    public final void c(t.H_2 params) {
    }

    @Override
    public final void C(int i) {
    }

    @Override
    public final void d(t.I_2 playlistMetadata) {
    }

    @Override
    public final void t(int i, boolean z) {
    }

    @Override
    public final void A(t.y_2 item, int reason) {
    }

    @Override
    public final void i() {
    }

    @Override
    public final void g(int repeatMode) {
    }

    @Override
    public final void G(boolean shuffleModeEnabled) {
    }

    @Override
    public final void v(boolean skipSilenceEnabled) {
    }

    @Override
    public final void y(int width, int height) {
    }

    @Override
    public final void e(t.X_2 timeline) {
    }

    @Override
    public final void k(t.c0_2 tracks) {
    }

    @Override
    public final void l(t.G_2 error) {
    }

    @Override
    public final void q(t.D_2 videoSize) {
    }

    @Override
    public final void m(int i, t.L_2 previous, t.L_2 positionInfo) {
    }

    @Override
    public final void u(float f) {
    }

    @Override
    public final void F(t.J mediaMetadata) {
    }
}
