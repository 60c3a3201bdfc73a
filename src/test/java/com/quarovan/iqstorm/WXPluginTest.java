/*
 * Drives the WeChat plug-in under Robolectric and checks what it hands to WeChat, to Unity and to
 * the Android system services. Each test starts after Register and calls one plug-in entry point.
 * It then reads back the result: activities started toward the com.tencent.mm package are rebuilt
 * into SDK requests, and broadcasts, alarms, notifications and toasts are read through their
 * shadows. Unity messages come from the sent() list of the base class. Image shares that go
 * through SendToWXActivity only reach WeChat once that activity has run, and the mini-program
 * query only arrives after the main looper is moved forward.
 */
package com.quarovan.iqstorm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.quarovan.HostExample;
import com.quarovan.PluginTest;
import com.quarovan.iqstorm.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

public class WXPluginTest extends PluginTest {
    /**
     * Action the plug-in broadcasts when it registers its app id with WeChat; the registration
     * test expects it both first and last among the recorded broadcasts.
     */
    static final String REGISTER = "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER";
    final WXPlugin plugin = WXPlugin.instance();

    /** WeChat's side of a mini-program launch: the SDK asks WeChat's provider with the request. */
    public static class WeChatProvider extends ContentProvider {
        /**
         * Static so the test can read what the provider instance created by Robolectric received.
         * Each entry is the URI's last path segment, a space, and the selection arguments as
         * Arrays.toString prints them. The list outlives a single test, so the mini-program test
         * clears it after setting the provider up.
         */
        static final List<String> queries = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            queries.add(uri.getLastPathSegment() + " " + Arrays.toString(selectionArgs));
            // A null cursor: the test only needs the query recorded, not an answer.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void register() {
        // Runs before every test, so the registration broadcast is already recorded when a test
        // begins; the first broadcast the registration test sees comes from here.
        plugin.Register();
    }

    /** The message that the SDK handed to WeChat, or null when nothing went to WeChat. */
    static SendMessageToWX.Req sentToWeChat() {
        // Each call consumes the next started activity: in sendMsg a second call after an empty
        // send returns null rather than the first message again, so call this once per expected
        // launch.
        Intent intent = nextStartedActivity();
        if (intent == null)
            return null;
        // Every share must target WeChat's package; an intent to any other app fails here rather
        // than being parsed.
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Rebuilds the request from the extras with the SDK's own fromBundle, so the test sees
        // exactly the fields the SDK wrote.
        req.fromBundle(intent.getExtras());
        return req;
    }

    File png(String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        // Writes a real 400 by 300 RGB PNG (all black, as a fresh BufferedImage is) into the cache
        // directory, so the plug-in has a decodable image to scale into a thumbnail.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    @Test
    public void registerAndRefreshRegisterTheAppId() {
        // The refresh broadcast asks apps to register again; idle() lets the plug-in's receiver
        // run before the broadcasts are read.
        activity.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        idle();
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals(REGISTER, broadcasts.get(0).getAction());
        assertEquals("weixin://registerapp?appid=" + plugin.getAppID(), broadcasts.get(0).getStringExtra("_mmessage_content"));
        assertEquals(REGISTER, broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void helloWorldAndWeChatMissing() {
        plugin.HelloWorld();
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("helloworld")));
        // WeChat's package is not installed in the Robolectric package manager at this point, so
        // the check must be false.
        assertFalse(plugin.is_wx_installed());
    }

    @Test
    public void wxLoginAndItsResponse() {
        plugin.wxLogin();
        SendAuth.Req req = new SendAuth.Req();
        // Login goes to WeChat as a SendAuth request in the started activity's extras; the plug-in
        // asks for four scopes in one comma-separated string and uses "none" as the state.
        req.fromBundle(nextStartedActivity().getExtras());
        assertEquals("snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact", req.scope);
        assertEquals("none", req.state);

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // WXEntryActivity is already finishing once set up; its onResp is then called directly
        // with built responses.
        assertTrue(entry.isFinishing());
        SendAuth.Resp ok = new SendAuth.Resp();
        ok.code = "code-1";
        entry.onResp(ok);
        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        cancelled.errStr = "cancelled";
        entry.onResp(cancelled);
        // A success forwards the code; a failure forwards errCode and errStr joined by a comma,
        // here ERR_USER_CANCEL as -2 and "cancelled".
        assertEquals(Arrays.asList("WXPlugin onWXLoginSuccess code-1", "WXPlugin onWXLoginFail -2,cancelled"), sent());
    }

    @Test
    public void launchMiniProgramAfterWeChat() {
        plugin.LaunchMiniProgram("gh_1", "pages/a");
        // Without WeChat installed the launch is dropped: no activity starts.
        assertNull(nextStartedActivity());
        HostExample.install("com.tencent.mm", null);
        // Installs WeChat's package and registers the recording provider under the authority the
        // SDK queries.
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
        // Clears queries left over from earlier tests, since the list is static.
        WeChatProvider.queries.clear();
        plugin.LaunchMiniProgram("gh_1", "pages/a");
        // The launch first starts an activity in WeChat's package, then queries the provider 250
        // ms later on the main looper. At 249 ms the list is still empty; one more millisecond
        // produces exactly the launch query with the app id, gh_1, pages/a, 0 and an empty string.
        assertEquals("com.tencent.mm", nextStartedActivity().getPackage());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(249));
        assertTrue(WeChatProvider.queries.isEmpty());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("launchWXMiniprogram [" + plugin.getAppID() + ", gh_1, pages/a, 0, ]", WeChatProvider.queries.get(0));
    }

