/*
 * Robolectric tests that start MainActivity from its launch intent and exercise what a page can
 * reach: the JsBridge registered on the WebView, the chrome client's file choosers, scan and pick
 * results, permissions and the back key. The helpers start the activity, fetch the WebView and its
 * bridge through shadows, and advance the main looper by a set time, so delayed work such as the
 * splash timer runs only when a test idles. The push checks read what the bridge logs under the
 * tag umeng.
 */
package me.someway.ghshop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.*;
import android.database.*;
import android.location.*;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.webkit.*;

import com.umeng.message.entity.UMessage;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.*;

import me.someway.ghshop.Activity.*;
import me.someway.ghshop.Base.BaseApplication;
import me.someway.ghshop.JavascriptInterface.JsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    private static final String SHOP = "http://www.sxghwang.com/wap/";

    /** The device's media provider, as the pickers need it: every item is one photo. */
    public static class MediaProvider extends ContentProvider {
        /**
         * ImageFilePath returns this path for every content Uri while this provider is registered,
         * which is why the upload test expects it.
         */
        static final String PHOTO = "/sdcard/DCIM/7.jpg";

        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String arg, Bundle extras) { return new Bundle(); }
        /**
         * Ignores the Uri and the selection and always returns one row with one value.
         * MatrixCursor.addRow throws when the row length differs from the column count, so only
         * single-column queries work, such as ImageFilePath's DATA projection.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{PHOTO});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /**
     * Adds the url extra only when one is given, so null tests a missing extra and "" tests an
     * empty one; both should give SHOP.
     */
    private static MainActivity start(String url) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, url == null ? intent : intent.putExtra("url", url)).setup().get();
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.mainWebView);
    }

    private static JsBridge bridge(Activity activity) {
        // Returns the very object WebViewHelper registered, so calling it here is what a page
        // script would trigger.
        return (JsBridge) shadowOf(webView(activity)).getJavascriptInterface("jsBridge");
    }

    private static String loaded(Activity activity) {
        // javascript: URLs passed to loadUrl are recorded here too, which is how the scan test
        // sees what the page was sent.
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    private static void idle(long millis) {
        // Only messages that fall due within the given time run; idle(0) runs just the ones
        // already posted and due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String umengLog(int index) {
        // The index counts entries logged under umeng since the test began; Robolectric clears
        // ShadowLog between tests.
        return ShadowLog.getLogsForTag("umeng").get(index).msg;
    }

    @Test
    public void startLoadsTheShopAndTheSplashGoesAfterThreeSeconds() {
        // Null and "" both fall back to SHOP.
        assertEquals(SHOP, loaded(start(null)));
        assertEquals(SHOP, loaded(start("")));
        MainActivity activity = start("http://shop.example/item/9");
        assertEquals("http://shop.example/item/9", loaded(activity));
        assertEquals("android", bridge(activity).getClientType());

        View splash = activity.findViewById(R.id.iv_loading);
        // Traces the splash timer: still visible at 2900 ms and gone 100 ms later, so it fires at
        // 3000 ms.
        idle(2900);
        assertEquals(View.VISIBLE, splash.getVisibility());
        idle(100);
        assertEquals(View.GONE, splash.getVisibility());

        activity = start(null);
        // A finished page hides the splash without waiting for the timer. idle(0) is needed
        // because MSG_LOAD_END goes through the handler's queue.
        shadowOf(webView(activity)).getWebViewClient().onPageFinished(webView(activity), SHOP);
        idle(0);
        assertEquals("gone once the page has loaded", View.GONE, activity.findViewById(R.id.iv_loading).getVisibility());
    }

    /**
     * Sends a full press, because Activity's default back handling acts on the up event and only
     * after it saw the matching down.
     */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backKeyGoesBackInTheWebViewElseCloses() {
        MainActivity activity = start(null);
        ShadowWebView webView = shadowOf(webView(activity));
        // Two history entries make canGoBack true, so the press goes back once in the WebView and
        // the activity stays open. A fresh activity has no history, so the same press finishes it.
        webView.pushEntryToHistory(SHOP);
        webView.pushEntryToHistory(SHOP + "cart");
        pressBack(activity);
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        MainActivity fresh = start(null);
        pressBack(fresh);
        assertTrue(fresh.isFinishing());
    }

    @Test
    public void registrationTokenReachesThePage() {
        JsBridge bridge = bridge(start(null));
        // The token is set during app start; this works only because the registration callback ran
        // synchronously before the test read it.
        assertNotNull(BaseApplication.deviceToken);
        assertEquals(BaseApplication.deviceToken, bridge.getUmengPushId());
    }

    @Test
    public void pushedClickOpensItsPage() {
        UMessage msg = new UMessage();
        msg.extra.put("url", "http://shop.example/news/3");
        // Runs the click handler the app installed on the push agent, as if the user had tapped a
        // notification whose extra carries a url.
        BaseApplication.mPushAgent.deliverCustomActionClick(msg);

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK. The
        // started intent is then replayed into a new activity to show that its url is loaded.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        assertEquals("http://shop.example/news/3", loaded(activity));
    }

    @Test
    public void aliasIsSetThenRemovedAndRemovingAgainFails() {
        JsBridge bridge = bridge(start(null));
        // The second removal fails because the agent no longer holds that alias, and the three log
        // entries must appear in call order.
        bridge.setPushAlias("buyer7");
        bridge.delPushAlias("buyer7");
        bridge.delPushAlias("buyer7");
        assertTrue(umengLog(0).startsWith("set alias success"));
        assertTrue(umengLog(1).startsWith("delete alias success"));
        assertTrue(umengLog(2).startsWith("delete alias fail"));
    }

    @Test
    public void tagIsAddedThenAllAreCleared() {
        JsBridge bridge = bridge(start(null));
        bridge.addPushTag("vip");
        bridge.delAllPushTag();
        // The endings come from the tag manager's result text: the tag set prints as [vip] after
        // the add and as [] after the reset.
        assertTrue(umengLog(0).startsWith("add tag suc") && umengLog(0).endsWith("[vip]"));
        assertTrue(umengLog(1).startsWith("delete all tag suc") && umengLog(1).endsWith("[]"));
    }

    @Test
    public void clearCacheDeletesOldFilesCookiesAndWebViewDatabases() throws Exception {
        MainActivity activity = start(null);
        File old = new File(activity.getCacheDir(), "pages/old.html");
        File fresh = new File(activity.getCacheDir(), "fresh.html");
        // Each step must succeed, so a setup failure shows up here rather than as a misleading
        // assertion later. The old file sits in a subfolder, which checks that the clearing
        // recurses.
        assertTrue(old.getParentFile().mkdirs() && old.createNewFile() && fresh.createNewFile());
        // Stamps one file a minute in the past and one a minute ahead, so any cut-off between the
        // two deletes only the old one.
        old.setLastModified(System.currentTimeMillis() - 60000);
        fresh.setLastModified(System.currentTimeMillis() + 60000);
        CookieManager.getInstance().setCookie(SHOP, "sid=1");
        // An empty database named like the WebView's, which clearAllCache must delete as well.
        activity.openOrCreateDatabase("webview.db", Context.MODE_PRIVATE, null).close();

        bridge(activity).clearAllCache();
        assertFalse(old.exists());
        assertTrue(fresh.exists());
        assertNull(CookieManager.getInstance().getCookie(SHOP));
        assertFalse(activity.getDatabasePath("webview.db").exists());
    }

    @Test
    public void versionIsTheManifests() {
        // Expects the versionName the build gives the app.
        assertEquals("1.0", bridge(start(null)).getVersion());
    }

    @Test
    public void locationIsTheLatestFix() {
        MainActivity activity = start(null);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(34.26);
        fix.setLongitude(108.94);
        // Delivers the fix to every registered listener, including LocationHelper. idle(0) lets
        // any delivery posted to the main looper run before the bridge is read.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle(0);
        assertEquals(34.26, bridge(activity).getLat(), 1e-9);
        assertEquals(108.94, bridge(activity).getLng(), 1e-9);
    }

    private static void answer(ShadowActivity shadow, int resultCode, Intent data) {
        // Takes the oldest pending startActivityForResult, removing it from the queue, and hands
        // the result back to onActivityResult under that request's code.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, resultCode, data);
    }

    @Test
    public void scanResultReachesThePageEscaped() {
        MainActivity activity = start(null);
        ShadowActivity shadow = shadowOf(activity);
        bridge(activity).qrScan("ooc");
        answer(shadow, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "shop'7"));
        // The quote in shop'7 comes back escaped as shop\'7, so it cannot end the JavaScript
        // string literal early.
        assertEquals("javascript:getSellerInfo('shop\\'7','id')", loaded(activity));

        bridge(activity).qrScan("what");
        answer(shadow, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "x"));
        // Any type other than the ones the activity knows yields the "unknown QR code" toast, and
        // a cancelled scan yields its own toast.
        assertEquals("未知二维码", ShadowToast.getTextOfLatestToast());

        bridge(activity).qrScan("oop");
        answer(shadow, Activity.RESULT_CANCELED, null);
        assertEquals("扫描取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scannerScreenOpens() {
        MainActivity activity = start(null);
        bridge(activity).qrScan("oop");
        // The intent the bridge started for scanning is replayed into ScanActivity to check that
        // its zxing barcode view is inflated.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, scan).setup().get();
        assertNotNull(scanner.findViewById(com.google.zxing.client.android.R.id.zxing_barcode_scanner));
    }

    private static MainActivity startWithMedia() {
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
        return start(null);
    }

    @Test
    public void fileChooserHandsBackPickedPhotoOrNothing() {
        MainActivity activity = startWithMedia();
        ShadowActivity shadow = shadowOf(activity);
        WebChromeClient chrome = shadowOf(webView(activity)).getWebChromeClient();
        // Each request is answered before the next call is made; otherwise onShowFileChooser would
        // first hand null to the waiting callback and shift the indexes in got. The null params
        // work because the chooser code never reads them.
        List<Uri[]> got = new ArrayList<>();

        chrome.onShowFileChooser(webView(activity), got::add, null);
        IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(MainActivity.INPUT_FILE_REQUEST_CODE, chooser.requestCode);
        // The camera Intent rides along as an initial intent of the chooser, and only when a photo
        // file could be made.
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, got.get(0));

        chrome.onShowFileChooser(webView(activity), got::add, null);
        // RESULT_OK with no data is how a camera shot returns, so the answer is the path saved
        // when the chooser opened. A cancel gives null, not an empty array.
        answer(shadow, Activity.RESULT_OK, null);
        assertTrue(activity.mCameraPhotoPath.startsWith("file:/"));
        assertArrayEquals(new Uri[]{Uri.parse(activity.mCameraPhotoPath)}, got.get(1));

        chrome.onShowFileChooser(webView(activity), got::add, null);
        answer(shadow, Activity.RESULT_CANCELED, null);
        assertNull(got.get(2));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void oldWebViewUploadGetsAFileUri() throws Exception {
        MainActivity activity = startWithMedia();
        ShadowActivity shadow = shadowOf(activity);
        WebChromeClient chrome = shadowOf(webView(activity)).getWebChromeClient();
        // Reflection is needed because this method is not on WebChromeClient's public API.
        // setAccessible is needed because the anonymous class is not public, and invoke would
        // otherwise throw IllegalAccessException.
        Method open = chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class, String.class);
        open.setAccessible(true);
        List<Uri> got = new ArrayList<>();

        File file = new File(activity.getCacheDir(), "shot.jpg");
        for (Uri picked : new Uri[]{Uri.fromFile(file), Uri.parse("content://media/external/images/media/7")}) {
            open.invoke(chrome, (ValueCallback<Uri>) got::add, "image/*", "");
            IntentForResult picker = shadow.getNextStartedActivityForResult();
            assertEquals(MainActivity.FILECHOOSER_RESULTCODE, picker.requestCode);
            shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        }
        assertEquals(Uri.parse("file:///" + file.getPath()), got.get(0));
        assertEquals(Uri.parse("file:///" + MediaProvider.PHOTO), got.get(1));
    }

    @Test
    public void permissionsAreAskedAtStartAndTheAnswerReloads() {
        MainActivity activity = start(null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission_group.LOCATION));
        // Four results, each 0, which is PERMISSION_GRANTED; handling the answer makes the
        // activity reload the WebView once.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[4]);
        assertEquals(1, shadowOf(webView(activity)).getReloadInvocations());
    }
}
