/*
 * Checks that PluginBase keeps its last activity after Unity's field is cleared, and that a
 * runnable failing on the UI thread is logged rather than thrown.
 */
package com.quarovan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.quarovan.PluginTest;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class PluginBaseTest extends PluginTest {
    @Test
    public void keepsUnitysLastActivity() {
        PluginBase plugin = new PluginBase();
        assertSame(activity, plugin.getActivity());
        // With the field cleared, the cached activity must still come back, both from the call and
        // from the static field.
        UnityPlayer.currentActivity = null;
        assertSame(activity, plugin.getActivity());
        assertSame(activity, PluginBase._activity);
    }

    @Test
    public void uiThreadFailureIsLogged() {
        new PluginBase().runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("broken");
            }
        });
        // The runnable is only posted, so idling is what runs it.
        idle();
        assertEquals("broken", ShadowLog.getLogsForTag(PluginBase.TAG).get(0).throwable.getMessage());
    }
}
