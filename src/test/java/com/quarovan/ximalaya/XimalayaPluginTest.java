/*
 * Checks the Ximalaya plug-in's reports to Unity, read through sent(), against the SDK stubs for
 * CommonRequest and XmPlayerManager. Each report is "XimalayaPlugin OnXimalayaResult" followed by
 * an event name, a code and a message joined by $, with 0 for success and the stub's 1001 or 1002
 * for errors. init only reports after idle() runs the player's posted connection. destroy after
 * each test releases the SDK state, so every test starts uninitialized.
 */
package com.quarovan.ximalaya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quarovan.PluginTest;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class XimalayaPluginTest extends PluginTest {
    final XimalayaPlugin plugin = XimalayaPlugin.instance();

    @After
    public void destroy() {
        plugin.destroy();
    }

    @Test
    public void initReportsOnceWhenThePlayerConnects() {
        plugin.init();
        // Nothing is reported until the main looper runs the connection posted by init; the second
        // idle() adds no second report.
        assertTrue(sent().isEmpty());
        idle();
        idle();
        assertEquals(Collections.singletonList("XimalayaPlugin OnXimalayaResult init$0$Player init success"), sent());
    }

    @Test
    public void playFromStartFetchesAndPlays() {
        plugin.init();
        idle();
        plugin.playFromStart("11,12");
        // Index 0 is the init report; the sublist holds the fetch result and the three player
        // events that one playList call fires, in order.
        assertEquals(Arrays.asList("XimalayaPlugin OnXimalayaResult FetchList$0$fetch list success",
                "XimalayaPlugin OnXimalayaResult SoundSwitch$0$onSoundSwitch",
                "XimalayaPlugin OnXimalayaResult SoundPrepared$0$onSoundPrepared",
                "XimalayaPlugin OnXimalayaResult PlayStart$0$onPlayStart"), sent().subList(1, 5));
    }

    @Test
    public void playFromStartErrors() {
        // Before init the request fails with 1001.
        plugin.playFromStart("11");
        plugin.init();
        idle();
        // 11 parses but abc does not, so the whole fetch fails with 1002 and nothing plays; the
        // empty string that follows adds no report at all.
        plugin.playFromStart("11,abc");
        plugin.playFromStart("");
        assertEquals(Arrays.asList("XimalayaPlugin OnXimalayaResult FetchList$1001$CommonRequest is not initialized",
                "XimalayaPlugin OnXimalayaResult init$0$Player init success",
                "XimalayaPlugin OnXimalayaResult FetchList$1002$not a track id: abc"), sent());
    }

    @Test
    public void pauseResumeStop() {
        plugin.init();
        idle();
        plugin.playFromStart("11");
        plugin.pause();
        plugin.resume();
        plugin.stop();
        plugin.resume();
        // playFromStart leaves five reports (init, fetch, switch, prepared, start), so index 5 is
        // the pause. The resume after stop adds nothing, so the list ends with PlayStop.
        assertEquals(Arrays.asList("XimalayaPlugin OnXimalayaResult PlayPause$0$onPlayPause",
                "XimalayaPlugin OnXimalayaResult PlayStart$0$onPlayStart",
                "XimalayaPlugin OnXimalayaResult PlayStop$0$onPlayStop"), sent().subList(5, sent().size()));
    }

    @Test
    public void destroyStopsReporting() {
        plugin.init();
        idle();
        plugin.playFromStart("11");
        int before = sent().size();
        plugin.destroy();
        plugin.pause();
        plugin.playFromStart("12");
        // After destroy, pause reports nothing, and a new playFromStart only reports that
        // CommonRequest is not initialized.
        assertEquals(Collections.singletonList("XimalayaPlugin OnXimalayaResult FetchList$1001$CommonRequest is not initialized"),
                sent().subList(before, sent().size()));
    }
}
