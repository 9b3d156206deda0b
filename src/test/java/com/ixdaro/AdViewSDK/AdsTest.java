/*
 * Robolectric tests of the ad layer, each run from a freshly started MainActivity. Each test sets
 * the Unity ads callback, runs initAds until the Facebook adapter logs its init, and then drives
 * AdManager, SDKManagerImpl or an adapter directly. The checks read the AdManager log, the text
 * the ads render into the activity's content view, the messages Unity received, or the "cache"
 * preferences. The rendered ads contain their ad id as text, which is how text() tells which
 * network and key showed.
 */
package com.ixdaro.AdViewSDK;

import static com.ixdaro.TestSupport.idle;
import static com.ixdaro.TestSupport.unity;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdaro.AdViewSDK.Adapter.AdMobAdapter;
import com.ixdaro.AdViewSDK.Adapter.FacebookAdapter;
import com.ixdaro.MainActivity;
import com.ixdaro.SDKManager;
import com.ixdaro.SDKManagerImpl;
import com.ixdaro.TestSupport;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * What Unity receives after a rewarded video plays through: object Game, method OnAds, code 4.
     */
    private static final String SUCCESS = "Game.OnAds {\"msg\":\"Ads Videos Success\",\"code\":\"4\"}";
    private MainActivity activity;
    private SDKManagerImpl sdk;
    /**
     * Records the AdCallBack methods in the order they ran, so "start finish" means onStart and
     * then onFinish, once each.
     */
    private final StringBuilder seen = new StringBuilder();
    private final AdManager.AdCallBack cb = new AdManager.AdCallBack() {
        public void onStart(JSONObject o) { seen.append("start "); }
        public void onFinish(JSONObject o) { seen.append("finish"); }
    };

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.start();
        sdk = SDKManager.getInstance();
        sdk.setAdsCallback("Game", "OnAds");
    }

    /**
     * The config callback reaches the adapters through runOnUiThread, so this polls up to 200
     * times at 50 ms, about ten seconds, idling the looper each time. It stops at the Facebook
     * init line, and since AdManager initialises Facebook after AdMob, both are set up by then.
     */
    private void initAds() throws Exception {
        sdk.initAds();
        for (int i = 0; i < 200 && !logs().contains("[Facebook] Init Ad"); i++) {
            Thread.sleep(50);
            idle();
        }
        idle();
    }

    /**
     * Joins every AdManager log line with "\n", so contains() can match two consecutive lines in
     * order, as the interstitial test does.
     */
    private static String logs() {
        String s = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdManager"))
            s += item.msg + "\n";
        return s;
    }

    /**
     * Collects the text of every TextView under v, depth first, each followed by a space; two
     * banners give "YOUR_ADMOB_BANNER_ID YOUR_FACEBOOK_BANNER_ID ", and no TextView gives "".
     */
    private static String text(View v) {
        if (v instanceof TextView)
            return ((TextView) v).getText() + " ";
        String s = "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            s += text(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /**
     * The activity's content frame, where banners are added as children.
     */
    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void initAdsFillsAdaptersFromOfflineAssetAndCachesIt() throws Exception {
        initAds();
        AdConfig c = AdConfig.getIns();
        assertEquals("YOUR_ADMOB_APP_ID YOUR_ADMOB_BANNER_ID YOUR_ADMOB_INTER_ID YOUR_ADMOB_VIDEO_ID YOUR_ADMOB_NATIVE_ID",
                c.admobAppid + " " + c.admobbannerkey + " " + c.admobInterkey + " " + c.admobvideokey + " " + c.admobnativekey);
        assertTrue(logs().contains("[AdMob] Init Ad - appId:YOUR_ADMOB_APP_ID banner:YOUR_ADMOB_BANNER_ID inter:YOUR_ADMOB_INTER_ID"));
        // The Facebook app id is blank because AdManager passes "" for it.
        assertTrue(logs().contains("[Facebook] Init Ad - appId: banner:YOUR_FACEBOOK_BANNER_ID inter:YOUR_FACEBOOK_INTER_ID"
                + " video:YOUR_FACEBOOK_VIDEO_ID native:YOUR_FACEBOOK_NATIVE_ID"));
        // The config text is stored under the key AdConfig in the preferences "cache", the same
        // place the cached-config test writes to.
        String cached = activity.getSharedPreferences("cache", 0).getString("AdConfig", "");
        assertTrue(cached.contains("YOUR_FACEBOOK_NATIVE_ID"));
    }

    @Test
    public void parseAdDataKeepsOnly200AndLastEntryWithDefaultParams() {
        AdConfig c = AdConfig.getIns();
        // A code other than 200 changes nothing: the video key stays "" and interParams stays
        // null.
        c.parseAdData("{'code':500,'info':{'extra':{},'rations':{'video':[{'nname':'Admob','key':'X','key3':'X'}]}}}");
        assertEquals("", c.admobvideokey);
        assertNull(c.interParams);
        // With several entries of one kind, the last AdMob entry wins, giving app id A2 from key
        // and video key V2 from key3, while the Facebook entry fills its own video key.
        c.parseAdData("{'code':200,'info':{'extra':{'video_params':{'v':1}},'rations':{'video':[{'nname':'Admob','key':'A1',"
                + "'key3':'V1'},{'nname':'Facebook','key3':'F'},{'nname':'Admob','key':'A2','key3':'V2'}]}}}");
        assertEquals("A2 V2 F", c.admobAppid + " " + c.admobvideokey + " " + c.facebookvideokey);
        // With no inter_params in extra, the default {"default":{"Type":1,"Param":2}} is set,
        // while video_params is taken as given.
        assertEquals("{\"default\":{\"Type\":1,\"Param\":2}}", c.interParams.toString());
        assertEquals("{\"v\":1}", c.videoParams.toString());
        // Parsing again without video_params puts the default video params back instead of keeping
        // {"v":1}.
        c.parseAdData("{'code':200,'info':{'extra':{},'rations':{}}}");
        assertEquals("{\"default\":[{\"ItemID\":0,\"Amount\":1}]}", c.videoParams.toString());
    }

    @Test
    public void bannerShowsOnTheActivityAndHideDetachesIt() throws Exception {
        initAds();
        sdk.showBannerAds();
        idle();
        // The banner is the last child added to content.
        View banner = content().getChildAt(content().getChildCount() - 1);
        assertEquals("YOUR_ADMOB_BANNER_ID ", text(content()));
        assertEquals(View.VISIBLE, banner.getVisibility());
        sdk.hideBannerAds();
        idle();
        // Hiding detaches the banner rather than only making it invisible, so its parent is null
        // and no text is left.
        assertNull(banner.getParent());
        assertEquals("", text(content()));
    }

    @Test
    public void bannerWhoseLoadFailedLoadsAgainOnTheNextShow() throws Exception {
        initAds();
        // With no active network, neither show produces a banner. After the network is restored,
        // showing again loads both, with AdMob's text first because it was added first.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(cm);
        network.setActiveNetworkInfo(null);
        AdMobAdapter.ins().showBanner();
        FacebookAdapter.ins().showBanner();
        idle();
        assertEquals("", text(content()));
        network.setActiveNetworkInfo(online);
        AdMobAdapter.ins().showBanner();
        FacebookAdapter.ins().showBanner();
        idle();
        assertEquals("YOUR_ADMOB_BANNER_ID YOUR_FACEBOOK_BANNER_ID ", text(content()));
    }

    @Test
    public void interstitialOpensClosesAndReachesTheCaller() throws Exception {
        initAds();
        sdk.showInterAds();
        idle();
        // The two lines must appear adjacent and in this order.
        assertTrue(logs().contains("[AdMob - InterAd] onAdOpened\n[AdMob - InterAd] onAdClosed"));
        // Called through AdManager so that cb is passed and its calls can be checked.
        AdManager.ins().showInter("inter", cb);
        idle();
        assertEquals("start finish", seen.toString());
    }

    @Test
    public void videoReadyAndPlayedThroughReachesUnity() throws Exception {
        initAds();
        // initAds alone makes a video ready, since AdManager starts the rewarded loads; a video is
        // ready again after this one plays.
        assertTrue(sdk.isVideoAdsReady());
        sdk.showVideoAds();
        idle();
        assertEquals(Arrays.asList(SUCCESS), unity());
        assertTrue(logs().contains("[AdMob - VideoAd] onRewardedVideoCompleted"));
        assertTrue(sdk.isVideoAdsReady());
    }

    @Test
    public void cachedFacebookOnlyConfigWinsAndFacebookServes() throws Exception {
        // Only Facebook rations are cached before initAds. The test expects this config to be
        // used, leaving the AdMob app id empty, so banner, interstitial and video all go to
        // Facebook.
        activity.getSharedPreferences("cache", 0).edit().putString("AdConfig", "{'code':200,'info':{'extra':{},'rations':{"
                + "'banner':[{'nname':'Facebook','key3':'FB'}],'interstitial':[{'nname':'Facebook','key3':'FI'}],"
                + "'video':[{'nname':'Facebook','key3':'FV'}]}}}").commit();
        initAds();
        assertEquals("", AdConfig.getIns().admobAppid);
        sdk.showBannerAds();
        idle();
        // Checking the view class proves which network served the banner, not only which key it
        // shows.
        assertTrue(content().getChildAt(content().getChildCount() - 1) instanceof com.facebook.ads.AdView);
        assertEquals("FB ", text(content()));
        AdManager.ins().showInter("inter", cb);
        idle();
        assertEquals("start finish", seen.toString());
        sdk.showVideoAds();
        idle();
        assertEquals(Arrays.asList(SUCCESS), unity());
    }

    @Test
    public void nativeRendersIntoParentOnLoadAndHideEmptiesItInPlace() throws Exception {
        initAds();
        // Separate containers, so each network's native ad can be checked on its own.
        FrameLayout a = new FrameLayout(activity), f = new FrameLayout(activity);
        content().addView(a);
        content().addView(f);
        AdMobAdapter.ins().showNative(a);
        FacebookAdapter.ins().showNative(f);
        idle();
        assertEquals("YOUR_ADMOB_NATIVE_ID ", text(a));
        assertEquals("YOUR_FACEBOOK_NATIVE_ID ", text(f));
        AdMobAdapter.ins().hideNative();
        FacebookAdapter.ins().hideNative();
        idle();
        // After hiding, each container is empty and GONE but still attached to content, so it can
        // take a native ad again.
        for (FrameLayout p : new FrameLayout[] {a, f}) {
            assertEquals(0, p.getChildCount());
            assertEquals(View.GONE, p.getVisibility());
            assertSame(content(), p.getParent());
        }
        // Unlike the first show, no idle is needed here before the text appears.
        AdMobAdapter.ins().showNative(a);
        FacebookAdapter.ins().showNative(f);
        assertEquals("YOUR_ADMOB_NATIVE_ID YOUR_FACEBOOK_NATIVE_ID ", text(content()));
    }

    @Test
    public void onDestroyReleasesTheAds() throws Exception {
        initAds();
        AdMobAdapter.ins().showBanner();
        FacebookAdapter.ins().showBanner();
        idle();
        assertEquals("YOUR_ADMOB_BANNER_ID YOUR_FACEBOOK_BANNER_ID ", text(content()));
        // After onDestroy the banners are gone, and a show through AdManager runs neither onStart
        // nor onFinish.
        AdMobAdapter.ins().onDestroy();
        FacebookAdapter.ins().onDestroy();
        AdManager.ins().showInter("inter", cb);
        idle();
        assertEquals("", text(content()));
        assertEquals("", seen.toString());
    }
}
