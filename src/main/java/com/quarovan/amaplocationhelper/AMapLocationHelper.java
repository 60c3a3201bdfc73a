/*
 * Wraps the AMap location client and weather search for Unity, sending results to the Unity object
 * "AMapLocationHelper" as comma-separated strings. The location lifecycle is
 * createLocationManager_, an optional configLocationManager_, then startRequestLocation_ for one
 * fix or startLocation_ for continuous updates, ended by stopLocation_ or destroyLocation_; the
 * configure, start, stop and destroy calls do nothing until a client exists. mLocationListener
 * formats each fix or error for Unity. StartSearchLiveWeather issues an asynchronous live-weather
 * query whose result returns through onWeatherLiveSearched, with failures shown as toasts through
 * ToastUtil.
 */
package com.quarovan.amaplocationhelper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLive;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.quarovan.common.PluginBase;
import com.quarovan.amaplocationhelper.util.ToastUtil;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class AMapLocationHelper extends PluginBase implements WeatherSearch.OnWeatherSearchListener{
    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient=null;
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption=null;

    private static volatile AMapLocationHelper instance=null;

    /**
     * Locks on the class on every call and creates the single shared instance on first use.
     */
    public static AMapLocationHelper getInstance() {
        synchronized (AMapLocationHelper.class) {
            if (instance ==null)
                instance =new AMapLocationHelper();
        }

        return instance;
    }

    public void setAPIKey_(String key)
    {
        // Sets the key statically on AMapLocationClient, not on this object's client.
        AMapLocationClient.setApiKey(key);
    }

    //声明定位回调监听器
    AMapLocationListener mLocationListener =new AMapLocationListener(){
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // A null location is dropped without any message to Unity.
            if (amapLocation!=null) {
                // Success sends nine fields in order: latitude, longitude, accuracy, altitude,
                // speed, city, location type, provider and coordinate type. Locale.US keeps a dot
                // as the decimal separator so the numbers add no extra commas, and %f prints six
                // decimals, so latitude 39.9 becomes 39.900000.
                if (amapLocation.getErrorCode()==AMapLocation.LOCATION_SUCCESS) {
                    //定位成功，回传位置信息
                    String locationstr = String.format(Locale.US, "%f,%f,%f,%f,%f,%s,%d,%s,%s",
                            amapLocation.getLatitude(),
                            amapLocation.getLongitude(),
                            amapLocation.getAccuracy(),
                            amapLocation.getAltitude(),
                            amapLocation.getSpeed(),
                            amapLocation.getCity(),
                            amapLocation.getLocationType(),
                            amapLocation.getProvider(),
                            amapLocation.getCoordType()
                            );
                    UnityPlayer.UnitySendMessage("AMapLocationHelper","onUpdateLocation", locationstr);
                } else {
                    //回传错误码和错误信息，去掉信息中“请到http”之后的说明
                    int errcode = amapLocation.getErrorCode();
                    String detail = amapLocation.getErrorInfo();
                    // The error text is cut just before the first " 请到http" marker, so "X
                    // 请到http..." becomes "X"; text without the marker is sent whole.
                    if(-1 != detail.indexOf(" 请到http")) {
                        int index = detail.indexOf(" 请到http");
                        detail = detail.substring(0, index);
                    }
                    // Sent as code then detail, such as 12,X; a detail that contains commas stays
                    // intact after the first comma.
                    String locationstr = String.format("%d,%s", errcode, detail);
                    UnityPlayer.UnitySendMessage("AMapLocationHelper", "onUpdateLocationError", locationstr);
                }
            }
        }
    };

    public void createLocationManager_(){
        //初始化定位
        if(mLocationClient == null) {
            // Runs only while no client exists, so repeated calls keep the same client and
            // options; after destroyLocation_ a new client starts with fresh default options.
            mLocationClient = new AMapLocationClient(getActivity());
            //设置定位回调监听
            mLocationClient.setLocationListener(mLocationListener);
            mLocationOption = new AMapLocationClientOption();
        }
    }

    /**
     * Writes every setting into the shared mLocationOption and applies it to the client;
     * timeInterval is in milliseconds. The singleRequest value lasts only until a start call,
     * because both start methods overwrite the once-location flag.
     */
    public void configLocationManager_(boolean gpsFirst, long timeInterval, long httpTimeout, boolean singleRequest) {
        if(mLocationClient == null) {
            return;
        }

        //设置是否优先返回GPS定位结果
        mLocationOption.setGpsFirst(gpsFirst);
        //设置网络请求超时时间
        mLocationOption.setHttpTimeOut(httpTimeout);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(timeInterval);
        //设置是否开启缓存
        mLocationOption.setLocationCacheEnable(false);
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否允许模拟定位
        mLocationOption.setMockEnable(false);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次
        mLocationOption.setOnceLocation(singleRequest);
        //设置是否使用传感器
        mLocationOption.setSensorEnable(true);
        //设置是否开启wifi扫描
        mLocationOption.setWifiScan(true);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
    }

    public void startRequestLocation_()
    {
        if(mLocationClient == null) {
            return;
        }

        // Forces a single fix regardless of configLocationManager_, and reapplies the options
        // because the client only sees them through setLocationOption.
        mLocationOption.setOnceLocation(true);
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    public void startLocation_() {
        if(mLocationClient == null) {
            return;
        }

        // Forces continuous updates at the configured interval, overriding the singleRequest given
        // to configLocationManager_.
        mLocationOption.setOnceLocation(false);
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    public void stopLocation_()
    {
        if(mLocationClient == null) {
            return;
        }

        //停止定位
        mLocationClient.stopLocation();
    }

    public void destroyLocation_() {
        if(mLocationClient == null) {
            return;
        }

        //销毁定位客户端
        mLocationClient.onDestroy();
        // Clearing both fields lets createLocationManager_ build a new client later and turns the
        // other location calls into no-ops until then.
        mLocationClient = null;
        mLocationOption = null;
    }

    /**
     * State of the latest weather search; each StartSearchLiveWeather call replaces the query and
     * searcher, and weatherlive keeps the last successful live result.
     */
    private WeatherSearchQuery mquery;
    private WeatherSearch mweathersearch;
    private LocalWeatherLive weatherlive;

    /**
     * Passes the "city,temperature" text built in onWeatherLiveSearched on to Unity.
     */
    public void onWeatherDataChanged(String city)
    {
        UnityPlayer.UnitySendMessage("AMapLocationHelper", "onWeatherDataChanged", city);
    }

    /**
     * 实况天气搜索结果回调
     */
    @Override
    public void onWeatherLiveSearched(LocalWeatherLiveResult weatherLiveResult, int rCode) {
        // Only a success code with a non-null live result reaches Unity; an empty result or a
        // failure code shows a toast instead and sends Unity nothing.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (weatherLiveResult != null && weatherLiveResult.getLiveResult() != null) {
                weatherlive = weatherLiveResult.getLiveResult();
                onWeatherDataChanged(String.format("%s,%s", weatherlive.getCity(), weatherlive.getTemperature()));
            } else {
                ToastUtil.show(getActivity(), "对不起，没有搜索到相关天气数据！");
            }
        } else {
            // Maps the code to a readable message, toasts it and writes a framed log block.
            ToastUtil.showerror(getActivity(), rCode);
        }
    }

    /**
     * 预报天气查询回调
     */
    @Override
    public void onWeatherForecastSearched(LocalWeatherForecastResult localWeatherForecastResult, int i) {

    }

    /**
     * onlycityID becomes the query's city; this object is registered as the listener, so the
     * asynchronous result arrives in onWeatherLiveSearched.
     */
    public void StartSearchLiveWeather(String onlycityID){
        mquery = new WeatherSearchQuery(onlycityID, WeatherSearchQuery.WEATHER_TYPE_LIVE);//检索参数为城市和天气类型，实时天气为1、天气预报为2
        mweathersearch = new WeatherSearch(getActivity());
        mweathersearch.setOnWeatherSearchListener(this);
        mweathersearch.setQuery(mquery);
        mweathersearch.searchWeatherAsyn(); //异步搜索
    }
}
