/*
 * Passes the intent that WeChat starts it with to WeChat's API, which calls onReq or onResp on
 * this activity. The activity then finishes at once. Only login responses are acted on; requests
 * and every other response type, such as share results, are ignored.
 */
package com.quarovan.iqstorm.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.quarovan.iqstorm.WXPlugin;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat hands its responses to this activity of the app's package. A login's result goes to
 * WXPlugin: the code on success, "errCode,errStr" otherwise.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, WXPlugin.instance().getAppID(), false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK)
                WXPlugin.instance().onLoginSuccess(((SendAuth.Resp) resp).code);
            else
                WXPlugin.instance().onLoginFail(resp.errCode + "," + resp.errStr);
        }
    }
}
