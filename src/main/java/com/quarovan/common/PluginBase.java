/*
 * Lets Unity plug-ins reach the host activity and post work to its UI thread. The constructor
 * looks the currentActivity field up once by reflection; getActivity reads it on every call and
 * caches each non-null value in the shared static _activity. runSafelyOnUiThread and any subclass
 * depend on that cache.
 */
package com.quarovan.common;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

/**
 * Base of every plug-in that Unity calls. It finds Unity's current activity through
 * UnityPlayer.currentActivity and sends results to the GameObject named after the plug-in's class.
 */
public class PluginBase {
    protected static final String TAG = "PluginBase";

    /** The last activity that getActivity() found. */
    public static Activity _activity;

    protected Class<?> _unityPlayerClass;
    protected Field _unityPlayerActivityField;

    public PluginBase() {
        try {
            _unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            _unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
        } catch (Exception e) {
            Log.e(TAG, "UnityPlayer.currentActivity not found: " + e);
        }
    }

    protected Activity getActivity() {
        try {
            // The field is static, so the object passed to get is ignored. If the constructor's
            // lookup failed, the field is null; the NullPointerException is caught below and the
            // cached activity is kept.
            Activity activity = (Activity) _unityPlayerActivityField.get(_unityPlayerClass);
            // A cleared Unity field keeps the earlier activity, so callers still get the last one
            // seen.
            if (activity != null)
                _activity = activity;
        } catch (Exception e) {
            Log.e(TAG, "Unity's current activity can't be read: " + e);
        }
        return _activity;
    }

    /**
     * Runs the runnable on the activity's UI thread. A failure is logged instead of thrown.
     */
    protected void runSafelyOnUiThread(final Runnable runnable) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e) {
                    Log.e(TAG, "Exception on the UI thread", e);
                }
            }
        });
    }

    protected void UnitySendMessage(String method, String message) {
        // getClass() is the runtime subclass, so a subclass named X reports to the GameObject X.
        UnityPlayer.UnitySendMessage(getClass().getSimpleName(), method, message);
    }
}
