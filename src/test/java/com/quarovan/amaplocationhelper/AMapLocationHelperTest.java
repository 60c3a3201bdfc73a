/*
 * Exercises AMapLocationHelper's location and weather calls on the shared helper instance. Some
 * tests call the real SDKs and poll with waitFor until an answer reaches Unity or a toast shows.
 * Others feed made-up results straight to the helper's listeners and compare sent() exactly.
 * destroy releases the client after each test, so the next test starts without one.
 */
package com.quarovan.amaplocationhelper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.weather.LocalWeatherLive;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.quarovan.PluginTest;
import com.quarovan.amaplocationhelper.util.ToastUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

public class AMapLocationHelperTest extends PluginTest {
    /**
     * getInstance gives the same helper to every test, so its client and option carry over unless
     * destroy clears them.
     */
    final AMapLocationHelper helper = AMapLocationHelper.getInstance();

    @After
    public void destroy() {
        helper.destroyLocation_();
    }

    /** The SDKs answer on threads of their own, in real time. */
    boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms, about ten seconds of both real and simulated time, stopping
        // as soon as done holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Checked once more, so an answer that arrived in the last round still counts.
        return done.getAsBoolean();
    }

    @Test
    public void setApiKey() {
        helper.setAPIKey_("key-1");
        assertEquals("key-1", AMapLocationClientOption.getAPIKEY());
    }

    @Test
    public void locationCallsInOrder() throws Exception {
        // Every call here comes before any client exists. None may throw, and the client stays
        // null.
        helper.configLocationManager_(true, 2000, 5000, true);
        helper.startRequestLocation_();
        helper.startLocation_();
        helper.stopLocation_();
        helper.destroyLocation_();
        assertNull(helper.mLocationClient);

        helper.createLocationManager_();
        AMapLocationClient client = helper.mLocationClient;
        helper.configLocationManager_(true, 2000, 5000, true);
        AMapLocationClientOption option = helper.mLocationOption;
        assertTrue(option.isGpsFirst());
        assertEquals(2000, option.getInterval());
        assertEquals(5000, option.getHttpTimeOut());
        // The fourth argument set once-location. startLocation_ clears it for continuous updates,
        // and startRequestLocation_ sets it again for a single fix.
        assertTrue(option.isOnceLocation());
        helper.startLocation_();
        assertFalse(option.isOnceLocation());
        helper.startRequestLocation_();
        assertTrue(option.isOnceLocation());
        // no location permission is granted here: the real SDK answers with its error 12
        assertTrue(waitFor(() -> !sent().isEmpty()));
        // Errors reach Unity as "code,info".
        assertTrue(sent().get(0).startsWith("AMapLocationHelper onUpdateLocationError 12,"));

        helper.stopLocation_();
        helper.destroyLocation_();
        // destroyLocation_ drops the option as well as the client, and createLocationManager_ then
        // builds a new client.
        assertNull(helper.mLocationOption);
        helper.createLocationManager_();
        assertNotSame(client, helper.mLocationClient);
    }

    @Test
    public void locationResultsReachUnity() {
        // the message is comma-separated, also where a comma is the decimal separator
        Locale.setDefault(Locale.GERMANY);
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(39.9);
        location.setLongitude(116.4);
        location.setCity("北京市");
        location.setLocationType(1);
        location.setCoordType("GCJ02");
        helper.mLocationListener.onLocationChanged(location);
        AMapLocation failed = new AMapLocation("lbs");
        failed.setErrorCode(13);
        failed.setErrorInfo("网络定位失败 请到http://lbs.amap.com/api/android-location-sdk/guide/utilities/errorcode/查看错误码说明");
        helper.mLocationListener.onLocationChanged(failed);
        helper.mLocationListener.onLocationChanged(null);
        // Numbers print with six decimals and a decimal point despite the German default. The
        // order is latitude, longitude, three fields left at zero, city, location type, provider
        // and coordinate type. Error info is cut at its first space, and a null location sends
        // nothing.
        assertEquals(Arrays.asList(
                "AMapLocationHelper onUpdateLocation 39.900000,116.400000,0.000000,0.000000,0.000000,北京市,1,gps,GCJ02",
                "AMapLocationHelper onUpdateLocationError 13,网络定位失败"), sent());
    }

    @Test
    public void searchLiveWeatherAnswers() throws Exception {
        helper.StartSearchLiveWeather("110000");
        // without a network the real SDK answers with an error, which is toasted
        assertTrue(waitFor(() -> ShadowToast.shownToastCount() > 0 || !sent().isEmpty()));
    }

    @Test
    public void liveWeatherResults() {
        LocalWeatherLive live = new LocalWeatherLive();
        live.setCity("北京市");
        live.setTemperature("3");
        WeatherSearchQuery query = new WeatherSearchQuery("110000", WeatherSearchQuery.WEATHER_TYPE_LIVE);
        helper.onWeatherLiveSearched(LocalWeatherLiveResult.createPagedResult(query, live), AMapException.CODE_AMAP_SUCCESS);
        // A successful live search sends "city,temperature".
        assertEquals(Collections.singletonList("AMapLocationHelper onWeatherDataChanged 北京市,3"), sent());

        // A null result with a success code toasts a no-data text instead of sending; code 1804
        // toasts an unknown-host text.
        helper.onWeatherLiveSearched(null, AMapException.CODE_AMAP_SUCCESS);
        assertEquals("对不起，没有搜索到相关天气数据！", ShadowToast.getTextOfLatestToast());
        helper.onWeatherLiveSearched(null, 1804);
        assertEquals("未知主机 - UnKnowHostException", ShadowToast.getTextOfLatestToast());
        // Neither failure reached Unity.
        assertEquals(1, sent().size());
    }

    @Test
    public void showErrorForKnownAndUnknownCodes() {
        ToastUtil.showerror(activity, 1002);
        assertEquals("用户key不正确或过期", ShadowToast.getTextOfLatestToast());
        ToastUtil.showerror(activity, 9999);
        // A code without a text of its own falls back to a generic failure text that carries the
        // number.
        assertEquals("查询失败：9999", ShadowToast.getTextOfLatestToast());
    }
}
