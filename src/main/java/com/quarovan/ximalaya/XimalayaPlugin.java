/*
 * Bridges the Ximalaya audio SDK to Unity: init sets up the SDK and player, playFromStart fetches
 * tracks by id and plays them, and stop, pause, resume and destroy drive the shared player. Every
 * player event and fetch result goes back to the Unity handler OnXimalayaResult as a string of the
 * form event$code$text, where code 0 marks success. init must run before the control methods,
 * which do nothing while the player manager is still null.
 */
package com.quarovan.ximalaya;

import android.app.Notification;
import android.util.Log;

import com.quarovan.common.PluginBase;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.appnotification.XmNotificationCreater;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.util.BaseUtil;

import java.util.HashMap;
import java.util.Map;

public class XimalayaPlugin extends PluginBase {
    private static final String TAG = "XimalayaPlugin";
    private final static int noCrashNotifation = 10000;
    private XmPlayerManager mPlayerManager;

    static XimalayaPlugin m_instance;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static XimalayaPlugin instance() {
        if (m_instance == null) {
            m_instance = new XimalayaPlugin();
        }
        return m_instance;
    }

    /**
     * Turns SDK player callbacks into Unity messages; buffering and progress callbacks send
     * nothing.
     */
    private IXmPlayerStatusListener mPlayerStatusListener = new IXmPlayerStatusListener() {
        @Override
        public void onPlayStart() {
            UnitySendMessage("OnXimalayaResult", "PlayStart$" + 0 + "$onPlayStart");
        }

        @Override
        public void onPlayPause() {
            UnitySendMessage("OnXimalayaResult", "PlayPause$" + 0 + "$onPlayPause");
        }

        @Override
        public void onPlayStop() {
            UnitySendMessage("OnXimalayaResult", "PlayStop$" + 0 + "$onPlayStop");
        }

        @Override
        public boolean onError(XmPlayerException exception) {
            // Player errors use code -1 with the exception text, so a failure with message
            // "timeout" arrives as PlayerError$-1$timeout.
            UnitySendMessage("OnXimalayaResult", "PlayerError$" + -1 + "$" + exception.getMessage());
            return false;
        }

        @Override
        public void onSoundPrepared() {
            UnitySendMessage("OnXimalayaResult", "SoundPrepared$" + 0 + "$onSoundPrepared");
        }

        @Override
        public void onSoundSwitch(PlayableModel oldModel, PlayableModel newModel) {
            PlayableModel currSound = mPlayerManager.getCurrSound();
            if (currSound instanceof Track) {
                Track track = (Track) currSound;
                String title = track.getTrackTitle();
            }
            UnitySendMessage("OnXimalayaResult", "SoundSwitch$" + 0 + "$onSoundSwitch");
        }

        @Override
        public void onBufferingStart() {

        }

        @Override
        public void onBufferingStop() {

        }

        @Override
        public void onBufferProgress(int progress) {

        }

        @Override
        public void onPlayProgress(int currPos, int duration) {

        }

        @Override
        public void onSoundPlayComplete() {
            UnitySendMessage("OnXimalayaResult", "SoundPlayComplete$" + 0 + "$onSoundPlayComplete");
        }
    };

    /**
     * Runs on the activity returned by getActivity(), so that activity must exist when this is
     * called.
     */
    public void init() {
        CommonRequest mXimalaya = CommonRequest.getInstanse();
        // The SDK credentials are only set up in the main process
        if (BaseUtil.isMainProcess(getActivity().getApplication())) {
            mXimalaya.setAppkey("YOUR_APP_KEY");
            mXimalaya.setPackid("YOUR_PACK_ID");//换成自己第三方app的packId
            mXimalaya.init(getActivity().getApplication(), "YOUR_APP_SECRET");
            Log.i(TAG, "Release");
        }

        // The manager is stored before the listener and connect callback are added, because both
        // callbacks read the field.
        mPlayerManager = XmPlayerManager.getInstance(getActivity());
        Notification notification = XmNotificationCreater.getInstanse(getActivity()).initNotification(getActivity().getApplicationContext(), getActivity().getClass());
        // The current time in milliseconds is cast to int, so the first argument keeps only the
        // low 32 bits and can be negative.
        mPlayerManager.init((int) System.currentTimeMillis(), notification);
        mPlayerManager.addPlayerStatusListener(mPlayerStatusListener);

        XmPlayerManager.getInstance(getActivity()).setBreakpointResume(false);
        
        // Play mode and the init success message wait for the player connection, so Unity hears
        // "init" only once the player can take commands.
        mPlayerManager.addOnConnectedListerner(new XmPlayerManager.IConnectListener() {
            @Override
            public void onConnected() {
                // Removing itself inside the callback makes this handler run at most once per init
                // call.
                mPlayerManager.removeOnConnectedListerner(this);
                mPlayerManager.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_LIST);
                UnitySendMessage("OnXimalayaResult", "init$0$Player init success");
            }
        });
    }

    /**
     * An empty id string returns without sending any message to Unity; a null string throws when
     * isEmpty is called.
     */
    public void playFromStart(String ids) {
        if (ids.isEmpty())
            return;
        Map<String, String> map = new HashMap<>();
        map.put("ids", ids);
        
        CommonRequest.getBatchTracks(map, new IDataCallBack<BatchTrackList>() {
            @Override
            public void onSuccess(BatchTrackList tracks) {
                Log.e(TAG, "onFetchSuccess " + (tracks != null));
                // The success message is sent before the list is checked, so an empty result still
                // reports FetchList$0 but plays nothing.
                UnitySendMessage("OnXimalayaResult", "FetchList$0$fetch list success");
                if (tracks != null && tracks.getTracks() != null && tracks.getTracks().size() != 0) {
                    if (mPlayerManager != null)
                        mPlayerManager.playList(tracks.getTracks(), 0);
                }
            }

            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "onFetchError " + code + ", " + message);
                // The SDK error code and message are passed straight through, so code 404 with "x"
                // becomes FetchList$404$x.
                UnitySendMessage("OnXimalayaResult", "FetchList$" + code + "$" + message);
            }
        });
    }

    public void stop() {
        if(mPlayerManager != null){
            mPlayerManager.stop();
            // Clearing the list after stopping means resume has no queued tracks until
            // playFromStart loads new ones.
            mPlayerManager.resetPlayList();
        }
    }
    public void pause() {
        if(mPlayerManager != null){
            mPlayerManager.pause();
        }
    }
    public void resume() {
        if(mPlayerManager != null){
            mPlayerManager.play();
        }
    }

    public void destroy(){
        if(mPlayerManager != null){
            // The listener is removed before the reset and releases, so no callbacks reach Unity
            // while teardown runs.
            mPlayerManager.removePlayerStatusListener(mPlayerStatusListener);
            mPlayerManager.resetPlayer();
        }
        XmPlayerManager.release();
        CommonRequest.release();
    }
}
