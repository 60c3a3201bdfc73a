/*
 * Stand-in for the Ximalaya open SDK's BatchTrackList, which no registry serves: the tracks that
 * one request asked for.
 */
package com.ximalaya.ting.android.opensdk.model.track;

import java.util.List;

public class BatchTrackList {
    private final List<Track> tracks;

    public BatchTrackList(List<Track> tracks) {
        this.tracks = tracks;
    }

    public List<Track> getTracks() {
        return tracks;
    }
}
