/*
 * Stand-in for the Ximalaya open SDK's XmPlayListControl, which no registry serves: only its play
 * modes.
 */
package com.ximalaya.ting.android.opensdk.player.service;

public class XmPlayListControl {
    public enum PlayMode {
        PLAY_MODEL_SINGLE,
        PLAY_MODEL_LIST,
        PLAY_MODEL_RANDOM
    }
}
