/*
 * Fetches the ad configuration for an app from a remote endpoint and unpacks it into public
 * fields: an app id and per-format unit keys for several ad networks, plus interstitial and video
 * parameter objects. requestConfig sends a GET request through SDKUtil with the app key and the
 * device country. On success it parses the reply and stores it in private SharedPreferences; on
 * failure it parses the stored copy instead, first seeding that copy from a bundled asset file if
 * nothing was stored. Both paths run parseAdData before calling the optional callback, so callers
 * should read the fields only after onCallBack fires. All state lives on the single instance
 * returned by getIns.
 */
package com.ixdaro.AdViewSDK;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.ixdaro.SDKUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig {

    /**
     * Created on the first getIns call and kept for the rest of the process, so every field below
     * is shared by all callers.
     */
    private static AdConfig ins;
    /**
     * Both the success path and the offline fallback write under this key in the "cache"
     * preferences file.
     */
    private static final String ADCACHEKEY = "AdConfig";   //存储广告信息的key

    private static final String ConfigUrl = "https://ads.sdkserver.example/index.php";
    private static final String ConfigFile = "offlineConfig.json";  //离线文件名称


    public static AdConfig getIns(){
        if(ins == null){
            ins = new AdConfig();
        }

        return ins;
    }

    /**
     * Fires after parseAdData has run on either the network data or the cached data. It carries no
     * success flag, so an empty or unparsable configuration still triggers it.
     */
    public interface ConfigCallBack{
        void onCallBack();
    }



    /**
     * Returns at once, because the request runs asynchronously. The listener below runs on
     * SDKUtil's worker thread, so delegate.onCallBack is also called off the main thread.
     */
    public void requestConfig(final Context context, String appKey, final ConfigCallBack delegate){

        String country = getCountry();
        // A default locale without a region gives an empty country, which falls back to "CN" so
        // the location parameter is never empty.
        if(country == null || country.length() <= 0){
            country = "CN";
        }

        // SDKUtil.getRequest appends these pairs to the URL as a query string, in HashMap
        // iteration order.
        Map<String, String> param = new HashMap<>();
        param.put("m", "Api");
        param.put("c", "Index");
        param.put("a", "index");
        param.put("appkey", appKey);
        param.put("location", country);
        param.put("sdkver", "1.0.5");
        param.put("platform", "2");


        SDKUtil.getRequest(ConfigUrl, param, "UTF-8",  new SDKUtil.OnResponseListner() {
            @Override
            public void onSucess(String data) {
                // The raw response text is stored as-is, whatever its code field holds, so the
                // next offline start parses exactly this reply.
                parseAdData(data);

                //缓存
                SharedPreferences sp = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString(ADCACHEKEY, data);
                // commit writes synchronously, and here it runs on the worker thread rather than
                // the UI thread.
                edit.commit();

                if(delegate != null){
                    delegate.onCallBack();
                }
            }

            @Override
            public void onError(String error) {
                System.out.print("fetch network error:" + error);
                //离线
                SharedPreferences sp = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
                // An empty string means nothing has been stored under the key yet.
                String data = sp.getString(ADCACHEKEY, "");
                if(data.length() <= 0){
                    //无缓存，读取预置配置附件
                    data = readAssetFile(context, ConfigFile);
                    //缓存
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString(ADCACHEKEY, data);
                    edit.commit();
                }

                // If data is still empty, the JSONObject constructor throws, and parseAdData
                // catches the exception and leaves every field as it was.
                parseAdData(data);

                if(delegate != null){
                    delegate.onCallBack();
                }
            }
        });
    }

    /**
     * Hold extra.inter_params and extra.video_params from the reply, or the built-in defaults when
     * the reply omits them. Both stay null until a parse with code 200 reaches the extra object.
     */
    public JSONObject interParams = null;
    public JSONObject videoParams = null;

    //admob
    public String admobAppid = "";
    /**
     * Each of these fields stays "" until parseAdData finds a rations entry whose nname matches
     * this network. The app id comes from that entry's key and each per-format unit id from its
     * key3.
     */
    public String admobbannerkey = "";
    public String admobInterkey = "";
    public String admobvideokey = "";
    public String admobnativekey = "";

    //facebook
    public String facebookbannerkey = "";
    /**
     * No app id is read for this network; only key3 is taken, once per format.
     */
    public String facebookInterkey = "";
    public String facebookvideokey = "";
    public String facebooknativekey = "";

    //Toutiao
    public String ttAppid = "";
    public String ttbannerkey = "";
    public String ttInterkey = "";
    public String ttvideokey = "";
    public String ttnativekey = "";

    //gdt
    public String gdtAppid = "";
    public String gdtbannerkey = "";
    public String gdtInterkey = "";
    public String gdtvideokey = "";
    public String gdtnativekey = "";

    //tuia
    public String tuiaAppid = "";
    /**
     * Filled only from the float array, which is the only format this network is matched in.
     */
    public String tuiafloatkey = "";


    /**
     * Expects a reply shaped as {code, info:{extra, rations}} and ignores any code other than 200.
     * Fields are overwritten in place rather than reset, so a value from an earlier parse survives
     * when a later reply omits that network.
     */
    public void parseAdData(String data){
        try {
            JSONObject json = new JSONObject(data);
            // getInt and getJSONObject throw on a missing key, which ends the whole parse at the
            // catch below. Fields assigned before the throw keep their new values.
            int code = json.getInt("code");
            if(code == 200){ //成功
                JSONObject info = json.getJSONObject("info");
                if(info != null){
                    JSONObject extra = info.getJSONObject("extra");
                    if(extra != null){
                        // optJSONObject returns null for a missing or non-object value, and that
                        // null selects the default.
                        interParams = extra.optJSONObject("inter_params");
                        if(interParams == null){
                            interParams = getDefaultInterParams();
                            System.out.print("插屏使用默认数据"+interParams );
                        }

                        videoParams = extra.optJSONObject("video_params");
                        if(videoParams == null){
                            videoParams = getDefaultVideoParams();
                            System.out.print("视频使用默认数据" + videoParams);
                        }

                    }

                    // rations maps each ad format name to an array of network entries.
                    JSONObject rations = info.getJSONObject("rations");

                    if(rations != null){

                        // A missing format array becomes an empty one, so its loop runs zero
                        // times.
                        JSONArray jab = rations.optJSONArray("banner");
                        if(jab == null){
                            jab = new JSONArray();
                        }
                        for(int i = 0 ;i < jab.length();i++){

                            // Names are compared case-sensitively. An entry without nname makes
                            // getString throw, which stops parsing of that entry and every later
                            // format. Within one array, the last matching entry wins.
                            if(jab.getJSONObject(i).getString("nname").equals("Admob")){
                                //admob
                                //appid
                                admobAppid = jab.getJSONObject(i).optString("key");
                                admobbannerkey = jab.getJSONObject(i).optString("key3");
                            }

                            if(jab.getJSONObject(i).getString("nname").equals("Facebook")){
                                //facebook
                                facebookbannerkey = jab.getJSONObject(i).optString("key3");
                            }

                            if(jab.getJSONObject(i).getString("nname").equals("TouTiao")){
                                //TouTiao
                                ttAppid = jab.getJSONObject(i).optString("key");
                                ttbannerkey = jab.getJSONObject(i).optString("key3");
                            }

                            if(jab.getJSONObject(i).getString("nname").equals("GDTMob")){
                                //GDTMob
                                gdtAppid = jab.getJSONObject(i).optString("key");
                                gdtbannerkey = jab.getJSONObject(i).optString("key3");
                            }

                        }


                        //插屏
                        JSONArray jai = rations.optJSONArray("interstitial");
                        if(jai == null){
                            jai = new JSONArray();
                        }
                        for(int i = 0 ;i < jai.length();i++){

                            // The app id is overwritten by every format that lists the network,
                            // and formats are processed in the order banner, interstitial, video,
                            // native. For example, a banner entry with key A and a video entry
                            // with key B leave the app id at B.
                            if(jai.getJSONObject(i).getString("nname").equals("Admob")){
                                //admob
                                admobAppid = jai.getJSONObject(i).optString("key");
                                admobInterkey = jai.getJSONObject(i).optString("key3");
                            }

                            if(jai.getJSONObject(i).getString("nname").equals("Facebook")){
                                //facebook
                                facebookInterkey = jai.getJSONObject(i).optString("key3");
                            }

                            if(jai.getJSONObject(i).getString("nname").equals("TouTiao")){
                                //TouTiao
                                ttAppid = jai.getJSONObject(i).optString("key");
                                ttInterkey = jai.getJSONObject(i).optString("key3");
                            }

                            if(jai.getJSONObject(i).getString("nname").equals("GDTMob")){
                                //GDTMob
                                gdtAppid = jai.getJSONObject(i).optString("key");
                                gdtInterkey = jai.getJSONObject(i).optString("key3");
                            }

                        }

                        //视频
                        JSONArray jav = rations.optJSONArray("video");
                        if(jav == null){
                            jav = new JSONArray();
                        }
                        for(int i = 0 ;i < jav.length();i++){

                            if(jav.getJSONObject(i).getString("nname").equals("Admob")){
                                //admob
                                admobAppid = jav.getJSONObject(i).optString("key");
                                admobvideokey = jav.getJSONObject(i).optString("key3");
                            }

                            if(jav.getJSONObject(i).getString("nname").equals("Facebook")){
                                //facebook
                                facebookvideokey = jav.getJSONObject(i).optString("key3");
                            }

                            if(jav.getJSONObject(i).getString("nname").equals("TouTiao")){
                                //TouTiao
                                ttAppid = jav.getJSONObject(i).optString("key");
                                ttvideokey = jav.getJSONObject(i).optString("key3");
                            }

                            if(jav.getJSONObject(i).getString("nname").equals("GDTMob")){
                                //GDTMob
                                gdtAppid = jav.getJSONObject(i).optString("key");
                                gdtvideokey = jav.getJSONObject(i).optString("key3");
                            }

                        }



                        //native
                        JSONArray jan = rations.optJSONArray("native");
                        if(jan == null){
                            jan = new JSONArray();
                        }
                        for(int i = 0 ;i < jan.length();i++){

                            if(jan.getJSONObject(i).getString("nname").equals("Admob")){
                                //admob
                                admobAppid = jan.getJSONObject(i).optString("key");
                                admobnativekey = jan.getJSONObject(i).optString("key3");
                            }

                            if(jan.getJSONObject(i).getString("nname").equals("Facebook")){
                                //facebook
                                facebooknativekey = jan.getJSONObject(i).optString("key3");
                            }

                            if(jan.getJSONObject(i).getString("nname").equals("TouTiao")){
                                //TouTiao
                                ttAppid = jan.getJSONObject(i).optString("key");
                                ttnativekey = jan.getJSONObject(i).optString("key3");
                            }

                            if(jan.getJSONObject(i).getString("nname").equals("GDTMob")){
                                //GDTMob
                                gdtAppid = jan.getJSONObject(i).optString("key");
                                gdtnativekey = jan.getJSONObject(i).optString("key3");
                            }

                        }

                        //float
                        JSONArray janfloat = rations.optJSONArray("float");
                        if(janfloat == null){
                            janfloat = new JSONArray();
                        }
                        for(int i = 0 ;i < janfloat.length();i++){

                            // Entries in this array whose nname differs from this single name are
                            // ignored.
                            if(janfloat.getJSONObject(i).getString("nname").equals("Tuia")){
                                //tuia
                                tuiaAppid = janfloat.getJSONObject(i).optString("key");
                                tuiafloatkey = janfloat.getJSONObject(i).optString("key3");
                            }
                        }

                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds {"default":{"Type":1,"Param":2}}, the fallback when the server sends no inter_params.
     * It returns null only if put throws.
     */
    public JSONObject getDefaultInterParams(){

        try {
            JSONObject object = new JSONObject();
            object.put("Type", 1);
            object.put("Param", 2);

            JSONObject object1 = new JSONObject();
            object1.put("default", object);

            return object1;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds {"default":[{"ItemID":0,"Amount":1}]}, the fallback for video_params. Here default is
     * an array, unlike the object used for the interstitial default.
     */
    public JSONObject getDefaultVideoParams(){

        try {
            JSONObject object = new JSONObject();
            object.put("ItemID", 0);
            object.put("Amount", 1);
            JSONArray arr = new JSONArray();
            arr.put(object);

            JSONObject object1 = new JSONObject();
            object1.put("default", arr);

            return object1;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读取asset目录下文件。
     *
     * @return content
     */
    public String readAssetFile(Context context, String fileName) {

        // readLine drops line terminators, so the result is the file's lines joined with nothing
        // between them; for JSON content this removes only whitespace. The reader uses the
        // platform default charset.
        StringBuilder sb = new StringBuilder();

        try {
            AssetManager am = context.getAssets();
            BufferedReader sr = new BufferedReader(new InputStreamReader(am.open(fileName)));
            String temp;
            while ((temp = sr.readLine()) != null) {
                sb.append(temp);
            }
            sr.close();
            return sb.toString();

        } catch (IOException e) {
            e.printStackTrace();
            // An empty string rather than null signals a missing or unreadable asset, which
            // matches the empty-cache check in requestConfig.
            return "";
        }
    }

    /**
     * Returns the default locale's region code, which is empty when the locale has no country.
     */
    public String getCountry(){
        Locale locale = Locale.getDefault();
        return locale.getCountry();
    }
}
