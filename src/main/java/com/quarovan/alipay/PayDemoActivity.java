/*
 * Runs Alipay account authorization as soon as it is created and reports the outcome to Unity
 * through the AlipayPlugin singleton. onCreate calls openAuthScheme, which hands an auth URL to
 * the SDK's OpenAuthTask; the SDK later invokes openAuthCallback, which forwards the success data
 * or the failure string and then finishes the activity. A permission path re-enters openAuthScheme
 * once phone-state and storage access are granted, or reports failure and finishes if either is
 * refused. Static helpers flatten the result bundle and show toasts and alerts.
 */
package com.quarovan.alipay;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.alipay.sdk.app.OpenAuthTask;
import com.alipay.sdk.app.PayTask;
import com.quarovan.common.PluginBase;

import java.util.HashMap;
import java.util.Map;

public class PayDemoActivity extends AppCompatActivity {
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * Ties the permission request to onRequestPermissionsResult; results carrying any other
     * request code are ignored there.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1002;

    /**
     * Concatenated into the authorization URL as its app_id parameter.
     */
    public static final String APPID = "YOUR_ALIPAY_APP_ID";

    public static final String RSA_PRIVATE = "";
    public static final String RSA2_PRIVATE = "";

    public static final String PID = "";

    /**
     * 目标服务的userId
     */
    public static final String TARGET_ID = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No content view is set; the activity hosts the authorization task, and its callback
        // finishes it.
        openAuthScheme();
    }

    private void requestPermission() {
        if (ContextCompat.checkSelfPermission(PayDemoActivity.this,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(PayDemoActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            onPermissionDone(true);
        } else {
            ActivityCompat.requestPermissions(PayDemoActivity.this, new String[]{
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, which the platform delivers when the request is
        // interrupted, counts as a refusal.
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length == 0) {
                showToast(PayDemoActivity.this, getString(R.string.permission_rejected));
                onPermissionDone(false);
                return;
            }
            // A single denied permission fails the whole request, so both must be granted before
            // authorization is retried.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    showToast(PayDemoActivity.this, getString(R.string.permission_rejected));
                    onPermissionDone(false);
                    return;
                }
            }
            showToast(PayDemoActivity.this, getString(R.string.permission_granted));
            onPermissionDone(true);
        }
    }

    /**
     * Granting restarts authorization from openAuthScheme; refusal sends "permission fail" to
     * Unity and closes the activity.
     */
    private void onPermissionDone(boolean permissionGranted) {
        if (permissionGranted) {
            openAuthScheme();
        } else {
            AlipayPlugin.instance().onLoginFail("permission fail");
            finish();
        }
    }

    /**
     * 获取SDK版本号
     */
    public void showSdkVersion(View view) {
        // Reads the version from a new PayTask and shows it in an alert; the View parameter lets
        // the method serve as a layout click handler.
        PayTask task = new PayTask(PayDemoActivity.this);
        String version = task.getVersion();

        showAlert(PayDemoActivity.this, getString(R.string.alipay_sdk_version_is) + version);
    }

    private void returnToUnity() {
        Class<?> cls = PluginBase._activity.getClass();
        Intent intent = new Intent(this, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
    }

    /**
     * Called once per authorization attempt: success forwards the result bundle flattened by
     * bundleToString, any other code forwards the SDK's result string, and finish() then returns
     * control to the activity that started this one.
     */
    final OpenAuthTask.Callback openAuthCallback = (resultCode, resultStr, resultBundle) -> {
        if (resultCode == OpenAuthTask.OK) {
            AlipayPlugin.instance().onLoginSuccess(bundleToString(resultBundle));
        } else {
            AlipayPlugin.instance().onLoginFail(resultStr);
        }
        finish();
    };

    public void openAuthScheme() {
        Map<String, String> bizParams = new HashMap<>();
        // The URL reaches the SDK under the "url" key of bizParams, with scope auth_user and a
        // fixed state of init.
        String nbAuthURL = "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id=" + APPID + "&scope=auth_user&state=init";
        bizParams.put("url", nbAuthURL);
        OpenAuthTask task = new OpenAuthTask(this);
        // The outcome is not returned here; the SDK delivers it later through openAuthCallback.
        task.execute("__quarovan_alipay__",
                OpenAuthTask.BizType.AccountAuth,
                bizParams,
                openAuthCallback,
                false);
    }

    /**
     * 显示没有title的alert
     */
    private static void showAlert(Context ctx, String text) {
        showAlert(ctx, text, null);
    }

    private static void showAlert(Context ctx, String text, DialogInterface.OnDismissListener onDismissListener) {
        // 显示没有title的alert
        new android.app.AlertDialog.Builder(ctx)
                .setMessage(text)
                .setPositiveButton(R.string.confirm, null)
                .show();
    }

    /**
     * 显示toast
     */
    private static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * 将bundle内容拼接为 key,value,key,value 形式的字符串
     */
    private static String bundleToString(Bundle bundle) {
        // A null bundle yields the literal text "null" rather than throwing, so Unity still
        // receives a string.
        if (bundle == null) {
            return "null";
        }
        final StringBuilder sb = new StringBuilder();
        // Each key is followed by its value's string form, in keySet order; keys a=1 and b=x give
        // a,1,b,x once the trailing comma is removed.
        for (String key : bundle.keySet()) {
            sb.append(key).append(",").append(bundle.get(key)).append(",");
        }
        // Drops the trailing comma; an empty bundle skips this and returns an empty string.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }
}
