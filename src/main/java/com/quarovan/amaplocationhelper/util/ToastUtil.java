/*
 * Shows toasts and turns AMap search error codes into user-facing messages plus a framed log
 * block. showerror matches the code against AMapException constants; each match throws an
 * AMapException carrying its message, which the method's own catch block turns into a toast and a
 * logError call. Codes with no case take the default branch, which toasts and logs a generic
 * failure with the number. logError writes its lines through print to the log under TAG, using the
 * LINE separator built once in the static initializer.
 */
package com.quarovan.amaplocationhelper.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.services.core.AMapException;

public class ToastUtil {
    static final String LINE_CHAR = "=";
    static final String BOARD_CHAR = "|";
    /**
     * Width of the separator; the static block repeats LINE_CHAR this many times, giving a line of
     * 80 equals signs.
     */
    static final int LENGTH = 80;
    static String LINE = "";
    /**
     * Log tag on every line written by print.
     */
    public static final String TAG = "AMAP_ERROR";
    static {

        // Builds LINE once when the class loads, so each logError call reuses the same string.
        StringBuilder board = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            board.append(LINE_CHAR);
        }
        LINE = board.toString();
    }
    public static void show(Context context, String msg) {
        // Shows the toast through the application context of whatever context is passed in.
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    public static void show(Context context, int resId) {
        Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_LONG).show();
    }

    /**
     * The thrown AMapException never leaves this method, since the catch block below takes any
     * Exception; each path ends in a toast and a log block.
     */
    public static void showerror(Context context, int error) {

        try {
            // Throwing inside the switch hands each case's message to the shared catch block; no
            // case falls through, since every listed case ends in a throw.
            switch (error) {
                case AMapException.CODE_AMAP_NEARBY_INVALID_USERID:
                    throw new AMapException("找不到对应的userid信息,请检查您提供的userid是否存在");
                case AMapException.CODE_AMAP_NEARBY_KEY_NOT_BIND:
                    throw new AMapException("App key未开通“附近”功能,请注册附近KEY");
                case AMapException.CODE_AMAP_SHARE_LICENSE_IS_EXPIRED:
                    throw new AMapException("短串分享认证失败");
                case AMapException.CODE_AMAP_SHARE_FAILURE:
                    throw new AMapException("短串请求失败");

                case AMapException.CODE_AMAP_SIGNATURE_ERROR:
                    throw new AMapException("用户签名未通过");
                case AMapException.CODE_AMAP_INVALID_USER_KEY:
                    throw new AMapException("用户key不正确或过期");
                case AMapException.CODE_AMAP_SERVICE_NOT_AVAILBALE:
                    throw new AMapException("请求服务不存在");
                case AMapException.CODE_AMAP_DAILY_QUERY_OVER_LIMIT:
                    throw new AMapException("访问已超出日访问量");
                case AMapException.CODE_AMAP_ACCESS_TOO_FREQUENT:
                    throw new AMapException("用户访问过于频繁");
                case AMapException.CODE_AMAP_INVALID_USER_IP:
                    throw new AMapException("用户IP无效");
                case AMapException.CODE_AMAP_INVALID_USER_DOMAIN:
                    throw new AMapException("用户域名无效");
                case AMapException.CODE_AMAP_INVALID_USER_SCODE:
                    throw new AMapException("用户MD5安全码未通过");
                case AMapException.CODE_AMAP_USERKEY_PLAT_NOMATCH:
                    throw new AMapException("请求key与绑定平台不符");
                case AMapException.CODE_AMAP_IP_QUERY_OVER_LIMIT:
                    throw new AMapException("IP访问超限");
                case AMapException.CODE_AMAP_NOT_SUPPORT_HTTPS:
                    throw new AMapException("服务不支持https请求");
                case AMapException.CODE_AMAP_INSUFFICIENT_PRIVILEGES:
                    throw new AMapException("权限不足，服务请求被拒绝");
                case AMapException.CODE_AMAP_USER_KEY_RECYCLED:
                    throw new AMapException("开发者删除了key，key被删除后无法正常使用");
                case AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION:
                    throw new AMapException("http或socket连接失败 - ConnectionException");

                case AMapException.CODE_AMAP_ENGINE_RESPONSE_ERROR:
                    throw new AMapException("请求服务响应错误");
                case AMapException.CODE_AMAP_ENGINE_RESPONSE_DATA_ERROR:
                    throw new AMapException("引擎返回数据异常");
                case AMapException.CODE_AMAP_ENGINE_CONNECT_TIMEOUT:
                    throw new AMapException("服务端请求链接超时");
                case AMapException.CODE_AMAP_ENGINE_RETURN_TIMEOUT:
                    throw new AMapException("读取服务结果超时");

                case AMapException.CODE_AMAP_SERVICE_INVALID_PARAMS:
                    throw new AMapException("请求参数非法");
                case AMapException.CODE_AMAP_SERVICE_MISSING_REQUIRED_PARAMS:
                    throw new AMapException("缺少必填参数");
                case AMapException.CODE_AMAP_SERVICE_ILLEGAL_REQUEST:
                    throw new AMapException("请求协议非法");
                case AMapException.CODE_AMAP_SERVICE_UNKNOWN_ERROR:
                    throw new AMapException("其他未知错误");

                case AMapException.CODE_AMAP_CLIENT_ERRORCODE_MISSSING:
                    throw new AMapException("没有对应的错误");
                // Client-side messages name the matching Java exception type after a dash, such as
                // url异常 - MalformedURLException.
                case AMapException.CODE_AMAP_CLIENT_ERROR_PROTOCOL:
                    throw new AMapException("协议解析错误 - ProtocolException");
                case AMapException.CODE_AMAP_CLIENT_SOCKET_TIMEOUT_EXCEPTION:
                    throw new AMapException("socket 连接超时 - SocketTimeoutException");
                case AMapException.CODE_AMAP_CLIENT_URL_EXCEPTION:
                    throw new AMapException("url异常 - MalformedURLException");
                case AMapException.CODE_AMAP_CLIENT_UNKNOWHOST_EXCEPTION:
                    throw new AMapException("未知主机 - UnKnowHostException");

                case AMapException.CODE_AMAP_CLIENT_UNKNOWN_ERROR:
                    throw new AMapException("未知错误");
                case AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER:
                    throw new AMapException("无效的参数 - IllegalArgumentException");
                case AMapException.CODE_AMAP_CLIENT_IO_EXCEPTION:
                    throw new AMapException("IO 操作异常 - IOException");
                case AMapException.CODE_AMAP_CLIENT_NULLPOINT_EXCEPTION:
                    throw new AMapException("空指针异常 - NullPointException");

                case AMapException.CODE_AMAP_SERVICE_TABLEID_NOT_EXIST:
                    throw new AMapException("tableID格式不正确不存在");
                case AMapException.CODE_AMAP_ID_NOT_EXIST:
                    throw new AMapException("ID不存在");
                case AMapException.CODE_AMAP_SERVICE_MAINTENANCE:
                    throw new AMapException("服务器维护中");
                case AMapException.CODE_AMAP_ENGINE_TABLEID_NOT_EXIST:
                    throw new AMapException("key对应的tableID不存在");

                case AMapException.CODE_AMAP_CLIENT_UPLOADAUTO_STARTED_ERROR:
                    throw new AMapException("已开启自动上传");
                case AMapException.CODE_AMAP_CLIENT_USERID_ILLEGAL:
                    throw new AMapException("USERID非法");
                case AMapException.CODE_AMAP_CLIENT_NEARBY_NULL_RESULT:
                    throw new AMapException("NearbyInfo对象为空");
                case AMapException.CODE_AMAP_CLIENT_UPLOAD_TOO_FREQUENT:
                    throw new AMapException("两次单次上传的间隔低于7秒");
                case AMapException.CODE_AMAP_CLIENT_UPLOAD_LOCATION_ERROR:
                    throw new AMapException("Point为空，或与前次上传的相同");

                case AMapException.CODE_AMAP_ROUTE_OUT_OF_SERVICE:
                    throw new AMapException("规划点（包括起点、终点、途经点）不在中国陆地范围内");
                case AMapException.CODE_AMAP_ROUTE_NO_ROADS_NEARBY:
                    throw new AMapException("规划点（起点、终点、途经点）附近搜不到路");
                case AMapException.CODE_AMAP_ROUTE_FAIL:
                    throw new AMapException("路线计算失败，通常是由于道路连通关系导致");
                case AMapException.CODE_AMAP_OVER_DIRECTION_RANGE:
                    throw new AMapException("起点终点距离过长");


                // Codes with no case land here, so 9999 toasts 查询失败：9999 and logs 查询失败 with 错误码:
                // 9999; this branch does not throw, so the catch block is skipped, and its toast
                // uses the given context directly rather than the application context.
                default:
                    Toast.makeText(context, "查询失败："
                            + error, Toast.LENGTH_LONG).show();
                    logError("查询失败", error);
            }
        } catch(Exception e) {
            // e.getMessage() is the text from the matching case, so the toast and the log block
            // show the same words, with the original code logged beside them.
            Toast.makeText(context.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            logError(e.getMessage(), error);
        }
    }
    /**
     * Writes a fixed-layout block: separator, centered title, separator, the message, the code, a
     * blank line, hints pointing to the online error-code guide and to support, and a closing
     * separator. Each line is its own log call, so other log output can appear between them.
     */
    private static void logError(String errMsg, int errCode) {
        print(LINE);
        print("                                   错误信息                                     ");
        print(LINE);
        print(errMsg);
        print("错误码: " + errCode);
        print("                                                                               ");
        print("如果需要更多信息，请根据错误码到以下地址进行查询");
        print("  http://lbs.amap.com/api/android-sdk/guide/map-tools/error-code/");
        print("如若仍无法解决问题，请将全部log信息提交到工单系统，多谢合作");
        print(LINE);
    }

    private static void printLog(String log) {
        if (log.length() < LENGTH - 2) {
            StringBuilder builder = new StringBuilder();
            builder.append(BOARD_CHAR).append(log);
            for (int i = 0; i < LENGTH - 2 - log.length(); i++) {
                builder.append(" ");
            }
            builder.append(BOARD_CHAR);
            print(builder.toString());
        } else {
            String top = log.substring(0, LENGTH - 2);
            print(BOARD_CHAR + top + BOARD_CHAR);
            printLog(log.substring(LENGTH - 2));
        }
    }
    private static void print(String log) {
        // Every log line goes through here at info level under TAG.
        Log.i(TAG, log);
    }
}
