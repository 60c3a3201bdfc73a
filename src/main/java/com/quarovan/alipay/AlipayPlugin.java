/*
 * Lazily created singleton that lets the Unity side start Alipay authorization by opening
 * PayDemoActivity, sends the login outcome back through PluginBase's UnitySendMessage as
 * onAlipayLoginSuccess or onAlipayLoginFail, and opens an Alipay mini program with a view intent.
 */
package com.quarovan.alipay;

import android.content.Intent;
import android.net.Uri;

import com.quarovan.common.PluginBase;

public class AlipayPlugin extends PluginBase {
    static AlipayPlugin m_instance;
    /**
     * Creates the shared instance on first call; PayDemoActivity reports its results through this
     * same object.
     */
    static public AlipayPlugin instance() {
        if(m_instance == null) {
            m_instance = new AlipayPlugin();
        }

        return m_instance;
    }

    public void openAuth() {
        Intent intent = new Intent(this.getActivity().getApplicationContext(), PayDemoActivity.class);
        this.getActivity().startActivity(intent);
    }

    public void onLoginSuccess(String value) {
        UnitySendMessage("onAlipayLoginSuccess", value);
    }

    public void onLoginFail(String value) {
        UnitySendMessage("onAlipayLoginFail", value);
    }

    public void LaunchMiniProgram(String appId, String page, String query) {
        // A null page or query becomes an empty string, and the values are inserted as given, so
        // appId 123 with no page or query ends the link with page= and query= left empty.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("alipays://platformapi/startapp?appId=%s&page=%s&query=%s", appId, page == null ? "" : page, query == null ? "" : query)));
        this.getActivity().startActivity(intent);
    }

}
