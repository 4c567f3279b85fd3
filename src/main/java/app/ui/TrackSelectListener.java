package app.ui;

import android.content.DialogInterface;

import app.common.Pair;
import app.playback.MediaPlayer;
import app.playback.TrackGroup;
import app.playback.TrackSelectionOverride;
import app.playback.TrackSelectionParameters;

import com.google.common.collect.ImmutableList;

import com.vtechhub.ott.MainActivity;

import java.util.ArrayList;

/**
 * Handles a pick in the track dialog. The edits are collected in an editor and applied to the
 * player in one call at the end.
 */
public final class TrackSelectListener implements DialogInterface.OnClickListener {
    public final MediaPlayer player;
    public final int trackType;
    public final boolean subtitles;
    public final ArrayList tracks;
    public final MainActivity activity;

    public TrackSelectListener(MediaPlayer player, int trackType, boolean subtitles, ArrayList tracks, MainActivity activity) {
        this.player = player;
        this.trackType = trackType;
        this.subtitles = subtitles;
        this.tracks = tracks;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TrackSelectionParameters.Builder editor = new TrackSelectionParameters.Builder(this.player.getTrackSelectionParameters());
        editor.clearOverridesOfType(this.trackType);
        // Entries before the track list are fixed options and subtitles add Off
        int offset = this.subtitles ? 2 : 1;
        // The fixed entries act only when subtitles is true. In audio dialogs, which 0
        // changes nothing but the initial editor.clearOverridesOfType call.
        if (this.subtitles) {
            editor.setTrackTypeDisabled(this.trackType, which == 0);
            if (which == 1) {
                editor.clearOverrides();
            }
        }
        if (which >= offset) {
            Pair selected = (Pair) this.tracks.get(which - offset);
            TrackGroup group = (TrackGroup) selected.first;
            int trackIndex = ((Number) selected.second).intValue();
            // A track pick always passes false to setTrackTypeDisabled, overriding the fixed-entry call.
            editor.setTrackTypeDisabled(this.trackType, false);
            editor.addOverride(new TrackSelectionOverride(group.id, ImmutableList.of(trackIndex)));
        }
        this.player.setTrackSelectionParameters(new TrackSelectionParameters(editor));
        this.activity.showNavOverlay(true);
    }
}
