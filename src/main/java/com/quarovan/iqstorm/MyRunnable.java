package com.quarovan.iqstorm;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Holds a mini program launch request so it can run later through a Runnable.
 */
class MyRunnable implements Runnable {
    IWXAPI api;
    String miniprogramAppID;
    String parameter;

    public MyRunnable(IWXAPI api, String _miniprogramAppID, String parameter) {
        this.api = api;
        this.miniprogramAppID = _miniprogramAppID;
        this.parameter = parameter;
    }

    @Override
    public void run() {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = miniprogramAppID;
        // A null parameter becomes an empty path.
        req.path = (parameter == null) ? "" : parameter;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 正式版，可选开发版、体验版
        api.sendReq(req);//拉起小程序页面
    }
}
