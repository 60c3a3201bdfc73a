/*
 * Singleton bridge between a host that calls in through PluginBase and the WeChat Open SDK, plus
 * local notifications built on AlarmManager. One IWXAPI held in m_api is shared by every send and
 * login method, so Register (or at least is_wx_installed) has to run first or those calls hit a
 * null m_api. Text, URL, image-file and file shares are built here and sent with sendReq, while
 * image shares that carry raw bytes or a text caption are handed to SendToWXActivity through
 * Intent extras. Results and received notifications go back to the host through UnitySendMessage.
 */
package com.quarovan.iqstorm;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.quarovan.common.PluginBase;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class WXPlugin extends PluginBase{
    private static final int THUMB_SIZE = 150;
    
    /**
     * Shared SDK handle, replaced by both Register and is_wx_installed; only Register also calls
     * registerApp on it.
     */
    private IWXAPI m_api;  
    static WXPlugin m_instance = null;
    /**
     * Lazy singleton without synchronization, so the first call should come from one thread.
     * isActivityAlive also reads its fields through m_instance.
     */
    public static WXPlugin instance()
    {
        if (m_instance == null)
            m_instance = new WXPlugin();
        return m_instance;
    }
    
    public void Register()
    {
        m_api = WXAPIFactory.createWXAPI(getActivity(), getAppID(), false); 
        m_api.registerApp(getAppID());
        Log.i(TAG, "Register success ");
    }
    
    public boolean is_wx_installed()
    {
        // Builds a fresh handle without registering it, so calling only this before a send leaves
        // the app unregistered with WeChat.
        m_api = WXAPIFactory.createWXAPI(getActivity(), getAppID(), false); 
        return m_api.isWXAppInstalled();
    }
    
    /**
     * Fire-and-forget: no result comes back here. The login outcome reaches the host only through
     * onLoginSuccess or onLoginFail.
     */
    public void wxLogin()
    {
        final SendAuth.Req req = new SendAuth.Req();  
        req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact";  
        req.state = "none";  
        m_api.sendReq(req);
    }
    
    public void onLoginSuccess(String code)
    {
        UnitySendMessage("onWXLoginSuccess", code);
    }
    
    public void onLoginFail(String error)
    {
        UnitySendMessage("onWXLoginFail", error);
    }
    
    /**
     * Brings WeChat's launcher activity up first, then 250 ms later runs MyRunnable with the
     * shared handle and the mini program's username and path. The no-argument Handler binds to the
     * calling thread's Looper, so this must be called on a thread that has one, such as the UI
     * thread.
     */
    public void LaunchMiniProgram(String username, String path)
    {
        Context currentContext = getActivity();
        // This is null when the com.tencent.mm package is not installed; then nothing is launched.
        Intent launchIntent = currentContext.getPackageManager().
        getLaunchIntentForPackage("com.tencent.mm");
        if (launchIntent == null)
            return;
        currentContext.startActivity(launchIntent);
        
        new Handler().postDelayed(new MyRunnable(m_api, username, path), 250);
    }
    
    int getScaleWidth(Bitmap bitmap) { 
        // 原图片宽高 
        int width = bitmap.getWidth(); 
        Log.i(TAG, "bmap.getWidth is : "+String.valueOf(width));
        int height = bitmap.getHeight(); 
        Log.i(TAG, "bmap.getHeight is : "+String.valueOf(height));
        
        // Scale factor s = sqrt(4·w·h / 32000), so the thumbnail keeps the aspect ratio and has
        // about 8000 pixels (about 32000 bytes at 4 bytes each). Example: 1000x800 gives sqrt(100)
        // = 10, which yields a width of 100.
        double scale_ratio = width * 4.0 * height / 32000.0;
        scale_ratio = Math.sqrt(scale_ratio);
        double w = width/scale_ratio;
        // Rounding up can push the pixel count slightly above 8000. An image already below 8000
        // pixels gives s < 1 and is scaled up.
        return (int)Math.ceil(w);
    } 
    
    int getScaleHeight(Bitmap bitmap) { 
        // 原图片宽高 
        int width = bitmap.getWidth(); 
        Log.i(TAG, "bmap.getWidth is : "+String.valueOf(width));
        int height = bitmap.getHeight();
        Log.i(TAG, "bmap.getHeight is : "+String.valueOf(height));
        
        // Same factor as getScaleWidth. For 1000x800, 800 / 10 = 80, so together with that method
        // the thumbnail is 100x80.
        double scale_ratio = width * 4.0 * height / 32000.0;
        scale_ratio = Math.sqrt(scale_ratio );
        double h = height/scale_ratio ;
        return (int)Math.ceil(h);
    } 
    
    public void SendMsg(String text, boolean is_friend_circle)
    {
        Log.i(TAG, "SendMsg: "+text);
        send_text(text, is_friend_circle);
    }
    
    /**
     * The bitmap bytes travel as an Intent extra to SendToWXActivity, which does the actual send.
     * Very large arrays can exceed the Binder transaction limit when the activity starts.
     */
    public void SendBmapAndText(String text, byte[] pmap, boolean is_friend_circle)
    {
        Log.i(TAG, "SendBmapAndText: "+text);
 
        Intent intent = new Intent(getActivity().getApplicationContext(),
                SendToWXActivity.class);
        intent.putExtra("type", "send_image_and_text");
        intent.putExtra("text", text);
        intent.putExtra("image", pmap); 
        intent.putExtra("is_friend_circle", is_friend_circle);
        getActivity().startActivity(intent);
    }
    
    public void SendImageFromFile(String text, String full_png_path, boolean is_friend_circle)
    {
        Log.i(TAG, "SendImageFromFile: "+"text=" + text);
        
        Intent intent = new Intent(getActivity().getApplicationContext(),
                SendToWXActivity.class);
        intent.putExtra("type", "send_image_from_file");
        intent.putExtra("text", text);
        intent.putExtra("png_path", full_png_path);
        intent.putExtra("is_friend_circle", is_friend_circle);
        getActivity().startActivity(intent);
    }
    
    /**
     * Always shares to a chat (session) and never to the timeline, with the URL itself used as the
     * title. It has no empty or null check, unlike send_text.
     */
    public void SendURL(String url)
    {
        Log.i(TAG, "SendURL: "+url);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = url;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        m_api.sendReq(req);
    }
    
    public void SendImageOnly(String full_png_path, boolean is_friend_circle)
    {
        Log.i(TAG, "SendImageFromFile: ");
        send_image(full_png_path, is_friend_circle );
    }
    
    public void HelloWorld()
    {
        Log.i(TAG, "helloworld");
    }
    
    public String getAppID()
    {
         return "YOUR_WX_APP_ID";
    }
    
    /**
     * Because of operator precedence the ternary picks either the bare timestamp or type followed
     * by the timestamp, so "img" becomes "img" plus the current milliseconds. Two calls in the
     * same millisecond with the same type give equal ids.
     */
    private String buildTransaction(final String type) {  
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type  
                + System.currentTimeMillis();  
    }
    
    void send_text(String text, boolean is_friend_circle)
    {
        // Null or empty text is rejected before any SDK object is built, so nothing is sent.
        if(text== null || text.length() == 0) {  
            Log.e(TAG, "(send_text)no text!");
            return;  
        }  
        Log.i(TAG, "begin send_text: "+text);
        WXTextObject textObj = new WXTextObject();  
        textObj.text = text;  
        
        WXMediaMessage msg = new WXMediaMessage();  
        msg.mediaObject = textObj;  
        msg.description = text;
        
        SendMessageToWX.Req req = new SendMessageToWX.Req();  
        req.transaction = buildTransaction("text");  
        req.message = msg;  
        // True selects the timeline (friend circle) scene and false selects a one-to-one session.
        // send_image and send_file use the same mapping.
        req.scene = is_friend_circle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession; 
        m_api.sendReq(req);
    }
    
    void send_image(String filepath, boolean is_friend_circle)
    {
        Log.i(TAG, "(send_image_from_file)enter");
        File file = new File(filepath);
        // A missing file is reported to the user with a Toast. The later decode failures are only
        // logged.
        if(!file.exists())
        {
            Toast.makeText(getActivity(), "(send_image_from_file)can't find png file!"+" path = "+filepath,
                    Toast.LENGTH_SHORT).show(); 
            return;
        }
        
        Bitmap bitmap = BitmapFactory.decodeFile(filepath);  
        if(bitmap == null) {  
            Log.e(TAG, "(send_image_from_file)no picture!");
            return ;  
        }  
        int width =  bitmap.getWidth();  
        int height = bitmap.getHeight();  
        if(width <= 0 || height <= 0)  
        {  
            Log.e(TAG, "(send_image_from_file)BitmapFactory.decodeByteArray fail!");
            return;  
        } 
        
        // Both thumbnail sides come from the full-size bitmap, so they must be computed before the
        // recycle below.
        int thumbWidth = getScaleWidth(bitmap);  
        int thumbHeight = getScaleHeight(bitmap); 
        
        WXImageObject imgObj = new WXImageObject(bitmap);  
        
        WXMediaMessage msg = new WXMediaMessage();  
        msg.mediaObject = imgObj;
        msg.description = "tttttt";
        msg.title = "yyyy";
        msg.mediaTagName = "y1";
        msg.messageAction = "y2";
        msg.messageExt = "y3";
        
        // The scaled copy must be made before bitmap is recycled below. imgObj is also built from
        // bitmap before the recycle.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight, true);
        
        bitmap.recycle();  
        // The scaled thumb, not the recycled original, is encoded as the message preview.
        msg.thumbData = Util.bmpToByteArray(thumb, true);  
        
        SendMessageToWX.Req req = new SendMessageToWX.Req();  
        req.transaction = buildTransaction("img");  
        req.message = msg;  
        req.scene = is_friend_circle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;  
        m_api.sendReq(req); 
    }
    
    public void send_file(String file_name, boolean is_friend_circle)
    {
        Log.i(TAG, "send_file");
        
        File file = new File(file_name);
        // A missing path is only logged at info level and returns without telling the caller.
        if(!file.exists())
        {
           Log.i(TAG, "send_file, file not exists! file: "+file_name);
           return;
        }
        
        WXFileObject fileObj = new WXFileObject(file_name);  
        
        WXMediaMessage msg = new WXMediaMessage();  
        msg.mediaObject = fileObj;  
         
        // Only the last path segment is shown as the title, while the WXFileObject gets the full
        // path.
        msg.title = file.getName();  
 
        // 构造一个Req  
        SendMessageToWX.Req req = new SendMessageToWX.Req();  
        req.transaction = buildTransaction("send_file");  
        req.message = msg;  

       
        req.scene = is_friend_circle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;  
        
        // 调用api接口，发送数据到微信  
        m_api.sendReq(req);
    }
    
    public void scheduleNotification(int notifyID, long delayS, String title, String subtitle, String tickerText, String data)
    {
        Log.i(TAG, "scheduleNotification");
        Context currentContext = getActivity();
        AlarmManager am = (AlarmManager)
        currentContext.getSystemService(Context.ALARM_SERVICE);
        
        Intent intent = new Intent(currentContext, AlarmManagerReceiver.class);
        intent.putExtra("title",title);
        intent.putExtra("subtitle",subtitle);
        intent.putExtra("tickerText",tickerText);
        intent.putExtra("data",data);
        intent.putExtra("contextClassName",getActivity().getClass().getName());
        // notifyID is the PendingIntent request code, so scheduling again with the same id
        // replaces the earlier extras through FLAG_UPDATE_CURRENT instead of adding a second
        // alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(currentContext, notifyID, intent,
        PendingIntent.FLAG_UPDATE_CURRENT);
        
        // delayS is in seconds and is converted to wall-clock milliseconds. With RTC the alarm
        // does not wake a sleeping device; it is delivered at the next wake-up.
        long start = System.currentTimeMillis() + (delayS * 1000);
        am.set(AlarmManager.RTC, start, pendingIntent);
    }
    
    public void cancelNotification(int notifyID)
    {
        try
        {
            Log.i(TAG, "cancelNotification, id="+notifyID);
            Intent intent = new Intent(getActivity(), AlarmManagerReceiver.class);
            // Rebuilds an Intent with the same component and request code as scheduleNotification.
            // PendingIntent matching ignores extras, so this finds and cancels the alarm scheduled
            // under that id.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), notifyID, intent,
            PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager)
            getActivity().getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
        }
        catch (Exception ex)
        {
            Log.e(TAG,"Error cancelling notification: " + ex.getMessage());
        }
    }
    
    /**
     * Forwards the payload only when the host activity is alive and this app's package owns the
     * top task. Otherwise it returns false and delivers nothing, leaving the caller to handle the
     * notification some other way.
     */
    public boolean receivedNotification(String data)
    {
        boolean isActive = isActivityAlive();
        // App is alive AND App is running in foreground... Send message to Unity
        if (isActive && isAppInForeground(getActivity()))
        {
            Log.i(TAG, "app IS in the foreground. sending notification to Unity");
            UnitySendMessage("onNotificationReceived", data);
            return true;
        }
        else
        {
            return false;
        }
    }
    
    private boolean isAppInForeground(Context context)
    {
        if (context == null)
        {
            return false;
        }
        try
        {
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the top running task is checked. An empty list or any SDK exception falls into
            // the catch and counts as not in the foreground.
            String tsk =
            am.getRunningTasks(1).get(0).topActivity.getPackageName();
            if (context.getPackageName().equals(tsk))
                return true;
        } catch (Exception ex)
        {
            return false;
        }
     
        return false;
    }
    
    protected boolean isActivityAlive()
    {
        try
        {
            // Reads the host activity field by reflection on the stored class. A null value, a
            // null m_instance or a reflection error all give false.
            if (m_instance._unityPlayerActivityField.get(m_instance._unityPlayerClass) != null)
            {
                return true;
            }
        } catch (Exception ex)
        {
            return false;
        }
     
        return false;
    }
}
