/*
 * Bundles device helpers behind one lazily created instance: toasts, battery level, clipboard
 * copy, version code, installed-app checks, saving an image into the media store, and two event
 * sources. Network signal changes arrive from a NetworkStatus through onStrengthChanged, and
 * step-counter readings come from a sensor listener; both are passed to UnitySendMessage as
 * strings. Every device call goes through getActivity() from PluginBase, so an activity must be
 * available before any method runs. initNetworkStatus must run before startNetworkStatus or
 * stopNetworkStatus, since both use the field it sets.
 */
package com.quarovan.common.utility;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.quarovan.common.PluginBase;

import java.io.File;
import java.util.List;

public class UtilityPlugin extends PluginBase implements NetworkStatus.SignalStrengthChangedCallback {
    /**
     * Set on the first instance() call and returned on every later call.
     */
    static UtilityPlugin m_instance;
    NetworkStatus m_NetworkStatus;

    public static UtilityPlugin instance() {
        if(m_instance == null)
            m_instance = new UtilityPlugin();
        return m_instance;
    }

    // ---------------------------------------------

    public String GetInformation() {
        return "This is a Utility Plugin's content!";
    }

    // ---------------------------------------------

    public void ShowToast(final String message, final boolean isShortMessage) {
        if(isShortMessage)
            runSafelyOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            });
        else runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns a percentage. From API 21 the BatteryManager capacity property is read directly;
     * older releases read level and scale from the battery broadcast, so level 45 of scale 50
     * gives 100 * 45 / 50 = 90.
     */
    public int getBatteryLevel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager bm = (BatteryManager) getActivity().getSystemService(Context.BATTERY_SERVICE);
            return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        else {
            ContextWrapper contextWrapper = new ContextWrapper(getActivity());
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Registering a null receiver registers nothing and only returns the last sticky
            // ACTION_BATTERY_CHANGED intent.
            Intent batteryStatus = contextWrapper.registerReceiver(null, ifilter);
            return (int)(100.f * batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) / batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1));
        }
    }

    // ---------------------------------------------
    // 监听网络变化
    public void initNetworkStatus() {
        // Replaces any earlier NetworkStatus and gives it this object as the callback for level
        // changes.
        m_NetworkStatus = new NetworkStatus();
        m_NetworkStatus.init(this);
    }

    public void startNetworkStatus() { m_NetworkStatus.start(); }

    public void stopNetworkStatus() { m_NetworkStatus.stop(); }

    /**
     * NetworkStatus calls this with its level string, which is forwarded unchanged under the name
     * onNetworkStatusChanged.
     */
    @Override
    public void onStrengthChanged(String level) {
        // 这里是接收网络状态的回调, 转发给Unity
        UnitySendMessage("onNetworkStatusChanged", level);
    }

    // ---------------------------------------------

    // 注册计步传感器
    public void step() {
        // Each call registers a new anonymous listener and keeps no reference to it, so repeated
        // calls add listeners that this class cannot unregister.
        SensorManager sensorManager= (SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        sensorManager.registerListener(new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                // The step counter reports total steps since the last reboot in values[0];
                // String.valueOf on the float keeps the decimal, so 1234 steps are sent as
                // "1234.0".
                float stepCount = sensorEvent.values[0];
                UnitySendMessage("onStepCountChanged", String.valueOf(stepCount));
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {

            }
        }, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    // 检查是否安装支付宝
    public boolean checkAliPayInstalled() {
        // Asks the package manager whether any activity handles a VIEW intent for this alipays
        // URI; a non-null component means such an app is installed.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = it.resolveActivity(getActivity().getPackageManager());
        return componentName != null;
    }

    // 检查是否安装微信
    public boolean checkWXInstalled() {
        PackageManager packageManager = getActivity().getPackageManager();// 获取packagemanager
        // Flag 0 asks for no extra package details; the loop then looks for an exact package-name
        // match.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if(pinfo == null)
            return false;
        for (int i = 0; i < pinfo.size(); i++)
        {
            String pn = pinfo.get(i).packageName;
            if (pn.equals("com.tencent.mm"))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the image at path into the media store, titled by getFileName and with no
     * description, then asks the media scanner to index the stored file. Returns false if the
     * insert threw or gave no URI, and true otherwise.
     */
    public boolean insertToPhotoAlbum(String path) {
        String imageUriString = null;
        // The title is the file name without its extension, or null if the path has no '/' or the
        // name has no '.'.
        String title = getFileName(path);
        String description = null;
        try {
            // insertImage returns the new content URI as a string, or null on failure; an
            // exception is logged and treated like a null result.
            imageUriString = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), path, title, description);
        } catch (Exception e) {
            Log.e("insertToPhotoAlbum", e.toString());
        }
        if (imageUriString == null || imageUriString.length() == 0)
             return false;

        // 通知图库刷新
        String realAbsolutePath = getRealPathFromUri(Uri.parse(imageUriString));
        // The file path of the stored copy is resolved from the returned content URI, and the scan
        // is requested both by broadcast and through MediaScannerConnection, whose completion
        // listener does nothing.
        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(realAbsolutePath))));
        MediaScannerConnection.scanFile(getActivity(), new String[]{realAbsolutePath},new String[]{"image/*"}, new MediaScannerConnection.OnScanCompletedListener()
        {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
        return true;
    }

    String getFileName(String absolutePath) {
        // The last '/' and the last '.' are used, so "/a/b/pic.v2.png" gives "pic.v2". A name with
        // no '.' after the last '/' gives null.
        int beginIndex = absolutePath.lastIndexOf("/");
        int endIndex = absolutePath.lastIndexOf(".");
        if (beginIndex == -1 || endIndex < beginIndex)
            return null;
        return absolutePath.substring(beginIndex + 1, endIndex);
    }

    /**
     * Reads the DATA column of the first row that the content URI resolves to; the cursor is
     * closed in finally whether the lookup returns or throws.
     */
    String getRealPathFromUri(Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Replaces the primary clip with a plain-text clip; label is the description shown for the
     * clip, not part of the copied text.
     */
    public void copyTextToClipboard(String label, String text){
        ClipboardManager cmb = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText(label, text);
        cmb.setPrimaryClip(mClipData);
    }

    // 获取版本号
    public int getVersionCode()
    {
        // Returns versionCode of this app's own package, or 0 if the lookup throws.
        PackageManager pm = getActivity().getPackageManager();
        try
        {
            PackageInfo packageInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
            return packageInfo.versionCode;
        }
        catch (Exception e)
        {}
        return 0;
    }
}
