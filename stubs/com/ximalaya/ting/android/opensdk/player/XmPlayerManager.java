/*
 * Stand-in for the Ximalaya open SDK's XmPlayerManager, which no registry serves. It keeps the play
 * list, the current track and the play state, and reports to its listeners as the player does.
 * The player is a device and not rebuilt: no sound is made.
 */
package com.ximalaya.ting.android.opensdk.player;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;

import java.util.ArrayList;
import java.util.List;

public class XmPlayerManager {
    public interface IConnectListener {
        void onConnected();
    }

    private static XmPlayerManager instance;

    private final List<IXmPlayerStatusListener> statusListeners = new ArrayList<>();
    private final List<IConnectListener> connectListeners = new ArrayList<>();
    private final List<Track> playList = new ArrayList<>();
    private int index = -1;
    private boolean playing;
    private XmPlayListControl.PlayMode playMode = XmPlayListControl.PlayMode.PLAY_MODEL_LIST;
    private boolean breakpointResume = true;
    private Notification notification;

    public static XmPlayerManager getInstance(Context context) {
        if (instance == null)
            instance = new XmPlayerManager();
        return instance;
    }

    public static void release() {
        instance = null;
    }

    /**
     * The player's service binds later on the main thread; then the connected listeners hear it.
     */
    public void init(int notificationId, Notification notification) {
        this.notification = notification;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (IConnectListener listener : new ArrayList<>(connectListeners))
                    listener.onConnected();
            }
        });
    }

    public void addOnConnectedListerner(IConnectListener listener) {
        connectListeners.add(listener);
    }

    public void removeOnConnectedListerner(IConnectListener listener) {
        connectListeners.remove(listener);
    }

    public void addPlayerStatusListener(IXmPlayerStatusListener listener) {
        statusListeners.add(listener);
    }

    public void removePlayerStatusListener(IXmPlayerStatusListener listener) {
        statusListeners.remove(listener);
    }

    public void setPlayMode(XmPlayListControl.PlayMode mode) {
        playMode = mode;
    }

    public void setBreakpointResume(boolean resume) {
        breakpointResume = resume;
    }

    public PlayableModel getCurrSound() {
        return index >= 0 && index < playList.size() ? playList.get(index) : null;
    }

    /**
     * Switches to the track at startIndex, prepares it and starts playing.
     */
    public void playList(List<Track> list, int startIndex) {
        PlayableModel last = getCurrSound();
        playing = false;
        playList.clear();
        playList.addAll(list);
        index = startIndex;
        for (IXmPlayerStatusListener listener : statusListeners)
            listener.onSoundSwitch(last, getCurrSound());
        for (IXmPlayerStatusListener listener : statusListeners)
            listener.onSoundPrepared();
        play();
    }

    public void play() {
        if (playing || getCurrSound() == null)
            return;
        playing = true;
        for (IXmPlayerStatusListener listener : statusListeners)
            listener.onPlayStart();
    }

    public void pause() {
        if (!playing)
            return;
        playing = false;
        for (IXmPlayerStatusListener listener : statusListeners)
            listener.onPlayPause();
    }

    public void stop() {
        if (getCurrSound() == null)
            return;
        playing = false;
        for (IXmPlayerStatusListener listener : statusListeners)
            listener.onPlayStop();
    }

    public void resetPlayList() {
        playing = false;
        playList.clear();
        index = -1;
    }

    public void resetPlayer() {
        stop();
        resetPlayList();
    }
}
