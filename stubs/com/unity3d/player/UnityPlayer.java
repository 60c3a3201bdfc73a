/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer. The engine is not rebuilt here: this class
 * only holds the current activity and prints each message that a plug-in sends to a GameObject.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Unity would call the named GameObject's method in the engine; this stub delivers nothing
        // and only writes the line to standard output.
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
