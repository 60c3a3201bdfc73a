/*
 * openAuth must start PayDemoActivity; launchAuth builds it from that intent and lets it run, so
 * its first answer reaches Unity. The tests then drive the activity's openAuthCallback, its
 * permission results and its version dialog directly, and check the link that LaunchMiniProgram
 * opens. launchAuth's message always sits at index 0 of sent(), which is why later checks start at
 * index 1.
 */
package com.quarovan.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.alipay.sdk.app.OpenAuthTask;
import com.quarovan.PluginTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class AlipayPluginTest extends PluginTest {
    PayDemoActivity launchAuth() {
        AlipayPlugin.instance().openAuth();
        Intent intent = nextStartedActivity();
        assertEquals(PayDemoActivity.class.getName(), intent.getComponent().getClassName());
        PayDemoActivity auth = Robolectric.buildActivity(PayDemoActivity.class, intent).setup().get();
        // Idling runs what the activity posted while starting, so its first answer has already
        // been sent.
        idle();
        return auth;
    }

    @Test
    public void openAuthReportsAlipaysAnswerAndFinishes() {
        PayDemoActivity auth = launchAuth();
        // Alipay is not installed here: the real SDK answers with a failure text
        assertEquals(1, sent().size());
        assertTrue(sent().get(0).startsWith("AlipayPlugin onAlipayLoginFail "));
        assertTrue(auth.isFinishing());
    }

    @Test
    public void authResultsReachUnity() {
        PayDemoActivity auth = launchAuth();
        Bundle result = new Bundle();
        result.putString("auth_code", "c1");
        auth.openAuthCallback.onResult(OpenAuthTask.OK, "ok", result);
        auth.openAuthCallback.onResult(OpenAuthTask.OK, "ok", null);
        auth.openAuthCallback.onResult(OpenAuthTask.Duplex, "busy", result);
        // A bundle's entries arrive as key,value and a null bundle as null. Any code other than OK
        // sends only the message, as a failure.
        assertEquals(Arrays.asList("AlipayPlugin onAlipayLoginSuccess auth_code,c1",
                "AlipayPlugin onAlipayLoginSuccess null",
                "AlipayPlugin onAlipayLoginFail busy"), sent().subList(1, 4));
    }

    @Test
    public void permissionResults() {
        PayDemoActivity auth = launchAuth();
        // With both permissions granted, the success toast shows and exactly one more message
        // follows launchAuth's.
        auth.onRequestPermissionsResult(1002, new String[]{"a", "b"},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals("Permission granted", ShadowToast.getTextOfLatestToast());
        assertEquals(2, sent().size());

        auth.onRequestPermissionsResult(1002, new String[]{"a", "b"},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission rejected", ShadowToast.getTextOfLatestToast());
        // An empty result counts as rejected too, which gives the second permission fail.
        auth.onRequestPermissionsResult(1002, new String[0], new int[0]);
        assertEquals(Arrays.asList("AlipayPlugin onAlipayLoginFail permission fail",
                "AlipayPlugin onAlipayLoginFail permission fail"), sent().subList(2, 4));
    }

    @Test
    public void showSdkVersion() {
        launchAuth().showSdkVersion(null);
        assertEquals("Alipay SDK version is 15.8.12", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void launchMiniProgram() {
        AlipayPlugin.instance().LaunchMiniProgram("2021001", null, "a=1");
        Intent intent = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // An absent page becomes an empty value, and the query goes in unencoded.
        assertEquals("alipays://platformapi/startapp?appId=2021001&page=&query=a=1", intent.getDataString());
    }
}
