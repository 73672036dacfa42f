/*
 * Hosts the shop's web pages in a WebView and links them to native features. onCreate picks the
 * start address from the "url" intent extra, shows a loading image that the handler hides after a
 * fixed delay, and configures the WebView through WebViewHelper, which is given this activity and
 * its handler. Barcode scanner results are passed back into the page as a JavaScript call.
 * File-chooser results go to the pending upload callbacks held in the public fields, which must be
 * set before a picker is launched because they are answered and cleared here.
 */
package me.someway.ghshop.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.someway.ghshop.Base.BaseActivity;
import me.someway.ghshop.R;
import me.someway.ghshop.Util.Constants;
import me.someway.ghshop.Util.ImageFilePath;
import me.someway.ghshop.Util.WebViewHelper;

public class MainActivity extends BaseActivity {

    private WebView mWebView;
    /**
     * Address loaded at startup; checkAction sets it once, before initView reads it.
     */
    private String openUrl;

    private ImageView mIVLoading;
    /**
     * Callback for the single-Uri chooser path (FILECHOOSER_RESULTCODE); null means no upload is
     * waiting, and onActivityResult clears it after answering.
     */
    public ValueCallback<Uri> mUploadMessage;
    /**
     * Callback for the multi-Uri path (INPUT_FILE_REQUEST_CODE); it is answered even on cancel,
     * with null, and then cleared so the page is not left waiting.
     */
    public ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Used only when the capture result arrives with no intent data, so it must be set before the
     * camera intent starts.
     */
    public String mCameraPhotoPath;

    public static final String TAG = "MainActivity";

    public final static int INPUT_FILE_REQUEST_CODE = 1;
    public final static int FILECHOOSER_RESULTCODE = 2;

