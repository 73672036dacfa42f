/*
 * Methods the page's JavaScript can call through the WebView's interface mechanism. Each annotated
 * method performs a native action: clearing caches and cookies, reporting the app version,
 * returning coordinates from a LocationHelper started in the constructor, launching the barcode
 * scanner, and managing push aliases and tags through the agent held by BaseApplication. Scan
 * results do not come back through this class. qrScan only records the scan type in
 * MainActivity.SCAN_TYPE, and the activity delivers the result to the page.
 */
package me.someway.ghshop.JavascriptInterface;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.zxing.integration.android.IntentIntegrator;
import com.umeng.message.UTrack;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;

import me.someway.ghshop.Activity.MainActivity;
import me.someway.ghshop.Activity.ScanActivity;
import me.someway.ghshop.Base.BaseApplication;
import me.someway.ghshop.Util.Constants;
import me.someway.ghshop.Util.LocationHelper;
import me.someway.ghshop.Util.WebViewHelper;

public class JsBridge {

    private Context mContext;
    private Activity mActivity;
    private Handler mHandler;
    /**
     * Value returned to the page by getClientType.
     */
    private static final String DEV_TYPE = "android";

    private LocationHelper location;

    public JsBridge (Context c, Handler h, Activity a) {
        mContext = c;
        mHandler = h;
        mActivity = a;
        location = new LocationHelper(mContext);

        // Location tracking starts when the bridge is built rather than on the first coordinate
        // request.
        location.startLocation();

    }

    /**
     * The replacement helper is not started here, unlike the one created in the constructor.
     */
    public void initLocationHelper () {
        location = new LocationHelper(mContext);
    }

    @JavascriptInterface
    public void aa () {

    }

    @JavascriptInterface
    public void clearAllCache () {
        Log.d("jsBridge", "请求删除缓存");
        // Clears the cache folder through WebViewHelper, then cookies, then the two WebView
        // database files by name.
        WebViewHelper.clearCacheFolder(mActivity.getCacheDir(), System.currentTimeMillis());
        WebViewHelper.clearCookies(mContext);
        mContext.deleteDatabase("webview.db");
        mContext.deleteDatabase("webviewCache.db");
    }

    @JavascriptInterface
    public String getVersion () {
        Log.d("jsBridge", "请求获得版本号");
        PackageManager manager = mActivity.getPackageManager();
        // If the package info cannot be found, the empty string is returned.
        String version = "";
        try {
            PackageInfo info = manager.getPackageInfo(mActivity.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return  version;
    }


    @JavascriptInterface
    public double getLat () {
        Log.d("jsBridge", location.getLat() + "");
        // Values come straight from LocationHelper, so whatever it holds before a fix is passed to
        // the page.
        return location.getLat();
    }

    @JavascriptInterface
    public double getLng () {
        return location.getLng();
    }

    @JavascriptInterface
    public void qrScan (String type) {
        IntentIntegrator scan = new IntentIntegrator(mActivity);

        // Any type other than "ooc" or "oop" leaves SCAN_TYPE unchanged.
        if ("ooc".equals(type)) {
            MainActivity.SCAN_TYPE = Constants.SCAN_TYPE_OOC;
        }else if ("oop".equals(type)) {
            MainActivity.SCAN_TYPE = Constants.SCAN_TYPE_OOP;
        }

        scan.setCaptureActivity(ScanActivity.class);
        scan.setPrompt("请扫描二维码");
        scan.setCameraId(0);// 前置或者后置摄像头
        scan.setBeepEnabled(true);// 扫描成功的「哔哔」声
        // initiateScan starts ScanActivity for a result, which arrives in
        // MainActivity.onActivityResult. That is why the scan type is kept in a static field
        // instead of being returned.
        scan.initiateScan();
    }

    @JavascriptInterface
    public String getUmengPushId () {
        // Null until push registration has succeeded.
        return BaseApplication.deviceToken;
    }

    @JavascriptInterface
    public String getClientType () {
        return  DEV_TYPE;
    }

    @JavascriptInterface
    public void delPushAlias (String alias) {
        // Set and delete both use the "self_count" alias type, so they refer to the same alias;
        // the outcome is only logged and never reported to the page.
        BaseApplication.mPushAgent.removeAlias(alias, "self_count", new UTrack.ICallBack() {

            @Override
            public void onMessage(boolean isSuccess, String message) {
                if(isSuccess){
                    Log.i("umeng", "delete alias success:" + message);
                } else {
                    Log.e("umeng", "delete alias fail:" + message);
                }
            }
        });
    }

    @JavascriptInterface
    public void setPushAlias (String alias) {
        BaseApplication.mPushAgent.addAlias(alias, "self_count", new UTrack.ICallBack() {

            @Override
            public void onMessage(boolean isSuccess, String message) {
                if(isSuccess){
                    Log.i("umeng", "set alias success:" + message);
                } else {
                    Log.e("umeng", "set alias fail:" + message);
                }
            }
        });
    }

    @JavascriptInterface
    public void addPushTag (String tag) {
        TagManager tagManager = BaseApplication.mPushAgent.getTagManager();

        // add takes the callback first and the tag after it.
        tagManager.add(new TagManager.TCallBack() {

            @Override
            public void onMessage(boolean isSuccess, ITagManager.Result result) {
                if(isSuccess){
                    Log.i("umeng", "add tag suc:" + result.toString());
                } else {
                    Log.e("umeng", "add all tag fail:" + result.toString());
                }
            }

        }, tag);
    }

    @JavascriptInterface
    public void delAllPushTag () {
        TagManager tagManager = BaseApplication.mPushAgent.getTagManager();
        // reset removes every tag on the device, not only those added through addPushTag.
        tagManager.reset(new TagManager.TCallBack() {
            @Override
            public void onMessage(boolean isSuccess, ITagManager.Result result) {
                if(isSuccess){
                    Log.i("umeng", "delete all tag suc:" + result.toString());
                } else {
                    Log.e("umeng", "delete all tag fail:" + result.toString());
                }
            }
        });
    }

}
