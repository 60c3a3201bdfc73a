/*
 * Stand-in for the Ximalaya open SDK's PlayableModel, which no registry serves: what the player
 * plays.
 */
package com.ximalaya.ting.android.opensdk.model;

public class PlayableModel {
}
