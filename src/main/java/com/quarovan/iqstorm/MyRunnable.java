/*
 * Holds an IWXAPI, a mini program user name and a page path, and each run sends one request to
 * open that path in the release build of the mini program. Handing it to a thread or handler sends
 * it where it runs.
 */
package com.quarovan.iqstorm;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;

class MyRunnable implements Runnable {
    IWXAPI api;
    String miniprogramUserName;
    String path;

    public MyRunnable(IWXAPI api, String miniprogramUserName, String path) {
        this.api = api;
        this.miniprogramUserName = miniprogramUserName;
        this.path = path;
    }

    @Override
    public void run() {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = miniprogramUserName;
        // A null path becomes an empty one.
        req.path = (path == null) ? "" : path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 正式版，可选开发版、体验版
        api.sendReq(req);//拉起小程序页面
    }
}
