/*
 * Stand-in for the Ximalaya open SDK's Track, which no registry serves. Without a server a track
 * is known by its id alone, and its title names that id.
 */
package com.ximalaya.ting.android.opensdk.model.track;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;

public class Track extends PlayableModel {
    private final long id;

    public Track(long id) {
        this.id = id;
    }

    public String getTrackTitle() {
        return "Track " + id;
    }
}