    @Test
    public void sendMsg() {
        // true selects the timeline scene.
        plugin.SendMsg("hello", true);
        SendMessageToWX.Req req = sentToWeChat();
        assertEquals("hello", ((WXTextObject) req.message.mediaObject).text);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        // An empty text sends nothing, so the next started activity is null.
        plugin.SendMsg("", false);
        assertNull(sentToWeChat());
    }

    /** Runs the SendToWXActivity that the plug-in started; it has finished when it returns. */
    static SendMessageToWX.Req sentThroughSendToWXActivity() {
        Intent intent = nextStartedActivity();
        // Image shares go through the plug-in's own SendToWXActivity first; setup runs it, and it
        // must finish on its own whether or not it sent anything.
        assertEquals(SendToWXActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(SendToWXActivity.class, intent).setup().get().isFinishing());
        // Whatever that activity started toward WeChat is read next; null means it sent nothing.
        return sentToWeChat();
    }

    @Test
    public void sendImageWithText() throws Exception {
        // The image bytes come from a PNG file and true picks the timeline. The text becomes the
        // message description, and a thumbnail is made from the image.
        plugin.SendBmapAndText("look", Files.readAllBytes(png("a.png").toPath()), true);
        SendMessageToWX.Req req = sentThroughSendToWXActivity();
        assertTrue(req.message.mediaObject instanceof WXImageObject);
        assertEquals("look", req.message.description);
        assertTrue(req.message.thumbData.length > 0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);

        // The file variant takes a path, and false picks the chat session scene.
        plugin.SendImageFromFile("file", png("b.png").getPath(), false);
        req = sentThroughSendToWXActivity();
        assertTrue(req.message.mediaObject instanceof WXImageObject);
        assertEquals("file", req.message.description);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
    }

    @Test
    public void undecodableImagesAreNotSent() {
        // Three bytes that are no image: the activity still starts and finishes, but nothing
        // reaches WeChat.
        plugin.SendBmapAndText("look", new byte[]{1, 2, 3}, true);
        assertNull(sentThroughSendToWXActivity());
        // A path with no file behind it gives the same result.
        plugin.SendImageFromFile("file", new File(activity.getCacheDir(), "missing.png").getPath(), false);
        assertNull(sentThroughSendToWXActivity());
    }

    @Test
    public void sendUrl() {
        // SendURL takes no scene flag, and the message lands in the session scene.
        plugin.SendURL("https://example.com/a");
        SendMessageToWX.Req req = sentToWeChat();
        assertEquals("https://example.com/a", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
    }

    @Test
    public void sendImageOnly() throws Exception {
        // SendImageOnly goes straight to WeChat without SendToWXActivity, so sentToWeChat reads it
        // directly.
        plugin.SendImageOnly(png("c.png").getPath(), false);
        SendMessageToWX.Req req = sentToWeChat();
        assertTrue(req.message.mediaObject instanceof WXImageObject);
        assertTrue(req.message.thumbData.length > 0);
        String missing = new File(activity.getCacheDir(), "missing.png").getPath();
        plugin.SendImageOnly(missing, false);
        // A missing file is reported by a toast naming the path, and nothing is sent.
        assertEquals("(send_image_from_file)can't find png file! path = " + missing, ShadowToast.getTextOfLatestToast());
        assertNull(sentToWeChat());
    }

    @Test
    public void sendFile() throws Exception {
        File file = png("d.png");
        // The file object keeps the given path, and the title is the file name alone, d.png here.
        plugin.send_file(file.getPath(), true);
        SendMessageToWX.Req req = sentToWeChat();
        assertEquals(file.getPath(), ((WXFileObject) req.message.mediaObject).filePath);
        assertEquals("d.png", req.message.title);
        // A path with no file behind it sends nothing.
        plugin.send_file(new File(activity.getCacheDir(), "missing").getPath(), true);
        assertNull(sentToWeChat());
    }

    @Test
    public void scheduledNotificationIsShownOrHandedToUnity() {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        long now = ShadowSystem.currentTimeMillis();
        // Schedules id 7 with a delay of 60 seconds, so the alarm fires at the captured time plus
        // 60 × 1000 = 60000 ms.
        plugin.scheduleNotification(7, 60, "Reward", "sub", "Come back", "data-1");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(now + 60000, alarm.triggerAtTime);
        // Firing the alarm while no task of the app is on top shows a notification with the given
        // title and text, and Unity hears nothing. The notification is found under id 100, not the
        // scheduled id 7.
        shadowOf(alarms).fireAlarm(alarm);
        idle();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getNotification(100);
        assertEquals("Reward", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", shown.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(sent().isEmpty());

        // Clears the first notification, then reports the test activity as the top of the running
        // tasks, so the plug-in treats the app as in front.
        notifications.cancelAll();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(activity, activity.getClass());
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        plugin.scheduleNotification(8, 60, "Reward", "sub", "Come back", "data-2");
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        idle();
        // With the app in front, the data goes to Unity as onNotificationReceived and no
        // notification is posted.
        assertEquals(Collections.singletonList("WXPlugin onNotificationReceived data-2"), sent());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void cancelNotification() {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        plugin.scheduleNotification(7, 60, "Reward", "sub", "Come back", "data-1");
        // Cancelling with the same id 7 removes the pending alarm, leaving none scheduled.
        plugin.cancelNotification(7);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }
}
