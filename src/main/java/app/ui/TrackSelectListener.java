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
 * store in one call at the end.
 */
public final class TrackSelectListener implements DialogInterface.OnClickListener {
    public final MediaPlayer store;
    public final int index;
    public final boolean hasSelection;
    public final ArrayList tracks;
    public final MainActivity activity;

    public TrackSelectListener(MediaPlayer store, int index, boolean hasSelection, ArrayList tracks, MainActivity activity) {
        this.store = store;
        this.index = index;
        this.hasSelection = hasSelection;
        this.tracks = tracks;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TrackSelectionParameters.Builder editor = new TrackSelectionParameters.Builder(this.store.getTrackSelectionParameters());
        editor.clearOverridesOfType(this.index);
        // Entries before the track list are fixed options when a selection exists
        int offset = this.hasSelection ? 2 : 1;
        // The fixed entries exist only when hasSelection is true. Without a selection, which 0
        // changes nothing but the initial editor.clearOverridesOfType call.
        if (this.hasSelection) {
            editor.setTrackTypeDisabled(this.index, which == 0);
            if (which == 1) {
                editor.clearOverrides();
            }
        }
        if (which >= offset) {
            Pair selected = (Pair) this.tracks.get(which - offset);
            TrackGroup group = (TrackGroup) selected.first;
            int trackIndex = ((Number) selected.second).intValue();
            // A track pick always passes false to setTrackTypeDisabled, overriding the fixed-entry call.
            editor.setTrackTypeDisabled(this.index, false);
            editor.addOverride(new TrackSelectionOverride(group.id, ImmutableList.of(trackIndex)));
        }
        this.store.setTrackSelectionParameters(new TrackSelectionParameters(editor));
        this.activity.showNavOverlay(true);
    }
}
