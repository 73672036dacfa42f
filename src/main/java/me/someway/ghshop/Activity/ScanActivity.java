/*
 * Barcode capture screen that JsBridge.qrScan launches, with no behaviour of its own.
 */
package me.someway.ghshop.Activity;

import android.os.Bundle;

import com.journeyapps.barcodescanner.CaptureActivity;

public class ScanActivity extends CaptureActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
