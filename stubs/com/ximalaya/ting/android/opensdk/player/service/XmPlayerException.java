/*
 * Stand-in for the Ximalaya open SDK's XmPlayerException, which no registry serves: a player error.
 */
package com.ximalaya.ting.android.opensdk.player.service;

public class XmPlayerException extends Exception {
    public XmPlayerException(String message) {
        super(message);
    }
}
