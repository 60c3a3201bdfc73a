/*
 * Checks UtilityPlugin against Robolectric's simulated device. Each test sets some device state,
 * such as battery, telephony, sensors, packages, files or the clipboard, then calls the shared
 * plug-in. It reads the effect from sent(), a toast, a broadcast or a system service. The network
 * and step tests go through listeners, so they read sent() only after the events are delivered.
 */
package com.quarovan.common.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.quarovan.HostExample;
import com.quarovan.PluginTest;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

public class UtilityPluginTest extends PluginTest {
    /**
     * One plug-in instance is shared by every test.
     */
    final UtilityPlugin plugin = UtilityPlugin.instance();

    @Test
    public void informationAndVersionCode() {
        assertEquals("This is a Utility Plugin's content!", plugin.GetInformation());
        assertEquals(1, plugin.getVersionCode());
    }

    @Test
    public void showToastShortAndLong() {
        // true asks for the short duration. The toast is posted, so idle must run before it can be
        // checked.
        plugin.ShowToast("short one", true);
        idle();
        assertEquals("short one", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        plugin.ShowToast("long one", false);
        idle();
        assertEquals("long one", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void batteryLevel() {
        shadowOf((BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 42);
        assertEquals(42, plugin.getBatteryLevel());
    }

    @Test
    public void networkSignalReachesUnityUntilStopped() {
        // Called init first, then start.
        plugin.initNetworkStatus();
        plugin.startNetworkStatus();
        // A default-built strength; the expected level is read back from it rather than fixed.
        SignalStrength cellular = SignalStrengthBuilder.newBuilder().build();
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(cellular);
        // -50 is strong enough for the top level, 4.
        activity.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -50));
        idle();
        assertEquals(Arrays.asList("UtilityPlugin onNetworkStatusChanged " + cellular.getLevel(),
                "UtilityPlugin onNetworkStatusChanged 4"), sent());

        // After stop, neither a new cellular strength nor a Wi-Fi broadcast at -90 may add a
        // message.
        plugin.stopNetworkStatus();
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(cellular);
        activity.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -90));
        idle();
        assertEquals(2, sent().size());
    }

    @Test
    public void stepCountReachesUnity() {
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensorManager).addSensor(sensor);
        plugin.step();
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{1234}).build());
        // The step count arrives as a float, so 1234 prints as 1234.0.
        assertEquals(Collections.singletonList("UtilityPlugin onStepCountChanged 1234.0"), sent());
    }

    @Test
    public void installedAppsAreFound() {
        assertFalse(plugin.checkAliPayInstalled());
        assertFalse(plugin.checkWXInstalled());
        // Both apps start out missing and count as installed once HostExample.install adds their
        // packages.
        HostExample.install("com.eg.android.AlipayGphone", "alipays");
        HostExample.install("com.tencent.mm", null);
        assertTrue(plugin.checkAliPayInstalled());
        assertTrue(plugin.checkWXInstalled());
    }

    @Test
    public void insertToPhotoAlbum() throws Exception {
        File png = new File(activity.getCacheDir(), "shot.png");
        // A real 8x8 PNG written with ImageIO, so the file decodes.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        assertTrue(plugin.insertToPhotoAlbum(png.getPath()));
        // A successful insert also broadcasts a media-scanner request.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());

        // A missing file returns false rather than throwing.
        assertFalse(plugin.insertToPhotoAlbum(new File(activity.getCacheDir(), "missing.png").getPath()));
        // a name with no extension in a folder with a dot
        File folder = new File(activity.getCacheDir(), "shots.v2");
        folder.mkdir();
        assertTrue(png.renameTo(new File(folder, "shot")));
        // The only dot in the path belongs to the folder, and the insert must still succeed.
        assertTrue(plugin.insertToPhotoAlbum(new File(folder, "shot").getPath()));
    }

    @Test
    public void copyTextToClipboard() {
        plugin.copyTextToClipboard("invite", "code 42");
        ClipData clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        assertEquals("invite", clip.getDescription().getLabel());
        assertEquals("code 42", clip.getItemAt(0).getText());
    }
}