    /**
     * Static so JsBridge.qrScan can set it before a scan starts; onActivityResult reads it to pick
     * the page callback and resets it to 0 after a successful scan.
     */
    public static int SCAN_TYPE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run before initView, which loads openUrl.
        checkAction();
        initView();
        // Runtime permission checks only apply from API 23 on.
        if (android.os.Build.VERSION.SDK_INT >= 23) checkPermission();
    }

    private void checkAction () {
        String action = getIntent().getStringExtra("url");
        // A missing or empty extra falls back to the built-in address.
        if ("".equals(action) || action == null) {
            openUrl = "http://www.sxghwang.com/wap/";
        }else {
            openUrl = action;
        }
    }

    private void initView() {

        mIVLoading = findViewById(R.id.iv_loading);
        // The loading image is hidden after Constants.WELCOME_TIME through the handler's
        // MSG_LOAD_END case, whether or not the page has finished loading.
        handler.sendEmptyMessageDelayed(Constants.MSG_LOAD_END, Constants.WELCOME_TIME);

        mWebView = findViewById(R.id.mainWebView);
        // The helper's returned WebView replaces the one found in the layout; the handler and
        // activity are passed so code set up there can reach them.
        mWebView = WebViewHelper.customWebView(mWebView, getApplicationContext(), handler, this);
        mWebView.loadUrl(openUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back walks the WebView history while there is any; only when none is left does the
        // default handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();// /返回前一个页面
            return true; //注意 此处需要消耗事件。不然会执行父类点击事件 直接退出的。
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Created while the activity is constructed, so messages are handled on the UI thread and may
     * touch views.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "收到欢迎页关闭设置");
            switch (msg.what) {
                case Constants.MSG_LOAD_END:
                    // There is no break here, but control only falls into default, which does
                    // nothing.
                    mIVLoading.setVisibility(View.GONE);
                default:break;
            }
        }
    };

    @TargetApi(23)
    private void checkPermission () {
        int ok = PackageManager.PERMISSION_GRANTED;
        // All four groups must report granted; if any one is missing, all four are requested
        // together with request code 1.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission_group.LOCATION) == ok && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission_group.PHONE) == ok && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission_group.STORAGE) == ok && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission_group.CONTACTS) == ok) {
            Log.i("location", "有权限");
        }else{
            Log.i("location", "没有权限，开始申请权限");
            requestPermissions(new String[]{
                    Manifest.permission_group.PHONE,
                    Manifest.permission_group.LOCATION,
                    Manifest.permission_group.STORAGE,
                    Manifest.permission_group.CONTACTS,
            }, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches checkPermission; each permission is logged with its grant result, and the
        // page is reloaded whatever the outcome.
        if(requestCode == 1){
            Log.i("location", "对于定位权限做出了回应");
            int temNum = 0;
            for(String res : permissions){
                Log.i("location", res + grantResults[temNum++]);
            }
            mWebView.reload();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // Escapes a value so it can be placed inside a single-quoted JavaScript string
    private static String escapeJs(String value) {
        // Backslashes are escaped first; otherwise the backslashes added for quotes would be
        // doubled. For example, a'b becomes a\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent intent) {

        // parseActivityResult returns non-null only for the scanner's own request code, so scan
        // results are told apart before the file-chooser codes are checked.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            // Null contents means the scan was cancelled.
            if(result.getContents() == null) {
                Log.d(TAG, "扫描取消");
                Toast.makeText(this, "扫描取消", Toast.LENGTH_LONG).show();
            } else {

                // Both scan types call the page's getSellerInfo with the escaped contents and
                // 'id'; any other value shows the unknown-code toast.
                switch (SCAN_TYPE) {
                    case Constants.SCAN_TYPE_OOC:
                        mWebView.loadUrl( "javascript:getSellerInfo('" + escapeJs(result.getContents()) + "','id')" );
                        break;
                    case Constants.SCAN_TYPE_OOP:
                        mWebView.loadUrl( "javascript:getSellerInfo('" + escapeJs(result.getContents()) + "','id')" );
                        break;
                    default:
                        Toast.makeText(getApplicationContext(), "未知二维码", Toast.LENGTH_LONG).show();
                }

                // Reset so that a later scan with no type set falls to the default branch.
                SCAN_TYPE = 0;
                Log.d(TAG, "Scanned: " + result.getContents());
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == this.mUploadMessage) {
                // No pending callback, so the result is dropped.
                return ;
            }
            Uri fileUri = null;
            // A cancelled or failed pick leaves fileUri null, and that null is still delivered so
            // the callback is released.
            if (intent != null && resultCode == RESULT_OK) {
                fileUri = intent.getData();
            }
            if (fileUri != null) {
                String path = ImageFilePath.getPath(this, fileUri);
                if(path != null && !"".equals(path)) {
                    fileUri = Uri.parse("file:///" + path);
                }
            }
            this.mUploadMessage.onReceiveValue(fileUri);
            this.mUploadMessage = null;
        } else if (requestCode == INPUT_FILE_REQUEST_CODE && mFilePathCallback != null) {
            Uri[] results = null;
            // Check that the response is a good one
            if (resultCode == RESULT_OK) {
                if (intent == null) {
                    // If there is not data, then we may have taken a photo
                    if (mCameraPhotoPath != null) {
                        Log.d("camera_photo_path", mCameraPhotoPath);
                        // The path must already be in Uri form, because it is parsed as-is.
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    Log.d("camera_dataString", String.valueOf(dataString));
                    if (dataString != null) {

                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            // results stays null on cancel or with no data, and it is delivered anyway.
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        } else {
            // Any other request code goes to the superclass.
            super.onActivityResult(requestCode, resultCode, intent);
        }

    }

    /**
     * Creates an empty, uniquely named JPEG in the app's external Pictures directory, named like
     * JPEG_<yyyyMMdd_HHmmss>_<random>.jpg because createTempFile inserts a random part before the
     * suffix; it throws IOException if the file cannot be created.
     */
    public File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        Log.d("TAH", storageDir.toString());
        return File.createTempFile(
                imageFileName,  // prefix
                ".jpg",         // suffix
                storageDir      // directory
        );
    }


}
