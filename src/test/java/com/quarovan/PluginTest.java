/*
 * startHost swaps System.out for a buffer before it builds the host, so everything printed during
 * a test is captured. sent keeps the buffered lines that start with "UnitySendMessage ". stopHost
 * puts the console stream back after each test.
 */
package com.quarovan;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Brings up Unity's host activity for each test and collects what the plug-ins send to Unity. */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTest {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;
    protected Activity activity;

    @Before
    public void startHost() {
        stdout = System.out;
        // Autoflush is on, so each println reaches the buffer at once. The buffer is new for each
        // test, so sent starts empty.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // as on a phone, data that is no image decodes to no bitmap
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    @After
    public void stopHost() {
        System.setOut(stdout);
    }

    /** What reached UnityPlayer.UnitySendMessage so far, each as "GameObject method message". */
    protected List<String> sent() {
        List<String> messages = new ArrayList<>();
        // Every call re-reads the whole buffer, so indexes stay stable across calls within one
        // test.
        for (String line : out.toString(StandardCharsets.UTF_8).split("\n"))
            if (line.startsWith("UnitySendMessage "))
                messages.add(line.substring("UnitySendMessage ".length()));
        return messages;
    }

    protected static void idle() {
        // Runs only what is due now; delayed posts stay queued.
        shadowOf(getMainLooper()).idle();
    }

    protected static Intent nextStartedActivity() {
        // Takes one started intent off the application's list, or returns null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
