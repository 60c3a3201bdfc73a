/*
 * Decodes an image from its intent, either a file or a byte array. It sends the image to WeChat
 * under WXPlugin's app ID, with the intent's text as title and description. The "is_friend_circle"
 * extra chooses Moments over a chat. Every path ends in finish, including the one where no image
 * decodes.
 */
package com.quarovan.iqstorm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Started by WXPlugin.SendBmapAndText ("send_image_and_text", the image's bytes in "image") and
 * SendImageFromFile ("send_image_from_file", the path in "png_path"). It sends the image with the
 * text and a thumbnail to WeChat, then finishes.
 */
public class SendToWXActivity extends Activity {
    private static final String TAG = "SendToWXActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bitmap bmp;
        if ("send_image_from_file".equals(intent.getStringExtra("type"))) {
            bmp = BitmapFactory.decodeFile(intent.getStringExtra("png_path"));
        } else {
            byte[] image = intent.getByteArrayExtra("image");
            bmp = image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length);
        }
        if (bmp == null) {
            Log.e(TAG, "no picture!");
            finish();
            return;
        }
        String text = intent.getStringExtra("text");
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bmp));
        msg.title = text;
        msg.description = text;
        WXPlugin plugin = WXPlugin.instance();
        // The thumbnail's size comes from WXPlugin. It is made before bmp is recycled, because
        // recycling frees the pixels that scaling reads.
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, plugin.getScaleWidth(bmp), plugin.getScaleHeight(bmp), true);
        bmp.recycle();
        // bmpToByteArray recycles the thumbnail once its PNG bytes are taken.
        msg.thumbData = Util.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds makes each request's transaction string distinct.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        req.scene = intent.getBooleanExtra("is_friend_circle", false) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        IWXAPI api = WXAPIFactory.createWXAPI(this, plugin.getAppID(), false);
        api.sendReq(req);
        finish();
    }
}
