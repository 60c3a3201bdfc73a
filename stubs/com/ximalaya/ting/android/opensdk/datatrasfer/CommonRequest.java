/*
 * Stand-in for the Ximalaya open SDK's CommonRequest, which no registry serves. It keeps what init
 * is given and answers getBatchTracks from the requested ids, one Track an id, without a server.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;

import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommonRequest {
    public static final int ERROR_NOT_INIT = 1001;
    public static final int ERROR_BAD_ID = 1002;

    private static CommonRequest instance;

    private String appKey;
    private String packId;
    private String appSecret;
    private Context context;

    public static CommonRequest getInstanse() {
        if (instance == null)
            instance = new CommonRequest();
        return instance;
    }

    public void setAppkey(String appKey) {
        this.appKey = appKey;
    }

    public void setPackid(String packId) {
        this.packId = packId;
    }

    public void init(Context context, String appSecret) {
        this.context = context;
        this.appSecret = appSecret;
    }

    /**
     * "ids" is a comma-separated list of track ids.
     */
    public static void getBatchTracks(Map<String, String> params, IDataCallBack<BatchTrackList> callBack) {
        if (instance == null || instance.context == null) {
            callBack.onError(ERROR_NOT_INIT, "CommonRequest is not initialized");
            return;
        }
        List<Track> tracks = new ArrayList<>();
        for (String id : params.get("ids").split(",")) {
            try {
                tracks.add(new Track(Long.parseLong(id.trim())));
            } catch (NumberFormatException e) {
                callBack.onError(ERROR_BAD_ID, "not a track id: " + id);
                return;
            }
        }
        callBack.onSuccess(new BatchTrackList(tracks));
    }

    public static void release() {
        instance = null;
    }
}
