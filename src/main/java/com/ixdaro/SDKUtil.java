/*
 * Static helpers: reading application meta-data through the Unity activity, converting between
 * flat JSON objects and string maps, and sending GET or POST requests. Each request method builds
 * its query or body from the map, then runs the HTTP exchange on a new thread and reports through
 * OnResponseListner. A 200 reply's body is decoded with the given encoding and passed to onSucess;
 * any other status or any exception goes to onError. Listeners are therefore called on that worker
 * thread, and no request is sent when the listener is null.
 */
package com.ixdaro;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKUtil {


    /**
     * 获取 meta-data
     * @param key
     */
    public static String getMetaData(String key) {
        // Requires UnityPlayer.currentActivity to be set. An absent key or a non-string value
        // gives null from getString, whereas a package that cannot be found gives "".
        PackageManager pm = UnityPlayer.currentActivity.getPackageManager();

        ApplicationInfo info = null;
        try {
            info = pm.getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }


    /**
     * 字符串转化为HashMap集合
     */
    public static HashMap<String, String> strToMap(String str) {

        // Invalid JSON yields an empty map rather than an exception. Each top-level value becomes
        // a string through optString, so nested objects become their JSON text; for example,
        // {"a":1,"b":{"c":2}} maps a to "1" and b to "{\"c\":2}".
        HashMap<String, String> map = new HashMap<>();

        JSONObject jo;

        try {
            jo = new JSONObject(str);
        } catch (JSONException e) {
            return map;
        }

        Iterator<String> it = jo.keys();
        while (it.hasNext()) {
            String key = it.next();
            map.put(key, jo.optString(key));
        }

        return map;
    }

    /**
     * 将HashMap集合转化为字符串
     */
    public static String mapToStr(HashMap<String, String> map) {
        // The inverse of strToMap for flat maps: every value comes back as a JSON string.
        JSONObject jo = new JSONObject(map);
        return jo.toString();
    }

    /**
     * get请求  前缀为：<code>url</code>
     *
     * @param url   请求地址
     * @param param 请求参数
     */
    public static void getRequest(final String url, final Map<String, String> param, final String encode,
                                  final OnResponseListner listener) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                HttpURLConnection conn;

                // Builds url?k1=v1&k2=v2, with keys and values appended exactly as given and in
                // map iteration order. With no params, the URL ends in a bare "?".
                StringBuffer sb = new StringBuffer(url);
                sb.append("?");
                if (param != null && !param.isEmpty()) {
                    Set<Map.Entry<String, String>> entries = param.entrySet();
                    for (Map.Entry<String, String> entry : entries) {
                        sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
                    }
                    // Removes the trailing & left by the loop.
                    sb.deleteCharAt(sb.length() - 1);
                }

                    // With a null listener the request is skipped entirely; only the query string
                    // is built.
                    if (listener != null) {
                        try {
                            URL requestUrl = new URL(sb.toString());

                            if (requestUrl != null) {
                                conn = (HttpURLConnection) requestUrl.openConnection();

                                // The 3000 ms limit applies to connecting only; reading uses the
                                // connection's default read timeout.
                                conn.setConnectTimeout(3000);
                                conn.setDoInput(true);
                                conn.setUseCaches(false);
                                conn.setRequestMethod("GET");
                                conn.setRequestProperty("Connection", "Keep-Alive");
                                // The same encode value decodes the response body in
                                // onSuccessRespond.
                                conn.setRequestProperty("Charset", encode);
                                // getResponseCode performs the request. Only 200 counts as
                                // success, so other 2xx codes go to onError with their status
                                // message.
                                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                    onSuccessRespond(encode, listener, conn);
                                } else {
                                    onError(listener, conn.getResponseMessage());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception, including an unreachable host or a failure to decode
                            // the body, is reported as its toString text.
                            onError(listener, e.toString());
                        }
                    }

            }
        }).start();
    }

    /**
     * Follows the same flow as getRequest, except that the k=v&... string is sent as the request
     * body, encoded with encode, to the bare url.
     */
    public static void postRequest(final String url, final Map<String, String> params, final String encode, final OnResponseListner listener) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                StringBuffer sb = new StringBuffer();

                if (params != null && !params.isEmpty()) {
                    Set<Map.Entry<String, String>> entries = params.entrySet();
                    for (Map.Entry<String, String> entry : entries) {
                        sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                }
                HttpURLConnection conn;
                if (listener != null) {
                    try {
                        URL requestUrl = new URL(url);
                        if (requestUrl != null) {
                            conn = (HttpURLConnection) requestUrl.openConnection();
                            conn.setConnectTimeout(3000);
                            conn.setDoOutput(true);
                            conn.setDoInput(true);
                            conn.setUseCaches(false);
                            //设置请求方式为post
                            conn.setRequestMethod("POST");
                            conn.setRequestProperty("Connection", "Keep-Alive");
                            conn.setRequestProperty("Charset", encode);
                            // An unknown encoding name throws here, and the error is reported
                            // through onError before anything is written.
                            byte[] data = sb.toString().getBytes(encode);
                            OutputStream outputStream = conn.getOutputStream();
                            outputStream.write(data);
                            outputStream.flush();
                            outputStream.close();
                            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                onSuccessRespond(encode, listener, conn);
                            } else {
                                onError(listener, conn.getResponseMessage());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onError(listener, e.toString());
                    }
                }

            }
        }).start();
    }


    /**
     * Both request methods check the listener for null before reaching this.
     */
    private static void onError(OnResponseListner listener, String msg) {

        listener.onError(msg);

    }

    /**
     * Reads the whole body into memory in 1024-byte chunks before decoding, so a multi-byte
     * character split across two chunks still decodes correctly.
     */
    private static void onSuccessRespond(String encode, OnResponseListner listener, HttpURLConnection conn) throws IOException {
        InputStream inputStream = conn.getInputStream();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        int len;
        if (inputStream != null) {
            while ((len = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            inputStream.close();
            listener.onSucess(new String(bos.toByteArray(), encode));
            return;
        }
    }

    /**
     * 请求结果回调
     */
    public interface OnResponseListner {
        /**
         * Called on the request's worker thread with the whole decoded body of a 200 response.
         */
        void onSucess(String data);

        /**
         * Receives the HTTP status message for a non-200 reply, or the exception text when the
         * request fails.
         */
        void onError(String error);
    }
}
