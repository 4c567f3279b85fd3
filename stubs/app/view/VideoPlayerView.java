// Stand-in for media3's PlayerView: the black frame the video would be drawn in, holding its player and
// the resize mode (AspectRatioFrameLayout's: 0 fit, 3 fill, 4 zoom).
package app.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import app.playback.MediaPlayer;

public final class VideoPlayerView extends FrameLayout {
    private MediaPlayer player;
    private int resizeMode;

    public VideoPlayerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void setPlayer(MediaPlayer player) {
        this.player = player;
    }

    public int getResizeMode() {
        return resizeMode;
    }

    public void setResizeMode(int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }
}
