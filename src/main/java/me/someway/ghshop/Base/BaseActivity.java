/*
 * An empty Activity subclass that adds nothing to Activity.
 */
package me.someway.ghshop.Base;

import android.app.Activity;

public class BaseActivity extends Activity {
}
