/*
 * run reads each script line, splits it into words and passes it to wait, install or call; report
 * then drains the main looper. report turns started intents into live activities kept in launched,
 * and prints new toasts, the latest dialog and new notifications. call takes its target from
 * launched, or from a no-argument instance or getInstance factory. It then picks the first public
 * method with the given name and argument count, converting each word by its parameter type. The
 * counters toasts and notifications and the field dialog remember what was already printed, so
 * each report shows only what is new.
 */
package com.quarovan;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: does Unity's part under Robolectric. It brings up the host activity, then makes each
 * call of the file that -Dcalls names, one a line: plug-in class, method, arguments ("quoted" for
 * spaces; a byte[] argument names a file). It prints what each call returns or throws, then lets
 * the main looper run what the call posted and launches the activities that it started.
 * "install PACKAGE [SCHEME]" puts an app on the phone. "wait MS" lets the posts and alarms that are due in MS milliseconds run, and the SDKs' answers.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * findClass tries these prefixes in order, so a short name resolves to the first package that
     * has it. The trailing dots are needed because the name is appended directly.
     */
    static final String[] PACKAGES = {"com.quarovan.common.utility.", "com.quarovan.ximalaya.",
            "com.quarovan.alipay.", "com.quarovan.amaplocationhelper.", "com.quarovan.iqstorm."};

    /**
     * Activities built by report, keyed by class; call uses one as the target when the class has
     * no factory.
     */
    final Map<Class<?>, Activity> launched = new HashMap<>();
    int toasts;
    AlertDialog dialog;
    int notifications;

    @Test
    public void run() throws Exception {
        // Alarms set by plug-ins fire when the looper's simulated clock reaches them, which wait
        // relies on.
        ShadowAlarmManager.setAutoSchedule(true);
        // Bytes that are not an image decode to a null bitmap, as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // as on a phone, the manifest's permissions are granted at install (target SDK 25)
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The host reaches the resumed state before any script line runs.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            List<String> words = new ArrayList<>();
            // A quoted run keeps its spaces in group 1, and a bare word comes in group 2. For
            // example, ShowToast "hi there" true gives ShowToast, hi there and true, and "" gives
            // an empty word.
            Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
            while (m.find())
                words.add(m.group(1) != null ? m.group(1) : m.group(2));
            // Blank lines and lines whose first word starts with # are skipped with no report.
            if (words.isEmpty() || words.get(0).startsWith("#"))
                continue;
            System.out.println("> " + line.trim());
            if (words.get(0).equals("wait")) {
                // the SDKs' own threads run in real time, the main looper in the simulated one
                Thread.sleep(Long.parseLong(words.get(1)));
                // The same span then advances the simulated clock, running the posts and
                // auto-scheduled alarms that fall due within it.
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(words.get(1))));
            } else if (words.get(0).equals("install"))
                install(words.get(1), words.size() > 2 ? words.get(2) : null);
            else
                call(words);
            // Runs after every line, wait and install included.
            report();
        }
    }

    void call(List<String> words) throws Exception {
        Class<?> cls = findClass(words.get(0));
        // Null when no activity of this class was launched, which only suits static methods unless
        // a factory below replaces it.
        Object target = launched.get(cls);
        for (Method method : cls.getMethods()) {
            // A factory overrides a launched activity. If a class has both names, whichever
            // getMethods lists last wins.
            if (method.getParameterCount() == 0 && (method.getName().equals("instance") || method.getName().equals("getInstance")))
                target = method.invoke(null);
        }
        List<String> args = words.subList(2, words.size());
        for (Method method : cls.getMethods()) {
            // Overloads are told apart only by argument count, and the first match in getMethods
            // order is the only one tried.
            if (!method.getName().equals(words.get(1)) || method.getParameterCount() != args.size())
                continue;
            Object[] values = new Object[args.size()];
            for (int i = 0; i < values.length; i++)
                values[i] = convert(method.getParameterTypes()[i], args.get(i));
            try {
                Object result = method.invoke(target, values);
                System.out.println(method.getReturnType() == void.class ? "= (void)" : "= " + result);
            } catch (InvocationTargetException e) {
                // Only the invoked method's own exception is printed. A NumberFormatException from
                // convert, or an IllegalArgumentException from invoke, propagates and ends the
                // test.
                System.out.println("! " + e.getCause());
            }
            return;
        }
        System.out.println("! no method " + words.get(1) + " with " + args.size() + " arguments");
    }

    /** Puts an app on the phone: its activity opens from the launcher and, given a scheme, its links. */
    public static void install(String packageName, String scheme) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The activity class is the package name plus .Main; only its intent filters matter when
        // intents are resolved.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addPackage(packageName);
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        if (scheme != null) {
            IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
            links.addCategory(Intent.CATEGORY_DEFAULT);
            links.addDataScheme(scheme);
            pm.addIntentFilterForActivity(main, links);
        }
    }

    static Class<?> findClass(String name) throws ClassNotFoundException {
        for (String pkg : PACKAGES) {
            try {
                return Class.forName(pkg + name);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        // As a last resort the name is taken as fully qualified. A ClassNotFoundException here
        // reaches run and fails the test.
        return Class.forName(name);
    }

    static Object convert(Class<?> type, String value) throws Exception {
        if (type == int.class)
            return Integer.parseInt(value);
        if (type == long.class)
            return Long.parseLong(value);
        if (type == boolean.class)
            return Boolean.parseBoolean(value);
        if (type == byte[].class)
            return Files.readAllBytes(Paths.get(value));
        if (type == String.class)
            return value.equals("null") ? null : value;
        return null;
    }

    /** Runs what is posted, launches started activities, and prints what the user would see. */
    void report() {
        Context app = RuntimeEnvironment.getApplication();
        // Idling first lets a call's posted startActivity reach the list before the list is
        // drained.
        shadowOf(getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("started " + intent);
            try {
                // An implicit intent has no component, and an app outside this classpath has no
                // class. Both throw here, are caught, and are only printed.
                Class<?> cls = Class.forName(intent.getComponent().getClassName());
                launched.put(cls, Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get());
            } catch (Exception e) {
                // not an activity of this app: nothing to launch here
            }
            // Idling after each launch lets the new activity start others, which this loop then
            // picks up too.
            shadowOf(getMainLooper()).idle();
        }
        for (; toasts < ShadowToast.shownToastCount(); toasts++)
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        // Compared by identity, so each dialog prints once, when it first becomes the latest.
        if (ShadowAlertDialog.getLatestAlertDialog() != dialog) {
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("alert " + shadowOf(dialog).getMessage());
        }
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // notifications counts those already printed, so each one appears once.
        for (; notifications < shown.size(); notifications++)
            System.out.println("notification " + shown.get(notifications).extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ": " + shown.get(notifications).extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
