/*
 * Sets up the app's WebView and clears its stored data. customWebView enables JavaScript and DOM
 * storage, exposes a JsBridge to page scripts under the name jsBridge, and sends MSG_LOAD_END to
 * the given handler whenever a page finishes. It also routes file inputs to a system chooser. The
 * chooser's answer comes back through MainActivity's onActivityResult, so the pending callbacks
 * and the camera photo path wait in public fields of that activity in between.
 */
package me.someway.ghshop.Util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.IOException;

import me.someway.ghshop.Activity.MainActivity;
import me.someway.ghshop.JavascriptInterface.JsBridge;

public class WebViewHelper {

    public static WebView customWebView (WebView webView, Context context, final Handler handler, final MainActivity activity) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Pages call the bridge as jsBridge, and the tests look it up by this same name, so the
        // two must change together.
        webView.addJavascriptInterface(new JsBridge(context, handler, activity), "jsBridge");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished (WebView view, String url) {
                // Fires on every finished load, not just the first; the tests show the splash
                // hiding as soon as this message is handled.
                handler.sendEmptyMessage(Constants.MSG_LOAD_END);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            // WebView 5.0 and up
            @Override
            public boolean onShowFileChooser (WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Answers any request still waiting with null (no file) before storing the new
                // callback, so an older request never stays open.
                if (activity.mFilePathCallback != null) {
                    activity.mFilePathCallback.onReceiveValue(null);
                }
                activity.mFilePathCallback = callback;

                Intent chooser = Intent.createChooser(imagePicker(), "选择文件");
                try {
                    // The "file:" form is kept so that a camera result with no data Intent can be
                    // turned back into a Uri; the tests expect a path starting with file:/.
                    File photo = activity.createImageFile();
                    activity.mCameraPhotoPath = "file:" + photo.getAbsolutePath();
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
                } catch (IOException e) {
                    // no photo file: the chooser offers picking alone
                }
                activity.startActivityForResult(chooser, MainActivity.INPUT_FILE_REQUEST_CODE);
                // Returning true tells the WebView that this code will call the callback itself.
                return true;
            }

            // what the WebView before 5.0 calls
            public void openFileChooser (ValueCallback<Uri> callback, String acceptType, String capture) {
                activity.mUploadMessage = callback;
                activity.startActivityForResult(Intent.createChooser(imagePicker(), "选择文件"), MainActivity.FILECHOOSER_RESULTCODE);
            }
        });
        return webView;
    }

    /**
     * Offers openable images only, for both the new and the old chooser path.
     */
    private static Intent imagePicker () {
        Intent picker = new Intent(Intent.ACTION_GET_CONTENT);
        picker.addCategory(Intent.CATEGORY_OPENABLE);
        picker.setType("image/*");
        return picker;
    }

    // Deletes the files under dir, sub-folders included, last modified before time; returns how many
    public static int clearCacheFolder (File dir, long time) {
        int deleted = 0;
        // Gives 0 for a null dir, and also when listFiles returns null, which it does for a
        // non-directory or an unreadable one.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            // Folders themselves are never deleted, only the files inside them, at any depth.
            if (file.isDirectory()) {
                deleted += clearCacheFolder(file, time);
            } else if (file.lastModified() < time && file.delete()) {
                deleted++;
            }
        }
        return deleted;
    }

    @SuppressWarnings("deprecation")
    public static void clearCookies (Context context) {
        // Removes every cookie the WebView holds, for all sites at once.
        CookieManager.getInstance().removeAllCookie();
    }
}
